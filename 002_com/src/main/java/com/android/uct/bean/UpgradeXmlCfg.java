/*
 * Holds the four text values of the upgrade XML file; versionCode stays a String, so comparing it
 * with the app's int version code needs a parse by the caller.
 */
package com.android.uct.bean;

/**
 * The upgrade description read from the server's XML file (AppUpgrade.pullParserXml).
 */
public class UpgradeXmlCfg extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String versionCode;
	private String versionName;
	private String md5;
	private String desc;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Prints all four fields, which is how ExampleHost shows the bean after an upgrade check.
	 */
	@Override
	public String toString() {
		return "UpgradeXmlCfg [versionCode=" + versionCode + ", versionName=" + versionName + ", md5=" + md5
				+ ", desc=" + desc + "]";
	}
}
