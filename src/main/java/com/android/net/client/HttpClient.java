package com.android.net.client;

import com.android.net.core.common.RequestType;
import com.android.net.listener.base.BaseNetListener;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client: HttpClient.getInstance().url(u).params(p).execute(type, listener).
 * execute takes the URL and parameters set just before and posts them as a form on a worker
 * thread; the listener gets the answer.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private String url;

    private Map<String, String> params;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public synchronized HttpClient params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public synchronized void execute(RequestType type, final BaseNetListener listener) {
        final String requestUrl = url;
        final String form = RequestSpec.toQuery(params == null ? new HashMap<String, String>() : params);
        url = null;
        params = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetResult result = new NetResult();
                String body = null;
                try {
                    body = post(requestUrl, form, result);
                } catch (IOException e) {
                    result.setCallbackCode(CallbackCode.NETWORK_ERROR);
                    result.setException(e);
                }
                listener.deliver(result, body);
            }
        }, "HttpClient").start();
    }

    private static String post(String requestUrl, String form, NetResult result) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            result.setResponseCode(connection.getResponseCode());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.setCallbackCode(CallbackCode.HTTP_ERROR);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
