package com.appsee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------
class ConfigManager
{
    static final String DEFAULT_VALUE = "";

    static final String DEFAULT_SUFFIX = "";

    static final String DEFAULT_KEY = "";

    static final String DEFAULT_NAME = "";

    private static final String DEFAULT_SCOPE = "";

    private static ConfigManager instance;

    private final HashMap<String, HashMap<String, List<Object>>> settingsByScope = new HashMap<>();

    private volatile HashMap<String, List<Object>> propertyMap;

    private final DurationTracker storage;

    private volatile JSONObject cachedSettings;

    private volatile JSONObject remoteSettings;

    private boolean uploadEnabled;
    private String endpointUrl;
    private boolean touchTracking;
    private boolean synchronous;
    private int sampleCount;
    private boolean handleTouch;
    private boolean animations;
    private int timeout;
    private boolean multiWindow;
    private EnumSet<CaptureMode> captureModes;
    private int bufferSize;
    private boolean secureStorage;
    private boolean sessionTimer;
    private int maxRetries;
    private int priority;
    private int retryDelay;
    private ReportMode recordMode;
    private boolean recording;
    private boolean crashReporting;
    private List<CodecEntry> codecs;
    private boolean recordingActive;
    private boolean showOverlay;
    private boolean debugMode;
    private int videoBitRate;
    private boolean metricsEnabled;
    private boolean flushOnExit;
    private int maxDuration;
    private boolean readOnly;
    private boolean geoTracking;
    private int colorBarsHeight;
    private int color;
    private double videoFrameRate;
    private int colorBarsWidth;
    private boolean background;
    private int batchTimeout;
    private int scrollDepth;
    private boolean autoRecord;
    private boolean compressUploads;
    private int maxEvents;
    private boolean lazyLoad;
    private boolean paused;
    private boolean autoStart;
    private boolean localCache;
    private boolean started;
    private boolean anonymous;
    private boolean logEnabled;
    private boolean async;
    private boolean verboseLogging;
    private boolean debugOverlay;
    private boolean firstRun;
    private boolean strictMode;
    private boolean monitored;
    private boolean encrypted;
    private int syncInterval;
    private boolean receiveEvents;
    private boolean protectedData;
    private boolean allowed;
    private boolean trackErrors;
    private boolean disabled;
    private boolean persistent;
    private boolean screenTracking;
    private boolean networkMonitoring;
    private int qualityLevel;
    private String appName;
    private boolean offlineMode;
    private boolean cached;
    private boolean sessionCheck;
    private boolean networkCheck;
    private double scaleFactor;
    private boolean frameTracking;
    private boolean heartbeat;
    private double sampleRatio;
    private boolean sendOnCellular;
    private String userId;
    private boolean expanded;
    private boolean skipOffline;

    private boolean wifiOnly;
    private int pollInterval;
    private boolean secureMode;
    private long startTime;
    private List<NamedStringList> rules;
    private final Object lock = new Object();
    private final ArrayList<String> pendingKeys = new ArrayList<>();

    private final int maxFileSize = 100 * 1024;


    //---------------------------------------------------------------------------------------
    public static synchronized ConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigManager();
        }
        return instance;
    }

    //---------------------------------------------------------------------------------------
    private ConfigManager()
    {
        storage = Registry.getInstance().getTimer(StringResources.xorDecode(""));

        try
        {
            loadSettings(new JSONObject());
        }
        catch (JSONException e)
        {
            ErrorLogger.logException(null, ErrorLogger.decodeString(""));
        }
    }

    //---------------------------------------------------------------------------------------
    void applyConfig(JSONObject data) throws Exception
    {
        if (!data.has(StringResources.xorDecode("")))
        {
            ErrorLogger.logAndThrow(ErrorLogger.decodeString(""));
        }
        else
        {
            setEndpointUrl(data.getString(StringResources.xorDecode("")));

            PreferencesStore.saveClientId();
        }

        synchronized (lock)
        {
            remoteSettings = data;
            cachedSettings = JsonUtils.copy(remoteSettings);
            pendingKeys.clear();

            loadScopes();

            parseRules();

            loadCodecs();

            loadSettings(remoteSettings);

            // Apply the scope of an event that is currently pending
            TimedEvent event = EventRecorder.getInstance().getLastEvent();
            if (event != null)
            {
                applyScope(event.getName());
            }
        }

        CompatibilityChecker.getInstance().loadFromJson(remoteSettings.optJSONArray(ErrorLogger.decodeString("")));

        storage.logStats();
        storage.reset();
    }

    //---------------------------------------------------------------------------------------
    Boolean getUploadEnabled()
    {
        return uploadEnabled;
    }

    //---------------------------------------------------------------------------------------
    String getEndpointUrl()
    {
        return endpointUrl;
    }

    //---------------------------------------------------------------------------------------
    boolean isSessionStarted()
    {
        return this.started;
    }

    //---------------------------------------------------------------------------------------
    boolean isReceiveEvents()
    {
        return receiveEvents;
    }

    //---------------------------------------------------------------------------------------
    void setUserId(String id)
    {
        userId = id;
    }

    //---------------------------------------------------------------------------------------
    String getUserId()
    {
        return userId;
    }

    //---------------------------------------------------------------------------------------
    void setReadOnly(boolean value) throws JSONException
    {
        readOnly = value;
    }

    //---------------------------------------------------------------------------------------
    boolean isReadOnly()
    {
        return readOnly;
    }

    //---------------------------------------------------------------------------------------
    boolean isRecordingActive()
    {
        return recordingActive;
    }

    //---------------------------------------------------------------------------------------
    int getMaxEvents()
    {
        return maxEvents;
    }

    //---------------------------------------------------------------------------------------
    ReportMode getRecordMode()
    {
        return recordMode;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Gets the capture mode flags
     */
    EnumSet<CaptureMode> getCaptureModes()
    {
        return captureModes;
    }

    /**
     * Checks if touch tracking is enabled
     */
    boolean isTouchTracking()
    {
        return touchTracking;
    }

    /**
     * Checks if synchronous recording is enabled
     */
    boolean isSynchronous()
    {
        return synchronous;
    }

    /**
     * Gets the number of samples to collect
     */
    int getSampleCount()
    {
        return sampleCount;
    }


    /**
     * Checks if touch events are handled
     */
    boolean isHandleTouch()
    {
        return handleTouch;
    }

    /**
     * Checks if animations are enabled
     */
    boolean isAnimations()
    {
        return animations;
    }

    /**
     * Gets the timeout, 60000 if not specified
     */
    int getTimeout()
    {
        return timeout == 0 ? 60000 : timeout;
    }

    /**
     * Checks if multi-window support is enabled
     */
    boolean isMultiWindow()
    {
        return multiWindow;
    }

    /**
     * Gets the buffer size
     */
    int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Checks if secure storage is enabled
     */
    boolean isSecureStorage()
    {
        return secureStorage;
    }

    /**
     * Checks if session timer is enabled
     */
    boolean isSessionTimer()
    {
        return sessionTimer;
    }

    /**
     * Gets the maximum number of retries
     */
    int getMaxRetries()
    {
        return maxRetries;
    }

    /**
     * Gets the priority
     */
    int getPriority()
    {
        return priority;
    }

    /**
     * Gets the retry delay
     */
    int getRetryDelay()
    {
        return retryDelay;
    }

    /**
     * Checks if recording is enabled
     */
    boolean isRecording()
    {
        return recording;
    }

    /**
     * Checks if crash reporting is enabled
     */
    boolean isCrashReporting()
    {
        return crashReporting;
    }

    /**
     * Gets the codec table of the byte-buffer encoder
     */
    List<CodecEntry> getCodecs()
    {
        return codecs == null ? new ArrayList<>() : codecs;
    }

    /**
     * Checks if overlay should be shown
     */
    boolean isShowOverlay()
    {
        return showOverlay;
    }

    /**
     * Checks if debug mode is enabled
     */
    boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Gets the screen video's bit rate in kbit/s
     */
    int getVideoBitRate()
    {
        return videoBitRate;
    }

    /**
     * Checks if metrics are enabled
     */
    boolean isMetricsEnabled()
    {
        return metricsEnabled;
    }

    /**
     * Checks if data should be flushed on exit
     */
    boolean isFlushOnExit()
    {
        return flushOnExit;
    }

    /**
     * Gets the maximum duration
     */
    int getMaxDuration()
    {
        return maxDuration;
    }


    /**
     * Checks if upload compression is enabled
     */
    boolean isCompressUploads()
    {
        return compressUploads;
    }

    /**
     * Checks if geo tracking is enabled
     */
    boolean isGeoTracking()
    {
        return geoTracking;
    }

    /**
     * Gets the height of the colour-bars test clip
     */
    int getColorBarsHeight()
    {
        return colorBarsHeight;
    }

    /**
     * Gets the color with full alpha
     */
    int getColor()
    {
        return 0xFF000000 | color;
    }

    /**
     * Gets the screen video's frames per second
     */
    double getVideoFrameRate()
    {
        return videoFrameRate;
    }

    /**
     * Gets the width of the colour-bars test clip
     */
    int getColorBarsWidth()
    {
        return colorBarsWidth;
    }

    /**
     * Checks if background recording is enabled
     */
    boolean isBackground()
    {
        return background;
    }

    /**
     * Gets the batch timeout
     */
    int getBatchTimeout() { return batchTimeout; }

    /**
     * Gets the scroll depth threshold
     */
    int getScrollDepth()
    {
        return scrollDepth;
    }

    /**
     * Checks if auto-recording is enabled
     */
    boolean isAutoRecord()
    {
        return autoRecord;
    }

    /**
     * Checks if lazy loading is enabled
     */
    boolean isLazyLoad()
    {
        return lazyLoad;
    }

    /**
     * Checks if paused
     */
    boolean isPaused()
    {
        return paused;
    }

    /**
     * Checks if auto-start is enabled
     */
    boolean isAutoStart()
    {
        return autoStart;
    }

    /**
     * Checks if local cache is enabled
     */
    boolean isLocalCache()
    {
        return localCache;
    }

    /**
     * Gets the application name
     */
    public String getAppName()
    {
        return appName;
    }

    /**
     * Checks if anonymous mode is enabled
     */
    boolean isAnonymous()
    {
        return anonymous;
    }

    /**
     * Checks if logging is enabled
     */
    boolean isLogEnabled()
    {
        return logEnabled;
    }

    /**
     * Checks if async mode is enabled
     */
    boolean isAsync()
    {
        return async;
    }

    /**
     * Checks if verbose logging is enabled
     */
    boolean isVerboseLogging()
    {
        return verboseLogging;
    }

    /**
     * Checks if strict mode is enabled
     */
    boolean isStrictMode()
    {
        return strictMode;
    }

    /**
     * Checks if monitoring is enabled
     */
    boolean isMonitored()
    {
        return monitored;
    }

    /**
     * Checks if encryption is enabled
     */
    boolean isEncrypted()
    {
        return encrypted;
    }

    /**
     * Gets the synchronization interval
     */
    int getSyncInterval()
    {
        return syncInterval;
    }

    /**
     * Checks if protected data is enabled
     */
    boolean isProtectedData()
    {
        return protectedData;
    }

    /**
     * Checks if the allowed flag is set
     */
    boolean isAllowed()
    {
        return allowed;
    }

    void applyScope(String eventName) throws JSONException
    {
        synchronized (lock)
        {
            if (remoteSettings != null)
            {
                Logger.logFormatted(Logger.LEVEL_INFO, StringResources.xorDecode(""), eventName);
                storage.start();

                selectScope(eventName);

                final boolean needsReload = !pendingKeys.isEmpty();
                // Restore keys overridden by the previous scope
                for (String key : pendingKeys)
                {
                    if (remoteSettings.has(key))
                    {
                        cachedSettings.put(key, remoteSettings.get(key));
                    }
                    else
                    {
                        cachedSettings.remove(key);
                    }
                }
                pendingKeys.clear();

                final String scopeSuffix = String.format(ErrorLogger.decodeString(""), eventName);
                Iterator<String> keys = remoteSettings.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    if (key.endsWith(scopeSuffix))
                    {
                        String baseKey = key.split(StringResources.xorDecode(""))[0];
                        Logger.logFormatted(Logger.LEVEL_INFO, ErrorLogger.decodeString(""), baseKey, eventName);

                        pendingKeys.add(baseKey);
                        cachedSettings.put(baseKey, remoteSettings.get(key));
                    }
                }

                if (needsReload || !pendingKeys.isEmpty())
                {
                    loadSettings(cachedSettings);
                }

                storage.stop();
            }
        }
    }

    /**
     * Gets the list of event rules
     */
    List<NamedStringList> getRules()
    {
        return rules;
    }

    /**
     * Gets the quality level
     */
    int getQualityLevel()
    {
        return qualityLevel;
    }

    /**
     * Checks if caching is enabled
     */
    boolean isCached()
    {
        return cached;
    }

    /**
     * Checks if session validation is enabled
     */
    boolean isSessionCheck()
    {
        return sessionCheck;
    }

    /**
     * Checks if network check is enabled
     */
    boolean isNetworkCheck()
    {
        return networkCheck;
    }

    /**
     * Checks if network monitoring is enabled
     */
    boolean isNetworkMonitoring()
    {
        return networkMonitoring;
    }

    /**
     * Gets the scale factor
     */
    double getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * Checks if frame tracking is enabled
     */
    boolean isFrameTracking()
    {
        return frameTracking;
    }

    /**
     * Checks if debug overlay is enabled
     */
    boolean isDebugOverlay()
    {
        return debugOverlay;
    }

    /**
     * Checks if heartbeat is enabled
     */
    boolean isHeartbeat()
    {
        return heartbeat;
    }

    /**
     * Gets the sampling ratio
     */
    double getSampleRatio()
    {
        return sampleRatio;
    }

    /**
     * Checks if data can be sent on cellular networks
     */
    boolean isSendOnCellular()
    {
        return sendOnCellular;
    }

    /**
     * Checks if WiFi-only is enabled
     */
    boolean isWifiOnly()
    {
        return wifiOnly;
    }

    /**
     * Checks if expanded
     */
    boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Checks if offline data should be skipped
     */
    boolean isSkipOffline()
    {
        return skipOffline;
    }

    /**
     * Checks if errors should be tracked
     */
    boolean isTrackErrors()
    {
        return trackErrors;
    }

    /**
     * Checks if disabled
     */
    boolean isDisabled()
    {
        return disabled;
    }

    /**
     * Checks if data should be stored persistently
     */
    boolean isPersistent()
    {
        return persistent;
    }

    /**
     * Checks if screen tracking is enabled
     */
    boolean isScreenTracking()
    {
        return screenTracking;
    }

    /**
     * Gets the polling interval
     */
    int getPollInterval()
    {
        return pollInterval;
    }

    /**
     * Checks if secure mode is active
     */
    boolean isSecureMode()
    {
        return secureMode;
    }

    /**
     * Gets the start time
     */
    long getStartTime()
    {
        return startTime;
    }

    /**
     * Checks if offline mode is enabled
     */
    boolean isOfflineMode()
    {
        return offlineMode;
    }

    /**
     * Checks if first run mode is enabled
     */
    boolean isFirstRun()
    {
        return firstRun;
    }

    /**
     * Generates a new UUID without hyphens
     */
    String generateUuid()
    {
        String uuid = UUID.randomUUID().toString().replace(StringResources.xorDecode(""), DEFAULT_VALUE);
        Logger.logFormatted(Logger.LEVEL_WARN, ErrorLogger.decodeString(""), uuid);
        return uuid;
    }

    //---------------------------------------------------------------------------------------
    void setEndpointUrl(String url) throws JSONException
    {
        endpointUrl = url;
    }

    //---------------------------------------------------------------------------------------
    List<Object> getEntries(String p)
    {
        return propertyMap != null
                ? propertyMap.get(p)
                : null;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Gets or creates the list of objects associated with a property name for a specific scope.
     * If the scope doesn't exist, creates it.
     * If the property doesn't exist in the scope, creates it.
     */
    private List<Object> getOrCreateEntries(String domain, String p)
    {
        String scope;
        if (domain.contains(ErrorLogger.decodeString("")))
        {
            scope = domain.split(StringResources.xorDecode(""))[1];
        }
        else
        {
            scope = DEFAULT_SUFFIX;
        }

        // Initialize scope if needed
        if (!settingsByScope.containsKey(scope))
        {
            settingsByScope.put(scope, new HashMap<String, List<Object>>());
        }

        // Initialize property if needed
        if (!settingsByScope.get(scope).containsKey(p))
        {
            settingsByScope.get(scope).put(p, new ArrayList<Object>());
        }

        return settingsByScope.get(scope).get(p);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Adds an entry for a property; some entry types are resolved to a class.
     */
    private void addEntry(String domain, String type, String value)
    {
        Object entry = value;
        if (type.equals("") || type.equals("") || type.equals(""))
        {
            try
            {
                entry = Class.forName(value);
            }
            catch (ClassNotFoundException e)
            {
                Logger.logFormatted(Logger.LEVEL_INFO, ErrorLogger.decodeString(""), value, type, domain);
            }
        }
        getOrCreateEntries(domain, type).add(entry);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Builds the per-scope property entries and fills each scope with the default scope's missing entries.
     */
    private void loadScopes() throws JSONException
    {
        Logger.logMessage(Logger.LEVEL_DEBUG, StringResources.xorDecode(""));
        settingsByScope.clear();
        Iterator<String> keys = remoteSettings.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (key.startsWith(ErrorLogger.decodeString("")))
            {
                try
                {
                    for (Object item : JsonUtils.toList(remoteSettings.getJSONArray(key)))
                    {
                        String value = (String) item;
                        String[] parts = value.split(StringResources.xorDecode(""));
                        addEntry(key, parts[0], parts[1]);
                    }
                }
                catch (Exception e)
                {
                    ErrorLogger.logFormattedException(e, ErrorLogger.decodeString(""), key);
                }
            }
        }

        propertyMap = settingsByScope.get("");
        if (settingsByScope.containsKey(""))
        {
            for (String scope : settingsByScope.keySet())
            {
                if (!scope.equalsIgnoreCase(""))
                {
                    for (Map.Entry<String, List<Object>> entry : settingsByScope.get("").entrySet())
                    {
                        if (!settingsByScope.get(scope).containsKey(entry.getKey()))
                        {
                            settingsByScope.get(scope).put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
        Logger.logMessage(Logger.LEVEL_DEBUG, StringResources.xorDecode(""));
    }

    //---------------------------------------------------------------------------------------
    /**
     * Selects the property entries of a scope, falling back to the default scope.
     */
    private void selectScope(String scope)
    {
        if (Hex.isNullOrEmpty(scope) || !settingsByScope.containsKey(scope))
        {
            scope = "";
        }
        propertyMap = settingsByScope.get(scope);
        Logger.logFormatted(Logger.LEVEL_INFO, StringResources.xorDecode(""), scope);
    }

    //---------------------------------------------------------------------------------------
    /**
     * Loads the event rules from the configuration
     */
    private void parseRules() throws JSONException
    {
        JSONArray array = remoteSettings.optJSONArray(StringResources.xorDecode(""));
        rules = new ArrayList<>();
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.optJSONObject(i);
                if (object != null)
                {
                    rules.add(new NamedStringList(object.optString(ErrorLogger.decodeString("")), object.optString(StringResources.xorDecode("")),
                            object.optJSONArray(ErrorLogger.decodeString(""))));
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------
    private void loadSettings(JSONObject config) throws JSONException
    {
        setPollInterval(config.optInt(ErrorLogger.decodeString(""), 5000));
        setMaxEvents(config.optInt(StringResources.xorDecode(""), 2000));
        setSessionStarted(config.optBoolean(ErrorLogger.decodeString(""), false));
        setStartTime(config.optLong(StringResources.xorDecode(""), 102400L));
        setRecordMode(ReportMode.values()[config.optInt(ErrorLogger.decodeString(""), 1)]);
        setCaptureModes(config.optLong(StringResources.xorDecode(""), 0L));
        setSynchronous(config.optBoolean(ErrorLogger.decodeString(""), true));
        setExpanded(config.optBoolean(StringResources.xorDecode(""), false));
        setAsync(config.optBoolean(ErrorLogger.decodeString(""), false));
        setBackground(config.optBoolean(StringResources.xorDecode(""), false));
        setPaused(config.optBoolean(ErrorLogger.decodeString(""), true));
        setAutoStart(config.optBoolean(StringResources.xorDecode(""), true));
        setVerboseLogging(config.optBoolean(ErrorLogger.decodeString(""), false));
        setLogEnabled(config.optBoolean(StringResources.xorDecode(""), false));
        setLazyLoad(config.optBoolean(ErrorLogger.decodeString(""), false));
        setLocalCache(config.optBoolean(StringResources.xorDecode(""), false));
        setAnonymous(config.optBoolean(ErrorLogger.decodeString(""), false));
        setSecureStorage(config.optBoolean(StringResources.xorDecode(""), false));
        setNetworkMonitoring(config.optBoolean(ErrorLogger.decodeString(""), false));
        setFrameTracking(config.optBoolean(StringResources.xorDecode(""), false));
        setDisabled(config.optBoolean(ErrorLogger.decodeString(""), false));
        setStrictMode(config.optBoolean(StringResources.xorDecode(""), false));
        setAnimations(config.optBoolean(ErrorLogger.decodeString(""), false));
        setHandleTouch(config.optBoolean(StringResources.xorDecode(""), true));
        setMetricsEnabled(config.optBoolean(ErrorLogger.decodeString(""), true));
        setAutoRecord(config.optBoolean(StringResources.xorDecode(""), true));
        setMaxRetries(config.optInt(ErrorLogger.decodeString(""), 52428800));
        setSampleCount(config.optInt(StringResources.xorDecode(""), 0));
        setQualityLevel(config.optInt(ErrorLogger.decodeString(""), 0));
        setScrollDepth(config.optInt(StringResources.xorDecode(""), 1000));
        setSampleRatio(config.optDouble(ErrorLogger.decodeString(""), 0.25));
        setFirstRun(config.optBoolean(StringResources.xorDecode(""), false));
        setPriority(config.optInt(ErrorLogger.decodeString(""), 2000));
        setTimeout(config.optInt(StringResources.xorDecode(""), 60000));
        setWifiOnly(config.optBoolean(ErrorLogger.decodeString(""), false));
        setMultiWindow(config.optBoolean(StringResources.xorDecode(""), false));
        setReadOnly(config.optBoolean(ErrorLogger.decodeString(""), false));
        setSessionCheck(config.optBoolean(StringResources.xorDecode(""), false));
        setAppName(config.optString(ErrorLogger.decodeString(""), DEFAULT_KEY));
        setRecordingActive(config.optBoolean(StringResources.xorDecode(""), false));
        setScreenTracking(config.optBoolean(ErrorLogger.decodeString(""), false));
        setPersistent(config.optBoolean(StringResources.xorDecode(""), true));
        setGeoTracking(config.optBoolean(ErrorLogger.decodeString(""), false));
        setDebugMode(config.optBoolean(StringResources.xorDecode(""), false));
        setTouchTracking(config.optBoolean(ErrorLogger.decodeString(""), true));
        setCached(config.optBoolean(StringResources.xorDecode(""), false));
        setProtectedData(config.optBoolean(ErrorLogger.decodeString(""), false));
        setEncrypted(config.optBoolean(StringResources.xorDecode(""), true));
        setOfflineMode(config.optBoolean(ErrorLogger.decodeString(""), false));
        setFlushOnExit(config.optBoolean(StringResources.xorDecode(""), true));
        setSyncInterval(config.optInt(ErrorLogger.decodeString(""), 3));
        setMaxDuration(config.optInt(StringResources.xorDecode(""), 0));
        setTrackErrors(config.optBoolean(ErrorLogger.decodeString(""), false));
        setSkipOffline(config.optBoolean(StringResources.xorDecode(""), false));
        setUploadEnabled(config.optBoolean(ErrorLogger.decodeString(""), true));
        setHeartbeat(config.optBoolean(StringResources.xorDecode(""), false));
        setSessionTimer(config.optBoolean(ErrorLogger.decodeString(""), false));
        setNetworkCheck(config.optBoolean(StringResources.xorDecode(""), false));
        setReceiveEvents(config.optBoolean(ErrorLogger.decodeString(""), true));
        setRecording(config.optBoolean(StringResources.xorDecode(""), false));
        setSecureMode(config.optBoolean(ErrorLogger.decodeString(""), false));
        setVideoBitRate(config.optInt(StringResources.xorDecode(""), 0));
        setVideoFrameRate(config.optDouble(ErrorLogger.decodeString(""), 0));
        setColorBarsHeight(config.optInt(StringResources.xorDecode(""), 0));
        setColorBarsWidth(config.optInt(ErrorLogger.decodeString(""), 0));
        setBatchTimeout(config.optInt(StringResources.xorDecode(""), 1000));
        setScaleFactor(config.optDouble(ErrorLogger.decodeString(""), 0.7));
        setCrashReporting(config.optBoolean(StringResources.xorDecode(""), false));
        setDebugOverlay(config.optBoolean(ErrorLogger.decodeString(""), true));
        setMonitored(config.optBoolean(StringResources.xorDecode(""), true));
        setCompressUploads(config.optBoolean(ErrorLogger.decodeString(""), false));
        setRetryDelay(config.optInt(StringResources.xorDecode(""), 5));
        setBufferSize(config.optInt(ErrorLogger.decodeString(""), 0));
        setColor(config.optInt(StringResources.xorDecode(""), 1644825));
        setAllowed(config.optBoolean(ErrorLogger.decodeString(""), true));
        setSendOnCellular(config.optBoolean(StringResources.xorDecode(""), false));
        setShowOverlay(config.optBoolean(ErrorLogger.decodeString(""), false));
    }

    /* ================= S E T T E R S ================= */

    /**
     * Sets the upload enabled flag
     */
    private void setUploadEnabled(boolean value)
    {
        uploadEnabled = value;
    }

    /**
     * Sets the touch tracking flag
     */
    private void setTouchTracking(boolean value)
    {
        touchTracking = value;
    }

    /**
     * Sets the synchronous flag
     */
    private void setSynchronous(boolean value)
    {
        synchronous = value;
    }

    /**
     * Sets the sample count
     */
    private void setSampleCount(int value)
    {
        sampleCount = value;
    }

    /**
     * Sets the handle touch flag
     */
    private void setHandleTouch(boolean value)
    {
        handleTouch = value;
    }

    /**
     * Sets the animations flag
     */
    private void setAnimations(boolean value)
    {
        animations = value;
    }

    /**
     * Sets the timeout
     */
    private void setTimeout(int value)
    {
        timeout = value;
    }

    /**
     * Sets the multi-window flag
     */
    private void setMultiWindow(boolean value)
    {
        multiWindow = value;
    }

    /**
     * Sets the capture modes from a bitmask
     */
    private void setCaptureModes(long value)
    {
        captureModes = CaptureMode.fromFlags(value);
    }

    /**
     * Sets the buffer size
     */
    private void setBufferSize(int value)
    {
        bufferSize = value;
    }

    /**
     * Sets the secure storage flag
     */
    private void setSecureStorage(boolean value)
    {
        secureStorage = value;
    }

    /**
     * Sets the session timer flag
     */
    private void setSessionTimer(boolean value)
    {
        sessionTimer = value;
    }

    /**
     * Sets the maximum number of retries
     */
    private void setMaxRetries(int value)
    {
        maxRetries = value;
    }

    /**
     * Sets the priority
     */
    private void setPriority(int value)
    {
        priority = value;
    }

    /**
     * Sets the retry delay
     */
    private void setRetryDelay(int value)
    {
        retryDelay = value;
    }

    /**
     * Sets the record mode
     */
    private void setRecordMode(ReportMode value)
    {
        recordMode = value;
    }

    /**
     * Sets the recording flag
     */
    private void setRecording(boolean value)
    {
        recording = value;
    }

    /**
     * Sets the crash reporting flag
     */
    private void setCrashReporting(boolean value)
    {
        crashReporting = value;
    }

    /**
     * Loads the codec table from the configuration: each encoder name with its colour format
     */
    private void loadCodecs() throws JSONException
    {
        JSONObject table = remoteSettings.optJSONObject(ErrorLogger.decodeString(""));

        codecs = new ArrayList<>();
        if (table != null)
        {
            Iterator<String> keys = table.keys();
            while (keys.hasNext())
            {
                CodecEntry codec = new CodecEntry();
                codec.codecName = keys.next();
                codec.colorFormat = table.getInt(codec.codecName);
                codecs.add(codec);
            }
        }
    }

    /**
     * Sets the recording active flag
     */
    private void setRecordingActive(boolean value)
    {
        recordingActive = value;
    }

    /**
     * Sets the show overlay flag
     */
    private void setShowOverlay(boolean value)
    {
        showOverlay = value;
    }

    /**
     * Sets the debug mode flag
     */
    private void setDebugMode(boolean value)
    {
        debugMode = value;
    }

    /**
     * Sets the screen video's bit rate in kbit/s
     */
    private void setVideoBitRate(int value)
    {
        videoBitRate = value;
    }

    /**
     * Sets the metrics enabled flag
     */
    private void setMetricsEnabled(boolean value)
    {
        metricsEnabled = value;
    }

    /**
     * Sets the flush on exit flag
     */
    private void setFlushOnExit(boolean value)
    {
        flushOnExit = value;
    }

    /**
     * Sets the maximum duration
     */
    private void setMaxDuration(int value)
    {
        maxDuration = value;
    }


    /**
     * Sets the compress uploads flag
     */
    private void setCompressUploads(boolean value)
    {
        compressUploads = value;
    }

    /**
     * Sets the geo tracking flag
     */
    private void setGeoTracking(boolean value)
    {
        geoTracking = value;
    }

    /**
     * Sets the height of the colour-bars test clip
     */
    private void setColorBarsHeight(int value)
    {
        colorBarsHeight = value;
    }

    /**
     * Sets the color
     */
    private void setColor(int value)
    {
        color = value;
    }

    /**
     * Sets the screen video's frames per second
     */
    private void setVideoFrameRate(double value)
    {
        videoFrameRate = value;
    }

    /**
     * Sets the width of the colour-bars test clip
     */
    private void setColorBarsWidth(int value)
    {
        colorBarsWidth = value;
    }

    /**
     * Sets the background recording flag
     */
    private void setBackground(boolean value)
    {
        background = value;
    }

    /**
     * Sets the batch timeout
     */
    private void setBatchTimeout(int value)
    {
        batchTimeout = value;
    }

    /**
     * Sets the scroll depth threshold
     */
    private void setScrollDepth(int value)
    {
        scrollDepth = value;
    }

    /**
     * Sets the auto record flag
     */
    private void setAutoRecord(boolean value)
    {
        autoRecord = value;
    }

    /**
     * Sets the maximum events
     */
    private void setMaxEvents(int value)
    {
        maxEvents = value;
    }

    /**
     * Sets the lazy load flag
     */
    private void setLazyLoad(boolean value)
    {
        lazyLoad = value;
    }

    /**
     * Sets the paused flag
     */
    private void setPaused(boolean value)
    {
        paused = value;
    }

    /**
     * Sets the auto start flag
     */
    private void setAutoStart(boolean value)
    {
        autoStart = value;
    }

    /**
     * Sets the local cache flag
     */
    private void setLocalCache(boolean value)
    {
        localCache = value;
    }

    /**
     * Sets the session started flag
     */
    private void setSessionStarted(boolean value)
    {
        started = value;
    }

    /**
     * Sets the anonymous flag
     */
    private void setAnonymous(boolean value)
    {
        anonymous = value;
    }

    /**
     * Sets the log enabled flag
     */
    private void setLogEnabled(boolean value)
    {
        logEnabled = value;
    }

    /**
     * Sets the async flag
     */
    private void setAsync(boolean value)
    {
        async = value;
    }

    /**
     * Sets the verbose logging flag
     */
    private void setVerboseLogging(boolean value)
    {
        verboseLogging = value;
    }

    /**
     * Sets the debug overlay flag
     */
    private void setDebugOverlay(boolean value)
    {
        debugOverlay = value;
    }

    /**
     * Sets the first run flag
     */
    private void setFirstRun(boolean value)
    {
        firstRun = value;
    }

    /**
     * Sets the strict mode flag
     */
    private void setStrictMode(boolean value)
    {
        strictMode = value;
    }

    /**
     * Sets the monitored flag
     */
    private void setMonitored(boolean value)
    {
        monitored = value;
    }

    /**
     * Sets the encrypted flag
     */
    private void setEncrypted(boolean value)
    {
        encrypted = value;
    }

    /**
     * Sets the synchronization interval
     */
    private void setSyncInterval(int value)
    {
        syncInterval = value;
    }

    /**
     * Sets the receive events flag
     */
    private void setReceiveEvents(boolean value)
    {
        receiveEvents = value;
    }

    /**
     * Sets the protected data flag
     */
    private void setProtectedData(boolean value)
    {
        protectedData = value;
    }

    /**
     * Sets the allowed flag
     */
    private void setAllowed(boolean value)
    {
        allowed = value;
    }

    /**
     * Sets the track errors flag
     */
    private void setTrackErrors(boolean value)
    {
        trackErrors = value;
    }

    /**
     * Sets the disabled flag
     */
    private void setDisabled(boolean value)
    {
        disabled = value;
    }

    /**
     * Sets the persistent flag
     */
    private void setPersistent(boolean value)
    {
        persistent = value;
    }

    /**
     * Sets the screen tracking flag
     */
    private void setScreenTracking(boolean value)
    {
        screenTracking = value;
    }

    /**
     * Sets the network monitoring flag
     */
    private void setNetworkMonitoring(boolean value)
    {
        networkMonitoring = value;
    }

    /**
     * Sets the app name
     */
    private void setAppName(String value)
    {
        appName = value;
    }

    /**
     * Sets the quality level
     */
    private void setQualityLevel(int value)
    {
        qualityLevel = value;
    }

    /**
     * Sets the offline mode flag
     */
    private void setOfflineMode(boolean value)
    {
        offlineMode = value;
    }

    /**
     * Sets the cached flag
     */
    private void setCached(boolean value)
    {
        cached = value;
    }

    /**
     * Sets the session check flag
     */
    private void setSessionCheck(boolean value)
    {
        sessionCheck = value;
    }

    /**
     * Sets the network check flag
     */
    private void setNetworkCheck(boolean value)
    {
        networkCheck = value;
    }

    /**
     * Sets the scale factor
     */
    private void setScaleFactor(double value)
    {
        scaleFactor = value;
    }

    /**
     * Sets the frame tracking flag
     */
    private void setFrameTracking(boolean value)
    {
        frameTracking = value;
    }

    /**
     * Sets the heartbeat flag
     */
    private void setHeartbeat(boolean value)
    {
        heartbeat = value;
    }

    /**
     * Sets the sampling ratio
     */
    private void setSampleRatio(double value)
    {
        sampleRatio = value;
    }

    /**
     * Sets the send on cellular flag
     */
    private void setSendOnCellular(boolean value)
    {
        sendOnCellular = value;
    }

    /**
     * Sets the expanded flag
     */
    private void setExpanded(boolean value)
    {
        expanded = value;
    }

    /**
     * Sets the skip offline flag
     */
    private void setSkipOffline(boolean value)
    {
        skipOffline = value;
    }

    /**
     * Sets the WiFi only flag
     */
    void setWifiOnly(boolean value) throws JSONException
    {
        wifiOnly = value;
    }

    /**
     * Sets the poll interval
     */
    private void setPollInterval(int value)
    {
        pollInterval = value;
    }

    /**
     * Sets the secure mode flag
     */
    private void setSecureMode(boolean value)
    {
        secureMode = value;
    }

    /**
     * Sets the start time
     */
    private void setStartTime(long value)
    {
        startTime = value;
    }

}
