package mirora.bigphoto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.MimeTypeMap;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;

import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.fragment.UserSearch;

import demorapps.bigphotoforinstagram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WebServices;

/**
 * Starts the app as Android does (the manifest's launcher activity, BigPhotoApplication), with the
 * host's part a device would do, against the web stand-in. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected WebServices web;
    protected ActivityController<MainTabbedActivity> controller;
    protected MainTabbedActivity main;
    protected final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = new WebServices("stubs/standin/users.tsv", 0);
        prepareHost(app, web);
        // App statics outlive a test here, as they would outlive an activity in one process.
        MainTabbedActivity.showedInterstitialCount = 0;
        MainTabbedActivity.showInterstitialOnResume = false;
        UserSearch.autoShowUserPhoto = false;
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        analytics.events.clear();
        analytics.params.clear();
    }

    /** What a device does before the app runs: Picasso's provider, the image MIME types, the network. */
    public static void prepareHost(Application app, WebServices web) {
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        AndroidNetworking.initialize(app, web.client());
    }

    @After
    public void tearDownHost() {
        Glide.tearDown();
        web.stop();
    }

    /** Starts the launcher activity the manifest names and waits until both tabs have their views. */
    @SuppressWarnings("unchecked")
    protected MainTabbedActivity startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity((Class<MainTabbedActivity>) launcher, launch).setup();
        main = controller.get();
        waitFor(() -> main.findViewById(R.id.usersearch) != null && main.findViewById(R.id.my_recycler_view) != null);
        return main;
    }

    /** Types into the search box as a user would; the search runs once typing pauses. */
    protected void type(String text) {
        UserSearch.username.setText(text);
    }

    /** Waits for the next activity the app starts and gives its Intent. */
    protected Intent startedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The row at a position of a list on the main screen, once it is laid out. */
    protected RecyclerView.ViewHolder row(int listId, int position) throws InterruptedException {
        RecyclerView list = main.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Writes a JPEG of the given size into the saved photos' folder. */
    protected File savePhoto(String name, int width, int height) throws IOException {
        File file = new File(MainTabbedActivity.photoDIR + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Texts of the snackbars shown on the main screen. */
    protected List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collectSnackbars(main.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectSnackbars(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until the condition holds (network and timers run on real threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets the main looper and the app's background work run for a while. */
    public static void settle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
    }
}
