/*
 * Writes a 200 response body to the target file and reports whether it arrived complete;
 * ConfigDownloader.executeDownload hands it to the HTTP client for dex downloads. Any other status
 * writes nothing and returns false.
 */
package com.lanbedor.net;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class FileResponseHandler implements ResponseHandler<Boolean> {
	
	private File targetFile;
	
	public FileResponseHandler(File targetFile) {
		this.targetFile = targetFile;
	}
	
	public Boolean writeFile(HttpResponse response) throws IOException {
		
		boolean result = false;
		
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();			
			}

			byte[] buffer = new byte[8192];
			int count;
			long total = 0;
			long length = response.getEntity().getContentLength();
			
			InputStream input = null;
			BufferedOutputStream writer = null;
			
			try {
				input = response.getEntity().getContent();
				writer = new BufferedOutputStream(new FileOutputStream(targetFile));
			
				// Thread.interrupted clears the interrupt flag as it reads it. An interrupt stops
				// the copy early, so the byte count falls short and the file is dropped.
				while (!Thread.interrupted() && (count = input.read(buffer)) != -1) {
					writer.write(buffer, 0, count);
					total += count;
				}
				writer.flush();
				
				// Only a declared length that is fully met counts. A length of -1 never equals the
				// count, so a body of unknown length is not kept.
				if (total == length) {
					result = true;
				}
			} finally {
				if (writer != null) {
					writer.close();
				}
				
				if (input != null) {
					input.close();
				}
				// A cut or failed download is not kept, so the next call fetches it again.
				if (!result) {
					targetFile.delete();
				}
			}
		}
		
		return result;
	}

	@Override
	public Boolean handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		return writeFile(response);
	}

}
