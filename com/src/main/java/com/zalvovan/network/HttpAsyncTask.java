package com.zalvovan.network;

import android.os.AsyncTask;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's HTTP client: a GET, or a POST of form parameters, in the background; the listener
 * gets the answer on the main thread. The timeout is Configuration's HttpTimeOutSec.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, Result> {

    private static final String TAG = HttpAsyncTask.class.getName();

    /**
     * The code of a request that got no answer or an HTTP error.
     */
    public static final int NETWORK_ERROR = 131073;

    private final String url;
    private final Map<String, String> params;
    private final HttpAsyncTaskListener listener;
    private String content = "";

    public HttpAsyncTask(String url, HttpAsyncTaskListener listener) {
        this(url, null, listener);
    }

    /**
     * @param params posted as a form; null sends a GET
     */
    public HttpAsyncTask(String url, Map<String, String> params, HttpAsyncTaskListener listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Asks the game server and reads its JSON answer: a GET when params is null, else a POST of the
     * params with the game code and, unless they name a player ID, the player ID and game token.
     * The listener gets the answer's resultCode and resultMessage (success when it has none) and
     * its JSON, or the failed result and an empty JSON.
     */
    public static void request(String url, Map<String, String> params, final JSONListener listener) {
        if (params != null) {
            SessionImpl session = SessionImpl.getInstance();
            params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            if (!params.containsKey("playerId")) {
                params.put("playerId", session.getPlayerID());
                params.put("gameToken", session.getGameToken());
            }
        }
        new HttpAsyncTask(url, params, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String content) {
                JSONObject json = new JSONObject();
                if (result.isSuccess()) {
                    try {
                        json = new JSONObject(content);
                        result = new Result(json.optInt("resultCode"), json.optString("resultMessage", result.getMessage()));
                    } catch (JSONException e) {
                        result = new Result(NETWORK_ERROR, "Not JSON : " + content);
                    }
                }
                listener.onReceived(result, json);
            }
        }).execute();
    }

    @Override
    protected Result doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            int timeOut = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append("&");
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                for (int read; (read = in.read(bytes)) != -1; ) {
                    buffer.write(bytes, 0, read);
                }
                in.close();
                content = buffer.toString("UTF-8");
            }
            if (code / 100 == 2) {
                return new Result(Result.SUCCESS, "Success");
            }
            return new Result(NETWORK_ERROR, "HTTP " + code);
        } catch (Exception e) {
            Log.w(TAG, url + " : " + e);
            return new Result(NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onReceive(result, content);
        }
    }

    /**
     * Gets the answer of a request.
     */
    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String content);
    }

    /**
     * Gets the game server's answer: the result and the answer's JSON (empty on failure).
     */
    public interface JSONListener {
        void onReceived(Result result, JSONObject json);
    }
}
