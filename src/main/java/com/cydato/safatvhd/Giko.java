/*
 * Shows a channel screen built from the launching intent's extras: a title, a name and an image,
 * an optional button back to MainActivity with an update check, and a floating button that leads
 * to PlayerExo. onCreate first starts a Volley request for ad unit IDs, which fills jsonResponse
 * and jsonResponse2 and closes the progress dialog. It then joins and Base64-decodes the "datam"
 * and "token" extras and fetches the token address on a background thread through doGet and
 * readStream. When that fetch returns, the HLS path is cut out of the text and joined to the
 * decoded prefix into sl, and only then is the floating button wired. Back and up navigation
 * return to MainActivity when the screen came from a notification.
 */
package com.cydato.safatvhd;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Giko extends AppCompatActivity {
    private static final String TAG = "player";
    /**
     * Raw "token" extra: Base64 text split by the separator, decoded in onCreate into the address
     * fetched in the background.
     */
    private String token;
    private String action ;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    TextView mTextView;
    Button mButton;
    private TextView show;
    /**
     * Final stream address handed to PlayerExo as the "video" extra; it stays null until the
     * background fetch has been parsed.
     */
    private String sl;
    private String url;
    String result;
    String separator;
    String username;
    String streamKey;
    String page;
    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    /**
     * Decoded "datam" extra, placed in front of the stream path cut from the fetched page.
     */
    private String streamPrefix;
    private AdView mAdView;
    /**
     * Banner ad unit ID taken from the last object of the ad JSON array; empty or null until
     * makeJsonArrayRequest answers.
     */
    private String jsonResponse;
    /**
     * Interstitial ad unit ID, filled the same way and read on each tap of the floating button.
     */
    private String jsonResponse2;
    private InterstitialAd mInterstitialAd;
    private String shareBody;
    private String code;
    /**
     * Address of the JSON array that holds the ad unit IDs.
     */
    private String urlJsonArry = AdmobString.StreamPlaying_all_page;
    private String ll;
    ProgressDialog dialog;
    /**
     * Update XML address passed to AppUpdater in checkForUpdate.
     */
    String update = AdmobString.update;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stream);

        // The dialog is dismissed by the banner ad callbacks, a malformed ad configuration or the
        // Volley error listener.
        dialog = new ProgressDialog(this);
        dialog.setTitle("لطفآ صبر کنید...");
        dialog.setMessage("Loading....");
        dialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        dialog.show();

        //تبلیغات
        makeJsonArrayRequest();

        mButton = findViewById(R.id.button);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // Every getExtras() read in this method expects the intent to carry extras; the screen
        // cannot be built without them.
        String name_en = getIntent().getExtras().getString("nameen");
        mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(name_en);

        String name_fa = getIntent().getExtras().getString("name");
        mTextView = findViewById(R.id.namefa);
        mTextView.setText(name_fa);

        String showHide = getIntent().getExtras().getString("showHide");

        // A showHide value other than "show" or "hide", or none at all, leaves the button as the
        // layout sets it.
        if (showHide != null && showHide.equals("show")) {

            mButton.setVisibility(View.VISIBLE);
            // The update check runs while this screen is up to show its dialog.
            checkForUpdate();
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen is replaced by MainActivity.
                    Intent i = new Intent(Giko.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        } else if (showHide != null && showHide.equals("hide")) {

            mButton.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String image = getIntent().getExtras().getString("image");

        // the extras carry Base64 text split by the separator
        separator = "gs9";
        // The extra is split on the separator and only its first two pieces are joined, for
        // example "QUJDgs9REVG" gives "QUJD" and "REVG", joined to "QUJDREVG" before decoding;
        // text without the separator leaves a single piece and indexing [1] throws, and pieces
        // after the second are dropped.
        String dataSt = getIntent().getStringExtra("datam");
        String[] url_data_b = dataSt.split(separator);
        String url_data = url_data_b[0] + url_data_b[1];
        byte[] data = Base64.decode(url_data, Base64.DEFAULT);
        streamPrefix = new String(data);

        code = getIntent().getStringExtra("code");
        action = getIntent().getStringExtra("action");
        // The token goes through the same split, join and decode steps; the decoded text is the
        // address passed to the background task below.
        token = getIntent().getExtras().getString("token");
        String[] tokenst = token.split(separator);
        String url_token_b = tokenst[0] + tokenst[1];
        byte[] decoded = Base64.decode(url_token_b, Base64.DEFAULT);
        String url_token = new String(decoded);

        // checking for null object
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView profilePic = findViewById(R.id.profilePic);

        // user profile pic
        profilePic.setImageUrl(image, imageLoader);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // doInBackground runs doGet off the main thread, and onPostExecute runs back on the main
        // thread, so it can touch views and set the floating button listener.
        class AsyncTaskRequest extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return doGet(params[0]);
            }

            @Override
            protected void onPostExecute(String page) {
                super.onPostExecute(page);
                Giko.this.page = page;
                result = Giko.this.page;

                // A null result, which doGet returns after a failed connection, or an empty page
                // leaves the floating button without a listener, so tapping it does nothing.
                if ((result == null) || (result.length() == 0)) {
                } else {
                    Log.e("1.9.4", "result::" + result);

                    StringBuilder nameBuilder = new StringBuilder(result);

                    int count = 0;

                    for (int i = result.length() - 1; i >= 0; i--) {
                        if (count == 10 || count == 22 || count == 34 || count == 46 || count == 58) {
                            nameBuilder.deleteCharAt(i);
                        }
                        count++;
                    }

                    url = result;
                    streamKey = "HlsStreamURL";
                    String[] seperated1 = result.split(streamKey);

                    String[] seperated2 = seperated1[1].split("</string>");
                    String[] seperated = seperated2[0].split("playlist.m3u8");

                    String id = seperated[1];
                    sl = streamPrefix + id;
                    Log.e("1.9.4", "if:" + sl);

                    // The listener is set only after sl is known, so the player is never started
                    // before parsing has succeeded.
                    FloatingActionButton fab = findViewById(R.id.fab);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds and loads a new interstitial with jsonResponse2,
                            // which is still null if the ad ID request has not answered yet.
                            mInterstitialAd = new InterstitialAd(Giko.this);
                            mInterstitialAd.setAdUnitId(jsonResponse2);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adRequest);

                            // The player is started only from these callbacks: when the ad fails
                            // to load, leaves the app, or is closed after being shown, each time
                            // with sl and the incoming GetBack value.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {

                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // GetBack is passed on to PlayerExo as it came, so it may be
                                    // absent.
                                    String getBack = getIntent().getExtras().getString("GetBack");

                                    Intent intent = new Intent(Giko.this, PlayerExo.class);
                                    intent.putExtra("video", sl);
                                    intent.putExtra("GetBack", getBack);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    // Same hand-off to PlayerExo as on load failure, used when the
                                    // user follows the ad out of the app.
                                    String getBack = getIntent().getExtras().getString("GetBack");

                                    Intent intent = new Intent(Giko.this, PlayerExo.class);
                                    intent.putExtra("video", sl);
                                    intent.putExtra("GetBack", getBack);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdClosed() {

                                    // After the shown interstitial is closed, playback starts with
                                    // the same extras.
                                    String getBack = getIntent().getExtras().getString("GetBack");

                                    Intent intent = new Intent(Giko.this, PlayerExo.class);
                                    intent.putExtra("video", sl);
                                    intent.putExtra("GetBack", getBack);
                                    startActivity(intent);
                                }
                            });

                        }
                    });

                }
            }
        }
        new AsyncTaskRequest().execute(url_token);
    }

    /**
     * Method to make json array request where response starts with [
     * */
    private void makeJsonArrayRequest() {

        // Volley delivers both the response and the error callbacks on the main thread, so the
        // views and the dialog can be used directly.
        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            // Parsing json array response
                            // loop through each json object
                            jsonResponse = "";
                            jsonResponse2 = "";
                            // Each object overwrites the two IDs, so with two objects the second
                            // one's IDs win; an empty array leaves both as "".
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject obj = (JSONObject) response
                                        .get(i);

                                // A missing key throws JSONException, which skips the banner setup,
                                // closes the dialog and shows a toast.
                                String banner = obj.getString("Banner");
                                String interstitial = obj.getString("Interstitial");

                                jsonResponse = banner;
                                jsonResponse2 = interstitial;
                            }

                            //تبلیغاتmAdView
                            mAdView = new AdView(Giko.this);
                            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                            mAdView.setAdUnitId(jsonResponse);

                            AdRequest adRequest = new AdRequest.Builder().build();

                            if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                                mAdView.loadAd(adRequest);
                            }
                            RelativeLayout layout = findViewById(R.id.adView);
                            layout.addView(mAdView);

                            mAdView.loadAd(adRequest);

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
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed, but jsonResponse2 stays null, so later
                // interstitials get no unit ID.
                dialog.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }


    /**
     * The toolbar up arrow goes through onBackPressed, so it follows the same GetBack routing.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns the whole body as text, or null when the address is malformed or the connection or
     * read throws IOException.
     */
    public String doGet(String urla) {
        URL url;
        String response = null;
        try {
            url = new URL(urla);

            HttpURLConnection httpURLConnection = null;
            // Sends a Basic Authorization header made from the fixed text "sa" encoded without
            // line wraps.
            String encoded = Base64.encodeToString("sa".getBytes(), Base64.NO_WRAP);
            try {

                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Basic " + encoded);
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());

                response = readStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is released whether or not the read succeeded.
                httpURLConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends post_data as bytes in the platform default charset and reads the body only for HTTP
     * 200; any other status, a malformed address or an IOException returns null.
     */
    public String doPost(String urla, String post_data) {
        URL url;
        String response = null;
        try {
            url = new URL(urla);

            HttpURLConnection httpURLConnection = null;
            String encoded = Base64.encodeToString("sa".getBytes(), Base64.NO_WRAP);
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Basic " + encoded);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(post_data.getBytes());
                os.flush();
                os.close();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                    response = readStream(in);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpURLConnection.disconnect();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and a
     * body without a final newline gains one; an empty body gives "". Closing the reader also
     * closes the given stream.
     */
    public String readStream(InputStream is) throws IOException {
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        reader = new BufferedReader(new InputStreamReader(is));
        String line = reader.readLine();
        while (line != null) {
            sb.append(line).append("\n");
            line = reader.readLine();
        }

        System.out.println(sb.toString());

        reader.close();
        return sb.toString();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * GetBack is "noti" only when the notification handler opened this screen; then MainActivity
     * is started so the user does not leave the app, otherwise the screen just closes.
     */
    @Override
    public void onBackPressed() {

        String getBack = getIntent().getExtras().getString("GetBack");

        if (getBack != null && getBack.equals("noti")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {

            finish();
        }

    }

    /**
     * Checks the update XML and shows a dialog only when a newer version exists
     * (showAppUpdated(false)); the dialog cannot be cancelled and has empty labels for the
     * do-not-show-again and dismiss buttons.
     */
    private void checkForUpdate() {
        AppUpdater updateChecker = new AppUpdater(this)
                .setUpdateFrom(UpdateFrom.XML)
                .setUpdateXML(update)
                .setDisplay(Display.DIALOG)
                .showAppUpdated(false);

        updateChecker.setCancelable(false);// Dialog could not be dismissable

        updateChecker.setTitleOnUpdateAvailable("Update available| آپدیت جدید")// Title message
                .setButtonUpdate("Update |  آپدیت")// Update button text
                .setIcon(R.mipmap.ic_launcher)// Icon

                .setButtonDoNotShowAgain("") // Do not show again text
                .setButtonDismiss("") // Button dismiss text
                .start();
    }
}
