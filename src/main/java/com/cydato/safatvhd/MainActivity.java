package com.cydato.safatvhd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows the channel grid, AfghanFragment. The fragment is added by a transaction
 * that runs when the activity starts, after onCreate.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AfghanFragment())
                    .commit();
        }
    }
}
