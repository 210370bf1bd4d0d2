/*
 * Starts a profile photo lookup through DownloadManager, and skips the profile page request when
 * the UserItem already carries an ID.
 */
package mirora.bigphoto.datamanager;

import android.content.Context;

import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.fragment.DownloadManager;
import mirora.bigphoto.model.UserItem;

import demorapps.bigphotoforinstagram.R;

public class DataManager
{
	Context context;
	
	public DataManager(Context c)
	{
		context = c;
	}
	
	/**
	 * An empty username only shows a not-found message. With a known ID, the HD lookup starts at
	 * once and uses the item's photo URL as the fallback. Otherwise, the profile page URL is
	 * loaded first to find the ID. userItem and its ID must be non-null.
	 */
	public void getProfilePhoto(String username, UserItem userItem)
    {
        String url = "https://instagram.com/" + username + "?utm_source=ig_profile_share&igshid=jzoxr82fqdlp";

        // A fresh instance keeps saveIt false, so the result opens in the viewer and is not saved
        // to disk.
        DownloadManager dlm = new DownloadManager(context);
        if (!username.equals(""))
        {
            dlm.userName = username;
            if (!userItem.getId().equals(""))
            {
                dlm.getHDPhotoForUserID(userItem.getId(),username,userItem.getPhotoURL(),false);
            }
            else
                dlm.getUserIDFromUsername(username, url);
        }
        else
        {
            MainTabbedActivity.showSnackBarMessage(context.getString(R.string.username_not_found));
        }
    }
}
