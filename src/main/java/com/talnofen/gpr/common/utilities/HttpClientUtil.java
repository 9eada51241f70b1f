/*
 * Sends POST requests to the backend and returns its JSON answer. The two JSON senders share post.
 * Every request, the image upload included, is set up by open and finished by readResponse. open
 * applies the optional server override, the headers and the timeouts, and readResponse maps the
 * status to an exception or parses the body. Each call opens and disconnects its own connection,
 * so nothing is kept between calls.
 */
package com.talnofen.gpr.common.utilities;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON (or a multipart image) to the backend and returns its JSON answer. All members are
 * static.
 * <p>
 * When the system property gpr.server is set (e.g. http://127.0.0.1:8080), it replaces the
 * scheme and host of every URL; the path is kept. A 401 answer to an authenticated call throws
 * AuthenticationException. A connection failure or any other non-2xx answer throws a
 * GPRException whose original exception is the IOException.
 */
public class HttpClientUtil {

	public static final String CLASS_NAME = "HttpClientUtil";

	/**
	 * In milliseconds: 15 s to connect and 30 s between reads; a timeout is an IOException and so
	 * reaches callers as a GPRException.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static JSONObject sendHttpPost(String url, String token, JSONObject body)
			throws GPRException, AuthenticationException {
		return post(url, token, body, true, "sendHttpPost");
	}

	public static JSONObject sendNoAuthHttpPost(String url, JSONObject body) throws GPRException {
		try {
			return post(url, null, body, false, "sendNoAuthHttpPost");
		} catch (AuthenticationException e) {
			// not thrown without authentication: a 401 is an ordinary failure here
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "sendNoAuthHttpPost");
		}
	}

	/**
	 * Sends the file as multipart/form-data, one file part named "image". True when the backend
	 * answers status SUCCESS.
	 */
	public static boolean sendImageAsHttpPost(String url, String filePath, String token)
			throws GPRException, AuthenticationException {
		// Time-based so each upload gets its own delimiter; the opening line, the closing line and
		// the Content-Type header all use this one value.
		String boundary = "----GPRBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			conn = open(url, token);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				// A missing or unreadable file fails here after the part headers are already
				// written, and the call ends as a GPRException.
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The closing delimiter is the boundary plus two trailing dashes, with a line
				// break before it that ends the file bytes.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			} finally {
				// The body must be complete before the response is read, so the stream is closed
				// first.
				out.close();
			}
			// A 2xx answer whose status is missing, or is anything other than SUCCESS in any
			// letter case, gives false rather than an exception.
			JSONObject response = readResponse(conn, true, "sendImageAsHttpPost");
			return "SUCCESS".equalsIgnoreCase(response.optString("status"));
		} catch (IOException e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "sendImageAsHttpPost");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * auth decides whether a 401 becomes AuthenticationException or an ordinary failure; method
	 * names the caller in any GPRException.
	 */
	private static JSONObject post(String url, String token, JSONObject body, boolean auth, String method)
			throws GPRException, AuthenticationException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, token);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			try {
				// A null body goes out as an empty JSON object.
				out.write((body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return readResponse(conn, auth, method);
		} catch (IOException e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, method);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, String token) throws IOException {
		String target = resolve(url);
		Log.d(CLASS_NAME, "POST " + target);
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept", "application/json");
		if (token != null) {
			conn.setRequestProperty("Authorization", "Bearer " + token);
		}
		return conn;
	}

	private static JSONObject readResponse(HttpURLConnection conn, boolean auth, String method)
			throws IOException, GPRException, AuthenticationException {
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED && auth) {
			throw new AuthenticationException("Not authorised: " + conn.getURL().getPath());
		}
		// Reached by a 404 or a 500, and also by a 401 on an unauthenticated call.
		if (status < 200 || status > 299) {
			throw new IOException("HTTP " + status + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			copy(in, buffer);
		} finally {
			in.close();
		}
		try {
			// Only a JSON object parses: an empty body, such as a 204 gives, or a top-level array
			// becomes a GPRException.
			return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, method);
		}
	}

	/** Replaces scheme and host (and port) with the gpr.server setting, when it is set. */
	private static String resolve(String url) throws IOException {
		String server = System.getProperty("gpr.server");
		if (server == null || server.trim().isEmpty()) {
			return url;
		}
		server = server.trim();
		// Dropping one trailing slash keeps the path's own leading slash from being doubled.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// getFile keeps the path and query but drops any fragment, so a path of /api/login?x=1 is
		// appended unchanged to the override.
		return server + new URL(url).getFile();
	}

	/**
	 * Copies in 8192-byte chunks until end of stream and closes neither stream; it is
	 * package-visible and also used by ImageUtilities.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
