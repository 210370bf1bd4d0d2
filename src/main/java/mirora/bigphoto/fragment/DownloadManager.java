/*
 * Fetches a profile photo in chained asynchronous requests, then either opens it in a viewer or
 * saves it to the photo directory. A lookup starts from a user ID or from a profile page, whose
 * response gives the ID and a small picture URL. The ID then goes to a service that returns an HD
 * URL, with one retry on a backup host and a final fall back to the small URL.
 * downloadFileIfNotExists picks an unused file name and, depending on saveIt, either downloads the
 * file or hands the URL to UserSearch. Progress bars and lists live in static fields of
 * DownloadedPhotos, UserSearch and MainTabbedActivity, which the error callbacks reset.
 */
package mirora.bigphoto.fragment;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import mirora.bigphoto.Utils;
import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.model.PhotoItem;
import mirora.bigphoto.model.UserItem;

import demorapps.bigphotoforinstagram.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    /**
     * Public, and written by callers such as DataManager before a lookup starts.
     */
    public String userName;
    /**
     * Decides the last step of downloadFileIfNotExists. True downloads into the photo directory
     * and adds the file to the downloaded list. False, the default, opens the photo through
     * UserSearch. Nothing in this class sets it.
     */
    boolean saveIt = false;
    /**
     * Used only to read string resources for error messages. It may be null, and then a fixed
     * English text is shown instead.
     */
    private Context context;
    public DownloadManager(Context context)
    {
        this.context = context;
    }

    /**
     * Starts an asynchronous download into outDirPath/filename and returns at once. Progress
     * drives the downloaded tab's bar, and completion puts the file at the top of that tab's list.
     */
    public void downloadFile(String url,String outDirPath,final String filename)
    {
        Log.d("###","DownloadFile url "+url);
        AndroidNetworking.download(url,outDirPath,filename)
                .setTag("downloadTest")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // The multiplication happens in long before the division, so large sizes
                        // don't overflow. E.g. 512 of 2048 bytes gives 512*100/2048 = 25.
                        int progress = (int) (bytesDownloaded*100/totalBytes);
                        if (DownloadedPhotos.progressBar!=null)
                        {
                            // DownloadedPhotos leaves the bar INVISIBLE after creation, so the
                            // first progress event shows it.
                            if (DownloadedPhotos.progressBar.getVisibility() == View.INVISIBLE)
                                DownloadedPhotos.progressBar.setVisibility(View.VISIBLE);

                            DownloadedPhotos.progressBar.setProgress(progress);
                        }
                        Log.d("###","progress %: "+progress);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        // Position 0 matches the newest-first order that loadFilesFromStorage
                        // builds.
                        addPhotoToFeedList(filename);
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("###","Download finished with error! : "+error.getMessage());
                        // Without a context the resource string can't be read, so a literal
                        // message is used.
                        if (context != null)
                            MainTabbedActivity.showSnackBarMessage(context.getString(R.string.error_try_later));
                        else
                            MainTabbedActivity.showSnackBarMessage("An error occurred. Try again later.");
                        // Hides the downloaded tab's bar, the search tab's bar and the activity's
                        // bar, so no busy state outlives the failed request.
                        if (DownloadedPhotos.progressBar!=null)
                            DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();
                    }
                });
    }


    /**
     * Uses the file name as both file name and title, and announces only the one inserted row to
     * the adapter. It relies on DownloadedPhotos having built its static list and adapter in
     * onViewCreated.
     */
    private void addPhotoToFeedList(String filename)
    {
        PhotoItem item = new PhotoItem();
        item.setPhotoFileName(filename);
        item.setTitle(filename);

        DownloadedPhotos.feedsList.add(0,item);
        DownloadedPhotos.adapter.notifyItemInserted(0);
    }



    /**
     * Loads the profile page as text, parses the user ID and small picture URL from it, and
     * continues with the HD lookup on the main host. username is carried along only to name the
     * file later.
     */
    public void getUserIDFromUsername(final String username, String baseUrl)
    {
        if (UserSearch.progressBar!=null)
            UserSearch.progressBar.setVisibility(View.VISIBLE);
        if (DownloadedPhotos.progressBar!=null)
            DownloadedPhotos.progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.get(baseUrl)
                .setTag("test")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The same response text gives both the ID and the fallback small picture
                        // URL.
                        String id = Utils.parseUserID(response);

                        Log.d("###","Founded userId is "+id);
                        String smallProfilePictureURL = Utils.parseSmallProfilePictureURL(response);
                        getHDPhotoForUserID(id, username, smallProfilePictureURL,false);
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.e("###"," => ERROR :"+error.toString());
                        if (DownloadedPhotos.progressBar!=null)
                            DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();
                    }
                });
    }

    /**
     * A non-empty remote-config domain replaces only the main host. The backup URL is the same in
     * both branches. userId is appended unencoded.
     */
    private String getServiceURL(String userId, boolean backupDomain)
    {
        String callUrl = "";
        String mainUrl = "https://service-main.example/api/hdppfi/hd.php?user_id=" + userId;
        String backupUrl = "https://service-backup.example/api/hdppfi/hd.php?user_id=" + userId;

        //if we have remote config then use it.
        if (MainTabbedActivity.FB_DOMAIN != null && !MainTabbedActivity.FB_DOMAIN.equals("")) {
            mainUrl = MainTabbedActivity.FB_DOMAIN+"/api/hdppfi/hd.php?user_id=" + userId;
            backupUrl = "https://service-backup.example/api/hdppfi/hd.php?user_id=" + userId;
        }

        // The backupDomain flag takes priority over the remote config domain.
        if (backupDomain)
            callUrl = backupUrl;
        else
            callUrl = mainUrl;

        return callUrl;
    }

    /**
     * Asks the HD service for userId and passes what it finds on to downloadFileIfNotExists. The
     * return value is always null, because results arrive only through the callbacks. A network
     * error on the main host triggers one retry on the backup host. A second error falls back to
     * the small picture URL, so each chain makes at most two service requests.
     */
    public  String getHDPhotoForUserID(final String userId, final String username, final String smallProfilePictureURL, final boolean backupDomain)
    {
        String callUrl = getServiceURL(userId,backupDomain);

        Log.d("###", "Looking HD Photo from URL: " + callUrl);

        AndroidNetworking.get(callUrl)
                .setTag("test")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null result, a result not starting with "http", or an empty one is
                        // replaced by the small URL. E.g. a parsed "/img.jpg" ends as
                        // smallProfilePictureURL.
                        String bigProfilePictureURL = Utils.parseBigProfilePhoto(response);
                        if (bigProfilePictureURL == null)
                            bigProfilePictureURL = smallProfilePictureURL; //get small one for now.

                        if (bigProfilePictureURL != null)
                        {
                            String finalUrl = bigProfilePictureURL;
                            if (!finalUrl.startsWith("http"))
                                finalUrl = smallProfilePictureURL;
                            //custom check
                            if (finalUrl == null || finalUrl.equals(""))
                                finalUrl = smallProfilePictureURL;
                            Log.d("###", "320x320 url: " + smallProfilePictureURL);
                            Log.d("###", "HD url: " + finalUrl);
                            downloadFileIfNotExists(finalUrl, username, smallProfilePictureURL);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.e("###"," => ERROR :"+error.toString());
                        if (DownloadedPhotos.progressBar!=null)
                            DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();

                        // The first failure repeats the request with backupDomain true, which ends
                        // the recursion after one level. The second failure gives up on HD;
                        // downloadFileIfNotExists still copes if the small URL is null.
                        if (!backupDomain)
                        {
                            getHDPhotoForUserID(userId,username,smallProfilePictureURL,true);
                        }
                        else
                        {
                            downloadFileIfNotExists(smallProfilePictureURL,username,smallProfilePictureURL);
                        }
                    }
                });

        return null;
    }

    /**
     * Chooses the URL, picks a free file name, then downloads or shows the photo. hdURL is
     * replaced by fallbackUrl when it is null or doesn't start with "http". If the result is still
     * null, the indicators are hidden, an error message is shown, and the method stops.
     */
    public void downloadFileIfNotExists(String hdURL, String username, String fallbackUrl)
    {
        if (hdURL == null)
            hdURL = fallbackUrl;
        else if (!hdURL.startsWith("http"))
            hdURL = fallbackUrl;

        if (hdURL == null)
        {
            if (DownloadedPhotos.progressBar!=null)
                DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
            UserSearch.progressBar.setVisibility(View.INVISIBLE);
            MainTabbedActivity.hideProgressBar();
            MainTabbedActivity.showSnackBarMessage("An error occured. Try again later.");
            return;
        }

        // Worked example: ".../p/abc.jpg?x=1" splits on '/' to the last segment "abc.jpg?x=1",
        // then on '?' (escaped, since split takes a regex) to "abc.jpg". Its last four characters
        // ".jpg" become the extension, so user "ann" gets "ann.jpg".
        String[] urlParts = hdURL.split("/");
        String lastSegment = urlParts[urlParts.length - 1];
        urlParts = lastSegment.split("\\?");
        String photoName = urlParts[0];

        String ext = photoName.substring(photoName.length() - 4);
        String fileName = username + ext;
        File file = new File(MainTabbedActivity.photoDIR + "/" + fileName);
        Log.i("###",fileName);
        // If "ann.jpg" exists, it tries "ann_1.jpg", then "ann_2.jpg", and so on until a name is
        // free, so an existing photo's name is not reused.
        int i = 0;
        while (file.exists())
        {
            i++;
            fileName = username +"_"+ i + ext;
            file = new File(MainTabbedActivity.photoDIR + "/" + fileName);
        }
        // Turns the literal text backslash-u0026, as it appears in escaped response text, back
        // into '&'. The file name above is taken from the part before '?', so the order doesn't
        // change it. The fallback may be null when the small picture URL wasn't found.
        hdURL = hdURL.replace("\\u0026","&");
        if (fallbackUrl != null)
            fallbackUrl = fallbackUrl.replace("\\u0026","&");
        // The free file name is passed in both branches.
        if (saveIt)
            downloadFile(hdURL,MainTabbedActivity.photoDIR, fileName);
        else
            UserSearch.showPhotoActivityWithURL(hdURL,fileName,username,fallbackUrl);
    }


    /**
     * Sends the search request to baseURLPart1 + username + "&include_reel=true" and replaces
     * UserSearch.feedsList with the results. username is appended unencoded. Returns null; the
     * list is filled in the callback. A failure of the topsearch URL retries once on the service's
     * websearch path.
     */
    public  String getUsersList(final String username, String baseURLPart1)
    {
        String callURL = baseURLPart1+username+"&include_reel=true";

        UserSearch.progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.get(callURL)
                .setTag("test")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each entry of "users" must wrap a "user" object with
                            // profile_pic_url, username, full_name, is_verified and pk. A missing
                            // field throws and ends the loop, keeping the items added so far. If
                            // "users" itself is missing, the throw comes before clear() and the
                            // previous results stay.
                            JSONArray users = response.getJSONArray("users");

                            UserSearch.feedsList.clear();
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject jsonObject = users.getJSONObject(i);
                                JSONObject user = jsonObject.getJSONObject("user");
                                Log.d("###", user.toString());

                                UserItem item = new UserItem();
                                item.setPhotoURL(user.getString("profile_pic_url"));
                                item.setUsername(user.getString("username"));
                                item.setFullName(user.getString("full_name"));
                                item.setVerified(user.getBoolean("is_verified"));
                                item.setId(user.getString("pk"));
                                // byline is optional: without it the follower text stays unset and
                                // the user is still listed.
                                try {
                                    item.setFollowers(user.getString("byline"));
                                } catch (Exception e) {
                                    Log.d("###", "follow sayilari alinamadi.");
                                }
                                UserSearch.feedsList.add(item);
                            }

                        }
                        catch (JSONException e) {
                            UserSearch.progressBar.setVisibility(View.INVISIBLE);
                            MainTabbedActivity.hideProgressBar();
                            e.printStackTrace();
                        }
                        // Runs after both success and a JSON failure, so the list is redrawn and
                        // the bars are hidden either way.
                        UserSearch.adapter.notifyDataSetChanged();
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();

                        // Opens the HD photo of the first result whose username exactly matches
                        // the search box text. The flag is cleared before the lookup, so later
                        // searches don't open a photo again.
                        if (UserSearch.autoShowUserPhoto)
                        {
                            for (int i = 0; i < UserSearch.feedsList.size(); i++)
                            {

                                UserItem item = UserSearch.feedsList.get(i);
                                if (item.getUsername().equals(UserSearch.username.getText().toString()))
                                {
                                    UserSearch.autoShowUserPhoto = false;
                                    getHDPhotoForUserID(item.getId(),username,item.getPhotoURL(),false);
                                    break;
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.i("###","error occured. Maybe instagram is down. "+anError.getMessage());
                        // Only the topsearch base gets the retry. The retry uses a different base,
                        // so its own failure lands in the else branch instead of looping.
                        if (baseURLPart1.equals("https://www.instagram.com/web/search/topsearch/?context=blended&query="))
                            getUsersList(username, "https://service-main.example/api/hdppfi/websearch.php?q=");
                        else {
                            UserSearch.progressBar.setVisibility(View.INVISIBLE);
                            MainTabbedActivity.hideProgressBar();
                        }
                    }
                });

        return null;
    }

    /**
     * An alternative to getUserIDFromUsername. It parses the same ID and small URL from the
     * profile page, but takes the HD URL from the per-user info endpoint rather than the HD
     * service. This path has no backup host.
     */
    public void getHDPhotoWithDirectMethod(final String username, String baseUrl)
    {
        if (UserSearch.progressBar!=null)
            UserSearch.progressBar.setVisibility(View.VISIBLE);
        if (DownloadedPhotos.progressBar!=null)
            DownloadedPhotos.progressBar.setVisibility(View.VISIBLE);

        AndroidNetworking.get(baseUrl)
                .setTag("test")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        String id = Utils.parseUserID(response);
                        String smallProfilePictureURL = Utils.parseSmallProfilePictureURL(response);
                        getHDPhotoForInfoURL(id, username, smallProfilePictureURL);
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.e("###"," => ERROR :"+error.toString());
                        if (DownloadedPhotos.progressBar!=null)
                            DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();
                    }
                });
    }

    private void getHDPhotoForInfoURL(String id, final String username, final String smallProfilePictureURL)
    {
        // The id goes into the path as is; e.g. 42 gives ".../api/v1/users/42/info/".
        String url = "https://i.instagram.com/api/v1/users/"+id+"/info/";
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        String bigProfilePictureURL = Utils.parseProfilePictureHDURLFromJSONString(response);
                        // Falls back to the small URL when nothing is parsed.
                        // downloadFileIfNotExists then applies its own null and "http" checks.
                        if (bigProfilePictureURL == null || bigProfilePictureURL == "")
                        {
                            bigProfilePictureURL = smallProfilePictureURL; //get small one for now.
                            Log.d("###","log to firebase, no big profile photo for this Method., i am using lq");
                        }
                        Log.d("###", "smallProfilePictureURL : " + smallProfilePictureURL);
                        Log.d("###", "HD url: " + bigProfilePictureURL);
                        downloadFileIfNotExists(bigProfilePictureURL, username, smallProfilePictureURL);
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.e("###"," => ERROR :"+error.toString());
                        if (DownloadedPhotos.progressBar!=null)
                            DownloadedPhotos.progressBar.setVisibility(View.INVISIBLE);
                        UserSearch.progressBar.setVisibility(View.INVISIBLE);
                        MainTabbedActivity.hideProgressBar();
                        // Unlike the HD service path, an error here ends the lookup with a message
                        // and no fallback.
                        MainTabbedActivity.showSnackBarMessage("An error occured. Try again later.");
                    }
                });
    }
}
