/*
 * Shows one channel's detail screen and starts playback in PlayerTwo after an interstitial ad.
 * onCreate reads the channel's names, image, Base64 stream address and flags from the launching
 * intent's extras. It also sends a request for a JSON array whose last object supplies the banner
 * and interstitial ad unit IDs. That reply's listener places a banner, lets the banner's ad
 * callbacks close the progress dialog and wires the play button. The interstitial's callbacks on
 * the play button launch PlayerTwo with the decoded stream address. The GetBack extra is passed on
 * to the player and also decides whether leaving this screen opens MainActivity or only finishes
 * it.
 */
package com.cydato.safatvhd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydato.safatvhd.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirekLinkV extends AppCompatActivity {

    private static String TAG = "DirekLinkV";
    /**
     * Banner ad unit ID from the last object of the JSON reply; empty if the array was empty.
     */
    private String jsonResponse;
    /**
     * Interstitial ad unit ID from the same object; it is also handed to PlayerTwo as the
     * InterstitialAd extra.
     */
    private String jsonResponse2;
    private AdView mAdView;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    TextView mTextView;
    Button mButton;
    /**
     * The embed extra: a Base64 stream address with the separator text inserted once.
     */
    private String embed;
    private String streamBase64;
    private String separator;
    private String streamurl;
    /**
     * Replaced by a new instance on every play tap.
     */
    private InterstitialAd mInterstitialAd;
    ProgressDialog dialog;
    private String urlJsonArry = AdmobString.StreamPlaying_all_page;
    String update = AdmobString.update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_stream);

        // Shown before the request; the banner's ad callbacks, a JSON error or a request error
        // close it.
        dialog = new ProgressDialog(this);
        dialog.setTitle("لطفآ صبر کنید...");
        dialog.setMessage("Loading....");
        dialog.setCancelable(false);
        dialog.show();
        // Volley delivers the reply on the main thread only after onCreate returns, so streamurl
        // below is set before the play button can be wired.
        makeJsonArrayRequest();

        separator = "gs9";

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // getExtras() is used without a null check, so the activity expects to be started with
        // extras; nameen becomes the collapsing toolbar's title.
        String name = getIntent().getExtras().getString("nameen");

        mCollapsingToolbarLayout = findViewById(R.id.CollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(name);

        String namefa= getIntent().getExtras().getString("name");

        mTextView = findViewById(R.id.namefa);
        mTextView.setText(namefa);

        mButton = findViewById(R.id.button);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Splitting on the separator and joining pieces 0 and 1 rebuilds the Base64 text; with no
        // separator ss[1] throws.
        embed = getIntent().getExtras().getString("embed");

        // The stream address is stored with a separator inserted into its Base64 form
        String[] ss = embed.split(separator);

        streamBase64 = ss[0] + ss[1];

        byte[] data = Base64.decode(streamBase64, Base64.DEFAULT);
        // The decoded bytes become the playback address with the platform default charset.
        streamurl = new String(data);

        String imageUrl = getIntent().getExtras().getString("image");

        String showHide = getIntent().getExtras().getString("showHide");

        // show reveals a button that opens MainActivity and closes this screen, and it also runs
        // the update check; hide removes the button; any other value or none leaves the layout's
        // own visibility.
        if (showHide != null && showHide.equals("show")) {
            mButton.setVisibility(View.VISIBLE);

            checkForUpdate();

            mButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // finish() after starting MainActivity keeps this
                                               // screen off the back stack.
                                               Intent intent = new Intent(DirekLinkV.this, MainActivity.class);
                                               startActivity(intent);
                                               finish();

                                           }
                                       }

            );

        } else if (showHide != null && showHide.equals("hide")) {
            mButton.setVisibility(View.GONE);
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView profilePic = findViewById(R.id.profilePic);
        profilePic.setImageUrl(imageUrl, imageLoader);

        setSupportActionBar(toolbar);
        // Enabling home-as-up routes the toolbar arrow to onSupportNavigateUp.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
    }

    /**
     * Requests the ad ID array and, once the reply arrives, builds the banner and arms the play
     * button; none of that happens if the request or the parsing fails.
     */
    private void makeJsonArrayRequest() {

        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            // Both IDs start empty so an empty array gives empty strings rather
                            // than keeping older values.
                            jsonResponse = "";
                            jsonResponse2 = "";

                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject obj = (JSONObject) response.get(i);

                                String banner = obj.getString("Banner");
                                String interstitial = obj.getString("Interstitial");

                                // Each pass overwrites the IDs, so for [{Banner:a,
                                // Interstitial:b}, {Banner:c, Interstitial:d}] the values c and d
                                // are kept; an object missing either key throws.
                                jsonResponse = banner;
                                jsonResponse2 = interstitial;

                            }

                            // The banner is created in code at the medium rectangle size and added
                            // to the adView container in the layout.
                            mAdView = new AdView(DirekLinkV.this);
                            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            mAdView.setAdUnitId(jsonResponse);

                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();

                            if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                                mAdView.loadAd(adRequest);
                            }

                            RelativeLayout layout = findViewById(R.id.adView);
                            layout.addView(mAdView);

                            mAdView.loadAd(adRequest);

                            // All five callbacks close the progress dialog, so whichever outcome
                            // the banner reaches ends the wait.
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdLoaded() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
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

                            // The play button gets its listener only here, so taps before a
                            // successful reply do nothing.
                            FloatingActionButton play = findViewById(R.id.fab);

                            play.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Each tap loads a fresh interstitial with the ID from the
                                    // reply; playback starts only from its callbacks below.
                                    mInterstitialAd = new InterstitialAd(DirekLinkV.this);
                                    mInterstitialAd.setAdUnitId(jsonResponse2);

                                    AdRequest adRequest = new AdRequest.Builder()
                                            .build();

                                    mInterstitialAd.loadAd(adRequest);

                                    mInterstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                // isLoaded is checked again before show, and show is
                                                // only ever called from this callback.
                                                if (mInterstitialAd.isLoaded()) {
                                                    mInterstitialAd.show();
                                                }

                                            }

                                            @Override
                                            public void onAdFailedToLoad(int errorCode) {

                                                // GetBack is handed on as it came, so it may be
                                                // absent.
                                                String getBack = getIntent().getExtras().getString("GetBack");

                                                // The player receives the decoded stream address,
                                                // the interstitial ID and the GetBack value.
                                                Intent intent = new Intent(DirekLinkV.this, PlayerTwo.class);
                                                intent.putExtra("video", streamurl);
                                                intent.putExtra("InterstitialAd", jsonResponse2);
                                                intent.putExtra("GetBack", getBack);
                                                startActivity(intent);

                                            }

                                            // Leaving the app through the ad also starts the
                                            // player, with the same extras as a failed load.
                                            @Override
                                            public void onAdLeftApplication() {
                                                String getBack = getIntent().getExtras().getString("GetBack");

                                                Intent intent = new Intent(DirekLinkV.this, PlayerTwo.class);
                                                intent.putExtra("video", streamurl);
                                                intent.putExtra("InterstitialAd", jsonResponse2);
                                                intent.putExtra("GetBack", getBack);
                                                startActivity(intent);
                                            }


                                            // Once a shown interstitial is closed, playback starts
                                            // with the same three extras.
                                            @Override
                                            public void onAdClosed() {
                                                String getBack = getIntent().getExtras().getString("GetBack");

                                                Intent intent = new Intent(DirekLinkV.this, PlayerTwo.class);
                                                intent.putExtra("video", streamurl);
                                                intent.putExtra("InterstitialAd", jsonResponse2);
                                                intent.putExtra("GetBack", getBack);
                                                startActivity(intent);

                                            }
                                        });


                                }
                            });


                        } catch (JSONException e) {
                            // Reached when an object lacks Banner or Interstitial; the error text
                            // is shown and neither the banner nor the play button is set up.
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP error only a toast appears; the play button stays without a
            // listener.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
        );


        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * The up arrow follows the same GetBack rule as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // GetBack is read from the launching intent again each time, with no stored copy.
        String getBack = getIntent().getExtras().getString("GetBack");

        // noti means the screen was opened from outside the normal flow, so MainActivity is
        // started before finishing; any other value, or none, just finishes.
        if (getBack != null && getBack.equals("noti")) {
            Intent intent = new Intent(DirekLinkV.this, MainActivity.class);
            startActivity(intent);
            finish();

        } else {
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs only when showHide is show; no listener is attached here, so the library's dialog is
     * the only result.
     */
    private void checkForUpdate() {
        new AppUpdater(this).setUpdateFrom(UpdateFrom.XML).setUpdateXML(update).setDisplay(Display.DIALOG)
                .showAppUpdated(false)
                .setCancelable(false)
                .setTitleOnUpdateAvailable("Update available | آپدیت جدید")
                .setButtonUpdate("Update | آپدیت")
                .setIcon(R.mipmap.ic_launcher)
                .setButtonDoNotShowAgain("")
                .setButtonDismiss("")
                .start();
    }

}
