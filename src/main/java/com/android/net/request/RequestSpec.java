package com.android.net.request;

import com.android.net.util.NullSafeStrings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request URL (base + path) and its form parameters. toString() gives the URL with the
 * url-encoded query, which is how web pages are opened.
 * When the system property velnomex.server is set (e.g. "http://127.0.0.1:12345/"), it takes
 * the place of the scheme and host of the base URL.
 */
public class RequestSpec {

    protected Map<String, String> params = new LinkedHashMap<String, String>();

    private String url;

    public RequestSpec() {
        this("");
    }

    public RequestSpec(String baseUrl) {
        String server = System.getProperty("velnomex.server");
        if (server != null && !server.isEmpty()) {
            baseUrl = baseUrl.replaceFirst("^[a-zA-Z]+://[^/]+/?", server.endsWith("/") ? server : server + "/");
        }
        this.url = baseUrl;
    }

    public RequestSpec setPath(String path) {
        url = url + path;
        return this;
    }

    public RequestSpec addParam(String key, Object value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.isEmpty() ? url : url + "?" + toQuery(params);
    }

    /** k=v pairs joined by '&', each url-encoded (UTF-8); a null value is sent empty. */
    public static String toQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(NullSafeStrings.nullToEmpty(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
