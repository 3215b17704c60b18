/*
 * Static HTTP helpers: sendTxt posts a JSON body and uploadFile streams a file as one multipart
 * part. Both pass the open connection to readReply, which checks the status, reads the whole body
 * into a string and disconnects. zoomImage is a separate bitmap helper. The calls block on the
 * network, so callers must run them off the UI thread.
 */
package com.valnefen.dashixiong.net;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the backend (JSON posts and file upload) and bitmap scaling.
 */
public class NetTool {

	/** POSTs the JSON body and returns the reply body. */
	public static String sendTxt(String url, String body, String charset,
			String token) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect and read timeouts are 15 s each; going past either throws out of the method.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
		// The token header is sent only when a token is given.
		if (token != null) {
			conn.setRequestProperty("token", token);
		}
		OutputStream out = conn.getOutputStream();
		// The body is encoded in the same charset that the Content-Type header declares.
		out.write(body.getBytes(charset));
		out.close();
		return readReply(conn, charset);
	}

	/** POSTs the file as multipart/form-data part "file" and returns the reply body. */
	public static String uploadFile(String path, String url) throws Exception {
		// The boundary is built from the current time; the same string opens the part and,
		// followed by "--", closes the body.
		String boundary = "----Boundary" + System.currentTimeMillis();
		File file = new File(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// The part header names a single field "file" with the file's name, and the blank line
		// ends it before the raw bytes.
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		// The file is copied in 8 KB chunks, so it is never held in memory all at once.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The CRLF ends the file data before the closing boundary line.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// The upload reply is always decoded as UTF-8.
		return readReply(conn, "UTF-8");
	}

	/** Reads the reply body; throws on an HTTP error status. */
	public static String readReply(HttpURLConnection conn, String charset)
			throws IOException {
		// getResponseCode finishes sending the request if needed and waits for the status line.
		int code = conn.getResponseCode();
		// Status 400 and above, e.g. 404, throws IOException("HTTP 404") without reading the body;
		// lower codes are read normally.
		if (code >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		// The body is decoded only after all of it is buffered, so a multi-byte character split
		// across two reads stays intact.
		return new String(bytes.toByteArray(), charset);
	}

	/** Returns a copy of the bitmap scaled to newWidth x newHeight. */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio can change; e.g. 200x100 to 100x100
		// gives factors 0.5 and 1.0. The true flag turns on filtering.
		matrix.postScale((float) (newWidth / width), (float) (newHeight / height));
		return Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
	}
}
