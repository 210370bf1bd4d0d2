/*
 * Builds a default AdRequest with no extra options and loads it into the given banner AdView.
 */
package mirora.helper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    public static void loadBannerAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
}
