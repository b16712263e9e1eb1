/*
 * Builds JSON log records from a log ID, a detail ID and a key-value map, then hands them to
 * LogManager to queue or, when a context is given, to save. It also keeps a plain-text trace log
 * in the app's files directory. A single shared instance is reached through getInstance, and
 * sendGameLog first passes each map to every registered ILogEvent listener. addTraceLog timestamps
 * trace entries, writeTraceLog appends or clears them, and readTraceLog reads the whole file back.
 */
package com.zalvovan.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.log.LogManager;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * implement for send log
 * 
 */
public class LogImpl {
	
	/**
	 * Name of the trace file under the files directory; readTraceLog also uses it as its log tag.
	 */
	private final String TRACE_LOG_FILE_NAME = "traceLog";
	private SimpleDateFormat simpleDateFormat;
	private List<ILogEvent> logEvents;

    /**
     * The holder class loads only on the first getInstance call, so the instance is created lazily
     * and exactly once under the JVM's class-initialization locking.
     */
    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {return LogImplHolder.instance;}

    private LogImpl() {
		simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		logEvents = new ArrayList<ILogEvent>();
	}

	public void addLogEvent(ILogEvent logEvent) {
		logEvents.add(logEvent);
	}

	/**
	 * A null map is replaced with an empty one, so listeners and Utils.toJSON always receive a
	 * map.
	 */
	public void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
		if (null == logDataMap) {
			logDataMap = new HashMap<String, Object>();
		}

        // sync
        for (ILogEvent logEvent : logEvents) {
            // Listeners run in registration order on the calling thread before the JSON is built,
            // so they see the same map object that is serialized below.
            logEvent.onLog(logID, detailID, logDataMap);
        }

		JSONObject gameLogMap = new JSONObject();
		try {
			gameLogMap.put("I_LogId", logID);
			gameLogMap.put("I_LogDetailId", detailID);
			gameLogMap.put("I_PCSeq", pcSeq);
			gameLogMap.put("I_LogDes", Utils.toJSON(logDataMap));
			gameLogMap.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The record is queued even if a put above threw, and then it holds only the fields set
		// before the failure.
		LogManager.getInstance().addGameLogData(gameLogMap);
	}

	public void sendPlatformLog(int logID, int detailID, Map<String, Object> logDataMap) {
		if (null == logDataMap) {
			logDataMap = new HashMap<String, Object>();
		}

		JSONObject gameLogMap = new JSONObject();
		try {
			gameLogMap.put("I_LogId", logID);
			gameLogMap.put("I_LogDetailId", detailID);
			// Platform records carry a fixed PCSeq of "0" and a fixed game code instead of the
			// configured one.
			gameLogMap.put("I_PCSeq", "0");
			gameLogMap.put("I_GameCode", "netmarbles");
			gameLogMap.put("I_LogDes", Utils.toJSON(logDataMap));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogManager.getInstance().addGameLogData(gameLogMap);
	}

    public void savePlatformLog(Context context, int logID, int detailID, Map<String, Object> logDataMap) {
        if (null == logDataMap) {
            logDataMap = new HashMap<String, Object>();
        }

        JSONObject gameLogMap = new JSONObject();
        try {
            gameLogMap.put("I_LogId", logID);
            gameLogMap.put("I_LogDetailId", detailID);
            gameLogMap.put("I_PCSeq", "0");
            gameLogMap.put("I_GameCode", "netmarbles");
            gameLogMap.put("I_LogDes", Utils.toJSON(logDataMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike sendPlatformLog, this passes the context and calls saveGameLogData instead of
        // addGameLogData.
        LogManager.getInstance().saveGameLogData(context, gameLogMap);
    }

	/**
	 * Synchronized so concurrent calls don't share the non-thread-safe SimpleDateFormat or
	 * interleave their appends. For data "login" at 14:05:09 the appended text is "\n\n14:05:09
	 * login", so a blank line separates entries.
	 */
	public synchronized void addTraceLog(String data) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if (null == context) {
			Log.w("TraceLog", "context is null");
			return;
		}

		Date date = new Date();
		String currentTime = simpleDateFormat.format(date);
		writeTraceLog(context, "\n\n" + currentTime + " " + data);
	}

	public void writeTraceLog(Context context, String data) {
		File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);

		// Null or empty data clears the trace log by deleting the file; any other data is appended
		// in UTF-8, and an I/O error is only printed.
		if (TextUtils.isEmpty(data)) {
			if (file.exists()) {
				file.delete();
			}
		} else {
			try {
				FileOutputStream outputStream = new FileOutputStream(file, true);
				outputStream.write(data.getBytes("UTF-8"));
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String readTraceLog(Context context) {
		// Returns null when the file is missing or reading fails; otherwise the buffer is sized to
		// the file length and decoded as UTF-8.
		File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
		if (file.exists() == false) {
			com.zalvovan.Log.v(TRACE_LOG_FILE_NAME, "traceLog is not exits");
			return null;
		}

		String traceLog = null;
		try {
			FileInputStream inputStream = new FileInputStream(file);

			int readcount = (int) file.length();
			byte[] buffer = new byte[readcount];
			inputStream.read(buffer);
			inputStream.close();

			traceLog = new String(buffer, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return traceLog;
	}

	public String getCallingClassInfo() {
		Throwable throwable = new Throwable();
		StackTraceElement[] sElements = throwable.fillInStackTrace()
				.getStackTrace();

		String classInfo = "";

		// Frame 0 is this method and frame 1 is its caller, so frame 2 is the caller's caller;
		// fewer than three frames give " [unknown]".
		if (3 > sElements.length) {
			classInfo = " [unknown]";
		} else {
			String className = sElements[2].getClassName();
			className = className.substring(className.lastIndexOf('.') + 1);
			classInfo = " [" + className + "." + sElements[2].getMethodName()
					+ "() : " + sElements[2].getLineNumber() + "]";
		}
		return classInfo;
	}

}
