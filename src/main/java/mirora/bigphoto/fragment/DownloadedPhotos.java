/*
 * Shows the photos saved in the photo directory as a three-column grid, newest first, with
 * pull-to-refresh and a banner ad. The view, list, adapter and progress bar are static, so
 * DownloadManager and other screens can update them directly. They exist only once onViewCreated
 * has run, and each later call replaces them. Static helpers share a photo by file URI or through
 * a FileProvider, look up MIME types and remove rows by position.
 */
package mirora.bigphoto.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import mirora.bigphoto.Utils;
import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.activity.PhotoViewActivity;
import mirora.bigphoto.adapter.MyRecyclerViewAdapter;
import mirora.bigphoto.model.PhotoItem;
import mirora.helper.AdHelper;

import demorapps.bigphotoforinstagram.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadedPhotos extends Fragment {
    static SwipeRefreshLayout mySwipeRefreshLayout;
    static View rootView;
    InputMethodManager imm;
    public static String username;
    public static ProgressBar progressBar;
    public static RecyclerView mRecyclerView;
    /**
     * Assigned a new list in each onViewCreated. loadFilesFromStorage treats null as "view not
     * created yet" and returns.
     */
    public static List<PhotoItem> feedsList;
    public static MyRecyclerViewAdapter adapter;


    @Override
    public void onViewCreated(View view, Bundle b) {
        findViews(view);

        setDownloadedRecyclerView();
        // The adapter wraps this list, so the list must be created before setDownloadedAdapter
        // runs.
        feedsList = new ArrayList<>();
        setDownloadedAdapter();
        initAds(view);

        // INVISIBLE, the state DownloadManager's progress callback reveals the bar from.
        progressBar.setVisibility(View.INVISIBLE);

        setOnRefreshListener();
        // Fills the list from disk; the same load runs on every swipe refresh.
        loadFilesFromStorage();
    }

    private void setOnRefreshListener() {
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadFilesFromStorage();
                    }
                }
        );
    }

    private void setDownloadedAdapter()
    {
        adapter = new MyRecyclerViewAdapter(getActivity(), feedsList);
        adapter.setOnItemClickListener(new MyRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PhotoItem item, MyRecyclerViewAdapter.CustomViewHolder holder, String photoSource, int photoPositionInAdapter) {
                Utils.logEventToFirebase(getContext(),"photo_click_dwnlded_tab",null);
                PhotoViewActivity.photoPositionInAdapter = photoPositionInAdapter;
                if (item.getPhotoFileName() != null)
                {
                    // The directory path and file name are joined with nothing in between.
                    String photoPointer = MainTabbedActivity.photoDIR+item.getPhotoFileName();
                    showPhotoViewActivity(photoPointer);
                }
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    private void initAds(View view) {
        AdView adView = view.findViewById(R.id.downloaded_adView);
        AdHelper.loadBannerAd(adView);
    }

    private void setDownloadedRecyclerView()
    {
        // Uses the activity's static context, so MainTabbedActivity must have set it before this
        // runs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainTabbedActivity.context, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    private void findViews(View rootView)
    {
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        mySwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        try
        {
            // If the service can't be obtained, imm stays null, which setUserVisibleHint checks.
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        catch (Exception e){}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        try
        {
            if (isVisibleToUser && imm != null)
            {
                imm.hideSoftInputFromWindow(this.getView().getApplicationWindowToken(), 0);
            }
            Log.d("###","visible for user is "+isVisibleToUser);
        }
        catch (Exception e){}
    }

    public static void shareImage(String imagePath, Context context)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");

        File file = new File(imagePath);

        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.setClipData(ClipData.newRawUri(null,Uri.parse(imagePath)));
        // Required line for launching from application context
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via)));
    }

    /**
     * Shares a FileProvider content URI, so the receiving app gets temporary read access through
     * FLAG_GRANT_READ_URI_PERMISSION. The MIME type comes from the provider. The authority string
     * must match the provider declared for the app.
     */
    public static void shareInstagramIntent(String imagePath)
    {
        Uri uri = FileProvider.getUriForFile(MainTabbedActivity.context,
                "demorapps.bigphotoforinstagram.fileprovider",new File(imagePath));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MainTabbedActivity.context.getContentResolver().getType(uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setClipData(ClipData.newRawUri(null,uri));
        Intent chooser = Intent.createChooser(shareIntent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainTabbedActivity.context.startActivity(chooser);
    }

    /**
     * Maps the URL's extension to a MIME type, e.g. "/x/a.jpg" gives "image/jpeg". An unknown
     * extension gives null.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }


    /**
     * Rebuilds the list from the photo directory. The files are sorted oldest first, so inserting
     * at 0 puts the newest on top. Non-images and ".thumb_" files are skipped. The refresh
     * indicator is stopped on both exit paths.
     */
    public static void loadFilesFromStorage()
    {
        if (feedsList == null)
            return;

        DownloadedPhotos.mySwipeRefreshLayout.setRefreshing(true);
        feedsList.clear();
        File f = new File(MainTabbedActivity.photoDIR);
        File files[] = f.listFiles();
        if (files == null)
        {
            DownloadedPhotos.mySwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // E.g. modification times 5, 9, 7 sort to 5, 7, 9, and the list ends as 9, 7, 5.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));

        for (File file : files) {

            String type = DownloadedPhotos.getMimeType(file.getAbsolutePath());
            // Files whose extension has no known type, including those with no extension, are
            // skipped.
            if (type == null)
                continue;

            if (type.startsWith("image") && !file.getName().startsWith(PhotoViewActivity.PREFIX_THUMB)) {
                PhotoItem item = new PhotoItem();
                item.setPhotoFileName(file.getName());
                item.setTitle(file.getName());
                DownloadedPhotos.feedsList.add(0,item);
            }
        }
        DownloadedPhotos.adapter.notifyDataSetChanged();
        DownloadedPhotos.mySwipeRefreshLayout.setRefreshing(false);
    }


    private void showPhotoViewActivity(String photoPath)
    {
        // Empty paths are ignored; otherwise the path reaches the viewer as the "photo_path"
        // extra.
        if (photoPath != "" && !photoPath.equals(""))
        {
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            intent.putExtra("photo_path" , photoPath);
            startActivity(intent);
        }
    }

    /**
     * Removes the row only if it exists and reports whether it did. E.g. with 3 items, position 2
     * is removed and position 3 returns false.
     */
    public static boolean removeItem(int position)
    {
        if (feedsList.size() >= position+1)
        {
            feedsList.remove(position);
            return true;
        }
        else
            return false;
    }
    public static void deletePhotoPosition(int photoPositionInAdapter)
    {
        if (DownloadedPhotos.removeItem(photoPositionInAdapter))
        {
            // The range notify rebinds the rows from this position on, whose positions have all
            // moved down by one.
            DownloadedPhotos.adapter.notifyItemRemoved(photoPositionInAdapter);
            DownloadedPhotos.adapter.notifyItemRangeChanged(photoPositionInAdapter, DownloadedPhotos.adapter.getItemCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in the static rootView. The content_main layout must contain the recycler view,
        // progress bar, swipe layout and ad view looked up later.
        rootView = inflater.inflate(R.layout.content_main, container, false);
        return rootView;
    }
}
