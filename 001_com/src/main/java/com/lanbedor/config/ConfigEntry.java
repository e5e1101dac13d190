/*
 * Holds one configuration entry as nine plain strings. ConfigSaxHandler sets each field when the
 * child element of the same name closes. No value is parsed or checked here, and a field whose
 * element was absent stays null.
 */
package com.lanbedor.config;

public class ConfigEntry {

	private String clientId;
	private String channelId;
	/**
	 * Stored as the element's raw text, so a numeric version comparison needs parsing first;
	 * nothing in this class converts it.
	 */
	private String sdkVersionMin;
	private String sdkVersionMax;
	private String oldClass;
	private String newClass;
	private String dexFileName;
	private String remoteDexPath;
	private String checkCode;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getSdkVersionMin() {
		return sdkVersionMin;
	}

	public void setSdkVersionMin(String sdkVersionMin) {
		this.sdkVersionMin = sdkVersionMin;
	}

	public String getSdkVersionMax() {
		return sdkVersionMax;
	}

	public void setSdkVersionMax(String sdkVersionMax) {
		this.sdkVersionMax = sdkVersionMax;
	}

	public String getOldClass() {
		return oldClass;
	}

	public void setOldClass(String oldClass) {
		this.oldClass = oldClass;
	}

	public String getNewClass() {
		return newClass;
	}

	public void setNewClass(String newClass) {
		this.newClass = newClass;
	}

	public String getDexFileName() {
		return dexFileName;
	}

	public void setDexFileName(String dexFileName) {
		this.dexFileName = dexFileName;
	}

	public String getRemoteDexPath() {
		return remoteDexPath;
	}

	public void setRemoteDexPath(String remoteDexPath) {
		this.remoteDexPath = remoteDexPath;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
