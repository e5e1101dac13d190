/*
 * Mutable holder for one snapshot of device and environment data: identifiers, app and SDK
 * versions, screen size, network type and address, carrier, memory and storage figures, and Wi-Fi
 * names. ParamsCollector fills it once and refreshes its network-dependent fields on each later
 * read. toString renders every field on a single line. There is no validation: any String field
 * may be null except deviceName, which starts as an empty string, and the numeric fields default
 * to 0.
 */
package com.jaldanix.sdk.report;

public class LogParams {

    /**
     * ParamsCollector sets this to null when the network is neither Wi-Fi nor mobile.
     */
    private String ip;

    private String appVersion;

    private String deviceId;

    private String subscriberId;

    private String mac;

    /**
     * ParamsCollector fills this from DeviceInfo.getAndroidId.
     */
    private String extid;

    private String deviceModel;

    private String deviceSys;

    private String deviceCarrier;

    /**
     * ParamsCollector always sets this to 0.
     */
    private int breakout;

    /**
     * The four memory and disk fields keep whatever units the DeviceInfo calls return. Each stays
     * 0 if it is never set.
     */
    private long freeMemory;

    private long totalMemory;

    private long freeDisk;

    private long totalDisk;

    /**
     * Despite its name, this holds the display size in pixels as width, "X", then height from
     * DisplayMetrics, for example "1080X1920".
     */
    private String ppi;

    /**
     * ParamsCollector writes one of exactly three values here: "wifi", "cell" or "other".
     */
    private String network;

    /**
     * ParamsCollector writes this only when DeviceInfo returns a non-null number, so an earlier
     * value survives a later null.
     */
    private String phoneNum;

    private String uniqueId;

    private String sdkVersion;

    private String SSID;

    private String BSSID;

    /**
     * Starts as the empty string, so toString prints deviceName='' rather than 'null' when it is
     * never set.
     */
    private String deviceName = "";

    public String getAppVersion() {
        return appVersion;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getBreakout() {
        return breakout;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public String getExtid() {
        return extid;
    }

    public long getFreeDisk() {
        return freeDisk;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getNetwork() {
        return network;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPpi() {
        return ppi;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSSID() {
        return SSID;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public long getTotalDisk() {
        return totalDisk;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The parameter name differs from the field only in letter case, so the unqualified assignment
     * still reaches the field. setSSID works the same way.
     */
    public void setBSSID(String bSSID) {
        BSSID = bSSID;
    }

    public void setBreakout(int breakout) {
        this.breakout = breakout;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setExtid(String extid) {
        this.extid = extid;
    }

    public void setFreeDisk(long freeDisk) {
        this.freeDisk = freeDisk;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPpi(String ppi) {
        this.ppi = ppi;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSSID(String sSID) {
        SSID = sSID;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setTotalDisk(long totalDisk) {
        this.totalDisk = totalDisk;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String toString() {
        // A null String field prints as 'null' inside quotes, and the ppi field is labelled PPI.
        // Every identifier in the object, including the phone number, MAC and IDs, appears in full
        // in this string.
        return "LogParams{" +
                "ip='" + ip + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", mac='" + mac + '\'' +
                ", extid='" + extid + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceSys='" + deviceSys + '\'' +
                ", deviceCarrier='" + deviceCarrier + '\'' +
                ", breakout=" + breakout +
                ", freeMemory=" + freeMemory +
                ", totalMemory=" + totalMemory +
                ", freeDisk=" + freeDisk +
                ", totalDisk=" + totalDisk +
                ", PPI='" + ppi + '\'' +
                ", network='" + network + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", SSID='" + SSID + '\'' +
                ", BSSID='" + BSSID + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
