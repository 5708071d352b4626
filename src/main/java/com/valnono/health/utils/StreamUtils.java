/*
 * Reads a stream as text line by line into one string, ending every line with a newline. It closes
 * the stream whether or not reading succeeds.
 */
package com.valnono.health.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 把输入流按行读成字符串的工具类
 * 
 */
public class StreamUtils {

	public static String readStream(InputStream is) {
		// No charset is passed, so the platform default charset decodes the bytes.
		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = bf.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error is only logged, and the lines read so far are still returned.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
