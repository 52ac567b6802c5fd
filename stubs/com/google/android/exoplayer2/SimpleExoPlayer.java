// Stand-in for ExoPlayer, a video renderer that is not rebuilt here (no served version has
// SimpleExoPlayerView). It hands the address to the SimpleExoPlayerView that shows it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/** Takes the address to play and whether to play it, and is released. */
public class SimpleExoPlayer {
    private SimpleExoPlayerView view;

    public SimpleExoPlayer(Context context) {
    }

    /** Called by SimpleExoPlayerView.setPlayer, before prepare. */
    public void attach(SimpleExoPlayerView view) {
        this.view = view;
    }

    public void prepare(Uri uri) {
        view.setVideoURI(uri);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            view.start();
        } else {
            view.pause();
        }
    }

    public void release() {
        if (view != null) {
            view.stopPlayback();
        }
        view = null;
    }
}
