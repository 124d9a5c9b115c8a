/*
 * Holds one snapshot of device, app and network values that DeviceParamsProvider fills and then
 * updates in place, with a getter and setter per field and no checks on any value. Memory and disk
 * sizes are longs stored exactly as given. String fields start null except deviceName, which
 * starts empty. toString lists every field, with strings in single quotes and numbers bare.
 */
package com.jaldanix.sdk.device;

public class LogParams {
	//ip
    private String ip;
    //游戏版本号
    private String appVersion;
    //设备号
    private String deviceId;
    //用户号
    private String subscriberId;
    //mac地址
    private String mac;
    //androidId
    private String extid;
    //设备型号
    private String deviceModel;
    //系统版本号
    private String deviceSys;
    //运营商名
    private String deviceCarrier;
    //是否破解
    private int breakout;
    //可用内存和总内存
    private long freeMemory;
    /**
     * Stored as given by the caller; the unit is whatever DeviceInfoUtil returns.
     */
    private long totalMemory;
    //可用磁盘和总磁盘
    private long  freeDisk;
    /**
     * Stored as given; the unit is whatever DeviceInfoUtil reports for the data partition.
     */
    private long  totalDisk;
    //屏幕分辨率
    private String ppi;
    //网络类型
    private String network;
    //电话号码
    private String phoneNum;
    //唯一ID
    private String uniqueId;
    //sdk版本
    private String sdkVersion;
    //SSID
    private String SSID;
    //BSSID
    private String BSSID;
    //DeviceName
    private String deviceName = "";
    
	/**
	 * Null when the provider found a network other than Wi-Fi or mobile, or no network.
	 */
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getExtid() {
		return extid;
	}
	public void setExtid(String extid) {
		this.extid = extid;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceSys() {
		return deviceSys;
	}
	public void setDeviceSys(String deviceSys) {
		this.deviceSys = deviceSys;
	}
	public String getDeviceCarrier() {
		return deviceCarrier;
	}
	public void setDeviceCarrier(String deviceCarrier) {
		this.deviceCarrier = deviceCarrier;
	}
	public int getBreakout() {
		return breakout;
	}
	public void setBreakout(int breakout) {
		this.breakout = breakout;
	}
	/**
	 * Setter and getter here come in the reverse order of the other pairs; behaviour is the same.
	 */
	public void setTotalMemory(long totalMemory){
		this.totalMemory = totalMemory;
	}
	public long getTotalMemory(){
		return this.totalMemory;
	}
	public long getFreeMemory() {
		return freeMemory;
	}
	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}
	public long getFreeDisk() {
		return freeDisk;
	}
	public void setFreeDisk(long freeDisk) {
		this.freeDisk = freeDisk;
	}
	public long getTotalDisk() {
		return totalDisk;
	}
	public void setTotalDisk(long totalDisk) {
		this.totalDisk = totalDisk;
	}
	/**
	 * Holds the pixel dimensions as width, "X", height, e.g. "720X1280", as built by
	 * DeviceParamsProvider.
	 */
	public String getPpi() {
		return ppi;
	}
	public void setPpi(String ppi) {
		this.ppi = ppi;
	}
	/**
	 * Holds "wifi", "cell" or "other", the three strings DeviceParamsProvider writes.
	 */
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	/**
	 * Stays null until a non-null number is given, since the provider skips this setter when the
	 * number is null.
	 */
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String SSID) {
		this.SSID = SSID;
	}
	public String getBSSID() {
		return BSSID;
	}
	public void setBSSID(String BSSID) {
		this.BSSID = BSSID;
	}
	/**
	 * Starts as "" rather than null, so toString shows '' until a name is set.
	 */
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	@Override
	public String toString() {
		// Output follows declaration order with ppi labelled PPI; a null string field prints as
		// 'null' in quotes, the same as the text "null".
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
