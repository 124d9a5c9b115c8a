/*
 * Gathers device identifiers, network details, memory and storage figures from Android system
 * services, system properties and files. Most identifier methods normalise their output, turning
 * absent or placeholder values into an empty string and adjusting case, so callers can concatenate
 * results as getDeviceUniqueId does; getPhoneNumber instead returns null. Storage methods use the
 * byte-based StatFs calls on JELLY_BEAN_MR2 and later and multiply block counts by block size on
 * older releases.
 */
package com.jaldanix.sdk.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

public final class DeviceInfoUtil {
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // An empty value, the string of fifteen zeros or "0" is treated as absent and gives an
        // empty string; any other value is lowercased.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals("000000000000000") && !deviceId.equals("0"))
            return deviceId.toLowerCase();
        return "";
    }

    public static String getSubscriberId(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String subscriberId = tm.getSubscriberId();
    	// Same filtering as getDeviceId: empty, the fifteen-zero string and "0" all yield an empty
    	// string.
    	if (!TextUtils.isEmpty(subscriberId) && !subscriberId.equals("000000000000000") && !subscriberId.equals("0"))
    		return subscriberId.toLowerCase();
    	return "";
    }
    
    public static String getSerialNumber() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return "";

        try {
            // android.os.SystemProperties is reached by reflection and get(key, default) is
            // invoked with an empty default; any exception, such as the class or method not being
            // found, yields an empty string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String ret = (String) get.invoke(c, "ro.serialno", "");
            if (TextUtils.isEmpty(ret))
                return "";

            return ret.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        String mac = "";    // do not return null

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the result is the empty string.
        if (wifi == null)
            return mac;
        mac = wifi.getConnectionInfo().getMacAddress();
        if (TextUtils.isEmpty(mac))
            return "";
        // Colons are removed and letters uppercased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        mac = mac.replace(":", "");
        if (TextUtils.isEmpty(mac))
            return "";
        return mac.toUpperCase();
    }

    /**
     * Both fields default to an empty string, which is what callers get when Wi-Fi or its
     * connection info is unavailable.
     */
    static public class WifiNetworkInfo {
        public String ssid = "";
        public String bssid = "";
    }
    public static WifiNetworkInfo getWifiNetworkInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiNetworkInfo info = new WifiNetworkInfo();
        if (wifi == null)
            return info;

        WifiInfo connectionInfo = wifi.getConnectionInfo();
        if (connectionInfo == null)
            return info;

        // The SSID is stored as returned, with no formatting; the BSSID gets the same colon
        // stripping and uppercasing as getMac.
        info.ssid = connectionInfo.getSSID();
        String bssid = connectionInfo.getBSSID();
        if (!TextUtils.isEmpty(bssid))
            bssid = bssid.replace(":", "");
        info.bssid = TextUtils.isEmpty(bssid) ? "" : bssid.toUpperCase();

        return info;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID, one specific listed value or an ID shorter than 15 characters is replaced by
        // 64 random bits in lowercase hex; this fallback is not stored, so each such call returns
        // a different value.
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            SecureRandom random = new SecureRandom();
            return new BigInteger(64, random).toString(16);
        }
        return androidId;
    }

    /**
     * @return "cm", "cu", "ct" or "other"
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the SIM operator code against fixed values: three map to "cm", one each to "cu"
        // and "ct", and anything else to "other".
        if (telephonyManager.getSimOperator().equals("46000") || telephonyManager.getSimOperator().equals("46002") || telephonyManager.getSimOperator().equals("46007")) {
            return "cm";
        } else if (telephonyManager.getSimOperator().equals("46001")) {
            return "cu";
        } else if (telephonyManager.getSimOperator().equals("46003")) {
            return "ct";
        } else {
            return "other";
        }
    }
    
    public static String getPhoneNumber(Context context) {
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String phoneNumber = telephonyManager.getLine1Number();
    	// Keeps only the last 11 characters, so a 14-character number loses its first 3; a number
    	// shorter than 11 characters, or none at all, gives null rather than an empty string.
    	if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
    		phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
    		return phoneNumber;
    	}
    	return null;
    }

    public static long getTotalMemory(Context context) {
        long totalMemorySize = 0;

        // On JELLY_BEAN and later the total comes from ActivityManager.MemoryInfo.totalMem; older
        // releases parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMemorySize = memoryInfo.totalMem;
        } else {
            String memInfoPath = "/proc/meminfo";// 系统内存信息文件
            String firstLine;
            String[] tokens;

            try {
                FileReader fileReader = new FileReader(memInfoPath);
                BufferedReader reader = new BufferedReader(fileReader);
                firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

                // The first meminfo line has the form "MemTotal:  N kB", so splitting on
                // whitespace puts N at index 1; for N = 2048 the result is 2048 * 1024 = 2097152
                // bytes.
                tokens = firstLine.split("\\s+");

                totalMemorySize = (long) Integer.valueOf(tokens[1]).intValue() * 1024;  //获得系统总内存，单位是KB，乘以1024转换为Byte

                reader.close();

            } catch (FileNotFoundException e) {
                // On a read failure the stack trace is printed and 0 is returned.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return totalMemorySize;

    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // 当前系统的可用内存
        return mi.availMem;
    }
    
    public static String getDeviceUniqueId(Context context) {
    	 // Concatenates the Android ID, device ID and MAC, any of which may be empty, before
    	 // passing the result to FileNameUtils.generateFileName; when getAndroidId falls back to a
    	 // random value this input changes on each call.
    	 String uniqueId = getAndroidId(context) + getDeviceId(context) + getMac(context);
    	 return FileNameUtils.generateFileName(uniqueId);
    }

    public static long getRootAvailableBytes() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBytes = stat.getAvailableBytes();
        } else {
            // The cast to long comes before the multiplication, so the int block count times the
            // int block size cannot overflow.
            availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        return availableBytes;
    }

    public static long getRootTotalBytes() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBytes = stat.getTotalBytes();
        } else {
            totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
        }
        return totalBytes;
    }

    public static long getDataAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBytes = stat.getAvailableBytes();
        } else {
            availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        return availableBytes;
    }

    public static long getDataTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long totalBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBytes = stat.getTotalBytes();
        } else {
            totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
        }
        return totalBytes;
    }

    public static long getExternalAvailableBytes() {
        String state = Environment.getExternalStorageState();
        // Returns 0 whenever external storage is not in the MEDIA_MOUNTED state.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long availableBytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBytes = stat.getAvailableBytes();
            } else {
                availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
            return availableBytes;
        }
        return 0;
    }

    public static long getExternalTotalBytes() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long totalBytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalBytes = stat.getTotalBytes();
            } else {
                totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
            }
            return totalBytes;
        }
        return 0;
    }
    
    public static String getDeviceName() {
    	try {
			// Any exception, including one raised when no Bluetooth adapter exists, gives an empty
			// string, as does a null adapter name.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			String name = bluetoothAdapter.getName();
			if(name == null) {
				return "";
			} else {
				return name;
			}
		} catch (Exception e) {
			return "";
		}
    }
}
