/*
 * Robolectric tests of the screens a channel opens: MainStream and its menu, Giko, DirekLinkV,
 * EmbedPlayer, WebviewNotfication and the players they start. A LocalServer answers the signature
 * and page requests. Helpers build intents with extras in the shape FeedAdapter sends, wait with
 * idleUntil for asynchronous loads, and read private fields by reflection to see the addresses
 * that were built. Several tests check where back and the floating button lead for the GetBack
 * values grid, noti and none.
 */
package com.cydato.safatvhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import static com.cydato.safatvhd.LocalServer.field;
import static com.cydato.safatvhd.LocalServer.hide;
import static com.cydato.safatvhd.LocalServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 14: the channel screens, their menus, the players, the ads and the way back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
    /**
     * Served as the signature body; with an action other than "true", the first test expects it
     * whole after wmsAuthSign.
     */
    static final String SIGNATURE = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * The Basic credential sent with the signing request; the first test looks for it in the
     * server's request log next to /sign.
     */
    static final String CODE = Base64.encodeToString("user:secret".getBytes(), Base64.NO_WRAP);

    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, with only /sign set here; tests serve other paths or
        // failures as they need them.
        server = new LocalServer();
        server.serve("/sign", SIGNATURE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads extras as name and value pairs, so each name must be followed by its value.
     */
    static Intent channel(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Mirrors a grid tap on a Stream channel: datam holds the playlist address in hidden form and
     * token holds the signing address as plain Base64, the two forms PlayerC decodes.
     */
    Intent mainStreamIntent(String action, String getBack) {
        return channel(MainStream.class, "datam", hide(server.url("/live/playlist.m3u8")),
                "token", Base64.encodeToString(server.url("/sign").getBytes(), Base64.NO_WRAP), "code", CODE,
                "action", action, "name", "Nam", "nameen", "Name", "image", "", "showHide", "show", "GetBack", getBack);
    }

    /** MainStream as a grid tap starts it, once its signature and ad configuration have arrived. */
    MainStream mainStream(String action, String getBack) throws Exception {
        // setup runs create through resume; the signature and ad configuration then arrive
        // asynchronously, so the helper waits until both private fields are filled.
        final MainStream activity = Robolectric.buildActivity(MainStream.class, mainStreamIntent(action, getBack)).setup().get();
        idleUntil(() -> field(activity, "uri") != null && field(activity, "jsonResponse2") != null);
        return activity;
    }

    static Intent started(Activity activity) throws Exception {
        // A start can follow an asynchronous step, so the helper waits until an intent is queued
        // before it takes that intent.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String playing(PlayerExo player) throws Exception {
        // Waits until the view has been given an address and checks that playback was started,
        // then returns that address for comparison.
        VideoView view = player.findViewById(R.id.player_view);
        idleUntil(() -> shadowOf(view).getVideoURIString() != null);
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        return shadowOf(view).getVideoURIString();
    }

    /**
     * Registers a launcher activity for the package in the shadow package manager; the menu tests
     * below use this to make an app count as installed.
     */
    static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void mainStreamSignsTheAddressAndItsButtonReachesPlayerC() throws Exception {
        MainStream stream = mainStream("true", "grid");
        // The signing request must carry Basic authorization built from code; the server logs each
        // request as its path followed by that header.
        assertTrue(server.requests.contains("/sign Basic " + CODE));
        String built = (String) field(stream, "uri");
        // With action "true" the signature is shortened, so the expected value differs from
        // SIGNATURE; both expected values end with a newline.
        assertEquals(server.url("/live/playlist.m3u8") + "?wmAuthSign=013456789abcdfghijklmnoprstuvwxyz\n", built);

        // fab is the floating button; it must start PlayerC and pass on the interstitial unit from
        // the ad configuration.
        stream.findViewById(R.id.fab).performClick();
        Intent intent = started(stream);
        assertEquals(PlayerC.class.getName(), intent.getComponent().getClassName());
        assertEquals("interstitial-1", intent.getStringExtra("InterstitialAd"));
        PlayerC player = Robolectric.buildActivity(PlayerC.class, intent).setup().get();
        // PlayerC rebuilds the address itself from the same extras and must arrive at the same
        // string.
        assertEquals(built, playing(player));

        // Any other action keeps the full signature
        assertEquals(server.url("/live/playlist.m3u8") + "?wmsAuthSign=" + SIGNATURE + "\n",
                field(mainStream("false", "grid"), "uri"));
    }

    @Test
    public void mainStreamBannerGoesIntoAdViewAndClosesTheProgressDialog() throws Exception {
        MainStream stream = mainStream("true", "grid");
        RelativeLayout adView = stream.findViewById(R.id.adView);
        // Waits until the progress dialog has closed, then expects the banner as the first child
        // of adView.
        idleUntil(() -> !stream.dialog.isShowing());
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void withoutAdConfigurationOrGetBackMainStreamStillOpensPlayerC() throws Exception {
        // A failing /ads answer and no GetBack: the screen must still work without its ad
        // configuration.
        server.serve("/ads", 500, "down");
        MainStream stream = Robolectric.buildActivity(MainStream.class, mainStreamIntent("true", null)).setup().get();
        idleUntil(() -> field(stream, "uri") != null && !stream.dialog.isShowing());
        // The play menu item and the floating button must both still open PlayerC.
        shadowOf(stream).clickMenuItem(R.id.play);
        assertEquals(PlayerC.class.getName(), started(stream).getComponent().getClassName());
        stream.findViewById(R.id.fab).performClick();
        assertEquals(PlayerC.class.getName(), started(stream).getComponent().getClassName());
    }

    @Test
    public void failedSignatureHandsNoAddressToThePlayerApps() throws Exception {
        // A 404 at /sign sets result but leaves uri null.
        server.serve("/sign", 404, "missing");
        MainStream stream = Robolectric.buildActivity(MainStream.class, mainStreamIntent("true", "grid")).setup().get();
        idleUntil(() -> field(stream, "result") != null && !stream.dialog.isShowing());
        assertNull(field(stream, "uri"));
        // With no address, the more item starts nothing.
        shadowOf(stream).clickMenuItem(R.id.more);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(stream).getNextStartedActivity());
    }

    /**
     * A new MainStream for each item, so the intent taken after a click is the only one queued.
     */
    Intent menu(int item) throws Exception {
        MainStream stream = mainStream("true", "grid");
        shadowOf(stream).clickMenuItem(item);
        return started(stream);
    }

    /** The install dialog that an item shows when its app is missing; Install opens the store. */
    String installDialog(int item, String packageName) throws Exception {
        MainStream stream = mainStream("true", "grid");
        // The package is not registered, so the click must start nothing and show an install
        // dialog; its positive button opens a store page whose address ends with details?id= and
        // the package.
        shadowOf(stream).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(stream).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(stream).getNextStartedActivity().getDataString().endsWith("details?id=" + packageName));
        // Returns the dialog title so that callers can compare it with the app's name.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void mainStreamMenuHandsTheAddressToEachPlayer() throws Exception {
        MainStream stream = mainStream("true", "grid");
        RoboMenu options = new RoboMenu(stream);
        stream.onCreateOptionsMenu(options);
        // After the menu is created, action_notification1 must be visible.
        assertTrue(options.findItem(R.id.action_notification1).isVisible());
        String uri = (String) field(stream, "uri");
        String url = (String) field(stream, "url");

        assertEquals(PlayerC.class.getName(), menu(R.id.play).getComponent().getClassName());
        // computer opens the shortening page with uri and url joined at its end.
        assertEquals("https://s.links.example/shorten.php?url=https://s.links.example/send.php?url=" + uri + url,
                menu(R.id.computer).getDataString());
        Intent more = menu(R.id.more);
        // more hands the plain url, typed video/mp4, to any app that can take it.
        assertEquals("video/mp4", more.getType());
        assertEquals(url, more.getDataString());

        // Before any install, each of the three items shows a dialog titled with its app's name
        // and leads to that package in the store.
        assertEquals("MX Player", installDialog(R.id.mxplayer, "com.mxtech.videoplayer.ad"));
        assertEquals("LocalCast for Chromecast", installDialog(R.id.LocalCast, "de.stefanpledl.localcast"));
        assertEquals("Web Video Cast | Browser to TV", installDialog(R.id.webvideocast, "com.instantbits.cast.webvideo"));

        install("com.mxtech.videoplayer.ad");
        assertEquals("com.mxtech.videoplayer.ad", menu(R.id.mxplayer).getPackage());
        // With both MX Player editions installed, the pro package is chosen and it receives uri.
        install("com.mxtech.videoplayer.pro");
        Intent pro = menu(R.id.mxplayer);
        assertEquals("com.mxtech.videoplayer.pro", pro.getPackage());
        assertEquals(uri, pro.getDataString());
        install("de.stefanpledl.localcast");
        assertEquals("de.stefanpledl.localcast", menu(R.id.LocalCast).getPackage());
        install("com.instantbits.cast.webvideo");
        assertEquals("com.instantbits.cast.webvideo", menu(R.id.webvideocast).getPackage());
    }

    @Test
    public void gikoTakesTheHlsAddressFromTheTokenPageAndReachesPlayerExo() throws Exception {
        // A page with an HlsStreamURL element; the expected address keeps the host and path from
        // datam and takes only the wmsAuthSign query from the page.
        server.serve("/page", "<dict><key>x</key><string name=\"HlsStreamURL\">http://cdn/live/playlist.m3u8?wmsAuthSign=k1</string></dict>");
        Giko giko = Robolectric.buildActivity(Giko.class, channel(Giko.class, "datam", hide("http://127.0.0.1/hls/playlist.m3u8"),
                "token", hide(server.url("/page")), "name", "N", "nameen", "N", "image", "")).setup().get();
        // Waits for both private fields that Giko fills asynchronously before the button is
        // pressed.
        idleUntil(() -> field(giko, "sl") != null && field(giko, "jsonResponse2") != null);
        giko.findViewById(R.id.fab).performClick();
        Intent intent = started(giko);
        assertEquals(PlayerExo.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/hls/playlist.m3u8?wmsAuthSign=k1", intent.getStringExtra("video"));
        assertEquals(intent.getStringExtra("video"), playing(Robolectric.buildActivity(PlayerExo.class, intent).setup().get()));
    }

    @Test
    public void direkLinkVReachesPlayerTwoWhoseBackGoesThroughAnInterstitial() throws Exception {
        // GetBack "noti" on the channel screen is passed on to the player, as the back check below
        // shows.
        DirekLinkV direct = Robolectric.buildActivity(DirekLinkV.class, channel(DirekLinkV.class,
                "embed", hide("http://127.0.0.1/direct.m3u8"), "name", "N", "nameen", "N", "image", "", "GetBack", "noti")).setup().get();
        idleUntil(() -> field(direct, "jsonResponse2") != null);
        direct.findViewById(R.id.fab).performClick();
        Intent intent = started(direct);
        assertEquals(PlayerTwo.class.getName(), intent.getComponent().getClassName());
        assertEquals("interstitial-1", intent.getStringExtra("InterstitialAd"));
        PlayerTwo player = Robolectric.buildActivity(PlayerTwo.class, intent).setup().get();
        assertEquals("http://127.0.0.1/direct.m3u8", playing(player));

        // Back only starts loading the interstitial, so the player is not finishing yet; goBack
        // then runs from the ad listener, starts MainActivity for "noti" and finishes.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(MainActivity.class.getName(), started(player).getComponent().getClassName());
        assertTrue(player.isFinishing());

        // Without GetBack the button opens the player all the same
        DirekLinkV plain = Robolectric.buildActivity(DirekLinkV.class, channel(DirekLinkV.class,
                "embed", hide("http://127.0.0.1/direct.m3u8"))).setup().get();
        idleUntil(() -> field(plain, "jsonResponse2") != null);
        plain.findViewById(R.id.fab).performClick();
        assertEquals(PlayerTwo.class.getName(), started(plain).getComponent().getClassName());
    }

    @Test
    public void embedPlayerAndWebviewNotficationLoadTheirPages() throws Exception {
        // EmbedPlayer receives datam in hidden form and must load the decoded address; showHide
        // "hide" removes the button.
        EmbedPlayer embed = Robolectric.buildActivity(EmbedPlayer.class, channel(EmbedPlayer.class,
                "datam", hide("http://127.0.0.1/embed/1"), "showHide", "hide", "GetBack", "grid")).setup().get();
        assertEquals("http://127.0.0.1/embed/1", shadowOf(embed.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, embed.findViewById(R.id.button).getVisibility());

        // WebviewNotfication loads datam as it is, and showHide "show" makes the button open
        // MainActivity.
        WebviewNotfication page = Robolectric.buildActivity(WebviewNotfication.class, channel(WebviewNotfication.class,
                "datam", "http://127.0.0.1/news", "showHide", "show", "GetBack", "noti")).setup().get();
        assertEquals("http://127.0.0.1/news", shadowOf(page.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensMainActivityOnlyForNoti() throws Exception {
        // For "noti", back opens MainActivity from both MainStream and WebviewNotfication.
        MainStream stream = mainStream("true", "noti");
        stream.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());

        WebviewNotfication page = Robolectric.buildActivity(WebviewNotfication.class, channel(WebviewNotfication.class,
                "datam", "http://127.0.0.1/news", "GetBack", "noti")).setup().get();
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // For "grid", PlayerExo only finishes and starts nothing.
        PlayerExo player = Robolectric.buildActivity(PlayerExo.class, channel(PlayerExo.class,
                "video", "http://127.0.0.1/v.m3u8", "GetBack", "grid")).setup().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
