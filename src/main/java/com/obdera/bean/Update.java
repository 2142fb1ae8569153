/*
 * Describes an app version: numeric code, display name, release time, change lines, download url
 * and a force flag.
 */
package com.obdera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 应用版本信息 (result.appVersion)
 */
public class Update implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * versionCode is an int, so versions compare numerically, e.g. 10 > 9, whereas as Strings "10"
	 * sorts before "9".
	 */
	private int versionCode;
	private String versionName;
	private long time;
	private List<String> content;
	private String url;
	/**
	 * isForce follows the JavaBeans boolean getter form for the force property.
	 */
	private boolean force;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
