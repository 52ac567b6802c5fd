/*
 * Adapts the list of FeedItem records to the channel grid and turns a tap into the start of a
 * channel screen. getView reuses a recycled cell when the grid offers one, fills in the picture
 * through AppController's shared image loader and the name, and binds the tap to open for that
 * item. open maps toget to an activity class and copies the item's fields into extras under the
 * keys the channel screens read.
 */
package com.cydato.safatvhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cydato.safatvhd.DirekLinkV;
import com.cydato.safatvhd.EmbedPlayer;
import com.cydato.safatvhd.Giko;
import com.cydato.safatvhd.MainStream;
import com.cydato.safatvhd.R;
import com.cydato.safatvhd.WebviewNotfication;
import com.cydato.safatvhd.app.AppController;
import com.cydato.safatvhd.data.FeedItem;

import java.util.List;

/**
 * Cells of the channel grid: the picture and the name. A tap opens the screen that the item's
 * toGet names (the same names a notification's activityToBeOpened uses); other values open nothing.
 */
public class FeedAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView always read its
     * current contents.
     */
    private Activity activity;
    private List<FeedItem> feedItems;

    public FeedAdapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return feedItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled cell; a reused cell still holds the previous
        // item's listener until it is replaced below, so the listener is set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.feed_item, parent, false);
        }
        final FeedItem item = feedItems.get(position);

        NetworkImageView profilePic = convertView.findViewById(R.id.profilePic);
        profilePic.setImageUrl(item.getProfilePic(), AppController.getInstance().getImageLoader());
        TextView name = convertView.findViewById(R.id.name);
        name.setText(item.getName());

        // The listener captures this position's final item, so a later reuse of the cell cannot
        // change which channel a tap opens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return convertView;
    }

    private void open(FeedItem item) {
        Class<?> screen;
        // The comparison starts from the literal, so a null toget falls through every branch to
        // the return and nothing opens.
        if ("Stream".equals(item.getToget())) {
            screen = MainStream.class;
        } else if ("giko".equals(item.getToget())) {
            screen = Giko.class;
        } else if ("DirectPlay".equals(item.getToget())) {
            screen = DirekLinkV.class;
        } else if ("EmbedPlay".equals(item.getToget())) {
            screen = EmbedPlayer.class;
        } else if ("webviewNotfication".equals(item.getToget())) {
            screen = WebviewNotfication.class;
        } else {
            return;
        }
        // Every extra is put whatever the screen, including null values, so one intent shape
        // serves all five screens and each one reads only its own keys.
        Intent intent = new Intent(activity, screen);
        intent.putExtra("datam", item.getUrl());
        intent.putExtra("embed", item.getEmbed());
        intent.putExtra("name", item.getName());
        // status travels under the key nameen.
        intent.putExtra("nameen", item.getStatus());
        intent.putExtra("image", item.getProfilePic());
        intent.putExtra("code", item.getCode());
        intent.putExtra("token", item.getToken());
        intent.putExtra("action", item.getAction());
        // menuview becomes showHide, which WebviewNotfication reads to show or remove its button.
        intent.putExtra("showHide", item.getMenuview());
        // Anything but "noti": back from the channel returns to the grid
        intent.putExtra("GetBack", "grid");
        activity.startActivity(intent);
    }
}
