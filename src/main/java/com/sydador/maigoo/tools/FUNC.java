/*
 * Shared HTTP layer. Every request opens its connection through open, which applies 10-second
 * timeouts and the stored session cookie. getByUrl and postByUrl both go through request, which
 * returns the body only for HTTP 200 with a non-empty body and an empty string for any other
 * outcome. uploadFile writes a multipart body with one JPEG part and reads a JSON reply. Each
 * connection is disconnected in finally.
 */
package com.sydador.maigoo.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydador.maigoo.App_;
import com.sydador.maigoo.version.Installation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求公共方法
 */
public class FUNC {

	/** 头像上传接口 */
	public static final String UPLOAD_URL = "http://app-host.example/app/getperfect?action=uploadpic&installation=";

	/**
	 * In milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * GET请求，返回UTF-8文本；任何失败都返回""(调用处用 == "" 判断)
	 */
	public static String getByUrl(String url) {
		return request(url, null);
	}

	/**
	 * POST表单(application/x-www-form-urlencoded)，返回UTF-8文本；任何失败都返回""
	 */
	public static String postByUrl(String url, String form) {
		return request(url, form);
	}

	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// A null form means GET. Any non-null form, even an empty one, makes a POST.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// The form must already be URL-encoded, since it is only converted to UTF-8 bytes
				// here.
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Non-200 responses are treated as failures, and their body is not read.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String result = read(conn.getInputStream());
				if (result.length() > 0) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * 上传头像图片，服务器返回error为0时成功
	 */
	public static boolean uploadFile(String path) {
		// The current time in the boundary makes it unlikely to occur inside the image bytes.
		String boundary = "----maigoo" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = open(UPLOAD_URL + Installation.id(App_.getInstance()));
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Body order: opening boundary, part headers, blank line, raw file bytes, then CRLF
			// and the closing boundary ending in two dashes.
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"avatar.jpg\"\r\n");
			out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
			FileInputStream in = new FileInputStream(path);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject jObj = new JSONObject(read(conn.getInputStream()));
				// A missing error field defaults to "1". optString also turns a numeric 0 into
				// "0", so only an explicit zero counts as success.
				return "0".equals(jObj.optString("error", "1"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	/**
	 * 打开连接，带上验证码会话的cookie(SimpleImageLoader保存的sessionId)
	 */
	public static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// getInstance can be null before the application object exists, and then no cookie is
		// sent.
		if (App_.getInstance() != null) {
			SharedPreferences prefs = App_.getInstance().getSharedPreferences("share", Context.MODE_PRIVATE);
			// Stored as name=value by SimpleImageLoader, so it is sent as the Cookie header
			// unchanged.
			String sessionId = prefs.getString("sessionId", null);
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", sessionId);
			}
		}
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Bytes are collected first and decoded once, so multi-byte UTF-8 characters split across
		// buffer reads stay intact.
		return out.toString("UTF-8");
	}
}
