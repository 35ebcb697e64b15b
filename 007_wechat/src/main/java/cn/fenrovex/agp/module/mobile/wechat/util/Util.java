package cn.fenrovex.agp.module.mobile.wechat.util;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	private static final Logger log = LoggerFactory.getLogger(Util.class);

	/**
	 * Downloads the file at the URL, waiting at most timeout milliseconds to connect and to read;
	 * null when it cannot be had.
	 */
	public static byte[] getFileByUrl(String url, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are in milliseconds, and 0 means no limit. A negative timeout throws,
			// and that also ends in null.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			try {
				// Any status but 200 gives null, even another 2xx.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				try (InputStream in = conn.getInputStream()) {
					return in.readAllBytes();
				}
			} finally {
				// The connection is disconnected on every path, including the early null return.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Bad URLs, timeouts and I/O errors are logged and returned as null, never thrown.
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
