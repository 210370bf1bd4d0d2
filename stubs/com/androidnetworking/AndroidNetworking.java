/*
 * Stand-in for the Fast Android Networking library, which no registry reachable here serves.
 * Only the members the app calls: real HTTP handed on to OkHttp, callbacks on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client;

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient());
    }

    /** Hands in the client every request goes through (a start or a test points it at this machine). */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest get(String url) {
        return new ANRequest(client, url, null, null);
    }

    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(client, url, dirPath, fileName);
    }
}
