/*
 * Handles the response to the config request made by ConfigDownloader.updateConfig and maps it to
 * that class's result codes. A 200 writes the body and replaces the config file, a 304 leaves
 * everything as it is, and any other status is a failure. On a complete 200 it saves the
 * Last-Modified header under the key that the next updateConfig sends back as If-Modified-Since.
 */
package com.lanbedor.net;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import com.lanbedor.storage.FixerPaths;

public class ConfigResponseHandler implements ResponseHandler<Short> {
	
	private static final String TAG = ConfigResponseHandler.class.getSimpleName();

	private File configFile;
	private SharedPreferences prefs;
	
	public ConfigResponseHandler(File configFile, SharedPreferences prefs) {
		this.configFile = configFile;
		this.prefs = prefs;
	}

	public Short writeConfig(HttpResponse response) throws IOException {

		InputStream input = null;
		BufferedOutputStream writer = null;

		int status = response.getStatusLine().getStatusCode();
		
		short result = ConfigDownloader.RESULT_FAILED;
		
		if (status == HttpStatus.SC_OK) {
			if (!configFile.getParentFile().exists()) {
				configFile.getParentFile().mkdirs();
			}
			
			// The body goes to a temporary file; only a whole one replaces the config.
			File tempFile = new File(configFile.getPath() + ".tmp");
			
			byte[] buffer = new byte[8192];
			int count;
			long total = 0;
			long length = response.getEntity().getContentLength();

			try {
				input = response.getEntity().getContent();
				writer = new BufferedOutputStream(new FileOutputStream(tempFile));
			
				while ((count = input.read(buffer)) != -1) {
					writer.write(buffer, 0, count);
					total += count;
				}
				
				// A length of -1 (chunked) is unknown; the body then ends with the stream.
				if (total == length || length < 0) {
					result = ConfigDownloader.RESULT_UPDATED;
					Header header = response.getFirstHeader("last-modified");
					String lastModified = header != null ? header.getValue() : null;
					
					if (!TextUtils.isEmpty(lastModified)) {
						prefs.edit().putString(FixerPaths.CONFIG_MODIFIED_TIME_KEY, lastModified).commit();
					}
					Log.d(TAG, "Fixer Config updated, lastModified = " + lastModified);
				
				} else {
					result = ConfigDownloader.RESULT_FAILED;
				}
			} finally {
				if (writer != null) {
					writer.close();
				}
				// Runs after the writer is closed, so the renamed file holds every buffered byte.
				// The old config is deleted first because renameTo onto an existing target behaves
				// differently across platforms.
				if (result == ConfigDownloader.RESULT_UPDATED) {
					if (configFile.exists()) {
						configFile.delete();
					}
					tempFile.renameTo(configFile);
				} else {
					tempFile.delete();
				}
			}
		} else if (status == HttpStatus.SC_NOT_MODIFIED) {
			// Nothing is written and the stored date is kept; any status other than 200 or 304
			// leaves the result at failed.
			result = ConfigDownloader.RESULT_NOT_MODIFIED;
		}

		return Short.valueOf(result);
	}

	@Override
	public Short handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		return writeConfig(response);
	}

}
