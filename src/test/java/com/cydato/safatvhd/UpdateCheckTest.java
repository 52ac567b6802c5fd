package com.cydato.safatvhd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.cydato.safatvhd.LocalServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the channel grid's update check against the update XML. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.serve("/feed", ChannelGridTest.FEED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app and waits for both of the grid's checks (on create and on resume). */
    MainActivity startAndCheck() throws Exception {
        MainActivity activity = ChannelGridTest.start(server);
        idleUntil(() -> ShadowLog.getLogsForTag("Is update available?").size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheDownload() throws Exception {
        server.serve("/update.xml", "<update><latestVersion>1.10</latestVersion><releaseNotes>Faster</releaseNotes>"
                + "<url>http://127.0.0.1/app.apk</url></update>");
        MainActivity activity = startAndCheck();
        assertEquals("UPDATE AVALIBE", ShadowToast.getTextOfLatestToast());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available | آپدیت جدید", shadowOf(update).getTitle().toString());
        assertEquals("Faster", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(android.view.View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
    }

    @Test
    public void installedOrOlderVersionShowsNothing() throws Exception {
        server.serve("/update.xml", "<update><latestVersion>0.9.5</latestVersion><url>http://127.0.0.1/a.apk</url></update>");
        startAndCheck();
        assertNull(ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }
    }
}
