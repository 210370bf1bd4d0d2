/*
 * Lets the user type an Instagram username, waits for a pause in typing, then asks DownloadManager
 * for matching users, whose results fill a one-column list, while a four-column history grid is
 * kept as JSON in MainTabbedActivity.prefs. Tapping a result or a history entry leads to a
 * profile-photo request through DataManager, and the static showPhotoActivityWithURL opens
 * PhotoViewActivity with the chosen photo. The views, lists, adapters and context sit in static
 * fields that findViews and onViewCreated fill, so the static methods and other classes reach the
 * current screen through them. onViewCreated has to run before any of those statics or click
 * handlers are used.
 */
package mirora.bigphoto.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mirora.bigphoto.Utils;
import mirora.bigphoto.activity.MainTabbedActivity;
import mirora.bigphoto.activity.PhotoViewActivity;
import mirora.bigphoto.adapter.HistoryRecyclerViewAdapter;
import mirora.bigphoto.adapter.UserSearchRecyclerViewAdapter;
import mirora.bigphoto.datamanager.DataManager;
import mirora.bigphoto.interfaces.FragmentCallback;
import mirora.bigphoto.model.HistoryItem;
import mirora.bigphoto.model.UserItem;
import mirora.helper.AdHelper;

import demorapps.bigphotoforinstagram.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserSearch extends Fragment {

    Gson gson = new Gson();
    public final static String EXTRA_MESSAGE = "extra";
    RecyclerView mRecyclerView;
    RecyclerView historyRecyclerView;
    /**
     * One column for search results, against the four columns setHistoryRecyclerView gives the
     * history grid.
     */
    public final static int GRID_SPAN_COUNT = 1;
    /**
     * Static so that history clicks and static callers can read or set the search text; findViews
     * replaces it each time a view is created.
     */
    static public EditText username;
    TextView instructions;
    public static ProgressBar progressBar;
    /**
     * The single pending debounce timer: each keystroke cancels it, and afterTextChanged creates a
     * new one.
     */
    Timer timer;
    public FloatingActionButton toggleHistoryFAB;
    static RelativeLayout relativeLayoutHistory;
    /**
     * Set to the host activity in onViewCreated; showPhotoActivityWithURL does nothing while it is
     * still null.
     */
    static Context context;
    /**
     * Set by a history click: it shortens the debounce delay from 900 ms to 100 ms and keeps the
     * history panel visible while that search runs.
     */
    public static boolean autoShowUserPhoto = false;
    ImageView toggleDelete;
    public ImageButton zoomButton;
    View view;
    /**
     * Both lists are recreated empty in onViewCreated, and loadHistory may swap historyList for a
     * freshly parsed list.
     */
    public static List<UserItem> feedsList;
    public static List<HistoryItem> historyList;
    public static UserSearchRecyclerViewAdapter adapter;
    public static HistoryRecyclerViewAdapter historyAdapter;
    DataManager dataManager;
    DownloadManager downloadManager;
    private FragmentCallback fragmentCallback;

    /**
     * Returns a new fragment on each call, with no arguments bundle.
     */
    public static UserSearch getInstance() {
        return new UserSearch();
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement FragmentCallback,
     * so the fragment can only be attached to such hosts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Assuming that the host implements this interface.
        fragmentCallback = (FragmentCallback) context;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        // The order matters: findViews must come first because every later step uses the found
        // views, and the lists must exist before the adapters that wrap them.
        UserSearch.context = getActivity();

        findViews(view);
        this.view = view;
        setUserSearchRecyclerView();
        setHistoryRecyclerView();
        initAds(view);

        downloadManager = new DownloadManager(getActivity());

        feedsList = new ArrayList<>();
        historyList = new ArrayList<>();
        setUserTextChanged();
        setUserSearchAdapter();
        // loadHistory may replace the historyList reference, so the history adapter is built only
        // afterwards, which lets it wrap the loaded list and not the empty one.
        this.loadHistory();
        this.setHistoryAdapter();
        UserSearch.progressBar.setVisibility(View.GONE);
        setOnClick();
    }

    /**
     * Must run after setUserSearchAdapter, since it registers on the static adapter. Rows without
     * a username, or taps made with no network (Utils shows the message), are ignored; otherwise
     * the progress bar is shown until a photo screen hides it.
     */
    private void setUserSearchOnClick() {
        UserSearch.adapter.setOnItemClickListener(new
                                                      UserSearchRecyclerViewAdapter.OnItemClickListener() {
                                                          @Override
                                                          public void onItemClick(UserItem item, UserSearchRecyclerViewAdapter.CustomViewHolder holder) {
                                                              if (item.getUsername() == null) {
                                                                  return;
                                                              }
                                                              if (!Utils.isNetworkConnectedIfNotShowMessage(getContext())) {
                                                                  return;
                                                              }
                                                              UserSearch.progressBar.setVisibility(View.VISIBLE);
                                                              UserSearch.this.handleGetProfilePhoto(item.getUsername(), item);
                                                          }
                                                      }
        );
    }

    private void setHistoryAdapterOnClick() {

        // A long press on a history entry logs an event and opens that user's profile URL through
        // MainTabbedActivity.openInstagramApp.
        UserSearch.historyAdapter.setOnLongItemClickListener(new

                                                                 HistoryRecyclerViewAdapter.OnLongItemClickListener() {
                                                                     @Override
                                                                     public void onLongItemClick(HistoryItem item, HistoryRecyclerViewAdapter.CustomViewHolder holder, String action, int
                                                                         position) {
                                                                         Utils.logEventToFirebase(UserSearch.this.getContext(), "history_long_click", null);
                                                                         MainTabbedActivity.openInstagramApp(getContext(), "https://www.instagram.com/" + item.getUsername());
                                                                     }
                                                                 }
        );
        UserSearch.historyAdapter.setOnItemClickListener(new HistoryRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HistoryItem item, HistoryRecyclerViewAdapter.CustomViewHolder holder, String action, int position) {

                // Any action other than "delete", including null, counts as a normal tap on the
                // entry.
                if (action == null || !action.equals("delete")) {
                    Utils.logEventToFirebase(UserSearch.context, "history_click", null);

                    try {
                        UserSearch.autoShowUserPhoto = true;
                        // Setting the text fires the TextWatcher, which schedules a search after
                        // 100 ms because autoShowUserPhoto is now true; makeSearch then lets the
                        // host react as well.
                        UserSearch.username.setText(item.getUsername());
                        if (UserSearch.this.fragmentCallback != null) {
                            UserSearch.this.fragmentCallback.makeSearch();
                        }
                    } catch (Exception e) {
                        // If anything in the try block throws, the photo is fetched directly, with
                        // a placeholder item whose id is set to the empty string.
                        UserItem unknownItem = new UserItem();
                        unknownItem.setId("");
                        UserSearch.this.handleGetProfilePhoto(item.getUsername(), unknownItem);
                    }

                } else if (action.equals("delete")) {
                    Utils.logEventToFirebase(UserSearch.context, "history_delete", null);
                    // The index is counted up before each comparison and the loop stops at the
                    // first matching username, e.g. for [a, b, c] and entry b, index ends at 1.
                    int index = -1;
                    for (HistoryItem historyItem : UserSearch.historyList) {
                        index++;
                        if (historyItem.getUsername().equals(item.getUsername())) {
                            break;
                        }
                    }
                    try {
                        UserSearch.historyList.remove(index);
                        UserSearch.historyAdapter.notifyItemRemoved(index);
                    } catch (Exception e) {
                        UserSearch.historyAdapter.notifyDataSetChanged();
                    }
                    UserSearch.saveHistory();
                }

            }

        });
    }

    /**
     * DataManager is created on first use and then reused for later requests from this fragment.
     */
    private void handleGetProfilePhoto(String username, UserItem item) {
        if (dataManager == null) {
            dataManager = new DataManager(getActivity());
        }
        dataManager.getProfilePhoto(username, item);
    }

    private void setHistoryAdapter() {
        UserSearch.historyAdapter = new HistoryRecyclerViewAdapter(getActivity(), historyList);

        // hideHistoryList only flips visibility, so an empty history ends hidden only when the
        // panel was visible before this call.
        if (UserSearch.historyList.size() <= 0) {
            hideHistoryList();
        }
        this.historyRecyclerView.setAdapter(UserSearch.historyAdapter);

    }

    private void hideHistoryList() {
        UserSearch.toggleHistory();
    }

    private void setUserSearchAdapter() {
        UserSearch.adapter = new UserSearchRecyclerViewAdapter(getActivity(), UserSearch.feedsList);
        this.mRecyclerView.setAdapter(UserSearch.adapter);
    }

    private void setUserTextChanged() {
        UserSearch.username.addTextChangedListener(new TextWatcher() {

            // Every change cancels the pending search, so only the timer started after the last
            // edit can fire.
            @Override
            public void onTextChanged(CharSequence s, int start, int
                before, int count) {
                if (timer != null)
                    timer.cancel();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int
                start, int count,
                                          int after) {
            }

            // Typing "a" then "b" within 900 ms: the timer from "a" is cancelled and only the one
            // from "b" runs processUserInput.
            @Override
            public void afterTextChanged(final Editable s) {
                // process the input only once typing has paused
                timer = new Timer();

                timer.schedule(new
                                   TimerTask() {
                                       @Override
                                       public void run() {
                                           // TimerTask runs on the Timer's background thread, so
                                           // the work is posted to the UI thread because
                                           // processUserInput touches views; this relies on
                                           // MainTabbedActivity.mainTabbedActivity being set.
                                           MainTabbedActivity.mainTabbedActivity.runOnUiThread(new
                                                                                                   Runnable() {
                                                                                                       @Override
                                                                                                       public void
                                                                                                       run() {
                                                                                                           processUserInput();
                                                                                                       }
                                                                                                   });
                                       }

                                   }, UserSearch.autoShowUserPhoto ? 100 : 900);
            }

        });
    }

    /**
     * Loads banners into the search and history ad slots, then the adaptive banner.
     */
    private void initAds(View view) {
        AdView adView = view.findViewById(R.id
            .usersearch_adView);
        AdHelper.loadBannerAd(adView);


        adView = view.findViewById(R.id
            .history_adView);
        AdHelper.loadBannerAd(adView);

        initAdaptiveBanner(view);
    }

    /**
     * Loads the custom ad image with Glide, shows the custom ad container, sets its title and
     * opens the ad's URL when it is tapped.
     */
    private void setMyAdView(View view, final MyCustomAdView ad) {
        ImageView imageView = view.findViewById(R.id.myAdViewImage);
        Glide.with(this)
            .load(ad.image).into(imageView);

        // The custom ad container is made visible only here, together with its click handler.
        view.findViewById(R.id.myAdView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.myAdView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openURL(ad.url, getContext());
            }
        });
        TextView tvTitle = view.findViewById(R.id.tv_custom_ad_title);
        tvTitle.setText(ad.title);
    }

    private void initAdaptiveBanner(View view) {
        // Any exception from finding or loading the adaptive banner is swallowed, so onViewCreated
        // still goes on to wire the lists and clicks.
        try {
            AdView adView = view.findViewById(R.id
                .adaptiveBanner);
            AdHelper.loadBannerAd(adView);
        } catch (Exception e) {

        }
    }

    private void setHistoryRecyclerView() {
        // Uses the activity's static context instead of the fragment's own context to build the
        // layout manager.
        GridLayoutManager mLayoutManager = new GridLayoutManager
            (MainTabbedActivity.context, 4);

        this.historyRecyclerView.setLayoutManager(mLayoutManager);
        this.historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setUserSearchRecyclerView() {
        GridLayoutManager mLayoutManager = new GridLayoutManager
            (MainTabbedActivity.context, GRID_SPAN_COUNT);

        this.mRecyclerView.setLayoutManager(mLayoutManager);
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The adapter listeners need both adapters to exist already, which onViewCreated ensures by
     * calling this last.
     */
    private void setOnClick() {
        setToggleDeleteOnClick();
        setToggleHistoryOnClick();
        setHistoryAdapterOnClick();
        setUserSearchOnClick();
    }

    private void setToggleHistoryOnClick() {

        this.toggleHistoryFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHistory();
            }
        });
    }

    private void setToggleDeleteOnClick() {
        this.toggleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips delete mode on the adapter: full opacity while it is on, 0.6 while it is
                // off, then redraws every row so each one reflects the new mode.
                UserSearch.historyAdapter.showDelete = !UserSearch.historyAdapter.showDelete;
                if (UserSearch.historyAdapter.showDelete) {
                    toggleDelete.setAlpha(1f);
                } else {
                    toggleDelete.setAlpha(0.6f);
                }
                UserSearch.historyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The progress bar, search field and history panel go into static fields so that static
     * methods such as toggleHistory and showPhotoActivityWithURL can reach them.
     */
    private void findViews(View view) {
        this.mRecyclerView = view.findViewById(R.id
            .users_my_recycler_view);
        this.historyRecyclerView = view.findViewById(R.id
            .history_recycler_view);
        UserSearch.progressBar = view.findViewById(R.id
            .usersearch_progress_bar);
        UserSearch.username = view.findViewById(R.id
            .usersearch);
        this.instructions = view.findViewById(R.id
            .instructions);
        this.toggleHistoryFAB = view.findViewById(R.id
            .toggleHistory);
        UserSearch.relativeLayoutHistory = view.findViewById(R.id
            .rellayout_history);
        this.toggleDelete = view.findViewById(R.id
            .toggle_delete);
        this.zoomButton = view.findViewById(R.id
            .zoomButton);
    }

    /**
     * Serialises the whole history list to JSON under the "history" key; apply() stores it without
     * blocking the caller.
     */
    static public void saveHistory() {
        Gson gson = new Gson();
        String json = gson.toJson(UserSearch.historyList);
        MainTabbedActivity.prefs.edit().putString("history", json).apply();
    }

    private void loadHistory() {
        Gson gson = new Gson();
        // When the "history" key is absent, the default keeps the empty list that onViewCreated
        // created.
        String json = MainTabbedActivity.prefs.getString("history", "");
        if (!json.equals("")) {
            UserSearch.historyList = gson.fromJson(json, new TypeToken<List<HistoryItem>>() {
            }.getType());
        }
        // On first creation the adapter is still null at this point, and setHistoryAdapter builds
        // it right after.
        if (UserSearch.historyAdapter != null) {
            UserSearch.historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread after the debounce delay.
     */
    private void processUserInput() {
        if (UserSearch.username.length() > 0) {

            if (!Utils.isNetworkConnectedIfNotShowMessage(getContext())) {
                return;
            }
            // A history-driven search keeps the history panel on screen; a typed search hides it
            // while results load.
            if (!UserSearch.autoShowUserPhoto) {
                UserSearch.relativeLayoutHistory.setVisibility(View.INVISIBLE);
            }
            // The raw text is passed through MainTabbedActivity.getUserName before being sent
            // along with the search URL base.
            String input = MainTabbedActivity.getUserName(UserSearch.username.getText().toString());


            this.downloadManager.getUsersList(input
                , "https://www.instagram.com/web/search/topsearch/?context=blended&query=");
        } else {
            // With the field cleared, the history panel returns only if it has entries, and old
            // results are removed.
            if (UserSearch.historyList.size() > 0) {
                UserSearch.relativeLayoutHistory.setVisibility(View.VISIBLE);
            }
            UserSearch.feedsList.clear();
            UserSearch.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the panel between VISIBLE and INVISIBLE, then animates according to the new state:
     * slide up when shown, slide down when hidden.
     */
    static public void toggleHistory() {
        UserSearch.relativeLayoutHistory.setVisibility(UserSearch.relativeLayoutHistory
            .getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        if (UserSearch.relativeLayoutHistory.getVisibility() == View.VISIBLE) {
            slideUp(UserSearch.relativeLayoutHistory);
        } else {
            slideDown(UserSearch.relativeLayoutHistory);
        }
    }
    static public boolean isHistoryVisible(){
        return UserSearch.relativeLayoutHistory.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts the view one full height below its place and moves it back over 250 ms; with
     * fillAfter false the view keeps its layout position once the animation ends. A view not yet
     * laid out has height 0 and does not move.
     */
    static public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
            0,                 // fromXDelta
            0,                 // toXDelta
            view.getHeight(),  // fromYDelta
            0);                // toYDelta
        animate.setDuration(250);
        animate.setFillAfter(false);
        view.startAnimation(animate);
    }

    /**
     * Moves the view from its place down by its own height over 250 ms; it does not change
     * visibility itself, since toggleHistory has already done that.
     */
    static public void slideDown(View view) {

        TranslateAnimation animate = new TranslateAnimation(
            0,                 // fromXDelta
            0,                 // toXDelta
            0,   // fromYDelta
            view.getHeight()); // toYDelta
        animate.setDuration(250);
        animate.setFillAfter(false);
        view.startAnimation(animate);
    }

    View rootView;

    @Override
    public void onDestroyView() {
        // A search still waiting on the timer would run against this view once it is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false: the container only supplies layout parameters, and the
        // fragment adds the returned view itself.
        rootView = inflater.inflate(R.layout
                .usersearch_content_main,
            container, false);
        return rootView;
    }

    /**
     * Static entry point for callers outside this fragment. It returns quietly when no context is
     * set or the URL is null or empty; otherwise it hides both progress bars and opens
     * PhotoViewActivity with the URL, file name, username and small photo as extras.
     */
    public static void showPhotoActivityWithURL(String url, String file_name, String username, String
        smallphoto) {
        if (UserSearch.context == null) {
            return;
        }
        if (url == null || url.equals("")) {
            return;
        }
        Intent intent = new Intent(UserSearch.context, PhotoViewActivity.class);
        intent.putExtra("photo_path", url);
        intent.putExtra("file_name", file_name);
        intent.putExtra("username", username);
        intent.putExtra("smallphoto", smallphoto);
        UserSearch.progressBar.setVisibility(View.INVISIBLE);
        MainTabbedActivity.hideProgressBar();
        UserSearch.context.startActivity(intent);
    }

    /**
     * Uses the view saved in onViewCreated, so it must only be called once the view has been
     * created.
     */
    public void processCustomAd(MyCustomAdView ad) {
        setMyAdView(this.view, ad);
    }
}
