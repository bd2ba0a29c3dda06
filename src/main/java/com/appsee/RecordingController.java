/*
 * Process-wide singleton driving each session. startSession runs ids, config and the first start()
 * on one serial queue. start() and stop() are synchronized and check SessionClock, so a second
 * start, or a stop with nothing running, returns at once. start() turns on the clock, the running
 * flag, window tracking, screen capture, the periodic screen check and an optional duration limit,
 * then tells listeners. stop() cancels the timers, stops the recorders and clock, then hands the
 * session with any crash report to the uploader. Restarts go through requestRestart.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

// Runs the sessions: fetches the config at start, then starts and stops each session's
// recorders as the session tracker says, and tells the listeners
class RecordingController implements Lifecycle, StateListener {
    /**
     * Queue name for submitSerial, so start requests from repeated startSession calls run one
     * after another.
     */
    private static final String START_QUEUE = RecordingController.class.getName();
    private static RecordingController instance;
    boolean pendingRestart = false;
    /**
     * Made on the first start and reused later; its period is the batch timeout read at that first
     * start.
     */
    private HandlerTaskScheduler screenCheckScheduler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DurationLimitRunnable durationLimit = new DurationLimitRunnable(this);
    /**
     * Set by restartSession and passed to keepSession in stop(); cleared only when keepSession
     * returns normally.
     */
    private ExceptionReport crashReport;

    static synchronized RecordingController getInstance() {
        if (instance == null) {
            instance = new RecordingController();
        }
        return instance;
    }

    // Off the caller's thread: the stored ids, the config, then the first session
    void startSession() {
        AppseeDispatcher.submitSerial(START_QUEUE, new Task() {
            @Override
            public void execute() throws Exception {
                PreferencesStore.loadClientId();
                PreferencesStore.loadUserId();
                loadConfig();
                AppseeDispatcher.startUploaderDefault(StopReason.DEFAULT);
                start();
            }
        });
    }

    // The server's config, or the offline copy when the server can't be had and the policy allows it
    void loadConfig() throws Exception {
        try {
            BaseApiClient client = new ConnectionHolder();
            HashMap<String, String> fields = new HashMap<>();
            client.addCommonFields(fields);
            // The timeout is divided by 1000 in integer arithmetic: 15000 gives 15, and 999 gives
            // 0.
            JSONObject config = client.sendJsonRequest(new JSONObject(fields), ConfigManager.getInstance().getTimeout() / 1000);
            ConfigManager.getInstance().applyConfig(config);
            // Only a successful response is saved, together with the policy that later lets a
            // failed fetch fall back on it.
            PreferencesStore.saveOfflineConfig(config);
            PreferencesStore.setOfflineConfigPolicy(ConfigManager.getInstance().isOfflineMode() ? OfflineConfigPolicy.USE_OFFLINE : OfflineConfigPolicy.NONE);
        } catch (Exception e) {
            ErrorLogger.logException(e, "config request failed");
            JSONObject offline = PreferencesStore.getOfflineConfigPolicy() == OfflineConfigPolicy.USE_OFFLINE ? PreferencesStore.getOfflineConfig() : null;
            if (offline != null) {
                ConfigManager.getInstance().applyConfig(offline);
            }
        }
    }

    @Override
    public synchronized void start() {
        if (PreferencesStore.isOptOut() || SessionClock.getInstance().isStarted()) {
            return;
        }
        final AppseeSessionStartingInfo starting = new AppseeSessionStartingInfo();
        AppseeDispatcher.notifyListeners(listener -> listener.onAppseeSessionStarting(starting), false);
        SessionClock.getInstance().start();
        RecordingState.getInstance().setRunning(true);
        KeyboardMonitor.getInstance().setListener(this);
        WindowTracker.getInstance().start();
        AppseeDispatcher.runSafely(() -> ScreenCapture.getInstance().start());
        if (screenCheckScheduler == null) {
            screenCheckScheduler = new HandlerTaskScheduler(new ScreenCheckTask(this), ConfigManager.getInstance().getBatchTimeout());
        }
        screenCheckScheduler.schedule();
        // A limit of 0 or less means none; 300 posts the limit task after 300000 ms.
        if (ConfigManager.getInstance().getMaxDuration() > 0) {
            handler.postDelayed(durationLimit, ConfigManager.getInstance().getMaxDuration() * 1000L);
        }
        AppseeDispatcher.notifyListeners(new SessionStartedDispatcher(this), false);
    }

    @Override
    public synchronized void stop() {
        if (!SessionClock.getInstance().isStarted()) {
            return;
        }
        // Timers are cancelled before the recorders stop, so no limit or screen check fires during
        // teardown.
        handler.removeCallbacks(durationLimit);
        if (screenCheckScheduler != null) {
            screenCheckScheduler.cancel();
        }
        AppseeDispatcher.runSafely(() -> ScreenCapture.getInstance().stop());
        WindowTracker.getInstance().stop();
        RecordingState.getInstance().setRunning(false);
        SessionClock.getInstance().stop();
        final AppseeSessionEndedInfo ended = new AppseeSessionEndedInfo(ConfigManager.getInstance().getAppName());
        AppseeDispatcher.notifyListeners(listener -> listener.onAppseeSessionEnded(ended), false);
        try {
            FileUploader.getInstance().keepSession(crashReport);
            crashReport = null;
        } catch (Exception e) {
            ErrorLogger.logException(e, "session not kept");
        }
        EventRecorder.getInstance().clear();
        AppseeDispatcher.startUploaderDefault(StopReason.DEFAULT);
    }

    // The session reached its longest duration: a new one follows
    void stopRecording() {
        AppseeDispatcher.runSafely(new SessionRestartTask(this));
    }

    /**
     * stop() returns early when no session runs, so a restart with nothing running only starts
     * one.
     */
    void requestRestart(boolean restart) {
        stop();
        if (restart) {
            start();
        }
    }

    // A crash ends the session with its report; a crash that the app survives starts a new one
    void restartSession(ExceptionReport report) {
        // Stored before stopping so that stop() hands this report to keepSession.
        crashReport = report;
        requestRestart(!report.isFatal());
    }

    @Override
    public void onStateChanged(boolean visible, boolean fullscreenPending) {
        // Only the keyboard turning visible is recorded, as a FOCUS event with no details.
        if (visible) {
            SessionController.getInstance().addSimpleEvent(EventKind.FOCUS, null, null, null);
        }
    }

    @Override
    public void onFullscreenModeChanged(boolean fullscreen) {
        Logger.logFormatted(Logger.LEVEL_INFO, "fullscreen input: %s", fullscreen);
    }
}
