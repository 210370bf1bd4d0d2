/*
 * Drives DownloadManager directly against the test web server. One test saves a picture into the
 * photo folder and follows the Saved tab's progress bar to the end. The other goes from a profile
 * page to the user-info JSON and checks that the big picture URL reaches the started activity.
 */
package mirora.bigphoto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.activity.MainTabbedActivity;

import org.junit.Test;

import java.io.File;

/** DownloadManager's calls that nothing in the app makes yet. */
public class DownloadManagerTest extends AppTestCase {

    @Test
    public void downloadFileSavesIntoThePhotoFolderWithProgress() throws Exception {
        startApp();
        DownloadManager downloadManager = new DownloadManager(main);
        downloadManager.saveIt = true;
        downloadManager.downloadFileIfNotExists(web.pictureUrl("alice", true), "alice", web.pictureUrl("alice", false));
        // Polls up to 1000 times at 10 ms, about ten seconds, for the file. The loop ends
        // silently, so a timeout shows only in the asserts below.
        for (int i = 0; i < 1000 && !new File(MainTabbedActivity.photoDIR + "alice.jpg").exists(); i++) Thread.sleep(10);
        // Runs queued main-looper tasks one at a time, at most 1000, until the progress bar leaves
        // zero.
        for (int i = 0; i < 1000 && DownloadedPhotos.progressBar.getProgress() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, DownloadedPhotos.progressBar.getVisibility());
        waitFor(() -> !DownloadedPhotos.feedsList.isEmpty());
        assertEquals("alice.jpg", DownloadedPhotos.feedsList.get(0).getTitle());
        assertTrue(new File(MainTabbedActivity.photoDIR + "alice.jpg").length() > 0);
        assertEquals(100, DownloadedPhotos.progressBar.getProgress());
        assertEquals(View.INVISIBLE, DownloadedPhotos.progressBar.getVisibility());
    }

    @Test
    public void directMethodGoesThroughTheProfilePageAndUserInfo() throws Exception {
        startApp();
        new DownloadManager(main).getHDPhotoWithDirectMethod("alice", "https://instagram.com/alice");
        assertEquals(web.pictureUrl("alice", true), startedActivity().getStringExtra("photo_path"));
        assertTrue(web.requests.contains("i.instagram.com/api/v1/users/1003/info/"));
    }
}
