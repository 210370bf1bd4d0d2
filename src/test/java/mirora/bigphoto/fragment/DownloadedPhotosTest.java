/*
 * Tests the Saved tab. Photos in the photo folder are listed newest first after a pull to refresh,
 * and a photo's thumbnail file is made once and then reused. shareInstagramIntent wraps a saved
 * photo in a send intent whose stream is a content URI from the app's file provider.
 */
package mirora.bigphoto.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.model.PhotoItem;

import demorapps.bigphotoforinstagram.R;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The saved tab and DownloadedPhotos.shareInstagramIntent. */
public class DownloadedPhotosTest extends AppTestCase {

    /** What a pull on the list ends in. */
    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection and calling onRefresh runs what a user's pull would, with no touch gesture.
        // This depends on the field keeping that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swiperefresh))).onRefresh();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (PhotoItem item : DownloadedPhotos.feedsList) titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void listsSavedPhotosNewestFirstAndRefreshes() throws Exception {
        startApp();
        // Modification times 1,000 seconds apart fix the expected order as new, mid, old, whatever
        // order the files were written in.
        savePhoto("old.jpg", 40, 40).setLastModified(1_000_000L);
        savePhoto("new.jpg", 40, 40).setLastModified(3_000_000L);
        savePhoto("mid.jpg", 40, 40).setLastModified(2_000_000L);
        // A .thumb_ file and a .txt file are also placed, and neither may appear in the list, so
        // only the three photos are expected.
        savePhoto(".thumb_mid.jpg", 40, 40);
        new File(MainTabbedActivity.photoDIR + "notes.txt").createNewFile();
        pullToRefresh();
        assertEquals(asList("new.jpg", "mid.jpg", "old.jpg"), titles());

        // newest.jpg keeps its fresh modification time, far later than the others, so it goes
        // first.
        savePhoto("newest.jpg", 40, 40);
        pullToRefresh();
        assertEquals(asList("newest.jpg", "new.jpg", "mid.jpg", "old.jpg"), titles());
    }

    @Test
    public void makesAThumbnailOnlyOnce() throws Exception {
        startApp();
        savePhoto("bob.jpg", 400, 300);
        pullToRefresh();
        row(R.id.my_recycler_view, 0);
        File thumb = new File(MainTabbedActivity.photoDIR + ".thumb_bob.jpg");
        // Backdating the thumbnail lets the last assert tell whether binding the next row rewrote
        // it: an unchanged 1,000,000 ms means it was reused.
        assertTrue(thumb.setLastModified(1_000_000L));

        savePhoto("alice.jpg", 400, 300);
        pullToRefresh();
        row(R.id.my_recycler_view, 1);
        assertTrue(new File(MainTabbedActivity.photoDIR + ".thumb_alice.jpg").exists());
        assertEquals(1_000_000L, thumb.lastModified());
    }

    @Test
    public void sharesThroughTheFileProvider() throws Exception {
        startApp();
        DownloadedPhotos.shareInstagramIntent(savePhoto("bob.jpg", 40, 40).getPath());
        Intent send = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("demorapps.bigphotoforinstagram.fileprovider", uri.getAuthority());
        assertEquals("image/jpeg", send.getType());
    }
}
