/*
 * Shows saved photos as rows of R.layout.list_row, each with an image and a title, and passes taps
 * on either to the registered click listener. Images come from files under
 * MainTabbedActivity.photoDIR. On first bind a scaled JPEG thumbnail is written next to each
 * photo, named with PhotoViewActivity.PREFIX_THUMB in front of the file name, and later binds
 * reuse it. If the thumbnail can't be made, Picasso loads the original file instead. This
 * thumbnail work runs inside onBindViewHolder on the calling thread, and its bitmap, file and
 * stream live in adapter fields that each bind reassigns.
 */
package mirora.bigphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.activity.PhotoViewActivity;
import mirora.bigphoto.model.PhotoItem;

import demorapps.bigphotoforinstagram.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.CustomViewHolder> {

    private List<PhotoItem> photoItemList;
    private Context mContext;

    /**
     * Scratch state for creating one thumbnail. A bind reassigns these before using them, and only
     * the files written to disk carry over between binds.
     */
    Bitmap thumbnail;
    File thumbnailFile;
    FileOutputStream outThumbnail;

    private OnItemClickListener onItemClickListener;


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }


    public MyRecyclerViewAdapter(Context context, List<PhotoItem> photoItemList) {

        this.photoItemList = photoItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_row, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {

        final PhotoItem photoItem = photoItemList.get(i);

        //Render image using Picasso library
        if (!TextUtils.isEmpty(photoItem.getPhotoFileName())) {


            Uri imgUri = Uri.parse(MainTabbedActivity.photoDIR + photoItem.getPhotoFileName());
            // Thumbnail path for file name a.jpg: photoDIR + PREFIX_THUMB + a.jpg. photoDIR is
            // joined with no separator, so it has to end with one. The file's existence is the
            // only cache check, so a thumbnail is made once per photo and reused after that.
            thumbnailFile = new File(MainTabbedActivity.photoDIR + PhotoViewActivity.PREFIX_THUMB + photoItem.getPhotoFileName());
            if (!thumbnailFile.exists()) {
                try {
                    // decodeFile loads the whole original into memory, and extractThumbnail then
                    // scales and center-crops it to THUMB_SIZE by THUMB_SIZE. If decoding yields
                    // no bitmap, the compress call below throws and the catch branch takes over.
                    thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(MainTabbedActivity.photoDIR + photoItem.getPhotoFileName()),
                            PhotoViewActivity.THUMB_SIZE, PhotoViewActivity.THUMB_SIZE);
                    outThumbnail = new FileOutputStream(MainTabbedActivity.photoDIR + PhotoViewActivity.PREFIX_THUMB + photoItem.getPhotoFileName());
                    // Quality 100 is the maximum JPEG quality. A false return is turned into an
                    // IOException so it takes the same fallback path as any other failure.
                    if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outThumbnail))
                        throw new IOException("thumbnail not written");
                    outThumbnail.close();
                    Log.i("###", "thumbnail created!");
                    Picasso.get().load("file://" + MainTabbedActivity.photoDIR + PhotoViewActivity.PREFIX_THUMB + photoItem.getPhotoFileName())
                            .into(customViewHolder.imageView);
                } catch (Exception e) {
                    // Any failure while decoding, scaling or writing falls back to loading the
                    // full original file. A partly written thumbnail is closed and removed, so a
                    // later bind doesn't load it.
                    try { outThumbnail.close(); } catch (Exception closeError) { }
                    thumbnailFile.delete();
                    Log.i("###", "thumbnail not created, loading from orgiginal!");
                    Picasso.get().load("file://" + MainTabbedActivity.photoDIR + photoItem.getPhotoFileName())
                            .into(customViewHolder.imageView);
                }
            } else {
                // The cached thumbnail is loaded, with no decoding or writing on this bind.
                Picasso.get().load("file://" + MainTabbedActivity.photoDIR + PhotoViewActivity.PREFIX_THUMB + photoItem.getPhotoFileName())
                        .into(customViewHolder.imageView);
            }


        }
        //Setting text view title
        customViewHolder.textView.setText(Html.fromHtml(photoItem.getTitle().substring(0, photoItem.getTitle().length() - 4)));

        // 点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped view's tag as a string, or null for an untagged view, together
                // with the position i captured at bind time.
                if (v.getTag() != null) {
                    onItemClickListener.onItemClick(photoItem, customViewHolder, v.getTag().toString(), i);
                } else {
                    onItemClickListener.onItemClick(photoItem, customViewHolder, null, i);
                }
            }
        };


        // The image and title share one listener, so the callback gets the same item and position
        // from either. It is called without a null check, so it must be set before rows can be
        // tapped.
        customViewHolder.imageView.setOnClickListener(onClickListener);
        customViewHolder.textView.setOnClickListener(onClickListener);

        // End of 点击事件
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (null != photoItemList ? photoItemList.size() : 0);
    }

    /**
     * Caches the image and title views found in list_row, so binds don't search the view tree
     * again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public ImageView deleteImageView, shareImageView;

        public CustomViewHolder(View view) {
            super(view);

            this.imageView = view.findViewById(R.id.thumbnail);
            this.textView = view.findViewById(R.id.title);

        }


    }


    public interface OnItemClickListener {

        /**
         * type is the tapped view's tag as a string, or null; position is the index in the photo
         * list when the row was bound.
         */
        void onItemClick (PhotoItem photoItem, CustomViewHolder holder, String type, int position);

    }
}
