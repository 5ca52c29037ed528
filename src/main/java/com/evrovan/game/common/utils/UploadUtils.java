/*
 * Builds a multipart/form-data POST by hand on HttpURLConnection and reads whole streams into
 * memory through one helper, which also feeds the Base64 encoding of a picture.
 */
package com.evrovan.game.common.utils;

import android.util.Base64;

import com.evrovan.game.common.constants.NetworkConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadUtils {

	private static final String LINE_END = "\r\n";

	/**
	 * Posts the fields and the picture as multipart/form-data to the platform host's apiPath. Blocks,
	 * so it runs off the main thread.
	 *
	 * @return the server's answer, or null when the upload failed
	 */
	public static JSONObject uploadPicToServer(String filePath, String apiPath, Map<String, String> params, String fileField) {
		// A random UUID serves as the boundary, so it is very unlikely to appear inside the field
		// values or the picture bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(NetworkConstants.HOST + apiPath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			StringBuilder fields = new StringBuilder();
			// Each field becomes one part: a boundary line, its header, a blank line, then the
			// value.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				fields.append("--").append(boundary).append(LINE_END)
						.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END)
						.append(LINE_END)
						.append(entry.getValue()).append(LINE_END);
			}
			// The picture part's header gives the form field, the file's name and an image/jpeg
			// type; the raw bytes follow the blank line.
			fields.append("--").append(boundary).append(LINE_END)
					.append("Content-Disposition: form-data; name=\"").append(fileField)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
					.append("Content-Type: image/jpeg").append(LINE_END)
					.append(LINE_END);
			out.write(fields.toString().getBytes("UTF-8"));
			// readAll loads the whole file into memory and closes the stream.
			out.write(readAll(new FileInputStream(file)));
			// The leading line end ends the picture part; the boundary with two trailing dashes
			// ends the body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, early returns and exceptions included.
				conn.disconnect();
			}
		}
	}

	/**
	 * The picture as Base64 text, for the web page's doImageBack; "" when it cannot be read.
	 */
	public static String getFinalImageToString(String imgPath) {
		try {
			// NO_WRAP keeps the Base64 text on one line.
			return Base64.encodeToString(readAll(new FileInputStream(imgPath)), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1; the finally block closes the
			// stream even when reading fails.
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
