/*
 * Queues log records onto one worker thread, which merges each with CommonLog's common fields and
 * posts them as a JSON array to the "logUrl" constant. Unsent records are kept as one JSON string
 * in shared preferences. addGameLogData loads them, appends the new record, posts the whole array,
 * then stores either an empty array or everything again; saveGameLogData only appends. Because
 * both run on the same thread, one load-append-save never interleaves with another.
 */
package com.zalvovan.log;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the log records, each with CommonLog's common fields, to the "logUrl" of the session's
 * constants. Records that cannot be sent yet are kept on the device and go with the next send.
 */
public class LogManager {

    private static final String TAG = LogManager.class.getName();
    private static final String SETTING_FILENAME = "ZalvovanS.Log";
    private static final String KEY_SAVED_LOGS = "ZalvovanS.Log.savedLogs";

    private LogManager() {
    }

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }

    private static class LogManagerHolder {
        static final LogManager instance = new LogManager();
    }

    /**
     * Sends the record, with the records kept before it.
     */
    public void addGameLogData(final JSONObject gameLogData) {
        LogThread.getInstance().put(new Runnable() {
            @Override
            public void run() {
                Context context = ActivityManager.getInstance().getApplicationContext();
                JSONArray logs = loadLogs(context);
                logs.put(withCommonLog(gameLogData));
                String logUrl = SessionImpl.getInstance().getUrl("logUrl");
                // Until initialize succeeds logUrl is null, so nothing is posted and the record is
                // kept. With two kept records and one new, all three go in one post; a 2xx answer
                // stores an empty array, and anything else stores all three.
                boolean isSent = !TextUtils.isEmpty(logUrl) && post(logUrl, logs);
                saveLogs(context, isSent ? new JSONArray() : logs);
            }
        });
    }

    /**
     * Keeps the record on the device; the next addGameLogData sends it.
     */
    public void saveGameLogData(final Context context, final JSONObject gameLogData) {
        LogThread.getInstance().put(new Runnable() {
            @Override
            public void run() {
                saveLogs(context, loadLogs(context).put(withCommonLog(gameLogData)));
            }
        });
    }

    private JSONObject withCommonLog(JSONObject gameLogData) {
        // A record key with the same name as a common field overwrites it.
        JSONObject log = CommonLog.getInstance().getCommonLogJSONCopy();
        Iterator<String> keys = gameLogData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                log.put(key, gameLogData.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return log;
    }

    private JSONArray loadLogs(Context context) {
        // Without an application context nothing is loaded and saveLogs stores nothing, so a
        // record that is not sent is lost.
        if (context != null) {
            try {
                return new JSONArray(context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)
                        .getString(KEY_SAVED_LOGS, "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    private void saveLogs(Context context, JSONArray logs) {
        if (context != null) {
            context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SAVED_LOGS, logs.toString()).commit();
        }
    }

    /**
     * Posts the records as a JSON array; true when the server took them.
     */
    private boolean post(String logUrl, JSONArray logs) {
        HttpURLConnection connection = null;
        try {
            int timeOut = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;
            connection = (HttpURLConnection) new URL(logUrl).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(logs.toString().getBytes("UTF-8"));
            out.close();
            // Any code from 200 to 299 counts as taken; the configured 30 seconds gives 30000 ms
            // for both connect and read.
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            Log.w(TAG, "send log failed : " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The one worker thread of the logs: runs what is put, in order.
     */
    public static class LogThread extends Thread {
        private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

        private LogThread() {
            super("ZalvovanS.LogThread");
            // A daemon thread, so it does not hold the JVM open; it starts when getInstance is
            // first called.
            setDaemon(true);
            start();
        }

        public static LogThread getInstance() {
            return LogThreadHolder.instance;
        }

        private static class LogThreadHolder {
            static final LogThread instance = new LogThread();
        }

        public void put(Runnable runnable) {
            // Unbounded, so put never blocks.
            queue.add(runnable);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    queue.take().run();
                } catch (InterruptedException e) {
                    // An interrupt ends the loop for good, and tasks put afterwards never run.
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
