/*
 * Gathers static helpers for the app. Some pull user names, IDs and picture links out of fetched
 * page or JSON text; others open browser, store, share and mail screens, log analytics events, and
 * keep image files and the MediaStore gallery in step. Intent helpers with no Context parameter
 * start activities through the static BigPhotoApplication.context, and every intent helper sets
 * FLAG_ACTIVITY_NEW_TASK. Failures surface as a null or false result or as a MainTabbedActivity
 * snackbar rather than an exception, except where noted. copyOldDirToNew moves images with
 * copyFile and then has DownloadedPhotos reload its list.
 */
package mirora.bigphoto;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.fragment.DownloadedPhotos;

import demorapps.bigphotoforinstagram.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String parseUserName(String url) {
        String name_plus_params = url.split("\\?")[0];
        String[] components = name_plus_params.split("/");
        return components[components.length - 1];

    }

    /**
     * Logs eventID with one parameter, the name stored under the key "packageID", on an analytics
     * instance the caller supplies.
     */
    public static void eventsToFirebase(FirebaseAnalytics mFirebaseAnalytics, String eventID, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("packageID", name);
        mFirebaseAnalytics.logEvent(eventID, bundle);
    }

    /**
     * A null context means no event is sent. Any exception from getting the instance or logging is
     * swallowed, so analytics can never crash the caller.
     */
    public static void logEventToFirebase(Context context, String eventID, Bundle bundle) {

        if (context != null)
            try {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                mFirebaseAnalytics.logEvent(eventID, bundle);

            } catch (Exception e) {
                //do nothing, just not to crash if something is wrong
            }


    }

    /**
     * Captures the first "profile_pic_url_hd" string value by regex, not by parsing JSON. JSON
     * escapes such as \/ come back unchanged, and null means no match.
     */
    public static String parseSmallProfilePictureURL(String content) {
        Pattern p = Pattern.compile("\"profile_pic_url_hd\":\"(.*?)\"");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Walks user, then hd_profile_pic_url_info, then url. A missing key, a wrong type or
     * unparsable text raises JSONException, which becomes null.
     */
    public static String parseProfilePictureHDURLFromJSONString(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONObject userObject = object.getJSONObject("user");
            JSONObject hdInfo = userObject.getJSONObject("hd_profile_pic_url_info");
            return hdInfo.getString("url");

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the first "id" string value in document order, whichever object it sits in, or null
     * if there is none.
     */
    public static String parseUserID(String content) {
        Pattern p = Pattern.compile("\"id\":\"(.*?)\"");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }


    public static String parseBigProfilePhoto(String response) {
        Pattern p = Pattern.compile("pictureLink: (.*?)<br>");
        Matcher m = p.matcher(response);
        if (m.find()) {
            return m.group(1);
        }

        return null;
    }

    /**
     * If no app handles ACTION_VIEW for this URI, ActivityNotFoundException reaches the caller.
     */
    public static void openURL(String url, Context activity) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Tries the store app's market: link first and falls back to the web store page only when no
     * activity can handle it. The fallback call is not guarded.
     */
    public static void openApp(String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BigPhotoApplication.context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            BigPhotoApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Uses the same store-then-web fallback as openApp, applied to this app's own package name.
     */
    public static void rate() {
        String name = BigPhotoApplication.context.getPackageName();
        try {
            BigPhotoApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            BigPhotoApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Sends the localized share text followed by this app's web store link as plain text. No
     * chooser wraps this intent.
     */
    public static void share() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, BigPhotoApplication.context.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + BigPhotoApplication.context.getPackageName());
        sharingIntent.setType("text/plain");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BigPhotoApplication.context.startActivity(sharingIntent);
    }

    /**
     * Fills in recipient, subject and body from string resources. If nothing can handle the
     * chooser, the call does nothing.
     */
    public static void writeMe() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                BigPhotoApplication.context.getString(R.string.developer_mail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, BigPhotoApplication.context.getString(R.string.mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, BigPhotoApplication.context.getString(R.string.mail_initial_body));
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // createChooser returns a new intent, so NEW_TASK has to be set again on it as well as
            // on emailIntent.
            BigPhotoApplication.context.startActivity(Intent.createChooser(emailIntent, BigPhotoApplication.context.getString(R.string.chooser_title)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            //do nothing
        }
    }

    /**
     * Opens the developer page named by the developer_name resource, with the same web fallback as
     * rate.
     */
    public static void openMyApps() {
        String name = BigPhotoApplication.context.getString(R.string.developer_name);
        try {
            BigPhotoApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            BigPhotoApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + name)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The type comes only from the URL's extension: ".../a.jpg" gives "image/jpeg", and an
     * unrecognized or absent extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Removes the MediaStore rows whose DATA column equals filepath. Errors are ignored, so a
     * missing row or a refused delete leaves the gallery as it was.
     */
    public static void deleteMediaFromGallery(String filepath, Context context) {

        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{filepath});
        } catch (Exception e) {

        }
    }

    public static void addMediaToGallery(String filepath, Context context) {
        File file = new File(filepath);
        String mime = null;
        // The MIME type is looked up only for an existing file; otherwise the row is inserted with
        // a null type.
        if (file.exists()) {
            String url = file.getAbsolutePath();
            mime = Utils.getMimeType(url);
        }

        // DATE_TAKEN records the time of insertion, not when the picture was taken.
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATA, filepath);

        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MainTabbedActivity.showSnackBarMessage(context.getString(R.string.no_saved_gallery));
        }
    }


    /**
     * Any active network counts as connected; internet reachability is not checked. With no
     * network, or on any exception, the no-connection snackbar is shown and false is returned. A
     * failure while showing the snackbar in the catch path is ignored.
     */
    public static boolean isNetworkConnectedIfNotShowMessage(Context applicationContext) {
        boolean result = false;


        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result = activeNetworkInfo != null;
            if (!result) {
                MainTabbedActivity.showSnackBarMessage(applicationContext.getString(R.string.error_message_no_connection));
            }
        } catch (Exception e) {
            try {
                MainTabbedActivity.showSnackBarMessage(applicationContext.getString(R.string.error_message_no_connection));
            } catch (Exception ex) {

            }
        }
        return result;
    }


    /**
     * Returns true when the first install time equals the last update time. It also stays true if
     * the package lookup fails.
     */
    public static boolean isFirstInstall(Context applicationContext) {
        boolean result = true;

        try {
            result = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).firstInstallTime
                    == applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).lastUpdateTime;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Mirrors isFirstInstall: true when the two times differ, and false if the lookup fails.
     */
    public static boolean isInstallFromUpdate(Context applicationContext) {
        boolean result = false; //assume no update

        try {
            return applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).firstInstallTime
                    != applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).lastUpdateTime;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Moves image files, judged by an extension-based MIME type starting with "image", from oldDir
     * to newDir; other files stay. newDir must end with a separator because names are appended
     * directly, as in "/a/new/" + "p.jpg".
     */
    public static void copyOldDirToNew(String oldDir, String newDir) {
        if (oldDir.equals(newDir)) // already using new dir
            return;

        File from = new File(oldDir);
        File[] content = from.listFiles();
        // A missing or unreadable oldDir makes listFiles return null, which exits before any
        // reload.
        if (content == null)
            return;
        for (File currentFile : content) {
            String mimeType = getMimeType(currentFile.getAbsolutePath());
            if (mimeType != null && mimeType.startsWith("image")) {
                String newFilePath = newDir + currentFile.getName();
                File newFile = new File(newFilePath);
                try {
                    copyFile(currentFile, newFile);
                    // The source is deleted only after copyFile returns without an IOException. On
                    // failure the original stays in place.
                    currentFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The reload runs even when some copies failed.
        DownloadedPhotos.loadFilesFromStorage();
    }

    /**
     * Creates missing parent directories and the target file, then overwrites the target with all
     * bytes of the source through a channel transfer.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();

        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

        }
    }

    /**
     * Draws gText onto a mutable copy of source at 14 × display density pixels. Any failure,
     * including a null bitmap or text, returns null.
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap source, String gText) {

        try {

            float scale = context.getResources().getDisplayMetrics().density;
            Bitmap.Config bitmapConfig = source.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            Bitmap bitmap = source.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - #6E6E6E

            paint.setColor(Color.rgb(110, 110, 110));
            // text size in pixels
            paint.setTextSize((int) (14 * scale));
            // text shadow
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            // draw text to the Canvas
            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);

            // Both offsets use integer division before scaling. With a width of 1080, text width
            // 200 and scale 3, x = 880 / 4 × 3 = 660. With a height of 1080 and text height 30,
            // the baseline y = 1110 / 14 × 3, which is 79 × 3 = 237.
            canvas.drawText(gText, (bitmap.getWidth() - bounds.width()) / 4 * scale, (bitmap.getHeight() + bounds.height()) / 14 * scale, paint);

            return bitmap;

        } catch (Exception e) {
            return null;
        }
    }
}
