/*
 * Stand-in for the mobile ads SDK's banner (the ad service is not rebuilt): a view that takes a
 * request and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is shown, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /** The request last loaded, null before loadAd. */
    public AdRequest getRequest() {
        return request;
    }
}
