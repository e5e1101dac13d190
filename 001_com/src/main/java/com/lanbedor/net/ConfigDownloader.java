/*
 * Fetches the config XML and named dex files over HTTP through one shared client held by a lazily
 * created singleton. updateConfig sends a conditional GET with the Last-Modified value that
 * ConfigResponseHandler stored in the preferences, and returns one of the three result codes.
 * downloadFile saves a file under the dex directory through FileResponseHandler unless the file is
 * already there. Both methods log exceptions and turn them into a failed result.
 */
package com.lanbedor.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanbedor.storage.FixerPaths;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfigDownloader {

	public final static short RESULT_FAILED = 0;
	public static final short RESULT_UPDATED = 1;
	public static final short RESULT_NOT_MODIFIED = 2;

	private static final String TAG = ConfigDownloader.class.getSimpleName();

	private static volatile ConfigDownloader instance = null;

	private final Context mContext;
	private final DefaultHttpClient httpClient;
	private final String dexDir;
	private final File configFile;
	private final SharedPreferences prefs;

	private ConfigDownloader(Context context) {
		// The singleton outlives any caller, so it keeps the application context rather than the
		// one passed in.
		mContext = context.getApplicationContext();

		httpClient = new DefaultHttpClient(null, null);
		dexDir = FixerPaths.getDexDir(mContext);
		configFile = new File(FixerPaths.getConfigFilePath(mContext));
		prefs = mContext.getSharedPreferences(FixerPaths.CACHE_NAME, Context.MODE_PRIVATE);
	}

	public static ConfigDownloader getInstance(Context context) {
		if (instance == null) {
			synchronized (ConfigDownloader.class) {
				if (instance == null) {
					instance = new ConfigDownloader(context);
				}
			}
		}

		return instance;
	}

	private boolean executeDownload(HttpUriRequest request, File file) {
		boolean result = false;

		FileResponseHandler handler = new FileResponseHandler(file);
		try {
			result = httpClient.execute(request, handler);
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return result;
	}

	public short updateConfig(boolean force, String configUrl) {
		if (TextUtils.isEmpty(configUrl)) {
			return RESULT_FAILED;
		}

		short result = RESULT_FAILED;

		String lastModified = prefs.getString(FixerPaths.CONFIG_MODIFIED_TIME_KEY, "");
		HttpGet httpGet = new HttpGet(configUrl);

		// A forced update or an empty stored date sends a plain GET, so the server answers with
		// the full body rather than 304.
		if (!force && !TextUtils.isEmpty(lastModified)) {
			httpGet.addHeader("If-Modified-Since", lastModified);
		}

		try {
			ConfigResponseHandler handler = new ConfigResponseHandler(configFile, prefs);
			result = httpClient.execute(httpGet, handler);
		} catch (Exception e) {
			result = RESULT_FAILED;
			Log.e(TAG, "updateConfig failed:" + e.getMessage());
		}

		return result;
	}

	public boolean downloadFile(String name, String url) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
			return false;
		}

		boolean result = false;

		File file = new File(dexDir, name);

		try {
			if (!isInDexDir(file)) {
				Log.e(TAG, "download file " + name + " failed: invalid file name");
				return false;
			}
			// An existing file counts as success without a new request; FileResponseHandler
			// deletes the file of any download it does not complete.
			if (!file.exists()) {
				if (!file.exists()) {
					result = executeDownload(new HttpGet(url), file);
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "download file " + name + " failed:" + e.getMessage());
		}

		return result;
	}

	private boolean isInDexDir(File file) throws IOException {
		// Canonical paths resolve .. segments, and the trailing separator keeps a sibling such as
		// /d/dexOld from matching base /d/dex/. With dexDir /d/dex, the name ../a.dex becomes
		// /d/a.dex and is refused.
		String base = new File(dexDir, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
