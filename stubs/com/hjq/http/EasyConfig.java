// Stand-in for EasyHttp (com.hjq.http): the server address and the headers sent with every request.
package com.hjq.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static final EasyConfig INSTANCE = new EasyConfig();

    final OkHttpClient client = new OkHttpClient();
    final Map<String, String> headers = new LinkedHashMap<>();
    String server = "";

    public static EasyConfig getInstance() {
        return INSTANCE;
    }

    public EasyConfig setServer(String server) {
        this.server = server;
        return this;
    }

    /** An empty value takes the header off. */
    public EasyConfig addHeader(String key, String value) {
        if (value == null || value.isEmpty()) headers.remove(key);
        else headers.put(key, value);
        return this;
    }
}
