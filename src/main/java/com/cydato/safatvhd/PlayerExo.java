/*
 * Plays one stream address in the player view and decides where back leads. onCreate sets the
 * layout and calls load, which subclasses override to build the address before they hand it to
 * play. play creates the player, attaches it to the view and starts playback, and onDestroy
 * releases it. goBack is the shared exit, also called by PlayerTwo's ad listener.
 */
package com.cydato.safatvhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * Plays the address in "video". Back follows GetBack: "noti" opens MainActivity, anything else
 * just finishes.
 */
public class PlayerExo extends AppCompatActivity {
    /**
     * Set only by play, so it stays null while a subclass such as PlayerC is still waiting for its
     * signature; onDestroy checks for that.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        load();
    }

    /** Finds the address to play; here it is the "video" extra. */
    void load() {
        play(getIntent().getStringExtra("video"));
    }

    /**
     * Each call creates a new player and does not release an earlier one, so it is expected to run
     * once per screen.
     */
    void play(String address) {
        player = new SimpleExoPlayer(this);
        SimpleExoPlayerView simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setPlayer(player);
        player.prepare(Uri.parse(address));
        player.setPlayWhenReady(true);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * "noti" means the screen was reached from a notification, so MainActivity is started before
     * this screen finishes; a null or any other value only finishes.
     */
    void goBack() {
        String getBack = getIntent().getStringExtra("GetBack");
        if (getBack != null && getBack.equals("noti")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Releases the player before the activity is torn down; the check covers a screen closed
     * before play ran.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
