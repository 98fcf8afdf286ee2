/*
 * Serializable holder for one province of the offline map: its names, a code and the list of its
 * CityBean entries.
 */
package com.android.uct.bean;

import java.util.ArrayList;

/**
 * 离线地图bean,包括省和城市的实体bean
 */
public class OfflineMapBean extends BaseBean {

	/**
	 * 省的中文名字
	 */
	private String provinceChineseName;

	/**
	 * 省的英文名字
	 */
	private String provinceEnglishName;
	
	/**
	 * 省的城市编码
	 */
	private int provinceCode;

	/**
	 * 下面的城市的集合
	 */
	private ArrayList<CityBean> cityList;

	public String getProvinceChineseName() {
		return provinceChineseName;
	}

	public void setProvinceChineseName(String provinceChineseName) {
		this.provinceChineseName = provinceChineseName;
	}

	public String getProvinceEnglishName() {
		return provinceEnglishName;
	}

	public void setProvinceEnglishName(String provinceEnglishName) {
		this.provinceEnglishName = provinceEnglishName;
	}

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this bean; it is null until
	 * setCityList is called.
	 */
	public ArrayList<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<CityBean> cityList) {
		// Keeps the caller's list rather than a copy.
		this.cityList = cityList;
	}


}
