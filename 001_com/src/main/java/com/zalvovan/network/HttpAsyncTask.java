package com.zalvovan.network;

import android.os.AsyncTask;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;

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
}
