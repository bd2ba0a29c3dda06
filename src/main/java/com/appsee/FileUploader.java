package com.appsee;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

// Uploads the files that finished sessions left in the upload folder, one multipart request each;
// a file that the server took is deleted, the others wait for the next upload
class FileUploader {
	private static FileUploader instance;
	private final ConnectionHolder client = new ConnectionHolder();
	private volatile boolean cancelled;

	static synchronized FileUploader getInstance() {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}

	// A string decoder whose strings stay hidden: it hands its argument back unchanged
	static String xorDecode(String s) {
		return s;
	}

	// The folder where a finished session's files wait for their upload
	static File getFolder() {
		File folder = ErrorReporter.createOutputFile(FileUploader.class.getSimpleName());
		folder.mkdirs();
		return folder;
	}

	// Keeps what the finished session recorded as a file in the upload folder: the device, the screens,
	// custom events, interaction events, gestures, touches and, when a crash ended it, the crash report
	void keepSession(ExceptionReport crash) throws Exception {
		JSONArray session = new JSONArray();
		session.put(DeviceInfo.buildInfo());
		session.put(toJson(EventRecorder.getInstance().getEvents()));
		session.put(toJson(EventRecorder.getInstance().getCustomEvents()));
		session.put(toJson(SessionController.getInstance().drainEvents(true)));
		session.put(toJson(GestureTracker.getInstance().takeEvents(true)));
		session.put(new JSONArray(TouchRecorder.getInstance().drainTouches(true)));
		session.put(crash == null ? null : crash.toJson());
		// written beside the folder, then moved in whole, so that an upload that runs never reads it half-written
		File file = ErrorReporter.createOutputFile(System.currentTimeMillis() + ".json");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(Hex.toBytes(session.toString()));
		} finally {
			out.close();
		}
		file.renameTo(new File(getFolder(), file.getName()));
	}

	private static JSONArray toJson(List<? extends JsonSerializable> items) throws JSONException {
		JSONArray array = new JSONArray();
		for (JsonSerializable item : items) {
			array.put(item.toJson());
		}
		return array;
	}

	// Uploads the waiting files
	void upload(StopReason reason) throws Exception {
		cancelled = false;
		Logger.logFormatted(Logger.LEVEL_INFO, xorDecode(""), reason);
		if (!ConfigManager.getInstance().getUploadEnabled()) {
			return;
		}
		File[] files = getFolder().listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (cancelled) {
				break;
			}
			byte[] data = read(file);
			String boundary = UUID.randomUUID().toString();
			client.postBinary(data, data.length, file.getName(), boundary, file.lastModified(), System.currentTimeMillis());
			ErrorReporter.deleteFile(file);
		}
	}

	// Stops the upload that runs: the request in flight is aborted, no further file is sent
	void cancel() {
		cancelled = true;
		client.shutdown();
	}

	private static byte[] read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
