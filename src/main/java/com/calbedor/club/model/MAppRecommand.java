/*
 * A getter and setter bean for one recommended app. id, appUrl and updateDate can only be set; the
 * name, description, icon, download link and developer can also be read back.
 */
package com.calbedor.club.model;

/**
 * A recommended app of the More tab: name, developer, HTML description, icon and download link.
 */
public class MAppRecommand {

	private int id;
	private String appName;
	private String appUrl;
	private String appDesc;
	private String iconUrl;
	private String ddownUrl;
	private String updateDate;
	private String developer;

	public void setId(int id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDdownUrl() {
		return ddownUrl;
	}

	public void setDdownUrl(String ddownUrl) {
		this.ddownUrl = ddownUrl;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}
}
