/*
 * Tests the Search tab against the test web server. A typed name or a profile link fills
 * UserSearch.feedsList, and tapping a row starts PhotoViewActivity with the photo extras. The
 * full-size lookup moves from the configured host to the backup host, then to the small picture,
 * and a user with no id goes through the profile page. The history is saved to shared preferences,
 * reordered, deleted from, shown and hidden. Helpers seed the history JSON before the app starts
 * and read text out of rows.
 */
package mirora.bigphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.activity.PhotoViewActivity;
import mirora.bigphoto.datamanager.DataManager;
import mirora.bigphoto.model.UserItem;

import demorapps.bigphotoforinstagram.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

/** Search users, open a user's full-size photo, the history. */
public class UserSearchTest extends AppTestCase {

    private String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Types the name, waits for at least one result, clicks the first row's card and returns the
     * intent that started. Callers rely on the wanted user being first in the results.
     */
    private Intent searchAndOpen(String name) throws Exception {
        type(name);
        waitFor(() -> UserSearch.feedsList.size() > 0);
        row(R.id.users_my_recycler_view, 0).itemView.findViewById(R.id.card_row).performClick();
        return startedActivity();
    }

    /**
     * Checks what a PhotoViewActivity intent carries: the component, the picture URL in the asked
     * size, the username, the file name username + ".jpg" and the small picture URL.
     */
    private void assertOpens(Intent intent, String username, boolean big) {
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(web.pictureUrl(username, big), intent.getStringExtra("photo_path"));
        assertEquals(username, intent.getStringExtra("username"));
        assertEquals(username + ".jpg", intent.getStringExtra("file_name"));
        assertEquals(web.pictureUrl(username, false), intent.getStringExtra("smallphoto"));
    }

    /**
     * Builds the JSON array the app reads from the history preference; for example,
     * seedHistory("alice", "bob") gives two objects in that order. A comma goes in only once
     * something follows the opening bracket.
     */
    private void seedHistory(String... usernames) {
        StringBuilder json = new StringBuilder("[");
        for (String name : usernames) {
            json.append(json.length() > 1 ? "," : "").append("{\"username\":\"").append(name)
                    .append("\",\"profilePhotoURL\":\"").append(web.pictureUrl(name, false)).append("\"}");
        }
        // commit() writes synchronously, so the value is in place before the app starts.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("history", json + "]").commit();
    }

    @Test
    public void typingANameListsMatchingUsers() throws Exception {
        startApp();
        type("bob");
        waitFor(() -> UserSearch.feedsList.size() == 2);
        RecyclerView.ViewHolder bob = row(R.id.users_my_recycler_view, 0);
        assertEquals("bob", text(bob, R.id.title));
        assertEquals("Bob Builder", text(bob, R.id.full_name));
        assertEquals("1.2M followers", text(bob, R.id.followers));
        assertEquals(View.VISIBLE, bob.itemView.findViewById(R.id.verifiedImageView).getVisibility());
        RecyclerView.ViewHolder bobby = row(R.id.users_my_recycler_view, 1);
        assertEquals("bobby_tables", text(bobby, R.id.title));
        assertEquals(View.INVISIBLE, bobby.itemView.findViewById(R.id.verifiedImageView).getVisibility());
        assertEquals(View.GONE, bobby.itemView.findViewById(R.id.followers).getVisibility());
    }

    @Test
    public void searchInputBranches() throws Exception {
        startApp();
        // A shared profile link is cut down to the username, so the query string is dropped and
        // only alice comes back.
        type("https://instagram.com/alice?utm_source=ig_profile_share");
        waitFor(() -> UserSearch.feedsList.size() == 1);
        assertEquals("alice", UserSearch.feedsList.get(0).getUsername());

        // An empty query must clear the list, not search for everything.
        type("");
        waitFor(() -> UserSearch.feedsList.isEmpty());

        // With the photo site's www host answering 500, the search must go to websearch.php on the
        // main service host, as the request log shows.
        web.setDown("www.instagram.com", true);
        type("Liddell");
        waitFor(() -> UserSearch.feedsList.size() == 1);
        assertTrue(web.requests.stream().anyMatch(r -> r.startsWith("service-main.example/api/hdppfi/websearch.php?q=Liddell")));

        // With no active network, the search must end in the No internet connection snackbar.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("bob");
        waitFor(() -> snackbars().contains("No internet connection"));
    }

    @Test
    public void tappingAUserOpensTheFullSizePhoto() throws Exception {
        startApp();
        assertOpens(searchAndOpen("alice"), "alice", true);
        // The full-size lookup goes by user id, 1003 for alice, to hd.php on the main service
        // host.
        assertTrue(web.requests.contains("service-main.example/api/hdppfi/hd.php?user_id=1003"));
    }

    @Test
    public void fullSizeLookupBranches() throws Exception {
        // Setting FB_DOMAIN sends hd.php requests to that host instead of the main one, as the
        // check below shows.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("FB_DOMAIN", "https://remote-domain.example"));
        startApp();
        assertOpens(searchAndOpen("alice"), "alice", true);
        assertTrue(web.requests.contains("remote-domain.example/api/hdppfi/hd.php?user_id=1003"));

        // With the remote host down, the lookup moves to the backup host and still opens the big
        // picture.
        web.setDown("remote-domain.example", true);
        DataManager dataManager = new DataManager(main);
        dataManager.getProfilePhoto("alice", UserSearch.feedsList.get(0));
        assertOpens(startedActivity(), "alice", true);
        assertTrue(web.requests.contains("service-backup.example/api/hdppfi/hd.php?user_id=1003"));

        // With both hosts down, the app falls back to the small picture URL from the search
        // result.
        web.setDown("service-backup.example", true);
        dataManager.getProfilePhoto("alice", UserSearch.feedsList.get(0));
        Intent small = startedActivity();
        assertEquals(web.pictureUrl("alice", false), small.getStringExtra("photo_path"));

        // An empty id can't go to hd.php, so the app reads the user's profile page, whose request
        // carries a fixed share query, and still gets the big picture.
        web.setDown("remote-domain.example", false);
        UserItem unknown = new UserItem();
        unknown.setId("");
        dataManager.getProfilePhoto("bob", unknown);
        assertOpens(startedActivity(), "bob", true);
        assertTrue(web.requests.contains("instagram.com/bob?utm_source=ig_profile_share&igshid=jzoxr82fqdlp"));

        UserItem noSmallPhoto = new UserItem();
        noSmallPhoto.setId("1003");
        dataManager.getProfilePhoto("alice", noSmallPhoto);
        assertEquals(web.pictureUrl("alice", true), startedActivity().getStringExtra("photo_path"));

        // Nulling the Saved tab's progress bar makes the failure path run without it. With the
        // profile site also down, the search progress bar must still end up hidden.
        DownloadedPhotos.progressBar = null;
        web.setDown("instagram.com", true);
        dataManager.getProfilePhoto("bob", unknown);
        waitFor(() -> UserSearch.progressBar.getVisibility() == View.INVISIBLE);

        // An empty username must end in the username not found snackbar without sending any
        // request, which the unchanged request count proves.
        int asked = web.requests.size();
        dataManager.getProfilePhoto("", unknown);
        waitFor(() -> snackbars().contains("username not found"));
        assertEquals(asked, web.requests.size());
    }

    @Test
    public void anOpenedPhotoGoesFirstInTheHistoryAndStays() throws Exception {
        seedHistory("alice");
        startApp();
        Intent bob = searchAndOpen("bob");
        // Opening the same intent twice must not duplicate bob: the history stays at two entries,
        // with bob moved ahead of alice.
        Robolectric.buildActivity(PhotoViewActivity.class, bob).setup();
        Robolectric.buildActivity(PhotoViewActivity.class, bob).setup();
        assertEquals(2, UserSearch.historyList.size());
        assertEquals("bob", UserSearch.historyList.get(0).getUsername());
        String saved = MainTabbedActivity.prefs.getString("history", "");
        assertTrue(saved.indexOf("\"bob\"") < saved.indexOf("\"alice\""));

        // Tearing the activity down and starting again shows the history is read back from
        // preferences, with bob first and the panel shown.
        controller.pause().stop().destroy();
        startApp();
        assertEquals("bob", text(row(R.id.history_recycler_view, 0), R.id.history_username));
        assertTrue(UserSearch.isHistoryVisible());
    }

    @Test
    public void tappingAHistoryNameOpensThatUsersPhoto() throws Exception {
        seedHistory("alice", "bob");
        startApp();
        // Clicking the second entry, bob, fills the search box with his name and shows the main
        // progress bar. The bar is GONE once the photo activity has started.
        row(R.id.history_recycler_view, 1).itemView.findViewById(R.id.history_username).performClick();
        assertEquals("bob", UserSearch.username.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_progress_bar).getVisibility());
        assertOpens(startedActivity(), "bob", true);
        assertEquals(View.GONE, main.findViewById(R.id.main_progress_bar).getVisibility());
    }

    @Test
    public void historyPanelControls() throws Exception {
        seedHistory("alice", "bob");
        startApp();
        // toggle_delete reveals each row's delete icon, and the test waits for it before clicking.
        main.findViewById(R.id.toggle_delete).performClick();
        View delete = row(R.id.history_recycler_view, 1).itemView.findViewById(R.id.delete_image_view);
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        assertEquals(1, UserSearch.historyList.size());
        assertFalse(MainTabbedActivity.prefs.getString("history", "").contains("bob"));

        View photo = row(R.id.history_recycler_view, 0).itemView.findViewById(R.id.small_profile_photo);
        // Simulates a long press: a down event, then the main looper idled past the long-press
        // timeout plus 200 ms, then an up event. It must open alice's profile address and leave
        // the search box empty.
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("https://www.instagram.com/alice", startedActivity().getDataString());
        assertEquals("", UserSearch.username.getText().toString());

        main.findViewById(R.id.toggleHistory).performClick();
        assertFalse(UserSearch.isHistoryVisible());
        main.findViewById(R.id.toggleHistory).performClick();
        assertTrue(UserSearch.isHistoryVisible());
        // The first back press only hides a shown history panel; the second one finishes the
        // activity.
        main.onBackPressed();
        assertFalse(UserSearch.isHistoryVisible());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
