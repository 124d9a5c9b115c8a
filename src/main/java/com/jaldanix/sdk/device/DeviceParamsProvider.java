/*
 * Gathers device, app and network details into one LogParams object held by a process-wide
 * singleton, so fixed values are read once while network, memory, disk and Wi-Fi values are read
 * again on each getParams call. getInstance creates the instance and calls init on every call;
 * init rebinds to the application Context and fills params only the first time. getParams updates
 * the changing fields in place and returns the same object, so every caller shares it.
 */
package com.jaldanix.sdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.DeviceInfoUtil;
import com.jaldanix.sdk.util.NetworkUtils;

/**
 * 提供采集的各项设备参数，并缓存到memory，防止重复采集
 */
public class DeviceParamsProvider{
    private LogParams params;
    private Context mContext;
    private static DeviceParamsProvider instance;

    public final static String START = "start";
    public final static String EXIT = "exit";
    public final static String REG = "reg";
    public final static String LOGIN = "login";

    public static synchronized DeviceParamsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceParamsProvider();
        }
        // init runs on each call, so the stored Context becomes the latest caller's application
        // context.
        instance.init(context);
        return instance;
    }
    private DeviceParamsProvider() {
    }

    private void init(Context context) {
        // The application Context is kept rather than the caller's, so the singleton does not hold
        // a short-lived Activity.
        mContext = context.getApplicationContext();
        if (params == null) {
            populateParams(mContext);
        }
    }

    private void populateParams(Context context) {
        params = new LogParams();
        params.setUniqueId(DeviceInfoUtil.getDeviceUniqueId(context));
        params.setAppVersion(getVersionName(context));
        params.setDeviceId(DeviceInfoUtil.getDeviceId(context));
        params.setSubscriberId(DeviceInfoUtil.getSubscriberId(context));
        params.setMac(DeviceInfoUtil.getMac(context));
        params.setExtid(DeviceInfoUtil.getAndroidId(context));
        params.setDeviceModel(Build.MODEL);
        params.setDeviceSys(Build.VERSION.RELEASE);
        params.setBreakout(0);
        //屏幕分辨率 宽 X 高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int high = dm.heightPixels;
        // Pixel size as width then height, e.g. 1080 by 1920 gives "1080X1920"; the two values
        // follow the display's current orientation.
        params.setPpi(width + "X" + high);
        //网络等可变信息
        fillNetworkInfo(context);
    }

    private String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // A null versionName is passed on as is; an unknown package gives "".
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void fillNetworkInfo(Context context) {
        // 网络类型：1 为 wifi，0 为蜂窝网络
        if (NetworkUtils.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            params.setIp(NetworkUtils.getWifiIpAddress(context));
            params.setNetwork("wifi");
        } else if (NetworkUtils.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            params.setIp(NetworkUtils.getMobileIpAddress());
            params.setNetwork("cell");
        } else {
            params.setIp(null);
            params.setNetwork("other");
        }
        params.setDeviceCarrier(DeviceInfoUtil.getSimOperatorName(context));
        String number = DeviceInfoUtil.getPhoneNumber(context);
        // A null number leaves the phoneNum from an earlier call in place instead of clearing it.
        if(number != null) {
            params.setPhoneNum(number);
        }
        params.setFreeMemory(DeviceInfoUtil.getAvailableMemory(context));
        params.setTotalMemory(DeviceInfoUtil.getTotalMemory(context));
        params.setFreeDisk(DeviceInfoUtil.getDataAvailableBytes());
        params.setTotalDisk(DeviceInfoUtil.getDataTotalBytes());
        // wifiInfo is used without a null check, so getWifiNetworkInfo must return an object.
        DeviceInfoUtil.WifiNetworkInfo wifiInfo = DeviceInfoUtil.getWifiNetworkInfo(context);
        params.setSSID(wifiInfo.ssid);
        params.setBSSID(wifiInfo.bssid);
        params.setDeviceName(DeviceInfoUtil.getDeviceName());
        // The SDK version comes from a string resource looked up by name, which throws if that
        // resource does not exist.
        params.setSdkVersion(ResourceUtils.getString(context, "lib_star_game_sdk_version"));
    }

    /**
     * Synchronized so two refreshes do not interleave, but the returned object is shared and
     * changed in place by later calls. mContext is set by init, which getInstance runs before
     * handing out the instance.
     */
    public synchronized LogParams getParams() {
        if (params == null) {
            populateParams(mContext);
        } else {
            fillNetworkInfo(mContext);
        }
        return params;
    }
}
