// Stand-in for ExoPlayer's player view, a video renderer that is not rebuilt here. The platform's
// VideoView shows what the attached SimpleExoPlayer plays.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Shows the player given to setPlayer. */
public class SimpleExoPlayerView extends VideoView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        player.attach(this);
    }
}
