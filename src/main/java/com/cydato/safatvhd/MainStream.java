/*
 * Shows one stream's detail screen (title, picture, banner ad) from intent extras, and once a
 * signed address exists it hands the stream to the in-app player or to an outside app. onCreate
 * starts three independent steps: a Volley request that stores the ad unit ids and closes the
 * loading dialog, the split of the "datam" extra into streamurl, and an AsyncTask that fetches a
 * signature through doGet and builds url, urlB and uri from it. The floating button and the menu
 * handlers read those fields later, so what they launch depends on which of these steps has
 * finished. Most launch paths first load an interstitial and only move on from its failed,
 * left-application or closed callback. shorten, doGet and readStream are static helpers that need
 * no activity state.
 */
package com.cydato.safatvhd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydato.safatvhd.app.AppController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every hand-off to another screen or outside app is followed by finish(), so this activity leaves
 * the back stack once the stream has been passed on; the Cancel buttons of the install dialogs and
 * the null-uri guard in the menu keep it open.
 */
public class MainStream extends AppCompatActivity {
    /**
     * Value of the "showHide" extra: "show" reveals the home button and runs the update check,
     * "hide" hides the button, and any other value or null leaves the button as the layout defines
     * it.
     */
    String showOrHide;
    Button mButton;
    InterstitialAd interstitial;
    /**
     * Shown at the start of onCreate and not cancelable, so the screen stays blocked until a
     * banner callback or the ad request's error listener dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Banner ad unit id, taken from the last object of the ad configuration array.
     */
    private String jsonResponse;
    /**
     * Interstitial ad unit id. It stays null until the ad configuration response has been parsed,
     * and it remains null if that request fails.
     */
    private String jsonResponse2;
    String username;
    /**
     * token and code arrive Base64-encoded: token decodes to the address the signature is fetched
     * from, and code decodes to the basic-auth credentials. shareBody keeps the raw "datam" extra
     * for PlayerC.
     */
    private String token, action, shareBody, code;
    String password;
    /**
     * Location of the update description that checkForUpdate hands to AppUpdater.
     */
    String update=AdmobString.update;
    /**
     * Address of the ad configuration array requested in makeJsonArrayRequest.
     */
    private String urlJsonArry = AdmobString.StreamPlaying_all_page;
    private static final String TAG = "player";
    /**
     * Stream prefix followed by the shortened signature query. Set only in onPostExecute, and only
     * when a non-empty signature came back.
     */
    private String url;
    /**
     * Stream prefix followed by the full, unshortened signature query.
     */
    private String urlB;
    /**
     * The address the outside players receive: url when the "action" extra is "true", urlB
     * otherwise. The menu treats null here as "signature not ready".
     */
    private String uri;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Delimiter that "datam" is split on in onCreate; the split is a regex split, and this value
     * contains no regex metacharacters.
     */
    private String separator;
    private String ll;
    /**
     * The "action" extra, compared against "true" in onPostExecute to choose between url and urlB.
     */
    private String streamac;
    String result;
    private TextView show;
    TextView mTextView;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    String signature;
    /**
     * Each floating-button tap or menu choice replaces this field. The listeners read the field
     * when their callback fires, so they act on the newest instance.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    MenuItem item;
    /**
     * The first two pieces of "datam" joined together, still Base64. onPostExecute decodes it into
     * the stream prefix.
     */
    private String streamurl;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stream);

        dialog = new ProgressDialog(MainStream.this);
        dialog.setTitle("Loading....");
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
        // The dialog goes up before the request is queued so that the request's callbacks always
        // have a showing dialog to dismiss.
        dialog.show();
        makeJsonArrayRequest();

        // getExtras() must be non-null here, and also in every later handler that reads an extra.
        // Callers are expected to supply action, nameen, name, datam, image, token, code, showHide
        // and, optionally, GetBack.
        streamac = getIntent().getExtras().getString("action");
        separator = "gs9";
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        final String nameen = getIntent().getExtras().getString("nameen");
        mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(nameen);

        final String name = getIntent().getExtras().getString("name");
        mTextView = findViewById(R.id.namefa);
        mTextView.setText(name);
        // The localized name is written into the view but kept hidden; the toolbar shows nameen
        // instead.
        mTextView.setVisibility(View.GONE);

        mButton = findViewById(R.id.button);


        final String dm = getIntent().getExtras().getString("datam");
        // For "AAAgs9BBBgs9CCC" the split gives ["AAA", "BBB", "CCC"] and streamurl becomes
        // "AAABBB", so any third or later piece is ignored. A "datam" without the delimiter yields
        // a single piece, and reading ds[1] then throws ArrayIndexOutOfBoundsException.
        String[] ds = dm.split(separator);
        streamurl = ds[0] + ds[1];
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String imageUrl = getIntent().getExtras().getString("image");
        shareBody = getIntent().getStringExtra("datam");
        code = getIntent().getStringExtra("code");
        token = getIntent().getStringExtra("token");
        action = getIntent().getStringExtra("action");

        // Decodes token with the platform default charset; the resulting address is what the
        // AsyncTask below requests.
        final byte[] decoded = Base64.decode(token, Base64.DEFAULT);
        String tokenAddress = new String(decoded);

        showOrHide = getIntent().getExtras().getString("showHide");
        if (showOrHide!= null && showOrHide.equals("show")) {
            mButton.setVisibility(View.VISIBLE);
            // The update check runs while this screen is up to show its dialog.
            checkForUpdate();
            mButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // MainActivity is opened and this screen finishes.
                                                Intent i = new Intent(MainStream.this, MainActivity.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        }
            );
        } else if (showOrHide != null && showOrHide.equals("hide")) {
            mButton.setVisibility(View.GONE);

        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView thumbNail = findViewById(R.id.profilePic);
        // Volley loads the picture asynchronously into the view using the shared image loader.
        thumbNail.setImageUrl(imageUrl, imageLoader);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        // This path passes on the raw extras rather than uri, so it does not need the signature to
        // have arrived. onAdLoaded only shows the ad, and the move to PlayerC happens in the
        // failed, left-application or closed callback.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mInterstitialAd = new InterstitialAd(MainStream.this);
                mInterstitialAd.setAdUnitId(jsonResponse2);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);

                mInterstitialAd.setAdListener(new AdListener()
                        {
                            public void onAdLoaded () {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                }
                            }

                            @Override
                            public void onAdFailedToLoad ( int errorCode){
                                // GetBack is passed through unchanged so the player screen
                                // receives the same back-navigation marker this screen got, or
                                // none. action and the interstitial id may be absent too.
                                String getBack = getIntent().getExtras().getString("GetBack");
                                Intent i = new Intent(MainStream.this, PlayerC.class);
                                // code, token and datam must be non-null, because toString() is
                                // called on each of them.
                                i.putExtra("code", code.toString());
                                i.putExtra("token", token.toString());
                                i.putExtra("datam", shareBody.toString());
                                i.putExtra("action", action);
                                i.putExtra("InterstitialAd",jsonResponse2);
                                i.putExtra("GetBack",getBack);
                                startActivity(i);
                                finish();
                            }
                            @Override
                            public void onAdLeftApplication () {
                                // Same hand-off to PlayerC as in onAdFailedToLoad, reached when a
                                // tap on the ad leaves the app.
                                String getBack = getIntent().getExtras().getString("GetBack");
                                Intent i = new Intent(MainStream.this, PlayerC.class);
                                i.putExtra("code", code.toString());
                                i.putExtra("token", token.toString());
                                i.putExtra("datam", shareBody.toString());
                                i.putExtra("action", action);
                                i.putExtra("InterstitialAd",jsonResponse2);
                                i.putExtra("GetBack",getBack);
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onAdClosed () {
                                // Same hand-off again, reached after the shown interstitial is
                                // dismissed.
                                String getBack = getIntent().getExtras().getString("GetBack");
                                Intent i = new Intent(MainStream.this, PlayerC.class);
                                i.putExtra("code", code.toString());
                                i.putExtra("token", token.toString());
                                i.putExtra("datam", shareBody.toString());
                                i.putExtra("action", action);
                                i.putExtra("InterstitialAd",jsonResponse2);
                                i.putExtra("GetBack",getBack);
                                startActivity(i);
                                finish();
                            }
                        }

                );
            }


        });

        // The signature is fetched off the main thread. url and uri stay null until onPostExecute
        // has built them, and the menu's player options wait for them.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the decoded token address. The one-argument doGet reads the
                // credentials from the "code" extra and runs here on the background thread.
                return doGet(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // s is the response body as built by readStream, so a non-empty body always ends
                // in "\n" and that newline becomes the last character of result.
                signature = s;
                // A failed fetch (null) builds no address, so url and uri stay null.
                result = "?wmsAuthSign" + "=" + signature;
                // An empty body gives a zero length and a failed request gives null, and in both
                // cases no address is built.
                if (signature != null && signature.length() != 0) {
                    Log.e("1.9.4","result length::"+result.length());
                    // Drop the characters at fixed offsets counted from the end
                    StringBuilder st = shorten(result);
                    // The decoded prefix gets both forms of the query appended. Both url and urlB
                    // therefore end with the body's trailing newline.
                    final byte[] decoded = Base64.decode(streamurl, Base64.DEFAULT);
                    String streamPrefix = new String(decoded);
                    url=streamPrefix + st;
                    urlB=streamPrefix + result;
                    // Only the exact text "true" selects the shortened form; null or any other
                    // value selects urlB.
                    if (streamac != null && streamac.equals("true")) {
                        Log.e("1.9.4","url:"+streamPrefix);
                        uri=url;
                    } else {

                        Log.e("1.9.4","url:"+streamPrefix);
                        uri=urlB;
                    }
                }
            }
        }.execute(tokenAddress);
    }


    /**
     * Requests the ad configuration array and stores its Banner and Interstitial ids. It then
     * creates, attaches and loads a medium-rectangle banner whose callbacks close the loading
     * dialog. Runs asynchronously through the app-wide Volley queue, and its listeners run on the
     * main thread.
     */
    private void makeJsonArrayRequest() {

        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            // Both ids are reset before the loop, and the loop overwrites them for
                            // each element, so with two objects in the array the second object's
                            // ids are the ones kept.
                            jsonResponse = "";
                            jsonResponse2 = "";
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject object = (JSONObject) response.get(i);

                                // getString throws JSONException when the key is missing. That
                                // skips the banner setup and lands in the catch below, with the
                                // ids from earlier elements already stored.
                                String banner = object.getString("Banner");
                                String interstitial = object.getString("Interstitial");
                                jsonResponse = banner;
                                jsonResponse2 = interstitial;


                            }
                            Log.e("1.9.4","jsonResponse:"+jsonResponse);

                            // The AdView is built only after the ids are known, because its unit
                            // id has to be set before any load request.
                            mAdView = new AdView(MainStream.this);
                            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            mAdView.setAdUnitId(jsonResponse);

                            AdRequest adRequest0 = new AdRequest.Builder()
                                    .build();

                            if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {

                                mAdView.loadAd(adRequest0);
                            }


                            RelativeLayout layout
                                    = findViewById(R.id.adView);
                            // The banner goes into the RelativeLayout with id adView.
                            layout.addView(mAdView);
                            // Load ads into Banner Ads
                            mAdView.loadAd(adRequest0);

                            // Set an AdListener for the AdView
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdOpened() {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdLeftApplication() {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdClosed() {

                                    dialog.dismiss();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are shown to the user along with the exception
                            // message.
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                dialog.dismiss();
                // After a network error the ids keep their previous values, which are null on a
                // first request.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up arrow through onBackPressed so that the "noti" handling applies
        // there too.
        onBackPressed();
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration sConfig) {
        // Only defers to the superclass; nothing on this screen is rebuilt here.
        super.onConfigurationChanged(sConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_menu, menu);

        // The item starts hidden and is shown only when the "showHide" extra equals "show",
        // matching the visibility of the home button in onCreate.
        item = menu.findItem(R.id.action_notification1);
        item.setVisible(false);

        String showHide = getIntent().getExtras().getString("showHide");
        if (showHide!= null && showHide.equals("show")) {
            item.setVisible(true);
        } else  {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The package list is queried on every menu selection, including play, which never uses
        // it.
        List<String> mInstalledAppsPackageNameList = getInstalledAppsPackageNameList();

        // Every option but play hands on uri or url, which exist once the signature has arrived.
        if (uri == null && item.getItemId() != R.id.play) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            // Opens PlayerC immediately with the raw extras and shows no interstitial first.
            case R.id.play:

                String getBack = getIntent().getExtras().getString("GetBack");
                Intent i = new Intent(MainStream.this, PlayerC.class);
                i.putExtra("code", code.toString());
                i.putExtra("token", token.toString());
                i.putExtra("datam", shareBody.toString());
                i.putExtra("action", action);
                // jsonResponse2 is whatever the ad configuration response has stored by now,
                // null if it has not arrived or failed.
                i.putExtra("InterstitialAd",jsonResponse2);
                i.putExtra("GetBack",getBack);
                startActivity(i);
                finish();
                return true;

            // Loads an interstitial and then opens a web address in whatever app handles it. The
            // address is the fixed prefix from the callback, followed by uri and then by url.
            case R.id.computer:

                mInterstitialAd = new InterstitialAd(MainStream.this);
                mInterstitialAd.setAdUnitId(jsonResponse2);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);

                mInterstitialAd.setAdListener(new AdListener()
                        {
                            public void onAdLoaded () {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                }
                            }

                            @Override
                            public void onAdFailedToLoad ( int errorCode){

                                String link = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=" + uri;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + url)));
                                finish();
                            }
                            @Override
                            public void onAdLeftApplication () {

                                String link = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=" + uri;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + url)));
                                finish();

                            }

                            @Override
                            public void onAdClosed () {
                                String link = "https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=" + uri;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + url)));
                                finish();

                            }
                        }

                );

                return true;


            // Checks two package names in order, so the first package wins when both are
            // installed. If neither is installed, a dialog offers the store page instead.
            case R.id.mxplayer:

                if (mInstalledAppsPackageNameList.contains("com.mxtech.videoplayer.pro")) {

                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(jsonResponse2);
                    AdRequest adRequest5 = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest5);

                    mInterstitialAd.setAdListener(new AdListener()
                            {
                                @Override
                                public void onAdLoaded () {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode){

                                    // The receiving app interprets these keys; this code only
                                    // fixes their values, with a title of "LIVE", a position and
                                    // zoom of 0, and sticky turned off.
                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.pro");

                                    startActivity(mxintent);
                                    finish();
                                }
                                @Override
                                public void onAdLeftApplication () {


                                    // Same launch as in onAdFailedToLoad, triggered after a tap on
                                    // the ad leaves the app.
                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.pro");

                                    startActivity(mxintent);
                                    finish();
                                }

                                @Override
                                public void onAdClosed () {
                                    // Same launch again, triggered after the interstitial is
                                    // closed.
                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.pro");

                                    startActivity(mxintent);
                                    finish();
                                }
                            }

                    );

                } else if (mInstalledAppsPackageNameList.contains("com.mxtech.videoplayer.ad")) {

                    // Same flow as the first package, with the second package name as the target.
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(jsonResponse2);
                    AdRequest adRequest5 = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest5);

                    mInterstitialAd.setAdListener(new AdListener()
                            {
                                @Override
                                public void onAdLoaded () {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();

                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode){

                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.ad");

                                    startActivity(mxintent);
                                    finish();
                                }
                                @Override
                                public void onAdLeftApplication () {
                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.ad");

                                    startActivity(mxintent);
                                    finish();
                                }

                                @Override
                                public void onAdClosed () {
                                    Bundle extras = new Bundle();
                                    extras.putString("title", "LIVE");

                                    extras.putBoolean("secure_uri", true);
                                    extras.putInt("position", 0);
                                    extras.putInt("video_zoom", 0);
                                    extras.putBoolean("sticky", false);

                                    Intent mxintent = new Intent(Intent.ACTION_VIEW);
                                    mxintent.putExtras(extras);
                                    mxintent.setDataAndType(Uri.parse(uri), "video/*");
                                    mxintent.setPackage("com.mxtech.videoplayer.ad");

                                    startActivity(mxintent);
                                    finish();
                                }
                            }

                    );

                } else {
                    // The Install button opens the store page and finishes this screen. Cancel has
                    // no listener, so the dialog closes and the screen stays.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("MX Player").setMessage("MX Player is not installed. Click Install to install or choose some other player").setPositiveButton("Install", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                            startActivity(viewIntent);
                            finish();
                        }
                    }).setNegativeButton("Cancel", null).show();
                }
                return true;


            // Offers the stream to any app that handles "video/mp4". This option always uses url,
            // the shortened form, whatever the "action" extra says.
            case R.id.more:

                mInterstitialAd = new InterstitialAd(MainStream.this);
                mInterstitialAd.setAdUnitId(jsonResponse2);
                AdRequest adRequest4 = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest4);

                mInterstitialAd.setAdListener(new AdListener()
                        {
                            public void onAdLoaded () {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                }
                            }

                            @Override
                            public void onAdFailedToLoad ( int errorCode){
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // setDataAndType replaces the data set by the constructor and adds
                                // the MIME type, and the MIME type narrows which apps can resolve
                                // the intent.
                                intent.setDataAndType(Uri.parse(url), "video/mp4");
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            public void onAdLeftApplication () {

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setDataAndType(Uri.parse(url), "video/mp4");
                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onAdClosed () {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setDataAndType(Uri.parse(url), "video/mp4");
                                startActivity(intent);
                                finish();

                            }
                        }

                );
                return true;


            // Launches the stream in the named casting package after an interstitial, or offers
            // its store page when that package is not in the launcher list.
            case R.id.LocalCast:

                if (mInstalledAppsPackageNameList.contains("de.stefanpledl.localcast")) {

                    // Create the InterstitialAd and set the adUnitId.
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(jsonResponse2);
                    AdRequest adRequest3 = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest3);

                    mInterstitialAd.setAdListener(new AdListener()
                            {
                                public void onAdLoaded () {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();

                                    }
                                }

                                @Override
                                public void onAdFailedToLoad ( int errorCode){

                                    Bundle extras = new Bundle();
                                    // viewIntent2 receives the bundle's contents once they are put.
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    // The extras are added to the intent only after the title and
                                    // secure flag have been put into the bundle.
                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("de.stefanpledl.localcast");
                                    startActivity(viewIntent2);
                                    finish();

                                }
                                @Override
                                public void onAdLeftApplication () {

                                    Bundle extras = new Bundle();
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("de.stefanpledl.localcast");
                                    startActivity(viewIntent2);
                                    finish();
                                }

                                @Override
                                public void onAdClosed () {

                                    Bundle extras = new Bundle();
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("de.stefanpledl.localcast");
                                    startActivity(viewIntent2);
                                    finish();
                                }
                            }

                    );

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("LocalCast for Chromecast").setMessage("LocalCast is not installed. Click Install to install or choose some other player").setPositiveButton("Install", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=de.stefanpledl.localcast"));
                            startActivity(viewIntent);
                            finish();
                        }
                    }).setNegativeButton("Cancel", null).show();
                }

                return true;

            case R.id.webvideocast:
                // Same pattern as the previous casting option, with a different target package.
                if (mInstalledAppsPackageNameList.contains("com.instantbits.cast.webvideo")) {


                    // Create the InterstitialAd and set the adUnitId.
                    mInterstitialAd = new InterstitialAd(MainStream.this);
                    mInterstitialAd.setAdUnitId(jsonResponse2);
                    AdRequest adRequest2 = new AdRequest.Builder()
                            .build();
                    mInterstitialAd.loadAd(adRequest2);

                    mInterstitialAd.setAdListener(new AdListener()
                            {
                                public void onAdLoaded () {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();

                                    }
                                }

                                @Override
                                public void onAdFailedToLoad ( int errorCode){

                                    Bundle extras = new Bundle();
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("com.instantbits.cast.webvideo");
                                    startActivity(viewIntent2);
                                    finish();

                                }
                                @Override
                                public void onAdLeftApplication () {

                                    Bundle extras = new Bundle();
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("com.instantbits.cast.webvideo");
                                    startActivity(viewIntent2);
                                    finish();
                                }

                                @Override
                                public void onAdClosed () {
                                    Bundle extras = new Bundle();
                                    Intent viewIntent2 = new Intent("android.intent.action.VIEW");

                                    extras.putString("title", "Live");

                                    extras.putBoolean("secure_uri", true);
                                    viewIntent2.putExtras(extras);

                                    viewIntent2.setDataAndType(Uri.parse(uri), "video/*");
                                    viewIntent2.setPackage("com.instantbits.cast.webvideo");
                                    startActivity(viewIntent2);
                                    finish();
                                }
                            }

                    );

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Web Video Cast | Browser to TV").setMessage("WebVideoCast is not installed. Click Install to install or choose some other player").setPositiveButton("Install", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"));
                            startActivity(viewIntent);
                            finish();
                        }
                    }).setNegativeButton("Cancel", null).show();
                }

                return true;

            // Menu items not handled here, including action_notification1, fall through to the
            // superclass.
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Collects the package names of the installed apps' launcher activities. An app with several
     * launcher activities appears several times, and an app without one is absent, so the contains
     * checks above only detect launchable apps.
     */
    protected List<String> getInstalledAppsPackageNameList() {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> mInstalledAppsResolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        List<String> mInstalledAppsPackageNameList = new ArrayList<String>();

        for (ResolveInfo ri : mInstalledAppsResolveInfoList) {
            // Takes the package from the owning application rather than from the activity's own
            // name.
            String mPackageName = ri.activityInfo.applicationInfo.packageName;
            mInstalledAppsPackageNameList.add(mPackageName);
        }
        return mInstalledAppsPackageNameList;
    }

    /**
     * The shortened signature: result without the characters at fixed offsets counted from the
     * end. PlayerC builds its address with it too.
     */
    static StringBuilder shorten(String result) {
        StringBuilder st = new StringBuilder(result);
        int pos = 0;
        // Walking backwards keeps the indexes still to be visited valid after each deletion. For a
        // 30-character result, positions 10 and 22 hit indexes 19 and 7, and the result becomes 28
        // long.
        for (int i = result.length() - 1; i >= 0; i--) {
            if (pos == 10 || pos == 22 || pos == 34 || pos == 46 || pos == 58) {
                st.deleteCharAt(i);
            }
            pos++;
        }
        return st;
    }

    public String doGet(String url) {
        // Takes the credentials from the current intent's "code" extra and passes them to the
        // static overload.
        return doGet(url, getIntent().getExtras().getString("code"));
    }

    /**
     * Sends a GET with basic authentication and returns the body, or null when the URL is
     * malformed or any I/O step fails, including an error status. The decoded credentials are
     * encoded again with NO_WRAP so that the header value contains no line breaks.
     */
    static String doGet(String url, String code) {
        final byte[] decoded = Base64.decode(code, Base64.DEFAULT);
        String credentials = new String(decoded);

        URL url1 = null;
        try {
            url1 = new URL(url);


            HttpURLConnection urlConnection = null;

            try {
                urlConnection = (HttpURLConnection) url1.openConnection();

                urlConnection.setRequestProperty("Authorization", "Basic " +
                        Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // The finally block runs after the body has been read in full, so the connection
                // is disconnected only once readStream has returned.
                return readStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * POST counterpart of doGet that takes its credentials from the "code" extra. It returns the
     * body only for status 200 and null for any other status or failure.
     */
    public String doPost(String url, String data) {

        final byte[] decoded = Base64.decode(getIntent().getExtras().getString("code"), Base64.DEFAULT);
        String credentials = new String(decoded);

        URL url1 = null;
        try {
            url1 = new URL(url);

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url1.openConnection();

                urlConnection.setRequestProperty("Authorization", "Basic " +
                        Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outPutStream = urlConnection.getOutputStream();
                // The request body is data encoded with the platform default charset; the stream
                // is flushed and closed before the response code is read.
                outPutStream.write(data.getBytes());
                outPutStream.flush();
                outPutStream.close();

                int responseCode;
                responseCode = urlConnection.getResponseCode();
                // Any status other than 200 skips the read and leads to the null return below.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    return readStream(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads every line and appends "\n" after each one, including the last, so "a\r\nb" comes back
     * as "a\nb\n" and an empty stream as an empty string. Closing the reader also closes the given
     * stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sbResult = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            sbResult.append(line + "\n");
        }
        reader.close();
        return sbResult.toString();
    }

    private void checkForUpdate() {
        // Reads the update description from the update field and reports an available update in a
        // dialog.
        AppUpdater appUpdater = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.XML).setUpdateXML(update).setDisplay(Display.DIALOG);
        // The dialog is not cancelable, and nothing is shown when the app is already current.
        // Empty labels are passed for the do-not-show-again and dismiss buttons.
        appUpdater.showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available| \u0622\u067e\u062f\u06cc\u062a \u062c\u062f\u06cc\u062f")
                .setButtonUpdate("Update |  \u0622\u067e\u062f\u06cc\u062a")
                .setIcon(R.mipmap.ic_launcher)
                .setButtonDoNotShowAgain("")
                .setButtonDismiss("")
                .start();
    }


    @Override
    public void onBackPressed() {
        // Returning from a "noti" launch opens MainActivity before this screen closes. Any other
        // value, or none, simply finishes.
        final String getBack = getIntent().getExtras().getString("GetBack");
        if (getBack != null && getBack.equals("noti")) {
            Intent i = new Intent(MainStream.this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }
}
