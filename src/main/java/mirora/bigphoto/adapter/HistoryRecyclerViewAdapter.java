/*
 * Binds a list of HistoryItem entries to rows of R.layout.history_row, showing each entry's
 * username and a circle-cropped profile photo loaded through Glide. The public showDelete flag is
 * read on every bind to decide whether each row's delete icon is visible, so after changing it the
 * caller has to rebind rows, for example with notifyDataSetChanged, before the change shows. Taps
 * on the photo, delete icon or username, and long presses on the photo, go to the registered
 * listeners with the item, its holder, the tapped view's tag as a string and the bound position.
 */
package mirora.bigphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import mirora.bigphoto.model.HistoryItem;

import demorapps.bigphotoforinstagram.R;

import java.util.List;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.CustomViewHolder> {

    /**
     * Held by reference, with no copy made, and read directly by getItemCount and
     * onBindViewHolder, so later changes to the caller's list appear once the adapter is notified.
     */
    private List<HistoryItem> historyItemList;
    private Context mContext;
    public boolean showDelete= false;

    /**
     * Both listeners are invoked without a null check, so each must be set before the user can tap
     * or long-press a row.
     */
    private OnItemClickListener onItemClickListener;
    private OnLongItemClickListener onLongItemClickListener;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnLongItemClickListener getOnLongItemClickListener() {
        return onLongItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
    public void setOnLongItemClickListener(OnLongItemClickListener mItemLongClickListener) {
        onLongItemClickListener = mItemLongClickListener;
    }

    public HistoryRecyclerViewAdapter(Context context, List<HistoryItem> historyItemList) {
        this.historyItemList = historyItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the inflater ignores the layout_ attributes on the row's root element,
        // and RecyclerView supplies layout parameters when it adds the view.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_row, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {

        final HistoryItem historyItem = historyItemList.get(i);

        customViewHolder.username.setText(historyItem.getUsername());

        // Visibility is set in both branches because holders are recycled: a row that showed the
        // icon must hide it again once showDelete is false, and GONE also frees the icon's space.
        if (showDelete) {
            customViewHolder.deleteImageView.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.deleteImageView.setVisibility(View.GONE);
        }


        // A new into() call on the same ImageView replaces any pending Glide request for it, so a
        // recycled row ends up with this user's photo rather than the previous one.
        Glide.with(mContext).load(historyItem.getProfilePhotoURL())
                .apply(RequestOptions.circleCropTransform())
                .into(customViewHolder.smallProfilePhoto);


        // 点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag marks which child view was tapped; an untagged view passes null as the
                // type. The position i is the one captured when this row was bound.
                if (v.getTag() != null) {
                    onItemClickListener.onItemClick(historyItem, customViewHolder, v.getTag().toString(), i);
                }else{
                    onItemClickListener.onItemClick(historyItem, customViewHolder, null, i);
                }
            }
        };

        // 长按事件
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag() != null) {
                    onLongItemClickListener.onLongItemClick(historyItem, customViewHolder, v.getTag().toString(), i);
                }else{
                    onLongItemClickListener.onLongItemClick(historyItem, customViewHolder, null, i);
                }
                // Consumed, so the photo's click listener doesn't also fire when the finger lifts.
                return true;
            }
        };

        // Only the photo gets a long-press handler; long presses on the username or delete icon
        // are not reported.
        customViewHolder.smallProfilePhoto.setOnLongClickListener(onLongClickListener);
        customViewHolder.smallProfilePhoto.setOnClickListener(onClickListener);
        customViewHolder.deleteImageView.setOnClickListener(onClickListener);
        customViewHolder.username.setOnClickListener(onClickListener);
        // End of 点击事件
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (null != historyItemList ? historyItemList.size() : 0);
    }

    /**
     * Looks up the three child views once per inflated row, so every later bind reuses them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView smallProfilePhoto;
        protected ImageView deleteImageView;
        protected TextView username;

        public CustomViewHolder(View view) {
            super(view);
            this.smallProfilePhoto = view.findViewById(R.id.small_profile_photo);
            this.deleteImageView = view.findViewById(R.id.delete_image_view);
            this.username = view.findViewById(R.id.history_username);
        }

        public ImageView getImageView() {
            return smallProfilePhoto;
        }


    }


    /**
     * type is the tapped view's tag as a string, or null for an untagged view; position is the
     * adapter position at the time the row was bound.
     */
    public interface OnItemClickListener {

        void onItemClick (HistoryItem item, CustomViewHolder holder, String type,int position);

    }

    /**
     * Takes the same arguments as OnItemClickListener, but only a long press on the profile photo
     * triggers it.
     */
    public interface OnLongItemClickListener {

        void onLongItemClick (HistoryItem item, CustomViewHolder holder, String type,int position);

    }
}
