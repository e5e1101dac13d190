/*
 * Static helpers that read device, network, storage and memory figures from Android system
 * services, StatFs and system properties, returning strings or byte counts. Several string getters
 * normalise their result: separators are removed, case is forced, and placeholder or missing
 * values become an empty string. getDeviceFingerprint concatenates three of these strings and
 * passes the result to HashUtil.hash. Storage getters use the byte-count StatFs methods from API
 * 18 on, and block count times block size before that. The telephony and memory getters call the
 * service from the context directly, so they need a context where that service exists.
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

public final class DeviceInfo {

	/**
	 * WifiDetails keeps its empty defaults when the Wi-Fi service or its connection info is
	 * missing. The SSID is kept as the platform returns it; the BSSID loses its colons and is
	 * upper-cased, so "0a:1b" would become "0A1B".
	 */
	public static WifiDetails getWifiDetails(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiDetails details = new WifiDetails();
        if (wifiManager != null) {
            WifiInfo wifi = wifiManager.getConnectionInfo();
            if (wifi != null) {
                details.ssid = wifi.getSSID();
                String bssid = wifi.getBSSID();
                if (!TextUtils.isEmpty(bssid)) {
                    bssid = bssid.replace(":", "");
                }
                details.bssid = TextUtils.isEmpty(bssid) ? "" : bssid.toUpperCase();
            }
        }
        return details;
	}

	/**
	 * Reads the ro.serialno system property through reflection on android.os.SystemProperties,
	 * with "" as the default. Any reflection failure is swallowed and yields "", and before API 9
	 * it returns "" without trying.
	 */
	public static String getSerialNumber() {
		if (Build.VERSION.SDK_INT < 9) {
			return "";
		}
		String serial = "";
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method getMethod = clazz.getMethod("get", String.class, String.class);
			serial = (String) getMethod.invoke(clazz, "ro.serialno", "");
			serial = TextUtils.isEmpty(serial) ? "" : serial.toLowerCase();
		} catch (Exception e) {

		}
		return serial;
	}

	public static long getAvailableRootStorage() {
		StatFs fs = new StatFs(Environment.getRootDirectory().getPath());
        long availableSize;
        if (Build.VERSION.SDK_INT >= 18) {
            availableSize = fs.getAvailableBytes();
        } else {
            // The long cast before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
            // is 4,096,000,000, above the int maximum.
            availableSize = fs.getAvailableBlocks() * (long) fs.getBlockSize();
        }
		return availableSize;
	}

	public static long getTotalRootStorage() {
		StatFs fs = new StatFs(Environment.getRootDirectory().getPath());
        long totalSize;
        if (Build.VERSION.SDK_INT >= 18) {
            totalSize = fs.getTotalBytes();
        } else {
            totalSize = fs.getBlockCount() * (long) fs.getBlockSize();
        }
		return totalSize;
	}

	public static long getAvailableDataStorage() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long availableSize;
        if (Build.VERSION.SDK_INT >= 18) {
            availableSize = fs.getAvailableBytes();
        } else {
            availableSize = fs.getAvailableBlocks() * (long) fs.getBlockSize();
        }
		return availableSize;
	}

	public static long getTotalDataStorage() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long totalSize;
        if (Build.VERSION.SDK_INT >= 18) {
            totalSize = fs.getTotalBytes();
        } else {
            totalSize = fs.getBlockCount() * (long) fs.getBlockSize();
        }
		return totalSize;
	}

	public static long getAvailableExternalStorage() {
		long availableSize = 0;
		// Returns 0 unless the state is exactly MEDIA_MOUNTED, so read-only or removed storage
		// counts as empty.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                availableSize = fs.getAvailableBytes();
            } else {
                availableSize = fs.getAvailableBlocks() * (long) fs.getBlockSize();
            }
		}
		return availableSize;
	}

	public static long getTotalExternalStorage() {
		long totalSize = 0;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                totalSize = fs.getTotalBytes();
            } else {
                totalSize = fs.getBlockCount() * (long) fs.getBlockSize();
            }
		}
		return totalSize;
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Missing, known-bogus or too short ids are replaced by a random one
		if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
			// A new random value is made on every call, so such a device gets a different id, and
			// a different fingerprint, each time. Leading zero digits are dropped, so the hex
			// string can be shorter than 16 characters.
			androidId = new BigInteger(64, new SecureRandom()).toString(16);
		}
		return androidId;
	}

	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// Empty, all-zero or "0" ids become ""; any other id is lower-cased.
		deviceId = TextUtils.isEmpty(deviceId) || deviceId.equals("000000000000000") || deviceId.equals("0") ? "" : deviceId.toLowerCase();
		return deviceId;
	}

	public static String getDeviceName() {
		String deviceName;
		try {
			// getDefaultAdapter returns null on devices without Bluetooth; the resulting
			// NullPointerException is caught like any other exception and gives "".
			deviceName = BluetoothAdapter.getDefaultAdapter().getName();
			if (deviceName == null) {
				deviceName = "";
			}
		} catch (Exception e) {
			deviceName = "";
		}
		return deviceName;
	}

	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (TextUtils.isEmpty(mac)) {
			return "";
		}
		mac = mac.replace(":", "");
		// Same normalisation as the BSSID in getWifiDetails. This isEmpty check can only catch a
		// value that was made of nothing but colons.
		mac = TextUtils.isEmpty(mac) ? "" : mac.toUpperCase();
		return mac;
	}

	public static String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();
		// Same placeholder filtering and lower-casing as getDeviceId.
		subscriberId = TextUtils.isEmpty(subscriberId) || subscriberId.equals("000000000000000") || subscriberId.equals("0") ? "" : subscriberId.toLowerCase();
		return subscriberId;
	}

	public static String getOperatorName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operName = "";
		// Compares the SIM operator code against fixed values and returns one of three short
		// labels, or "other" for any unlisted value; getSimOperator is called again for each
		// comparison.
		if (telephonyManager.getSimOperator().equals("46000") || telephonyManager.getSimOperator().equals("46002")
				|| telephonyManager.getSimOperator().equals("46007")) {
			operName = "cm";
		} else if (telephonyManager.getSimOperator().equals("46001")) {
			operName = "cu";
		} else if (telephonyManager.getSimOperator().equals("46003")) {
			operName = "ct";
        } else {
            operName = "other";
        }
		return operName;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
			return null;
		}
		// Keeps the last 11 characters, so a 13-character number loses its first two. Missing or
		// shorter numbers return null, unlike the getters that return "".
		return phoneNumber.substring(phoneNumber.length() - 11);
	}

	public static long getTotalMemory(Context context) {
        // From API 16 the total comes from MemoryInfo.totalMem. Older releases take the second
        // whitespace-separated field of the first /proc/meminfo line as kilobytes and multiply by
        // 1024, so 2048000 gives 2097152000 bytes. A read error leaves the result at 0.
        if (Build.VERSION.SDK_INT >= 16) {
            android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        } else {
            long totalMemory = 0;
            try {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String memTotalKb = reader.readLine().split("\\s+")[1];
                totalMemory = Long.valueOf(memTotalKb) * 1024;
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return totalMemory;
        }
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// Reported in bytes by ActivityManager, with no version branch.
		return memInfo.availMem;
	}

    public static String getDeviceFingerprint(Context context) {
        // Joins the Android id, device id and MAC in that order before hashing; empty parts add
        // nothing, and a randomly replaced Android id makes the result differ between calls.
        String device = getAndroidId(context) + getDeviceId(context) + getMac(context);
        return HashUtil.hash(device);
    }

    public static class WifiDetails {
        public String ssid;
        public String bssid;

        /**
         * Both fields start as empty strings, so callers get "" rather than null when Wi-Fi data
         * is missing.
         */
        public WifiDetails() {
            ssid = "";
            bssid = "";
        }
    }

}
