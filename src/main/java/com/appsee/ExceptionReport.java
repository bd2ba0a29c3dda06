/*
 * Records an exception or an error code, together with the stack traces of all live threads, and
 * serializes the report to JSON. Both constructors run capture, which fills every field. toJson
 * then walks the stored throwable, its cause chain and the thread records, which call back into
 * elementToJson through serializeElement. The current thread's trace is trimmed so that frames
 * from the crash-handling classes and everything newer are dropped.
 */
package com.appsee;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ob.appsee.ObTester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExceptionReport implements JsonSerializable {
	private Throwable throwable;
	private String exceptionClass;
	private String message;
	private List<ThreadRecord> threads;
	private boolean fatal;

	public void setExceptionClass(String val) {
		exceptionClass = val;
	}

	/**
	 * Native frames get a flag instead of file data. A line number is written only when it is
	 * non-negative, because StackTraceElement uses negative values for unknown lines.
	 */
	private JSONObject elementToJson(StackTraceElement el) throws JSONException {
		JSONObject retval = new JSONObject();
		retval.put(DurationTracker.xorDecode(""), el.getClassName());
		retval.put(DurationTracker.xorDecode(""), el.getMethodName());
		if (el.isNativeMethod()) {
			retval.put(DurationTracker.xorDecode(""), true);
		} else if (!Hex.isNullOrEmpty(el.getFileName())) {
			retval.put(DurationTracker.xorDecode(""), el.getFileName());
			if (el.getLineNumber() >= 0)
				retval.put(DurationTracker.xorDecode(""), el.getLineNumber());
		}
		return retval;
	}

	public ExceptionReport(Throwable ex) {
		// Marks the report fatal when it is built on the main thread. The capture flag is true,
		// and capture passes it on only to the current thread's record.
		capture(ex.getClass().getName(), ex.getMessage(), ex, true, AppseeDispatcher.isMainThread());
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put(DurationTracker.xorDecode(""), exceptionClass);
		result.put(DurationTracker.xorDecode(""), message);
		// throwable is null for reports built from an error code. Android's JSONObject.put with a
		// null value leaves the key out.
		result.put(DurationTracker.xorDecode(""), throwable == null ? null : throwableToJson(throwable));
		result.put(DurationTracker.xorDecode(""), ObTester.test());
		result.put(DurationTracker.xorDecode(""), fatal);
		JSONArray thr = new JSONArray();
		// threads is assigned in capture, which both constructors call, so it is set before toJson
		// can run.
		for (ThreadRecord record : threads) {
			thr.put(record.toJson());
		}
		result.put(DurationTracker.xorDecode(""), thr);
		return result;
	}

	private void capture(String exceptionClass, String errorMessage, Throwable ex, boolean captureExceptionStacktrace,
			boolean isOnMainThread) {
		this.exceptionClass = exceptionClass;
		this.message = errorMessage;
		throwable = ex;
		threads = new ArrayList<ThreadRecord>();
		this.fatal = isOnMainThread;
		// The main thread is added when the snapshot lacks it, so it always appears in the report.
		// Any failure there is logged, and capture goes on with the threads already found.
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		try {
			Thread mainThread = Looper.getMainLooper().getThread();
			if (!traces.containsKey(mainThread))
				traces.put(mainThread, mainThread.getStackTrace());
		} catch (Throwable ez) {
			ErrorLogger.logException(ez, DurationTracker.xorDecode(""));
		}
		for (Thread threadKey : traces.keySet()) {
			// Only the current thread's trace is filtered, and only its record can carry the
			// exception-trace flag.
			boolean isCurrentThread = threadKey.equals(Thread.currentThread());
			StackTraceElement[] threadTrace = traces.get(threadKey);
			if (isCurrentThread)
				threadTrace = filterStackTrace(threadTrace);
			threads.add(new ThreadRecord(this, threadKey.getId(), threadKey.getName(),
					captureExceptionStacktrace && isCurrentThread, threadTrace));
		}
	}

	/**
	 * Recurses through getCause and nests each cause inside the object of the throwable it caused,
	 * so a chain of three throwables gives three nested objects.
	 */
	private JSONObject throwableToJson(Throwable ex) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray ste = new JSONArray();
		for (StackTraceElement el : ex.getStackTrace())
			ste.put(elementToJson(el));
		result.put(DurationTracker.xorDecode(""), ste);
		result.put(DurationTracker.xorDecode(""), ex.getMessage());
		result.put(DurationTracker.xorDecode(""), ex.getClass().getName());
		Throwable cause = ex.getCause();
		if (cause != null)
			result.put(DurationTracker.xorDecode(""), throwableToJson(cause));
		return result;
	}

	public void setThrowable(Throwable val) {
		throwable = val;
	}

	public String getMessage() {
		return message;
	}

	public boolean isFatal() {
		return fatal;
	}

	public ExceptionReport(int code, boolean isFatal) {
		// Builds the class name from a prefix plus the numeric code, with no message or throwable.
		// The caller chooses whether the report is fatal, instead of the main-thread check used by
		// the other constructor.
		capture(DurationTracker.xorDecode("") + code, null, null,false, isFatal);
	}

	/**
	 * Walks from the oldest frame toward the newest and stops at the first CrashHandler or
	 * CallerInfo frame. For example, [a, CrashHandler.x, b, main] is scanned as main, b and then
	 * the stop, which gives [main, b], reversed to [b, main]. Returns null for a null trace.
	 */
	private StackTraceElement[] filterStackTrace(StackTraceElement[] stackTrace) {
		StackTraceElement[] filteredStack = null;
		if (stackTrace != null) {
			List<StackTraceElement> filtered = new ArrayList<StackTraceElement>();
			for (int i = stackTrace.length - 1; i >= 0; i--) {
				StackTraceElement el = stackTrace[i];
				if (el.getClassName().equals(CrashHandler.class.getName()))
					break;
				if (el.getClassName().equals(CallerInfo.class.getName()))
					break;
				filtered.add(el);
			}
			Collections.reverse(filtered);
			filteredStack = filtered.toArray(new StackTraceElement[filtered.size()]);
		}
		return filteredStack;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setMessage(String value) {
		message = value;
	}

	public String getExceptionClass() {
		return exceptionClass;
	}

	// Lets thread records serialize their stack frames.
	static JSONObject serializeElement(ExceptionReport report, StackTraceElement el) throws JSONException {
		return report.elementToJson(el);
	}
}
