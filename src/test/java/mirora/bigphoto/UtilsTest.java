/*
 * Calls Utils and the clipboard helpers directly on the host AppTestCase prepares, checking
 * results through files, package times, bitmaps and the saved tab's list.
 */
package mirora.bigphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.fragment.DownloadedPhotos;
import mirora.library.MClipboard;

import org.junit.Test;

import java.io.File;

/** The public calls that nothing in the app makes yet. */
public class UtilsTest extends AppTestCase {

    @Test
    public void clipboardGivesBackWhatWasSetAndEmptyWhenNothingWas() {
        // With nothing copied, the clipboard reads back as an empty string, not null.
        assertEquals("", MClipboard.getClipBoardText(app));
        MClipboard.setClipboard(app, "bob");
        assertEquals("bob", MClipboard.getClipBoardText(app));
    }

    @Test
    public void copyOldDirToNewMovesImagesAndReloadsTheSavedTab() throws Exception {
        // The app must be running so photoDIR is set and the saved tab's list exists to reload.
        startApp();
        File old = new File(app.getFilesDir(), "old");
        old.mkdirs();
        savePhoto("bob.jpg", 40, 40).renameTo(new File(old, "bob.jpg"));
        // A non-image file stays behind, showing that only images are moved.
        new File(old, "notes.txt").createNewFile();

        // Source and destination being the same folder leaves the photo in place.
        Utils.copyOldDirToNew(old.getPath() + "/", old.getPath() + "/");
        assertTrue(new File(old, "bob.jpg").exists());

        // A real move empties the old folder of images, and the saved tab lists the moved photo
        // first.
        Utils.copyOldDirToNew(old.getPath() + "/", MainTabbedActivity.photoDIR);
        assertFalse(new File(old, "bob.jpg").exists());
        assertTrue(new File(old, "notes.txt").exists());
        assertTrue(new File(MainTabbedActivity.photoDIR + "bob.jpg").exists());
        assertEquals("bob.jpg", DownloadedPhotos.feedsList.get(0).getTitle());
    }

    @Test
    public void installTimesTellAFirstInstallFromAnUpdate() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Equal install and update times read as a first install; a later update time, set next,
        // reads as an update.
        info.firstInstallTime = info.lastUpdateTime = 1_000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(Utils.isFirstInstall(app));
        assertFalse(Utils.isInstallFromUpdate(app));

        info.lastUpdateTime = 2_000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(Utils.isFirstInstall(app));
        assertTrue(Utils.isInstallFromUpdate(app));
    }

    @Test
    public void drawTextToBitmapDrawsOnACopy() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        Bitmap drawn = Utils.drawTextToBitmap(app, source, "bob");
        // Drawing returns a new bitmap with changed pixels, while the source still matches a plain
        // white one.
        assertNotSame(source, drawn);
        assertFalse(drawn.sameAs(source));
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        assertTrue(source.sameAs(white));
    }
}
