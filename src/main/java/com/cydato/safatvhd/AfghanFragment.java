/*
 * Shows a grid of channel items loaded from a remote JSON feed, with pull-to-refresh, a no-network
 * prompt, an error dialog and an app update check. onCreateView rebuilds the feed address from its
 * Base64 form and binds a FeedAdapter to the feedItems list. When a network is connected, it then
 * sends a Volley request whose listener hands the reply to parseJsonFeed. reload detaches and
 * reattaches the fragment so onCreateView runs again, and drops the cached reply stored under the
 * feed address. The progress dialog, the error dialog held in alert and the feed address are
 * fields shared by the view setup, the network callbacks and the update listener.
 */
package com.cydato.safatvhd;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.cydato.safatvhd.adapter.FeedAdapter;
import com.cydato.safatvhd.app.AppController;
import com.cydato.safatvhd.data.FeedItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfghanFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public constructor with no arguments, so this
     * one must stay public and take no parameters.
     */
    @SuppressLint("NewApi")
    public AfghanFragment() {
    }

    private static final String TAG = "AfghanFragment";
    private GridView gridView;
    private FeedAdapter listAdapter;
    private List<FeedItem> feedItems;
    private String feedUrl;
    private String feedToget;
    private String feedCode;
    private String feedEmbed;
    private String feedAction;
    private String feedToken;
    private String menuView;
    private String separator;
    ProgressDialog dialog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean _areLecturesLoaded = false;
    /**
     * The Base64 feed address with the separator text inserted once; onCreateView splits on the
     * separator and joins only the first two pieces before decoding.
     */
    private String sd = "aHR0cHM6Ly9kgs9cml2ZS5nb29nbGUuY29tL3VjP2F1dGh1c2VyPTAmaWQ9MU1DSTg5SFFBQUJ5OW9aOFRoV0EzWWdmWDdTdWlqZzBwJmV4cG9ydD1kb3dubG9hZA==";
    private String feedAddressBase64;
    /**
     * The decoded address serves both as the request URL and as the Volley cache key that
     * onResponse reads and reload removes.
     */
    private String feedAddress;
    String update = AdmobString.update;
    AlertDialog alert;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Devices at API 21 or above get list_main; older ones get list_main21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view = inflater.inflate(R.layout.list_main, container, false);
        } else {
            view = inflater.inflate(R.layout.list_main21, container, false);
        }

        // Must equal the text inserted into sd, or the split in onCreateView yields one piece and
        // ss[1] throws ArrayIndexOutOfBoundsException.
        separator = "gs9";

        // Not cancelable by the user; onResponse, onErrorResponse and onDestroy are the places
        // that close it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("لطفآ صبر کنید...");
        dialog.setMessage("Loading tv....");
        dialog.setCancelable(false);

        // Created up front so the update listener in checkForUpdate() can dismiss it even when no
        // error dialog was ever shown.
        alert = new myCustomAlertDialog(getActivity());

        getActivity().getApplication();

        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // A pull rebuilds the whole view through reload rather than re-running only the request.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is cleared straight after reload; the rebuilt view
                        // shows its own progress dialog if it sends a request.
                        reload();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // The feed address is stored with a separator inserted into its Base64 form
        String[] ss = sd.split(separator);

        // For a stored value "ABgs9CD", split gives "AB" and "CD", which join to "ABCD"; any text
        // after a second separator would be dropped.
        feedAddressBase64 = ss[0] + ss[1];

        gridView = view.findViewById(R.id.list);

        // Pull-to-refresh is allowed only while the grid's first item is the first one visible, so
        // a downward drag lower in the grid scrolls it instead of refreshing.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        // The adapter keeps this same list, so parseJsonFeed fills it in place and then notifies
        // the adapter; the list object must not be replaced.
        feedItems = new ArrayList<FeedItem>();

        listAdapter = new FeedAdapter(getActivity(), feedItems);
        gridView.setAdapter(listAdapter);

        Cache cache = AppController.getInstance().getRequestQueue().getCache();

        // The decoded bytes are turned into a String with the platform default charset.
        byte[] data = Base64.decode(feedAddressBase64, Base64.DEFAULT);
        feedAddress = new String(data);
        Cache.Entry entry = cache.get(feedAddress);

        // Without a connected network no request is sent; the prompt below offers a retry that
        // rebuilds the view and checks again.
        if (isConnectingToInternet(getActivity())) {

            // The update check runs in onResume, which follows every build of this view.
            dialog.show();
            // Creating volley request
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, feedAddress, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            // The caught exceptions below are printed but the progress dialog is
                            // still closed afterwards.
                            if (response != null) {
                                // Parsing json
                                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                                Cache.Entry entry = cache.get(feedAddress);
                                // A reply that forbids caching leaves no entry; the delivered
                                // response is parsed then.
                                String data = response.toString();
                                try {
                                    // When Volley has stored the reply, the cached bytes are
                                    // decoded as UTF-8 and parsed in place of the delivered
                                    // object.
                                    if (entry != null) {
                                        data = new String(entry.data, "UTF-8");
                                    }

                                    // Only text that is not a JSON object reaches the catch below,
                                    // because parseJsonFeed handles its own JSONExceptions.
                                    try {
                                        final JSONObject json = new JSONObject(data);
                                        parseJsonFeed(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The new dialog replaces the one in alert, so the update
                                        // listener and the refresh button act on the dialog that
                                        // is shown.
                                        alert = new myCustomAlertDialog(getActivity());
                                        alert.show();
                                    }

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reached after a parse failure too, so the progress dialog never
                            // stays over the error dialog.
                            dialog.dismiss();

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures show the same error dialog as an
                            // unreadable reply.
                            alert = new myCustomAlertDialog(getActivity());
                            alert.show();
                            dialog.dismiss();
                        }
                    });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {

            // This local builder shadows the alert field, so the update listener's dismiss does
            // not close this prompt.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setTitle("No Internet Connection")
                    .setCancelable(false)
                    .setMessage("تلفن شما به اینترنت وصل نیست, لطفآ اینترنت را روشن کنید")
                    .setIcon(R.drawable.ic_no_wifi).setPositiveButton("Refash", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike reload, this retry leaves the cache alone; the rebuilt view
                            // checks connectivity again before requesting.
                            getFragmentManager()
                                    .beginTransaction()
                                    .detach(AfghanFragment.this)
                                    .attach(AfghanFragment.this)
                                    .commit();
                        }
                    });
            alert.show();
        }


        return view;
    }

    /**
     * Closes the progress dialog before the fragment goes, so it does not stay on screen after a
     * request still in flight is abandoned.
     */
    @Override
    public void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Each resume, including the one after every rebuild, starts both update checks again.
     */
    @Override
    public void onResume() {
        checkForUpdate();
        super.onResume();
    }

    /**
     * Parsing json reponse and passing the data to feed view list adapter
     */
    private void parseJsonFeed(JSONObject response) {
        // A JSONException stops parsing at the object that raised it; items added before it stay
        // in the list, but the adapter is not notified.
        try {
            // getJSONArray throws when feed is missing or is not an array, and that happens before
            // the list is cleared, so the earlier items stay on screen.
            JSONArray feedArray = response.getJSONArray("feed");
            // A cached reply may be followed by a fresh one, which replaces its items.
            feedItems.clear();

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                // id, name, status and profilePic are required: getInt or getString throws if any
                // is missing, which ends the whole parse.
                FeedItem item = new FeedItem();
                item.setId(feedObj.getInt("id"));
                item.setName(feedObj.getString("name"));
                item.setStatus(feedObj.getString("status"));
                item.setProfilePic(feedObj.getString("profilePic"));

                // Optional fields might be null
                feedUrl = feedObj.isNull("url") ? null : feedObj
                        .getString("url");
                item.setUrl(feedUrl);

                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case stores null here instead of throwing.
                feedEmbed = feedObj.isNull("embed") ? null : feedObj.getString("embed");

                item.setEmbed(feedEmbed);

                // These instance fields are reused for each object, so after the loop they hold
                // the last item's values.
                feedAction = feedObj.isNull("action") ? null : feedObj.getString("action");
                item.setAction(feedAction);

                feedToget = feedObj.isNull("toGet") ? null : feedObj.getString("toGet");
                item.setToget(feedToget);

                menuView = feedObj.isNull("menuView") ? null : feedObj.getString("menuView");
                item.setMenuview(menuView);

                feedCode = feedObj.isNull("code") ? null : feedObj.getString("code");
                item.setCode(feedCode);

                feedToken = feedObj.isNull("token") ? null : feedObj.getString("token");
                item.setToken(feedToken);

                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * commit only schedules the detach and attach, so the cache entry below is removed before the
     * rebuilt onCreateView looks up the feed address.
     */
    public void reload() {

        getFragmentManager()
                .beginTransaction()
                .detach(AfghanFragment.this)
                .attach(AfghanFragment.this)
                .commit();

        // Removing the stored reply makes onResponse parse the delivered object if the new reply
        // is not cached.
        AppController.getInstance().getRequestQueue().getCache().remove(feedAddress);

    }

    /**
     * Two separate checks read the same update XML: AppUpdater shows the update dialog, while
     * AppUpdaterUtils only logs, shows a toast and closes the error dialog.
     */
    public void checkForUpdate() {

        new AppUpdater(getActivity()).setUpdateFrom(UpdateFrom.XML).setUpdateXML(update).setDisplay(Display.DIALOG)
                .showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available | آپدیت جدید")
                .setButtonUpdate("Update | آپدیت")
                .setIcon(R.mipmap.ic_launcher)
                .setButtonDoNotShowAgain("")
                .setButtonDismiss(null)
                .start();

        // Its listener logs each result; onFailed only writes a log line.
        AppUpdaterUtils appUpdaterUtils =

                new AppUpdaterUtils(getActivity())
                        .setUpdateFrom(UpdateFrom.XML)
                        .setUpdateXML(update)
                        .withListener(new AppUpdaterUtils.UpdateListener() {
                            @Override
                            public void onSuccess(Update update, Boolean isUpdateAvailable) {
                                Log.d("Latest Version", update.getLatestVersion());
                                Log.d("Release notes", update.getReleaseNotes());
                                Log.d("Is update available?", Boolean.toString(isUpdateAvailable));
                                if (isUpdateAvailable != Boolean.FALSE) {
                                    // The fragment may be gone by now, so the application shows it.
                                    Toast.makeText(AppController.getContext(),
                                            "UPDATE AVALIBE", Toast.LENGTH_SHORT).show();
                                    // Closes the dialog alert holds at that moment. That is the
                                    // one built in onCreateView, or a later error dialog that
                                    // replaced it.
                                    alert.dismiss();
                                }
                            }

                            @Override
                            public void onFailed(AppUpdaterError error) {
                                Log.d("AppUpdater Error", "Something went wrong");
                            }
                        });
        appUpdaterUtils.start();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, for example a disconnected Wi-Fi
     * entry followed by a connected mobile one. It returns false when the service is missing, the
     * array is null or empty, or no entry is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            // A null array skips the loop and falls through to false.
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * An inner class, so its button can reach the fragment's alert field and reload.
     */
    private class myCustomAlertDialog extends AlertDialog {

        protected myCustomAlertDialog(Context context) {
            super(context);
            this.setTitle("کانال در حال حاضر خاموش است، لطفا بعدا دوباره امتحان کنید.");//DIALOG TITLE
            this.setMessage("App is offline at the moment, please try again later.");
            // With cancel turned off, the refresh button or a dismiss call from code is the only
            // way to close it.
            this.setCancelable(false);//Dialog cancelable is false

            // Refresh button
            Button btn = new Button(getContext());
            // A single Button is the whole custom view, placed below the title and message.
            this.setView(btn);
            btn.setText("Refrash");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog held in alert, normally this one as the last created, and
                    // then rebuilds the view with a fresh request.
                    alert.dismiss();
                    reload();
                }
            });
        }
    }

}
