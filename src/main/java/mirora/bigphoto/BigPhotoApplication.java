/*
 * Keeps the application context in a static field when the process starts and initializes the
 * networking library with it.
 */
package mirora.bigphoto;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;

public class BigPhotoApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AndroidNetworking.initialize(context);
    }
}
