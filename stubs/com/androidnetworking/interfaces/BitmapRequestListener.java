/* Stand-in for the Fast Android Networking library's listener (see AndroidNetworking). */
package com.androidnetworking.interfaces;

import android.graphics.Bitmap;

import com.androidnetworking.error.ANError;

public interface BitmapRequestListener {
    void onResponse(Bitmap response);

    void onError(ANError anError);
}
