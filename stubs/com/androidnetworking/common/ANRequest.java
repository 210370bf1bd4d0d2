/*
 * Stand-in for the Fast Android Networking library's request and its builder (see AndroidNetworking):
 * one OkHttp call, the body read with download progress, the result posted to the main thread.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ANRequest {

    private interface Reader<T> {
        T read(byte[] body) throws Exception;
    }

    private final OkHttpClient client;
    private final String url, dirPath, fileName;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    public ANRequest(OkHttpClient client, String url, String dirPath, String fileName) {
        this.client = client;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * The tag is dropped here, whereas the library keeps it so requests can be cancelled by tag.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    /**
     * The priority is ignored, and every request is simply enqueued on the OkHttp client.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        execute(body -> new String(body, StandardCharsets.UTF_8), listener::onResponse, listener::onError);
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(body -> new JSONObject(new String(body, StandardCharsets.UTF_8)), listener::onResponse, listener::onError);
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        execute(body -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
            if (bitmap == null) throw new IOException("not an image: " + url);
            return bitmap;
        }, listener::onResponse, listener::onError);
    }

    public void startDownload(final DownloadListener listener) {
        execute(body -> {
            try (FileOutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                out.write(body);
            }
            return body;
        }, body -> listener.onDownloadComplete(), listener::onError);
    }

    private <T> void execute(final Reader<T> reader, final Consumer<T> onResponse, final Consumer<ANError> onError) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            mainThread.post(() -> onError.accept(new ANError(e)));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> onError.accept(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    final T result = reader.read(readBody(body));
                    mainThread.post(() -> onResponse.accept(result));
                } catch (Exception e) {
                    mainThread.post(() -> onError.accept(new ANError(e)));
                }
            }
        });
    }

    /**
     * The whole body is held in memory before any result, so a download reaches its file only
     * after the last byte. The library instead streams a download to disk.
     */
    private byte[] readBody(ResponseBody body) throws IOException {
        final long total = body.contentLength();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
            final long read = bytes.size();
            if (progressListener != null) mainThread.post(() -> progressListener.onProgress(read, total));
        }
        return bytes.toByteArray();
    }
}
