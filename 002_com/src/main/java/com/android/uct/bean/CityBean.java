/*
 * Plain serializable holder for one city of the offline map: Chinese and English names plus an
 * integer city code. Each is read and written through a getter and setter with no checks, so the
 * names may stay null and the code defaults to 0.
 */
package com.android.uct.bean;

/**
 * 离线地图中城市的实体bean
 */
public class CityBean extends BaseBean {

	/**
	 * 城市的中文名字
	 */
	private String cityChineseName;

	/**
	 * 城市的英文名字
	 */
	private String cityEnglishName;
	
	/**
	 * 城市的城市编码
	 */
	private int cityCode;

	public String getCityChineseName() {
		return cityChineseName;
	}

	public void setCityChineseName(String cityChineseName) {
		this.cityChineseName = cityChineseName;
	}

	public String getCityEnglishName() {
		return cityEnglishName;
	}

	public void setCityEnglishName(String cityEnglishName) {
		this.cityEnglishName = cityEnglishName;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

}
