/*
 * Drains an InputStream into memory and decodes it as UTF-8 text; inputStreamToString is a thin
 * wrapper over inputStreamToByteArray.
 */
package com.norvonex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作相关类
 */
public class IOUtils {

	public static String inputStreamToString(InputStream inputStream) throws IOException {
		return new String(inputStreamToByteArray(inputStream), "UTF-8");
	}
	
	public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[1024 * 16];

		// Reads in 16 KiB chunks until read returns -1; the input stream is not closed here, so
		// the caller still owns it.
		while (true) {
			int len = inputStream.read(buf, 0, buf.length);
			if (len == -1) {
				break;
			} else {
				baos.write(buf, 0, len);
			}
		}

		byte[] result = baos.toByteArray();

		baos.close();

		return result;
	}
}
