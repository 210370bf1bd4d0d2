/*
 * Copies a custom ad's link, title and image URL from three remote config keys into
 * package-visible fields when constructed.
 */
package mirora.bigphoto.fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyCustomAdView {
    String url;
    String title;
    String image;

    public MyCustomAdView(FirebaseRemoteConfig firebaseRemoteConfig) {
        url = firebaseRemoteConfig.getString("custom_ad_url");
        title = firebaseRemoteConfig.getString("custom_ad_title");
        image = firebaseRemoteConfig.getString("custom_ad_image_url");
    }
}
