package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import analytics.AnalyticsServer;
import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config, upload, crash and error reports against the server stand-in, and the client's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    AnalyticsServer server;

    @Before
    public void startServer() throws IOException {
        server = new AnalyticsServer(temp.newFolder("server"));
        System.setProperty(ConnectionHolder.SERVER_SETTING, server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ConnectionHolder.SERVER_SETTING);
    }

    /** The stored uploads, waiting up to 10 s for {@code count} of them (a file is whole once its .fields is there). */
    List<File> uploads(int count) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 200 && files.size() < count; i++) {
            Sessions.idle();
            Thread.sleep(50);
            files.clear();
            for (File f : server.stored())
                if (f.getName().endsWith(".fields")) files.add(new File(f.getPath().replace(".fields", ".bin")));
        }
        return files;
    }

    /** Waits until the uploads that the Service runs on its queue are done. */
    static void uploaderDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppseeDispatcher.submitSerial(FileUploader.xorDecode(""), done::countDown);
        done.await();
    }

    /** The config request at start gets the client id that the server made; it is applied and kept. */
    @Test
    public void startAppliesServerConfig() throws Exception {
        Sessions.start(Activity.class);
        String clientId = ConfigManager.getInstance().getEndpointUrl();
        assertTrue(server.clients().contains(clientId));
        ConfigManager.getInstance().setEndpointUrl(null);
        PreferencesStore.loadClientId();
        assertEquals(clientId, ConfigManager.getInstance().getEndpointUrl());
    }

    /** A config with offline mode on is kept for a later start with no server, which applies it. */
    @Test
    public void offlineModeKeepsTheConfigForAStartWithNoServer() throws Exception {
        // The config's keys are hidden strings and run blank: its one value sets each setting, offline mode too
        HttpServer config = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        config.createContext("/", exchange -> {
            byte[] body = "{\"\": true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        config.start();
        System.setProperty(ConnectionHolder.SERVER_SETTING, "http://127.0.0.1:" + config.getAddress().getPort() + "/");
        Sessions.start(Activity.class);
        config.stop(0);
        Sessions.start(Activity.class);
        assertTrue(ConfigManager.getInstance().isExpanded());
    }

    /** The session ends with the activity; the Service that Android binds uploads its file, which the server stores. */
    @Test
    public void finishedSessionArrives() throws Exception {
        Sessions.start(Activity.class).pause().stop();
        List<File> uploads = uploads(1);
        assertEquals(1, uploads.size());
        JSONArray session = new JSONArray(new String(Files.readAllBytes(uploads.get(0).toPath()), "UTF-8"));
        assertTrue(session.isNull(6));
        uploaderDone();
        assertEquals(0, FileUploader.getFolder().list().length);
    }

    /** A crash ends the session with its report, kept until the next start sends it. */
    @Test
    public void crashSentAtNextStart() throws Exception {
        Sessions.start(Activity.class);
        uploaderDone();
        CrashHandler.submitCrash(new ExceptionReport(new IllegalStateException("boom")));
        assertEquals(1, FileUploader.getFolder().list().length);
        assertTrue(server.stored().stream().noneMatch(f -> f.getName().endsWith(".bin")));
        Sessions.start(Activity.class);
        List<File> uploads = uploads(1);
        JSONArray session = new JSONArray(new String(Files.readAllBytes(uploads.get(0).toPath()), "UTF-8"));
        assertTrue(session.get(6) instanceof JSONObject);
    }

    /** An error report goes to the server once the SDK has its client id, not before. */
    @Test
    public void errorReportSentOnceClientKnown() throws Exception {
        Sessions.reset();
        ApplicationHolder.application = RuntimeEnvironment.getApplication();
        Sessions.set(ReportSender.class, "failed", false);
        new ReportRunnable(new ReportSender("early")).run();
        assertTrue(server.stored().isEmpty());
        ConfigManager.getInstance().setEndpointUrl("known-client");
        new ReportRunnable(new ReportSender("boom")).run();
        assertEquals(new JSONObject().put("", "boom").toString(), new String(Files.readAllBytes(server.stored().get(0).toPath()), "UTF-8"));
    }

    /** An error reply names the server's message under its error key: parseResponse raises it. */
    @Test
    public void serverErrorRaises() throws Exception {
        try {
            new ConnectionHolder().postBinary(new byte[] {1, 2}, 2, "f", "", 0, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("bad request: no boundary in the body", e.getMessage());
        }
        assertTrue(server.stored().isEmpty());
    }

    /** A server that takes the request and never answers: the watchdog aborts it at the time-out. */
    @Test
    public void timeOutAborts() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ConnectionHolder.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            long start = System.currentTimeMillis();
            try {
                new ConnectionHolder().sendJsonRequest(new JSONObject(), 1);
                fail();
            } catch (IOException e) {
                long took = System.currentTimeMillis() - start;
                assertTrue(String.valueOf(took), took >= 1000 && took < 10000);
            }
        }
    }
}
