/*
 * Tests the update check against LocalServer's /update.xml, on the MainActivity channel grid and
 * on the Giko and MainStream channel screens. Each test gets a fresh server that also serves the
 * grid's /feed, sets the XML it needs and starts a screen. It then waits either for a log under
 * the tag "Is update available?" or for a count of shown dialogs. Those counts leave out
 * ProgressDialogs, so a loading spinner is not taken for an update dialog. One test holds the XML
 * back on a latch until the grid fragment has been removed.
 */
package com.cydato.safatvhd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.cydato.safatvhd.LocalServer.hide;
import static com.cydato.safatvhd.LocalServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the update check against the update XML, on the channel grid and the channel screens. */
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

    /**
     * The version part 10 is compared as a number, so it ranks above 9, whereas a text comparison
     * would put "1.10" below "1.9".
     */
    static final String NEWER = "<update><latestVersion>1.10</latestVersion><releaseNotes>Faster</releaseNotes>"
            + "<url>http://127.0.0.1/app.apk</url></update>";

    /** Starts the app, waits for the grid's check and a while longer for any other. */
    MainActivity startAndCheck() throws Exception {
        MainActivity activity = ChannelGridTest.start(server);
        // The grid's check logs under this tag when it ends; the extra 300 ms and idle let any
        // second check finish too, so the later assertion of exactly one log entry can catch a
        // duplicate.
        idleUntil(() -> !ShadowLog.getLogsForTag("Is update available?").isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int updateDialogs() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialogs are loading spinners, not update dialogs, so they are not counted.
            shown += dialog instanceof ProgressDialog ? 0 : 1;
        }
        return shown;
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheDownload() throws Exception {
        server.serve("/update.xml", NEWER);
        MainActivity activity = startAndCheck();
        assertEquals("UPDATE AVALIBE", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("Is update available?").size());
        assertEquals(1, updateDialogs());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available | آپدیت جدید", shadowOf(update).getTitle().toString());
        assertEquals("Faster", shadowOf(update).getMessage().toString());
        // The dialog must not be dismissable by back or an outside tap.
        assertFalse(shadowOf(update).isCancelable());
        // No dismiss button was added, so the dialog hides that button and it reports GONE.
        assertEquals(android.view.View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's context is the activity, so the download intent is recorded on the
        // activity's shadow.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
    }

    @Test
    public void installedOrOlderVersionShowsNothing() throws Exception {
        // This version is expected to count as not newer, so neither the toast nor the dialog may
        // appear.
        server.serve("/update.xml", "<update><latestVersion>0.9.5</latestVersion><url>http://127.0.0.1/a.apk</url></update>");
        startAndCheck();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, updateDialogs());
    }

    @Test
    public void checkEndingAfterTheGridIsGoneStillToasts() throws Exception {
        // The update XML is held back until the grid has been removed
        CountDownLatch removed = new CountDownLatch(1);
        // A context for this exact path wins over LocalServer's "/" context, and its handler
        // blocks until the latch is released.
        server.server.createContext("/late.xml", exchange -> {
            try {
                removed.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // NEWER is all ASCII, so its character count equals the byte count written.
            exchange.sendResponseHeaders(200, NEWER.length());
            exchange.getResponseBody().write(NEWER.getBytes());
            exchange.close();
        });
        // Set after the LocalServer constructor, which had pointed the update address at
        // /update.xml.
        AdmobString.update = server.url("/late.xml");
        MainActivity activity = ChannelGridTest.start(server);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow removes the grid fragment at once, before the response is released.
        fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
        removed.countDown();
        // The check can only end after the release, so the toast asserted next comes after the
        // grid is gone.
        idleUntil(() -> !ShadowLog.getLogsForTag("Is update available?").isEmpty());
        assertEquals("UPDATE AVALIBE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelScreensWithTheButtonToTheGridShowTheUpdateDialog() throws Exception {
        server.serve("/update.xml", NEWER);
        // The channel screens need hidden stream addresses in their intents; the Giko token points
        // at a page on this server.
        Robolectric.buildActivity(Giko.class, ChannelScreensTest.channel(Giko.class, "datam", hide("http://127.0.0.1/hls/playlist.m3u8"),
                "token", hide(server.url("/page")), "showHide", "show")).setup();
        // Shown dialogs are kept for the whole test, so after the second screen the expected count
        // is 2, not 1.
        idleUntil(() -> updateDialogs() == 1);
        Robolectric.buildActivity(MainStream.class, ChannelScreensTest.channel(MainStream.class, "datam", hide("http://127.0.0.1/live.m3u8"),
                "token", "dG9rZW4=", "code", ChannelScreensTest.CODE, "showHide", "show")).setup();
        idleUntil(() -> updateDialogs() == 2);
    }
}
