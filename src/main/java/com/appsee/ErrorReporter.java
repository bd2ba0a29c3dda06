package com.appsee;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// The SDK's file store in the app's files folder, the file log and error reports
class ErrorReporter {
    static final String LOG_FILE = Logger.TAG + ".log";

    static File createOutputFile(String name) {
        return new File(ApplicationHolder.getApplication().getFilesDir(), name);
    }

    static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    static void save(String name, String content) throws IOException {
        Files.write(createOutputFile(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static String load(String name) throws IOException {
        File file = createOutputFile(name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    static void save(String name, Drawable drawable) throws IOException {
        Bitmap bitmap = ViewUtils.drawableToBitmap(drawable);
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(createOutputFile(name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static void writeLogLine(String line) throws IOException {
        try (FileWriter writer = new FileWriter(createOutputFile(LOG_FILE), true)) {
            writer.write(line + "\n");
        }
    }

    // Hands the report to the sender, off the caller's thread
    static void report(String message) {
        new Thread(new ReportRunnable(new ReportSender(message))).start();
    }
}
