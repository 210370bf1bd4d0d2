/*
 * Opens the photo screen in two ways: from an online URL through the search tab's launcher, and
 * from a saved file through a tap on the saved tab. It then checks what the screen shows and what
 * its download, share, profile, gallery and delete buttons leave behind in files, intents, the
 * media store, the saved list and analytics. Each opening builds the activity from the Intent the
 * app just started, since the test host only records started activities.
 */
package mirora.bigphoto.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.fragment.DownloadedPhotos;
import mirora.bigphoto.fragment.UserSearch;

import demorapps.bigphotoforinstagram.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The photo screen, for an online photo and for a saved one. */
public class PhotoViewActivityTest extends AppTestCase {

    /**
     * The second URL is the small picture, the fallback the screen uses when the big one fails.
     */
    private PhotoViewActivity openOnline(String bigUrl) throws Exception {
        startApp();
        UserSearch.showPhotoActivityWithURL(bigUrl, "bob.jpg", "bob", web.pictureUrl("bob", false));
        return Robolectric.buildActivity(PhotoViewActivity.class, startedActivity()).setup().get();
    }

    /**
     * Writes a 400 by 300 file, reloads the saved tab and taps its first row, so the screen opens
     * the way a user reaches a saved photo.
     */
    private PhotoViewActivity openSaved(String name) throws Exception {
        startApp();
        savePhoto(name, 400, 300);
        DownloadedPhotos.loadFilesFromStorage();
        row(R.id.my_recycler_view, 0).itemView.findViewById(R.id.thumbnail).performClick();
        return Robolectric.buildActivity(PhotoViewActivity.class, startedActivity()).setup().get();
    }

    private String text(PhotoViewActivity photo, int id) {
        return ((TextView) photo.findViewById(id)).getText().toString();
    }

    private ShadowContentResolver resolver() {
        return shadowOf(app.getContentResolver());
    }

    /**
     * inJustDecodeBounds fills only the width and height, without decoding the pixels.
     */
    private int[] size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void showsTheOnlinePhotoWithItsSize() throws Exception {
        PhotoViewActivity photo = openOnline(web.pictureUrl("bob", true));
        // The dimensions text is filled once the image has loaded, so it is awaited rather than
        // read at once.
        waitFor(() -> text(photo, R.id.photoDimensions).equals("1080 x 1080"));
        assertEquals("bob", text(photo, R.id.username));
        assertNotNull(photo.img.getDrawable());
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.photoview_progress_bar).getVisibility());
    }

    @Test
    public void aFailingBigPhotoFallsBackToTheSmallOne() throws Exception {
        // No big picture exists for this name, so the screen is expected to show the small one at
        // 150 by 150.
        PhotoViewActivity photo = openOnline(web.base() + "/pics/nobody_big.jpg");
        waitFor(() -> text(photo, R.id.photoDimensions).equals("150 x 150"));
    }

    @Test
    public void downloadSavesThePhotoAndItsThumbnail() throws Exception {
        // With the local address down the photo never loads, and a download then writes no file.
        web.setDown("127.0.0.1", true);
        PhotoViewActivity notLoaded = openOnline(web.pictureUrl("bob", true));
        waitFor(() -> notLoaded.findViewById(R.id.photoview_progress_bar).getVisibility() == View.INVISIBLE);
        notLoaded.findViewById(R.id.fab_download).performClick();
        assertFalse(new File(MainTabbedActivity.photoDIR + "bob.jpg").exists());

        web.setDown("127.0.0.1", false);
        // With the server back up, a second screen built from the same Intent waits for the bitmap
        // before downloading.
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, notLoaded.getIntent()).setup().get();
        waitFor(() -> photo.imgBitmap != null);
        photo.findViewById(R.id.fab_download).performClick();
        // The full photo keeps its width of 1080, and a thumbnail 320 pixels high is written under
        // a ".thumb_" prefix.
        assertEquals(1080, size(MainTabbedActivity.photoDIR + "bob.jpg")[0]);
        assertEquals(320, size(MainTabbedActivity.photoDIR + ".thumb_bob.jpg")[1]);
        assertEquals("bob.jpg", DownloadedPhotos.feedsList.get(0).getTitle());
        // Auto-save is off, so nothing is inserted into the media store.
        assertTrue(resolver().getInsertStatements().isEmpty());

        // Turning auto-save on and downloading the same name again gives bob_1.jpg instead of
        // overwriting, and this time the file's path is inserted into the media store.
        shadowOf(main).clickMenuItem(R.id.action_auto_save);
        photo.findViewById(R.id.fab_download).performClick();
        assertEquals("bob_1.jpg", DownloadedPhotos.feedsList.get(0).getTitle());
        assertEquals(MainTabbedActivity.photoDIR + "bob_1.jpg",
                resolver().getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void sharesAnOnlinePhotoAsANewFileAndASavedOneByItsPath() throws Exception {
        PhotoViewActivity photo = openOnline(web.pictureUrl("bob", true));
        waitFor(() -> photo.imgBitmap != null);
        // An online photo is shared by writing a new file into the app's pictures folder and
        // sending it through a chooser.
        photo.findViewById(R.id.fab_share).performClick();
        Intent chooser = startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shared.getParentFile());
        assertEquals(1080, size(shared.getPath())[0]);

        // A saved photo is shared by the URI of its existing file.
        PhotoViewActivity saved = openSaved("bob_3.jpg");
        saved.findViewById(R.id.fab_share).performClick();
        send = startedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(MainTabbedActivity.photoDIR + "bob_3.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void goesToTheProfileInTheAppWhenInstalledElseTheBrowser() throws Exception {
        // Without the photo site's app the profile opens as a browser intent with no package; once
        // the package is installed, the intent targets it.
        PhotoViewActivity photo = openOnline(web.pictureUrl("bob", true));
        photo.findViewById(R.id.fab_go_profile).performClick();
        Intent browser = startedActivity();
        assertEquals("https://www.instagram.com/bob", browser.getDataString());
        assertNull(browser.getPackage());

        PackageInfo site = new PackageInfo();
        site.packageName = MainTabbedActivity.INSTAGRAM_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(site);
        photo.findViewById(R.id.fab_go_profile).performClick();
        assertEquals(MainTabbedActivity.INSTAGRAM_PACKAGE, startedActivity().getPackage());
    }

    @Test
    public void showsASavedPhotoFromTheSavedTab() throws Exception {
        PhotoViewActivity photo = openSaved("bob_3.jpg");
        // The username is the part of the file name before the underscore, bob from bob_3.jpg; a
        // name without one, hru.jpg, gives hru.
        assertEquals("bob", text(photo, R.id.username));
        assertEquals("400 x 300", text(photo, R.id.photoDimensions));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photoDimensions).getVisibility());
        // A saved photo hides download and offers delete and gallery save instead.
        assertNotEquals(View.VISIBLE, photo.findViewById(R.id.fab_download).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.fab_delete).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.fab_save).getVisibility());

        Intent noUnderscore = new Intent(app, PhotoViewActivity.class).putExtra("photo_path", savePhoto("hru.jpg", 8, 8).getPath());
        assertEquals("hru", text(Robolectric.buildActivity(PhotoViewActivity.class, noUnderscore).setup().get(), R.id.username));
    }

    @Test
    public void savesASavedPhotoToTheGallery() throws Exception {
        PhotoViewActivity photo = openSaved("bob.jpg");
        // Saving inserts the file's path with a JPEG MIME type and confirms with a toast.
        photo.findViewById(R.id.fab_save).performClick();
        ContentValues row = resolver().getInsertStatements().get(0).getContentValues();
        assertEquals(MainTabbedActivity.photoDIR + "bob.jpg", row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());

        // Registering a provider whose inserts throw makes the next save fail and report through a
        // snackbar.
        Robolectric.setupContentProvider(BrokenMediaStore.class, MediaStore.AUTHORITY);
        photo.findViewById(R.id.fab_save).performClick();
        waitFor(() -> snackbars().contains("Could not save to gallery"));
    }

    @Test
    public void deletesASavedPhotoWithItsThumbnailGalleryRowAndTabRow() throws Exception {
        PhotoViewActivity photo = openSaved("bob.jpg");
        String path = MainTabbedActivity.photoDIR + "bob.jpg";
        // The thumbnail must exist before deleting, so its removal below means something.
        assertTrue(new File(MainTabbedActivity.photoDIR + ".thumb_bob.jpg").exists());
        photo.findViewById(R.id.fab_delete).performClick();
        assertFalse(new File(path).exists());
        assertFalse(new File(MainTabbedActivity.photoDIR + ".thumb_bob.jpg").exists());
        // The media store row is deleted by the file's path, given as the first selection
        // argument.
        assertEquals(path, resolver().getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertTrue(DownloadedPhotos.feedsList.isEmpty());
        // Deleting also closes the screen and asks the main screen for an interstitial on its next
        // resume.
        assertTrue(photo.isFinishing());
        assertTrue(MainTabbedActivity.showInterstitialOnResume);
    }

    @Test
    public void logsItsEventsToAnalytics() throws Exception {
        openSaved("bob.jpg").findViewById(R.id.fab_save).performClick();
        // Events are checked in order: the tap on the saved tab first, then the gallery save.
        assertEquals(asList("photo_click_dwnlded_tab", "gallery_add"), analytics.events);
    }

    /** A media store whose inserts fail. */
    public static class BrokenMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { throw new IllegalStateException("no space"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
