/*
 * Gives one process-wide helper, built on the application context, for checking connectivity,
 * reading the mobile APN proxy and holding a Wi-Fi lock and a partial CPU wake lock.
 * getNetworkType feeds both getProxyAddress and checkNetworkAvailable. The two locks are created
 * together on the first acquireLocks call and kept for later acquire and release calls.
 * releaseLocks only frees locks that an earlier acquire created.
 */
package com.jaldanix.pay.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.net.InetSocketAddress;

@SuppressWarnings("deprecation")
public class NetworkHelper
{

	/**
	 * Volatile so that the double-checked creation in getInstance hands a fully built object to
	 * other threads.
	 */
	private static volatile NetworkHelper instance = null;

	private final Context mContext;

	private volatile PowerManager.WakeLock wakeLock;
	private volatile WifiManager.WifiLock wifiLock;

	private NetworkHelper(Context context)
	{
		// Holds the application context rather than the caller's, so the singleton does not keep
		// an Activity alive.
		mContext = context.getApplicationContext();
	}

	public static NetworkHelper getInstance(Context context)
	{
		if(context == null)
			throw new NullPointerException();
		if(instance == null)
		{
			synchronized(NetworkHelper.class)
			{
				if(instance == null)
				{
					instance = new NetworkHelper(context);
				}
			}
		}
		return instance;
	}

	// Reads the proxy of the preferred APN when on a mobile connection
	public InetSocketAddress getProxyAddress()
	{
		int type = getNetworkType();
		InetSocketAddress proxyAddress = null;
		if(type == ConnectivityManager.TYPE_MOBILE)
		{
			String proxyHost;
			final Uri PREFERRED_APN_URI = Uri
					.parse("content://telephony/carriers/preferapn");
			Cursor c = mContext.getContentResolver().query(PREFERRED_APN_URI,
					null, null, null, null);
			if((c != null) && c.moveToFirst())
			{
				proxyHost = c.getString(c.getColumnIndex("proxy"));
				String proxyPort = c.getString(c.getColumnIndex("port"));
				if(proxyHost != null && proxyHost.trim().length() > 0)
				{
					// Port falls back to 80 when the column is null, not a number or outside 0 to
					// 65535; for example "8080" gives 8080, while "abc" or "70000" give 80.
					int port = 80;
					if(proxyPort != null)
					{
						try
						{
							int parsed = Integer.parseInt(proxyPort.trim());
							if(parsed >= 0 && parsed <= 65535)
								port = parsed;
						}
						catch(NumberFormatException e)
						{
							// keep the default port
						}
					}
					proxyAddress = new InetSocketAddress(proxyHost, port);
				}
			}
			// Closed whether or not the cursor had a row; a blank proxy or a non-mobile network
			// leaves the result null.
			if(c != null)
			{
				c.close();
			}
		}
		return proxyAddress;
	}

	public void acquireCountedLocks()
	{
		acquireLocks(true);
	}

	public void releaseLocks()
	{
		if(wifiLock != null)
			wifiLock.release();
		if(wakeLock != null)
			wakeLock.release();
	}

	public boolean checkNetworkAvailable()
	{
		// Shows a toast and reports false when getNetworkType finds no connected network.
		if(getNetworkType() == -1)
		{
			ToastUtil.showToast(mContext, "请检查网络连接！");
			return false;
		}
		else
			return true;
	}

	public void acquireLocks(boolean referenceCounted)
	{
		synchronized(NetworkHelper.this)
		{
			// Both locks are created together, so checking one is enough; they are kept after
			// release and reused by later calls.
			if(wakeLock == null)
			{
				WifiManager wManager = ((WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE));
				wifiLock = wManager.createWifiLock("wifiLock");

				PowerManager pManager = ((PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE));
				wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"wakelock");
			}
		}

		// Set on each call: counted locks need one release per acquire, while uncounted ones are
		// freed by a single release however often they were acquired.
		wifiLock.setReferenceCounted(referenceCounted);
		wakeLock.setReferenceCounted(referenceCounted);

		wifiLock.acquire();
		wakeLock.acquire();
	}

	// Type of the active connected network, or -1 when offline
	public int getNetworkType()
	{
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if(info != null && info.isConnected())
		{
			// Returns a ConnectivityManager TYPE_ constant, which getProxyAddress compares against
			// TYPE_MOBILE.
			return info.getType();
		}
		return -1;
	}
}
