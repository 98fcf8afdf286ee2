/*
 * Serializable result of a version check: a new-version flag plus the VersionNotify and
 * UpgradeXmlCfg that describe it, all set and read through plain accessors.
 */
package com.android.uct.bean;

public class NewVersionBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to false; the two objects stay null until they are set.
	 */
	private boolean isHaveNewVersion = false;
	
	private VersionNotify versionNotify;
	
	private UpgradeXmlCfg upgradeXmlCfg;


	public boolean isHaveNewVersion() {
		return isHaveNewVersion;
	}

	public void setHaveNewVersion(boolean isHaveNewVersion) {
		this.isHaveNewVersion = isHaveNewVersion;
	}

	public VersionNotify getVersionNotify() {
		return versionNotify;
	}

	public void setVersionNotify(VersionNotify versionNotify) {
		this.versionNotify = versionNotify;
	}

	public UpgradeXmlCfg getUpgradeXmlCfg() {
		return upgradeXmlCfg;
	}

	public void setUpgradeXmlCfg(UpgradeXmlCfg upgradeXmlCfg) {
		this.upgradeXmlCfg = upgradeXmlCfg;
	}

	@Override
	public String toString() {
		return "NewVersionBean [isHaveNewVersion=" + isHaveNewVersion
				+ ", versionNotify=" + versionNotify + ", upgradeXmlCfg="
				+ upgradeXmlCfg + "]";
	}

}
