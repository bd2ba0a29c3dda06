package com.appsee;

import java.util.HashMap;

import org.json.JSONObject;

// Sends one error report to the server; ErrorReporter hands it on through ReportRunnable
class ReportSender {
	// Once a report could not be sent, later ones in this run are not tried: a failed send is itself
	// logged as an error, which would report again
	private static volatile boolean failed;

	private final ConnectionHolder client = new ConnectionHolder();
	private final String message;
	private JSONObject request;

	ReportSender(String message) {
		this.message = message;
	}

	// Ready when the SDK has its client id from the server
	boolean isReady() {
		return !failed && !Hex.isNullOrEmpty(ConfigManager.getInstance().getEndpointUrl());
	}

	void prepare() {
		HashMap<String, String> fields = new HashMap<String, String>();
		client.addCommonFields(fields);
		fields.put(FileUploader.xorDecode(""), message);
		request = new JSONObject(fields);
	}

	void send() throws Exception {
		try {
			client.sendJson(request, ConfigManager.getInstance().getTimeout() / 1000);
		} catch (Exception e) {
			failed = true;
			throw e;
		}
	}
}
