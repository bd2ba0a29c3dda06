package com.appsee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// The session's screen timeline: each detected screen closes the previous one, selects its
// config scope and is told to the listeners
class EventRecorder {
    private static EventRecorder instance;
    private final List<TimedEvent> events = new ArrayList<>();
    private final HashMap<String, HashedBatch> batches = new HashMap<>();
    private final List<AnalyticsEvent> customEvents = new ArrayList<>();

    static synchronized EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder();
        }
        return instance;
    }

    void record(String name, ScreenType type, boolean detected) throws Exception {
        long now = SessionClock.getInstance().getElapsedTime();
        synchronized (events) {
            TimedEvent last = getLastEvent();
            if (last != null) {
                last.setEndTime(now);
            }
            events.add(new TimedEvent(name, now, detected, type));
        }
        ConfigManager.getInstance().applyScope(name);
        SessionController.getInstance().recordScreen(name);
        AppseeDispatcher.notifyListeners(new ScreenDetectedNotifier(this, new AppseeScreenDetectedInfo(name)), false);
    }

    // Keeps the texts that a dialog screen's hash stands for
    void record(HashedBatch batch, String hash) {
        synchronized (batches) {
            batches.put(hash, batch);
        }
    }

    TimedEvent getLastEvent() {
        synchronized (events) {
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    List<TimedEvent> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    void addCustomEvent(AnalyticsEvent event) {
        synchronized (customEvents) {
            customEvents.add(event);
        }
    }

    List<AnalyticsEvent> getCustomEvents() {
        synchronized (customEvents) {
            return new ArrayList<>(customEvents);
        }
    }

    void clear() {
        synchronized (events) {
            events.clear();
        }
        synchronized (customEvents) {
            customEvents.clear();
        }
        synchronized (batches) {
            batches.clear();
        }
    }
}
