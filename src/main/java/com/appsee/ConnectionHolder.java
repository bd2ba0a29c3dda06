package com.appsee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONObject;

// The API client on HttpURLConnection. Its endpoints resolve against the server address that the
// setting (system property) appsee.server gives; a request runs under an AbortTarget watchdog.
class ConnectionHolder extends BaseApiClient {
	static final String SERVER_SETTING = "appsee.server";
	static final String FILE_TYPE = "application/octet-stream";

	volatile HttpURLConnection connection;

	@Override
	protected JSONObject executeJson(String uriFormat, JSONObject jsonParams, int timeOutSeconds) throws Exception {
		return execute(uriFormat, "application/json; charset=utf-8", jsonParams.toString().getBytes(StandardCharsets.UTF_8), timeOutSeconds * 1000);
	}

	@Override
	protected JSONObject executeUpload(String endpoint, byte[] data, int dataLength, String boundary, Map<String, String> postFields, int timeout) throws Exception {
		byte[] body = buildSignedPayload(data, dataLength, FILE_TYPE, postFields, boundary);
		return execute(endpoint, "multipart/form-data; boundary=" + boundary, body, timeout);
	}

	@Override
	public void shutdown() {
		abort();
	}

	void abort() {
		if (connection != null) {
			new ConnectionCloser(this).run();
		}
	}

	private JSONObject execute(String endpoint, String contentType, byte[] body, int timeoutMillis) throws Exception {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || server.isEmpty()) {
			throw new IOException("no server address: set " + SERVER_SETTING);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(new URL(server), endpoint).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new PinningHostnameVerifier(this, new StrictHostnameVerifier()));
		}
		connection = conn;
		AbortTarget watchdog = new AbortTarget(this, timeoutMillis);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			String reply = read(status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream());
			if (status == HttpURLConnection.HTTP_OK) {
				return new JSONObject(reply);
			}
			// An error reply: the server's message under its error key raises here. A 200 reply is not read
			// for it: with the hidden keys blank, the config reply's client id stands under the same key
			parseResponse(reply);
			throw new IOException("HTTP " + status + ": " + reply);
		} finally {
			watchdog.cancel();
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) {
				buffer.write(chunk, 0, n);
			}
			in.close();
		}
		return buffer.toString("UTF-8");
	}
}
