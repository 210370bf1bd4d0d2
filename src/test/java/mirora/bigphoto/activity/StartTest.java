/*
 * Starts the app and checks its first screen: the application context and static activity are set,
 * the photo folder exists and ends in a slash, the tabs read Search then Saved, the search box is
 * shown, the banner has a request and there is an action bar. It then draws the window into a
 * bitmap and saves it as a PNG.
 */
package mirora.bigphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import mirora.bigphoto.AppTestCase;
import mirora.bigphoto.BigPhotoApplication;

import demorapps.bigphotoforinstagram.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: starts the app and writes target/first-screen.png. */
public class StartTest extends AppTestCase {

    @Test
    public void startsWithToolbarTabsAndSearchBox() throws Exception {
        startApp();
        assertNotNull(BigPhotoApplication.context);
        assertEquals(main, MainTabbedActivity.mainTabbedActivity);
        assertTrue(MainTabbedActivity.photoDIR.endsWith("/"));
        assertTrue(new File(MainTabbedActivity.photoDIR).isDirectory());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Saved", tabs.getTabAt(1).getText().toString());
        EditText search = main.findViewById(R.id.usersearch);
        assertTrue(search.isShown());
        assertNotNull(((AdView) main.findViewById(R.id.usersearch_adView)).getRequest());
        assertNotNull(main.getSupportActionBar());

        View screen = main.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and createBitmap throws on a zero width or
        // height, so the window must be measured first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the PNG goes under the working directory's target folder, which
        // must already exist.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
