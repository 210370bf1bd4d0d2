/*
 * Lists user search results as rows of R.layout.usersearch_list_row. Each row shows a
 * circle-cropped profile photo via Glide, a verified badge, optional full-name and follower text,
 * and the username. Each bind sets the content or visibility of these views in both branches, so a
 * recycled row carries nothing over from the user it showed before. A tap anywhere on the row's
 * card layout hands the UserItem and its holder to the registered listener.
 */
package mirora.bigphoto.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import mirora.bigphoto.model.UserItem;

import demorapps.bigphotoforinstagram.R;

import java.util.List;

public class UserSearchRecyclerViewAdapter extends RecyclerView.Adapter<UserSearchRecyclerViewAdapter.CustomViewHolder> {

    /**
     * Held by reference and read on every bind and count, so the caller's later changes appear
     * once the adapter is notified.
     */
    private List<UserItem> userItemList;
    private Context mContext;


    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public UserSearchRecyclerViewAdapter(Context context, List<UserItem> userItemList) {

        this.userItemList = userItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.usersearch_list_row, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {

        final UserItem userItem = userItemList.get(i);

        // The photo is loaded only for a non-empty URL, and TextUtils.isEmpty also treats null as
        // empty. Otherwise a recycled row's previous photo is cleared.
        if (!TextUtils.isEmpty(userItem.getPhotoURL())) {
            Glide.with(mContext).load(userItem.getPhotoURL())
                    .apply(RequestOptions.circleCropTransform())
                    .into(customViewHolder.imageView);
        } else {
            Glide.with(mContext).clear(customViewHolder.imageView);
        }

        // INVISIBLE keeps the badge's space in the layout, unlike the GONE used below for the text
        // fields.
        if (userItem.isVerified()) {
            customViewHolder.verifiedImageView.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.verifiedImageView.setVisibility(View.INVISIBLE);
        }

        // getFullName and getFollowers are checked with isEmpty directly, so they must not return
        // null. An empty string hides the view with GONE and frees its space, leaving the old text
        // on the hidden view.
        if (!userItem.getFullName().isEmpty()) {
            customViewHolder.fullName.setText(userItem.getFullName());
            customViewHolder.fullName.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.fullName.setVisibility(View.GONE);
        }

        if (!userItem.getFollowers().isEmpty()) {
            customViewHolder.followers.setText(userItem.getFollowers());
            customViewHolder.followers.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.followers.setVisibility(View.GONE);
        }
        //Setting text view title
        customViewHolder.textView.setText(Html.fromHtml(userItem.getUsername()));


        // 点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it has to be set before any row
                // can be tapped.
                onItemClickListener.onItemClick(userItem, customViewHolder);
            }
        };

        // One listener is attached to the whole card row rather than to each child view.
        customViewHolder.cardRow.setOnClickListener(onClickListener);

        // End of 点击事件
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (null != userItemList ? userItemList.size() : 0);
    }

    /**
     * Looks up the six child views once per inflated row, so every bind reuses them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected ImageView verifiedImageView;
        protected TextView textView;
        protected TextView fullName;
        protected TextView followers;
        protected RelativeLayout cardRow;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.thumbnail);
            this.verifiedImageView = view.findViewById(R.id.verifiedImageView);
            this.textView = view.findViewById(R.id.title);
            this.fullName = view.findViewById(R.id.full_name);
            this.followers = view.findViewById(R.id.followers);
            this.cardRow = view.findViewById(R.id.card_row);
        }

        public ImageView getImageView() {
            return imageView;
        }
    }


    public interface OnItemClickListener {

        /**
         * Unlike the other adapters' callbacks, this one passes no tag or position; the UserItem
         * itself identifies the tapped row.
         */
        void onItemClick(UserItem item, CustomViewHolder holder);

    }
}
