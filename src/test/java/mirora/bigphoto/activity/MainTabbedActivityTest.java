/*
 * Drives the main screen through full activity starts: launch counting and the rate prompt, each
 * menu action, the own-app buttons, a custom ad from remote-config defaults, and when
 * interstitials are counted.
 */
package mirora.bigphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.fragment.RateDialog;
import mirora.bigphoto.fragment.UserSearch;

import demorapps.bigphotoforinstagram.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The rate prompt, menu, own-app slots, remote config, interstitials. */
public class MainTabbedActivityTest extends AppTestCase {

    private static final String STORE = "market://details?id=";

    /**
     * Destroying and building a new activity without saved state counts as another fresh start.
     */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        startApp();
    }

    /**
     * DialogFragment.show commits a transaction that runs on the main looper, so the tag is polled
     * before the dialog is read.
     */
    private AlertDialog rateDialog(String tag) throws InterruptedException {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void asksForARatingEverySecondStart() throws Exception {
        startApp();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rate"));
        // The first start shows no prompt; the second does, and declining it opens nothing.
        restart();
        rateDialog("rate").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh dialog under another tag tests the accepting button without two more restarts.
        new RateDialog().show(main.getSupportFragmentManager(), "again");
        rateDialog("again").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(STORE + app.getPackageName(), startedActivity().getDataString());
    }

    @Test
    public void menuSharesWritesOpensAppsRatesAndKeepsAutoSave() throws Exception {
        startApp();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.action_write_me);
        // Writing to the developer opens a chooser; the mail intent sits inside it.
        Intent mail = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        assertEquals("market://developer?id=Developer", startedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals(STORE + app.getPackageName(), startedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_auto_save);
        // Clearing the static proves that the value after restart comes from saved preferences,
        // not from memory.
        MainTabbedActivity.autoSaveToGallery = false;
        restart();
        assertTrue(MainTabbedActivity.autoSaveToGallery);
    }

    @Test
    public void ownAppSlotsOpenTheirAppAndLogTheTap() throws Exception {
        startApp();
        // The second slot maps to the second entry of the package array and logs that package with
        // the tap.
        main.findViewById(R.id.app2_relLayout).performClick();
        assertEquals(STORE + "com.example.story.saver", startedActivity().getDataString());
        assertEquals("my_app_click", analytics.events.get(0));
        assertEquals("com.example.story.saver", analytics.params.get(0).getString("packageID"));
    }

    @Test
    public void remoteConfigShowsTheCustomAdThatOpensItsUrl() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("custom_ad_url", "https://ads.example/offer");
        config.put("custom_ad_title", "Try this");
        config.put("custom_ad_image_url", web.pictureUrl("bob", false));
        // Defaults are set before startApp because onCreate reads the config once; the ad image is
        // served by the test web server.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        startApp();
        View ad = main.findViewById(R.id.myAdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Try this", ((TextView) main.findViewById(R.id.tv_custom_ad_title)).getText().toString());
        ad.performClick();
        assertEquals("https://ads.example/offer", startedActivity().getDataString());
    }

    @Test
    public void interstitialOnFirstPhotoThenEveryFewMoments() throws Exception {
        startApp();
        // The test expects the first photo to show an ad and the next two to only add moments, so
        // one more moment reaches the threshold and shows the second.
        for (int photo = 1; photo <= 3; photo++) {
            UserSearch.showPhotoActivityWithURL(web.pictureUrl("bob", true), "bob.jpg", "bob", web.pictureUrl("bob", false));
            Robolectric.buildActivity(PhotoViewActivity.class, startedActivity()).setup();
        }
        assertEquals(1, MainTabbedActivity.showedInterstitialCount);
        MainTabbedActivity.increaseMomentForInterstitial();
        assertEquals(2, MainTabbedActivity.showedInterstitialCount);

        // The resume path shows a third ad and clears the flag so it fires once.
        MainTabbedActivity.showInterstitialOnResume = true;
        controller.pause().resume();
        assertEquals(3, MainTabbedActivity.showedInterstitialCount);
        assertFalse(MainTabbedActivity.showInterstitialOnResume);
    }
}
