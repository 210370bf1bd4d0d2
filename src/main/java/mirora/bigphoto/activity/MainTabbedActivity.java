/*
 * Builds the app's main screen and keeps the static state other screens read. onCreate first fills
 * the settings, the photo folder and the remote-config domain, then builds the toolbar, the
 * two-tab pager, the optional custom ad and three own-app buttons, and starts loading an
 * interstitial. Static helpers let other screens hide the progress bar, post snackbars and count
 * moments toward interstitials. An interstitial shows either when moments reach the threshold or
 * when a flag is found set in onResume.
 */
package mirora.bigphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mirora.bigphoto.Configuration;
import mirora.bigphoto.Utils;
import mirora.bigphoto.fragment.DownloadedPhotos;
import mirora.bigphoto.fragment.MyCustomAdView;
import mirora.bigphoto.fragment.RateDialog;
import mirora.bigphoto.fragment.UserSearch;
import mirora.bigphoto.interfaces.FragmentCallback;

import demorapps.bigphotoforinstagram.R;

import java.io.File;

/**
 * The launcher: a toolbar over the search and saved tabs, with its own progress bar and snackbars.
 * Its statics hold what the other screens read: prefs, photoDIR, the remote-config domain and the
 * interstitial counters.
 */
public class MainTabbedActivity extends AppCompatActivity implements FragmentCallback {

    /**
     * Preference key for the auto-save switch; onCreate reads it into autoSaveToGallery and the
     * menu toggle writes it back.
     */
    public static final String AUTO_SAVE_TO_GALLERY = "auto_save_to_gallery";
    public static final String APP_STARTS = "app_starts";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    /**
     * Photos opened and actions taken count as moments; this many bring on the next interstitial.
     */
    public static final int MOMENTS_PER_INTERSTITIAL = 3;

    /**
     * Set in onCreate so static helpers called from other screens can reach the live views; the
     * helpers that touch views check it for null first.
     */
    public static MainTabbedActivity mainTabbedActivity;
    public static Context context;
    public static SharedPreferences prefs;
    /**
     * The folder saved photos live in; ends in "/".
     */
    public static String photoDIR;
    /**
     * Empty until onCreate reads remote config; a key with no value also leaves it empty.
     */
    public static String FB_DOMAIN = "";
    public static boolean autoSaveToGallery = false;
    /**
     * Only showInterstitialAd increases this, once per ad actually shown; no method in this class
     * resets it.
     */
    public static int showedInterstitialCount = 0;
    /**
     * Set by other screens to ask for an interstitial; onResume consumes it once.
     */
    public static boolean showInterstitialOnResume = false;
    /**
     * Counts moments since the last shown ad; it is reset to zero only when an ad is shown, so it
     * keeps growing while none is loaded.
     */
    static int momentsForInterstitial = 0;
    static InterstitialAd interstitialAd;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are set before the tabs are built: their fragments read them.
        mainTabbedActivity = this;
        context = this;
        // The private preferences file holds both the auto-save flag and the start count.
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        autoSaveToGallery = prefs.getBoolean(AUTO_SAVE_TO_GALLERY, false);
        // Appending "/photos/" gives the trailing slash that callers rely on when they concatenate
        // file names onto photoDIR.
        photoDIR = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/photos/";
        new File(photoDIR).mkdirs();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FB_DOMAIN = remoteConfig.getString("FB_DOMAIN");

        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        progressBar = findViewById(R.id.main_progress_bar);
        // The lifecycle callback is registered before setTabs attaches the pager adapter, so the
        // search tab's first view creation is caught.
        setCustomAd(remoteConfig);
        setTabs();
        setMyApps();

        // Loading starts now so an ad can be ready by the time enough moments accumulate.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Only a fresh launch counts as a start; a recreation after rotation or process restore
        // carries saved state and is skipped.
        if (savedInstanceState == null) {
            countStartAndAskRate();
        }
    }

    private void setTabs() {
        // Index 0 is the search tab and 1 the saved tab; titles is a parallel array, so both must
        // keep the same length and order.
        final Fragment[] tabs = {UserSearch.getInstance(), new DownloadedPhotos()};
        final int[] titles = {R.string.tab_search, R.string.tab_saved};
        ViewPager viewPager = findViewById(R.id.container);
        // The default behaviour calls setUserVisibleHint, which DownloadedPhotos relies on.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * The search tab shows the custom ad once its view exists, when remote config names one.
     */
    private void setCustomAd(final FirebaseRemoteConfig remoteConfig) {
        // An empty URL means no ad is configured, and no callback is registered at all.
        if (remoteConfig.getString("custom_ad_url").equals("")) {
            return;
        }
        // The false flag limits the callback to fragments of this manager, not their children; it
        // fires each time the search tab's view is created again, handing it a fresh ad view.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof UserSearch) {
                    ((UserSearch) f).processCustomAd(new MyCustomAdView(remoteConfig));
                }
            }
        }, false);
    }

    private void setMyApps() {
        MyAppAdsHolder holder = new MyAppAdsHolder(findViewById(R.id.main_content));
        // The array needs at least three packages, one per button; a shorter array throws here,
        // and extra entries are ignored.
        String[] packages = getResources().getStringArray(R.array.my_apps_packages);
        RelativeLayout[] buttons = {holder.app1_button, holder.app2_button, holder.app3_button};
        for (int i = 0; i < buttons.length; i++) {
            final String packageName = packages[i];
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.eventsToFirebase(FirebaseAnalytics.getInstance(MainTabbedActivity.this), "my_app_click", packageName);
                    Utils.openApp(packageName);
                }
            });
        }
    }

    private void countStartAndAskRate() {
        // The count is stored before the check. For example, with a frequency of 2, starts 1 and 3
        // skip the dialog and starts 2 and 4 show it; apply writes the count in the background.
        int starts = prefs.getInt(APP_STARTS, 0) + 1;
        prefs.edit().putInt(APP_STARTS, starts).apply();
        if (starts % Configuration.RATE_DIALOG_FREQUENCY == 0) {
            new RateDialog().show(getSupportFragmentManager(), "rate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_auto_save).setChecked(autoSaveToGallery);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Utils.share();
        } else if (id == R.id.action_write_me) {
            Utils.writeMe();
        } else if (id == R.id.action_more_apps) {
            Utils.openMyApps();
        } else if (id == R.id.action_rate) {
            Utils.rate();
        } else if (id == R.id.action_auto_save) {
            // Android does not flip a checkable item by itself, so the new state is the inverse of
            // the current check mark; it is then saved so the next onCreate restores it.
            autoSaveToGallery = !item.isChecked();
            item.setChecked(autoSaveToGallery);
            prefs.edit().putBoolean(AUTO_SAVE_TO_GALLERY, autoSaveToGallery).apply();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before showing, so the resume that follows closing the ad does not
        // trigger another one.
        if (showInterstitialOnResume) {
            showInterstitialOnResume = false;
            showInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible history panel is hidden first.
        if (UserSearch.isHistoryVisible()) {
            UserSearch.toggleHistory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void makeSearch() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void hideProgressBar() {
        if (mainTabbedActivity != null) {
            mainTabbedActivity.progressBar.setVisibility(View.GONE);
        }
    }

    public static void showSnackBarMessage(String message) {
        if (mainTabbedActivity != null) {
            Snackbar.make(mainTabbedActivity.findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the loaded interstitial, counts it and loads the next one.
     */
    public static void showInterstitialAd() {
        // When no ad is loaded nothing is counted or reset, so each later moment retries the show.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            showedInterstitialCount++;
            momentsForInterstitial = 0;
            // The next ad starts loading at once; until it finishes, isLoaded is false and shows
            // are skipped.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void increaseMomentForInterstitial() {
        momentsForInterstitial++;
        // With a threshold of 3, the first and second moments only count; the third shows the ad
        // and resets the count to 0.
        if (momentsForInterstitial >= MOMENTS_PER_INTERSTITIAL) {
            showInterstitialAd();
        }
    }

    /**
     * A photo opened after the first interstitial counts as one moment.
     */
    public static void increaseMomentForInterstitialShown() {
        increaseMomentForInterstitial();
    }

    /**
     * Opens the profile in the photo site's app when it is installed, else in the browser.
     */
    public static void openInstagramApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which sends the
            // same URL to the browser instead; setPackage pins the intent to that app when it is
            // present.
            context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
            context.startActivity(intent.setPackage(INSTAGRAM_PACKAGE));
        } catch (PackageManager.NameNotFoundException e) {
            Utils.openURL(url, context);
        }
    }

    /**
     * A pasted profile link gives its username; a plain name stays as it is.
     */
    public static String getUserName(String input) {
        return Utils.parseUserName(input);
    }
}
