package com.df.global;

import com.belnetia.model.Var;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class CHttp {
	static HashMap<Long, Func2<Long, Long>> funcMap = new HashMap<>();

	/**
	 * POSTs multipart/form-data to url: the text part oth = other (when other is not null), then
	 * the file at path as the part fileName (when path is not null). After each chunk of the file
	 * procProg(tag, fileSize, bytesSent) runs. Returns the response body and puts the HTTP status
	 * in retCode[0]; when the request cannot be made, returns null and leaves retCode[0] as it was.
	 */
	public static String postFile(long tag, String url,
			String fileName, String path, String oth, String other,
			int[] retCode) {
		try {
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			if (other != null)
				head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + oth
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + other + "\r\n").getBytes("UTF-8"));
			File file = path == null ? null : new File(path);
			if (file != null)
				head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileName
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] tail = ((file != null ? "\r\n" : "") + "--" + boundary + "--\r\n").getBytes("UTF-8");
			long fileSize = file == null ? 0 : file.length();

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// A fixed length streams the file instead of buffering it, so progress follows the wire.
			conn.setFixedLengthStreamingMode(head.size() + fileSize + tail.length);
			try {
			OutputStream out = conn.getOutputStream();
			head.writeTo(out);
			if (file != null) {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					long sent = 0;
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						sent += len;
						procProg(tag, fileSize, sent);
					}
				} finally {
					in.close();
				}
			}
			out.write(tail);
			out.close();

			retCode[0] = conn.getResponseCode();
			InputStream res = retCode[0] < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (res != null) {
				byte[] buf = new byte[4096];
				int len;
				while ((len = res.read(buf)) > 0)
					body.write(buf, 0, len);
				res.close();
			}
			return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Var.log(e);
			return null;
		}
	}

	public static long addProg(Func2<Long, Long> func) {
		// Milliseconds times 1000 plus a random 0-999, so at 5 ms tags fall in 5000..5999; a
		// colliding tag replaces the earlier callback.
		long tag = (long) (System.currentTimeMillis() * 1000 + 1000 * Math
				.random());
		funcMap.put(tag, func);
		return tag;
	}

	public static void removeProg(long tag) {
		funcMap.remove(tag);
	}

	/**
	 * Unknown or removed tags are ignored; callback exceptions are logged.
	 */
	public static void procProg(long tag, long fileSize, long sendSize) {
		Func2<Long, Long> func = funcMap.get(tag);
		if (func != null) {
			try {
				func.run(fileSize, sendSize);
			} catch (Exception e) {
				Var.log(e);
			}
		}
	}
}
