package com.cydato.safatvhd;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

/**
 * Plays the signed stream address that it builds from code, token, datam and action the way
 * MainStream does: the prefix from datam, the signature fetched off the main thread from the
 * token address with Basic authorization from code, the shortened form when action is "true".
 * Leaving goes through an interstitial, as in PlayerTwo.
 */
public class PlayerC extends PlayerTwo {

    @SuppressLint("StaticFieldLeak")
    @Override
    void load() {
        final String code = getIntent().getStringExtra("code");
        final String action = getIntent().getStringExtra("action");
        String[] ds = getIntent().getStringExtra("datam").split("gs9");
        final String streamPrefix = new String(Base64.decode(ds[0] + ds[1], Base64.DEFAULT));
        String token = new String(Base64.decode(getIntent().getStringExtra("token"), Base64.DEFAULT));

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return MainStream.doGet(params[0], code);
            }

            @Override
            protected void onPostExecute(String s) {
                String result = "?wmsAuthSign" + "=" + s;
                if (action != null && action.equals("true")) {
                    play(streamPrefix + MainStream.shorten(result));
                } else {
                    play(streamPrefix + result);
                }
            }
        }.execute(token);
    }
}
