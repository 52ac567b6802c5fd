/*
 * Robolectric tests of the launcher's channel grid against a LocalServer that serves the feed
 * JSON. Each test starts MainActivity through start, which lets the fragment transaction run,
 * points the grid fragment's private sd field at the local feed and only then moves the activity
 * on to visible. Tests wait with idleUntil on adapter or request counts rather than on fixed
 * delays, and tearDown stops the server.
 */
package com.cydato.safatvhd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.cydato.safatvhd.LocalServer.findText;
import static com.cydato.safatvhd.LocalServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: the app's start, the channel grid, refresh, feed failures and opening a channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelGridTest {
    /**
     * Two channels that cover both address styles: News goes to Stream with url, code, token and
     * action "true", and Sport goes to DirectPlay with only embed. The null values check that
     * missing fields pass through the parser and the adapter. The keys are spelled toGet and
     * menuView, as in the feed.
     */
    static final String FEED = "{\"feed\":["
            + "{\"id\":1,\"name\":\"News\",\"status\":\"News EN\",\"profilePic\":\"\",\"url\":\"dXJsgs9MQ==\","
            + "\"embed\":null,\"action\":\"true\",\"toGet\":\"Stream\",\"menuView\":\"show\",\"code\":\"Y29kZQ==\",\"token\":\"dG9rZW4=\"},"
            + "{\"id\":2,\"name\":\"Sport\",\"status\":\"Sport EN\",\"profilePic\":\"\",\"url\":null,"
            + "\"embed\":\"ZW1gs9iZWQ=\",\"action\":null,\"toGet\":\"DirectPlay\",\"menuView\":\"hide\",\"code\":null,\"token\":null}]}";

    LocalServer server;
    MainActivity activity;

    /**
     * A fresh server for each test, so the request counts for /feed start at zero.
     */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Default answer; tests that need another status or header serve the path again before
        // calling start.
        server.serve("/feed", FEED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher as the system does, giving the grid its local feed address first. */
    static MainActivity start(LocalServer server) throws Exception {
        // Only create runs here; executePendingTransactions then performs the add that
        // MainActivity committed, so the fragment exists before start and resume move it on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Fragment grid = controller.get().getSupportFragmentManager().getFragments().get(0);
        // hide puts the local address into the same concealed form as the real value, so the
        // fragment's own decoding yields the server's URL.
        LocalServer.setField(grid, "sd", LocalServer.hide(server.url("/feed")));
        return controller.start().resume().visible().get();
    }

    GridView grid() {
        return activity.findViewById(R.id.list);
    }

    @Test
    public void startShowsTheFeedInTheGrid() throws Exception {
        activity = start(server);
        // Loading is asynchronous, so idleUntil runs the loopers until both items are present;
        // index 1 is Sport.
        idleUntil(() -> grid().getAdapter().getCount() == 2);
        // A null cell makes getView inflate a fresh one, the same path the grid takes the first
        // time.
        TextView name = grid().getAdapter().getView(1, null, grid()).findViewById(R.id.name);
        assertEquals("Sport", name.getText().toString());
    }

    @Test
    public void feedThatMayNotBeCachedStillFillsTheGrid() throws Exception {
        // no-store forbids caching the response, and the grid must still fill from the network
        // answer.
        server.serve("/feed", 200, FEED, "Cache-Control", "no-store");
        activity = start(server);
        idleUntil(() -> grid().getAdapter().getCount() == 2);
    }

    @Test
    public void pullToRefreshFetchesTheFeedAgain() throws Exception {
        activity = start(server);
        idleUntil(() -> grid().getAdapter().getCount() == 2);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        // setRefreshing does not call the listener, so the test reads the private mListener field
        // and calls onRefresh as a swipe would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) LocalServer.field(swipe, "mListener")).onRefresh();
        // Two requests in all: one from start and one from the refresh.
        idleUntil(() -> server.count("/feed") == 2 && grid().getAdapter().getCount() == 2);
    }

    @Test
    public void failedRequestShowsOfflineDialogWhoseButtonFetchesAgain() throws Exception {
        // A 500 answer makes the feed request fail, which must bring up the offline AlertDialog.
        server.serve("/feed", 500, "down");
        activity = start(server);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog offline = ShadowDialog.getLatestDialog();
        // The button is found by its displayed text "Refrash", and clicking it must send a second
        // request.
        findText(offline.getWindow().getDecorView(), "Refrash").performClick();
        idleUntil(() -> server.count("/feed") == 2);
    }

    @Test
    public void noNetworkShowsNoInternetDialog() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi report disconnected, so the screen must see no network at all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        activity = start(server);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "No Internet Connection"));
        // No request may be sent while offline.
        assertEquals(0, server.count("/feed"));

        // Back online, its button rebuilds the grid, which fetches the feed
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The grid is rebuilt only after the network is back, so the feed now loads and fills it.
        idleUntil(() -> grid().getAdapter().getCount() == 2);
    }

    @Test
    public void tapOpensTheScreenThatToGetNames() throws Exception {
        activity = start(server);
        idleUntil(() -> grid().getAdapter().getCount() == 2);
        // Tapping a fresh cell runs FeedAdapter.open for item 0, News, whose toGet "Stream" maps
        // to MainStream.
        grid().getAdapter().getView(0, null, grid()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainStream.class.getName(), intent.getComponent().getClassName());
        // The extras arrive exactly as the feed gave them, still encoded; decoding them is left to
        // the screen.
        assertEquals("dXJsgs9MQ==", intent.getStringExtra("datam"));
        assertEquals("News EN", intent.getStringExtra("nameen"));
        assertEquals("Y29kZQ==", intent.getStringExtra("code"));
        assertEquals("dG9rZW4=", intent.getStringExtra("token"));
        assertEquals("true", intent.getStringExtra("action"));
        assertEquals("show", intent.getStringExtra("showHide"));

        grid().getAdapter().getView(1, null, grid()).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirekLinkV.class.getName(), intent.getComponent().getClassName());
        // Sport's only address is embed, and its menuView "hide" arrives as showHide.
        assertEquals("ZW1gs9iZWQ=", intent.getStringExtra("embed"));
        assertEquals("hide", intent.getStringExtra("showHide"));
    }
}
