package com.norvonex.moyosdk.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Consume an input stream to get its string content.
	 *
	 * @param in input stream
	 * @return the content string
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		// Bytes are always decoded as UTF-8, whatever charset the source used.
		return new String(inputStreamToByteArray(in), "UTF-8");
	} 

	/**
	 * Consume an input stream to get its byte array content.
	 *
	 * @param in input stream
	 * @return the array of bytes
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static byte[] inputStreamToByteArray(InputStream in) throws IOException {
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    // Reads in 16 KB chunks until end of stream and holds the whole content in memory. The
	    // stream is left open for the caller to close.
	    byte[] data = new byte[16384];
	 
	    while (true) {
	        int nRead = in.read(data, 0, data.length);
	        if (nRead == -1) {
	            break;
	        }
	        os.write(data, 0, nRead);
	    }
	    
	    byte[] result = os.toByteArray();
	    os.close();
	    return result;
	}
	
}
