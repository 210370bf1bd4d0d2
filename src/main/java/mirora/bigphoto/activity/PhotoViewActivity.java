/*
 * Shows one photo, loaded either from a web link or from a local file path passed in the intent,
 * and lets the user share, download, delete or add it to the gallery. The choice hinges on whether
 * the path starts with "http": getExtras sets isSaved, and showHideFabs, loadImage,
 * handleSaveToHistory and every button handler branch on it. A remote photo is downloaded into
 * imgBitmap, which the download and share handlers later write to disk. A local photo is decoded
 * from its path and handled by that path. The class reads and changes static state owned by
 * MainTabbedActivity, DownloadedPhotos and UserSearch, such as their lists, adapters, photo
 * directory and interstitial counters.
 */
package mirora.bigphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ortiz.touchview.TouchImageView;

import mirora.bigphoto.Utils;
import mirora.bigphoto.fragment.DownloadedPhotos;
import mirora.bigphoto.fragment.UserSearch;
import mirora.bigphoto.model.HistoryItem;
import mirora.bigphoto.model.PhotoItem;
import mirora.helper.AdHelper;

import demorapps.bigphotoforinstagram.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoViewActivity extends AppCompatActivity {

    TouchImageView img;
    TextView photoDimensions;
    TextView usernameTextView;
    ProgressBar photoViewProgressBar;
    FloatingActionButton fab_share, fab_delete, fab_save_gallery, fab_download, fab_go_profile;
    /**
     * True means photoPath is a local file. getExtras turns it false only for http links.
     */
    boolean isSaved = true;

    /**
     * Set only by the two network callbacks. It stays null for local photos, which are held in bmp
     * instead, and the download and share-without-download paths do nothing while it is null.
     */
    Bitmap imgBitmap;
    Bitmap bmp = null;
    BitmapFactory.Options options;
    /**
     * Static and set outside this class. The value -1 means there is no list row to remove when
     * the photo is deleted.
     */
    public static int photoPositionInAdapter = -1;

    String photoPath, fileName, username, smallPhoto;
    /**
     * A saved photo's thumbnail sits in the same photo directory under this prefix plus the
     * photo's own file name, so alice_1.jpg gets .thumb_alice_1.jpg.
     */
    public static final String PREFIX_THUMB = ".thumb_";
    public static final String HISTORY = "history";
    public static final int THUMB_SIZE = 320;

    /**
     * Moves a user to the top of the shared search history. It returns without changing anything
     * when the profile photo URL is null or empty, or when the history list is null. Otherwise it
     * removes the first entry with the same username, inserts the new item at index 0, and
     * persists the list.
     */
    public void saveToHistory(String username, String profilePhotoURL) {
        HistoryItem item = new HistoryItem();
        item.setUsername(username);
        if (profilePhotoURL == null || profilePhotoURL.equals("")){ return;}
        // The pattern is the literal six characters backslash-u0026, because the doubled backslash
        // keeps Java from reading it as a Unicode escape.
        profilePhotoURL = profilePhotoURL.replace("\\u0026", "&");//fix for url
        item.setProfilePhotoURL(profilePhotoURL);
        //remove duplicate
        if(UserSearch.historyList == null){return;}
        for (int i = 0; i < UserSearch.historyList.size(); i++){
            if(UserSearch.historyList.get(i).getUsername().equals(username)){
                //found duplicate
                UserSearch.historyList.remove(i);
                // Notifying the removal at its own index before the insert below keeps the
                // adapter's positions in step with the list. The break means only the first match
                // is removed.
                UserSearch.historyAdapter.notifyItemRemoved(i);
                break;
            }
        }
        //add this item to first
        UserSearch.historyList.add(0, item);
        UserSearch.historyAdapter.notifyItemInserted(0);

        UserSearch.saveHistory();
    }
    @Override
    public void onBackPressed() {
       // Hides the progress bar owned by DownloadedPhotos, when one exists, before leaving this
       // screen.
       if(DownloadedPhotos.progressBar != null){
           DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
       }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before getExtras, which writes the username view; getExtras must run
        // before showHideFabs and loadImage, which read isSaved and photoPath.
        super.onCreate(savedInstanceState);
        // Allows every operation on this thread, so the synchronous file writes in the button
        // handlers are not flagged by StrictMode.
        setStrictMode();
        setContentView(R.layout.activity_photo_view);

        setToolbar();
        initAds();
        findViews();
        getExtras();
        setOnclick();
        showHideFabs();

        initZoomImageView();

        loadImage();

        showInterstitial();
        handleSaveToHistory();
    }

    private void showInterstitial() {
        // The interstitial is shown only while the shared count is zero. Every later opening just
        // advances the counter kept by MainTabbedActivity.
        if(MainTabbedActivity.showedInterstitialCount == 0){
            MainTabbedActivity.showInterstitialAd();
        }else {
            MainTabbedActivity.increaseMomentForInterstitialShown();
        }

    }

    private void handleSaveToHistory() {
        if(!isSaved){
            saveToHistory(username,smallPhoto);
        }
    }

    /**
     * A remote photo is fetched at full size with a progress bar, and on failure it falls back to
     * loadSmallPhoto. A local photo is decoded from disk. Any exception is printed and leaves the
     * view empty.
     */
    private void loadImage() {
        try{
            if(!isSaved){
                photoViewProgressBar.setVisibility(View.VISIBLE);
                AndroidNetworking.get(photoPath)
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // Converts the byte counts to a percentage, so 250000 of 1000000
                                // bytes gives 25.
                                long progress = bytesDownloaded * 100 / totalBytes;
                                photoViewProgressBar.setProgress((int) progress);
                                Log.d("###","Progress: "+ progress );
                            }
                        })
                        .getAsBitmap(new BitmapRequestListener() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Keeping the bitmap here is what enables the download and share
                                // handlers. The dimension text shows the downloaded bitmap's
                                // actual size.
                                imgBitmap = response;
                                img.setImageBitmap(imgBitmap);
                                photoDimensions.setText(response.getWidth()+" x "+response.getHeight());
                                photoDimensions.setVisibility(View.VISIBLE);
                                photoViewProgressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError(ANError anError) {
                               loadSmallPhoto();
                            }
                        });
            }
            else {//this is saved photo, load from file
                // Decoded at half size; setDimensionText doubles it back to the photo's own size.
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bmp = BitmapFactory.decodeFile(photoPath, options);
                img.setImageBitmap(bmp);
                if(options != null){
                    setDimensionText(options);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void initZoomImageView() {
        img = findViewById(R.id.image_view);

        // Transition names exist only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { img.setTransitionName("profile"); }
    }

    /**
     * A remote photo has no file yet, so delete and save-to-gallery are hidden. A local file is
     * already downloaded, so the download button is hidden.
     */
    private void showHideFabs() {
        if(!isSaved){
            fab_delete.hide();
            fab_save_gallery.hide();
        }
        else {
            fab_download.hide();
        }
    }
    private void setOnclickShare() {
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabbedActivity.increaseMomentForInterstitial();
                // A remote photo is shared from the in-memory bitmap. A local one is shared by its
                // file path.
                if(!isSaved){
                    shareWithOutDownload();
                }
                else {
                    DownloadedPhotos.shareImage(photoPath,PhotoViewActivity.this); //pass photo path
                }
            }
        });

    }

    private void setOnclickDelete() {
        fab_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the photo file, its gallery entry and its thumbnail, whose path is
                // rebuilt from the photo directory, the prefix and the file name. It then drops
                // the list row if its position is known, asks MainTabbedActivity to show an
                // interstitial when it resumes, and closes this screen.
                final File thisFile = new File(photoPath);
                File thumbFile = new File(MainTabbedActivity.photoDIR + PREFIX_THUMB + thisFile.getName());
                if(thisFile.exists()){
                    thisFile.delete();
                }
                Utils.deleteMediaFromGallery(photoPath, PhotoViewActivity.this);
                if(thumbFile.exists()){thumbFile.delete();}

                //+++ delete from current adapter
                if(photoPositionInAdapter != -1){
                    DownloadedPhotos.deletePhotoPosition(photoPositionInAdapter);
                }
                MainTabbedActivity.showInterstitialOnResume = true;

                finish();
            }
        });

    }
    private void setOnclick() {
        setOnclickShare();
        setOnclickDelete();
        setOnclickDownload();
        setOnclickSaveGallery();
        setOnClickGoProfile();
    }

    private void setOnClickGoProfile() {
        fab_go_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's profile through a web address built from the username.
                MainTabbedActivity.openInstagramApp(PhotoViewActivity.this,"https://www.instagram.com/" + username);
            }
        });

    }

    private void setOnclickSaveGallery() {
        fab_save_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabbedActivity.increaseMomentForInterstitial();
                // Registers the existing local file with the gallery through Utils, then confirms
                // with a toast and logs the event.
                Utils.addMediaToGallery(photoPath,getApplicationContext());
                Toast.makeText(getApplicationContext(),getString(R.string.saved_gallery),Toast.LENGTH_LONG).show();
                Utils.logEventToFirebase(PhotoViewActivity.this,"gallery_add",null);
            }
        });
    }

    private void setOnclickDownload() {
        fab_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTabbedActivity.increaseMomentForInterstitial();
                // Works only after the network bitmap has arrived and a file name came with the
                // intent. If the name is taken, it tries username_1.jpg, username_2.jpg and so on
                // until a free one is found. For example, if alice.jpg and alice_1.jpg both exist,
                // it saves as alice_2.jpg.
                if(imgBitmap != null && fileName != null){
                    //check if file is indeed non-duplicate name
                    File file = new File(MainTabbedActivity.photoDIR + fileName);
                    int i = 0;
                    while (file.exists()){
                        i ++;
                        fileName = username + "_" + i +".jpg";
                        file = new File(MainTabbedActivity.photoDIR + fileName);
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(MainTabbedActivity.photoDIR + fileName);
                        // The full photo is written as JPEG at quality 100. The thumbnail below is
                        // center-cropped and scaled to THUMB_SIZE square before being written
                        // under the thumb prefix.
                        imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        //+++also write photo thumb
                        out = new FileOutputStream(MainTabbedActivity.photoDIR + PREFIX_THUMB + fileName);
                        ThumbnailUtils.extractThumbnail(imgBitmap, THUMB_SIZE, THUMB_SIZE)
                                .compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        Toast.makeText(getApplicationContext(), getString(R.string.download_completed), Toast.LENGTH_SHORT).show();

                        //+++add photo item to current adapter
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.setPhotoFileName(fileName);
                        photoItem.setTitle(fileName);

                        //+++ auto save to gallery, if setting enabled
                        autoAddPhotoToGallery(fileName);

                        //add to index=0 of adapter
                        DownloadedPhotos.feedsList.add(0, photoItem);
                        DownloadedPhotos.adapter.notifyItemInserted(0);
                        DownloadedPhotos.mRecyclerView.scrollToPosition(0);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //log
                    Utils.logEventToFirebase(PhotoViewActivity.this,"download_hd",null);
                }

            }
        });
    }


    private void autoAddPhotoToGallery(String fileName){
        // Only when the shared auto-save setting is on is the newly written file added to the
        // gallery.
        if(MainTabbedActivity.autoSaveToGallery) {
            Utils.addMediaToGallery(MainTabbedActivity.photoDIR + fileName, this);
            Toast.makeText(getApplicationContext(), getString(R.string.saved_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the intent extras. With no path it shows a toast and calls finish. An http path takes
     * the file name, username and small-photo URL from the intent. A local path derives the
     * username from its file name.
     */
    private void getExtras() {
        photoPath = getIntent().getStringExtra("photo_path");
        if(photoPath == null || photoPath.equals("")){
            Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if(photoPath.startsWith("http")){
            //online link
            fileName = getIntent().getStringExtra("file_name");
            username = getIntent().getStringExtra("username");
            smallPhoto = getIntent().getStringExtra("smallphoto");
            isSaved = false;
        }else {
            //path (downloaded) and get username from file
            try {
                String[] pathParts = photoPath.split("/");
                String photoName = pathParts[pathParts.length - 1];//file_name = last item of path
                // The last underscore marks the end of the username, so bob_smith_2.jpg yields
                // bob_smith. Without an underscore, the last four characters are cut, so hru.jpg
                // yields hru. Any failure leaves username null.
                int usernameEndIndex = photoName.lastIndexOf("_");// name of photo has structure: username_i.jpg
                if(usernameEndIndex < 0){
                   //some photo dont have "_" character between username and index, eg hru.jpg
                    usernameEndIndex = pathParts[pathParts.length-1].length() - 4;
                }
                username = photoName.substring(0,usernameEndIndex);
            }catch (Exception e){}
        }
        // Requires findViews to have run first. Any exception while setting the text is ignored.
        try {usernameTextView.setText(username);}catch (Exception e){}
    }

    private void findViews() {
        photoDimensions = findViewById(R.id.photoDimensions);
        usernameTextView = findViewById(R.id.username);
        photoViewProgressBar = findViewById(R.id.photoview_progress_bar);
        fab_share = findViewById(R.id.fab_share);
        fab_delete = findViewById(R.id.fab_delete);
        fab_save_gallery = findViewById(R.id.fab_save);
        fab_download = findViewById(R.id.fab_download);
        fab_go_profile = findViewById(R.id.fab_go_profile);
    }

    private void initAds() {
        AdView adView = findViewById(R.id.photoView_adView);
        AdHelper.loadBannerAd(adView);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setStrictMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    /**
     * Fallback after the full-size download fails, using the smallPhoto URL and no progress
     * listener. The dimensions shown are then the small photo's. If this request also fails, only
     * the progress bar is hidden and the image stays empty.
     */
    private void loadSmallPhoto() {
        photoViewProgressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.get(smallPhoto)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsBitmap(new BitmapRequestListener() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imgBitmap = response;
                        img.setImageBitmap(imgBitmap);
                        photoDimensions.setText(response.getWidth()+" x "+response.getHeight());
                        photoViewProgressBar.setVisibility(View.INVISIBLE);
                        photoDimensions.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(ANError anError) {
                         photoViewProgressBar.setVisibility(View.INVISIBLE);
                    }
                });

    }

    private void setDimensionText(BitmapFactory.Options options) {
        // The photo is decoded at half size (inSampleSize 2), so 540 x 675 is shown as "1080 x 1350".
        photoDimensions.setText(options.outWidth * 2+ " x "+ options.outHeight * 2); //the photo's own size
        photoDimensions.setVisibility(View.VISIBLE);
    }


    /**
     * Does nothing until the network bitmap exists. Otherwise it writes the bitmap to a file and
     * sends it through a chooser.
     */
    public void shareWithOutDownload() {
        if (imgBitmap == null){return;}
        //log
        Utils.logEventToFirebase(PhotoViewActivity.this,"share_whout_download",null);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri = getLocalBitmapUri(imgBitmap, getApplicationContext());

        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent chooser = Intent.createChooser(share, getApplicationContext().getString(R.string.share_via));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
    /**
     * Writes the bitmap as a JPEG at quality 90 into the app's external Pictures directory. The
     * name carries the current time in milliseconds, so each share gets a new file. It returns
     * null if the write fails.
     */
    public static Uri getLocalBitmapUri(Bitmap bmp, Context context){
        Uri bmpUri = null;
        try
        {
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bmpUri;

    }

    //+++ adding animation exit
    @Override
    protected void onDestroy()
    {
        // Asks for the reverse shared-element transition while the activity is being destroyed.
        supportFinishAfterTransition();
        super.onDestroy();
    }
}
