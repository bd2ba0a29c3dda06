package com.appsee;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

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

	// Uploads the waiting files; returns how many the server took
	int upload(StopReason reason) throws Exception {
		cancelled = false;
		Logger2.logFormatted(1, xorDecode(""), reason);
		if (!ConfigManager.getInstance().getUploadEnabled()) {
			return 0;
		}
		File[] files = getFolder().listFiles();
		Arrays.sort(files);
		int uploaded = 0;
		for (File file : files) {
			if (cancelled) {
				break;
			}
			byte[] data = read(file);
			String boundary = UUID.randomUUID().toString();
			client.postBinary(data, data.length, file.getName(), boundary, file.lastModified(), System.currentTimeMillis());
			ErrorReporter.deleteFile(file);
			uploaded++;
		}
		return uploaded;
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
