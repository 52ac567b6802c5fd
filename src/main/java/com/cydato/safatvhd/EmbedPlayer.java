package com.cydato.safatvhd;

import android.util.Base64;

/**
 * Shows the embed page of a channel. "datam" holds its address as Base64 with the "gs9" marker
 * inserted, like DirekLinkV's "embed"; the rest is WebviewNotfication's.
 */
public class EmbedPlayer extends WebviewNotfication {

    @Override
    String address(String datam) {
        String[] ss = datam.split("gs9");
        return new String(Base64.decode(ss[0] + ss[1], Base64.DEFAULT));
    }
}
