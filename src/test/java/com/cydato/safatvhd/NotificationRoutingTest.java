/*
 * Drives the OneSignal SDK's NotificationOpenedReceiver with a built tap intent and reads the next
 * activity the application starts. The routing data goes under "a" inside the "custom" JSON
 * string, and its activityToBeOpened picks the screen. route() checks, for each screen target, the
 * started component plus the GetBack and showHide extras. A "link" target must instead give an
 * ACTION_VIEW intent for the Hello value, an unknown target must fall back to MainActivity, and a
 * tap with no data must start nothing.
 */
package com.cydato.safatvhd;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.NotificationOpenedReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: an opened notification, given to the OneSignal SDK, reaches the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRoutingTest {
    /**
     * Incremented by each open(), so every tap carries a different notification id and "i" value.
     */
    static int notificationId = 1;

    /** Hands the SDK's own open receiver a tapped notification and returns what the app starts. */
    static Intent open(JSONObject additionalData) throws Exception {
        // "custom" is put into onesignalData as a string, not a nested object, with "i" holding an
        // id and "a" the routing data.
        JSONObject custom = new JSONObject().put("i", "notification-" + notificationId);
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        Intent tap = new Intent()
                .putExtra("onesignalData", new JSONObject().put("alert", "New").put("custom", custom.toString()).toString())
                .putExtra("androidNotificationId", notificationId++);
        Application app = RuntimeEnvironment.getApplication();
        new NotificationOpenedReceiver().onReceive(app, tap);
        // The receiver may post its work, so the looper is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric returns null here when nothing was started, which the assertions on
        // open(null) and on the unresolvable link expect.
        return shadowOf(app).getNextStartedActivity();
    }

    static JSONObject data(String target) throws Exception {
        // The values are only passed through; the assertions check that the same strings reach the
        // started intent, some under other keys, such as Hello as datam or embed and Image as
        // image.
        return new JSONObject().put("activityToBeOpened", target).put("Hello", "aGVsgs9bG8=").put("nameFA", "Fa")
                .put("nameEN", "En").put("Image", "http://127.0.0.1/i.png").put("token", "dG9rZW4=")
                .put("code", "Y29kZQ==").put("action", "true").put("showHide", "show");
    }

    static Intent route(String target, Class<?> screen) throws Exception {
        Intent intent = open(data(target));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("noti", intent.getStringExtra("GetBack"));
        assertEquals("show", intent.getStringExtra("showHide"));
        return intent;
    }

    @Test
    public void eachTargetStartsItsScreenWithItsExtras() throws Exception {
        Intent stream = route("Stream", MainStream.class);
        assertEquals("aGVsgs9bG8=", stream.getStringExtra("datam"));
        assertEquals("Fa", stream.getStringExtra("name"));
        assertEquals("En", stream.getStringExtra("nameen"));
        assertEquals("Y29kZQ==", stream.getStringExtra("code"));
        assertEquals("dG9rZW4=", stream.getStringExtra("token"));
        assertEquals("true", stream.getStringExtra("action"));
        assertEquals("dG9rZW4=", route("giko", Giko.class).getStringExtra("token"));
        assertEquals("aGVsgs9bG8=", route("DirectPlay", DirekLinkV.class).getStringExtra("embed"));
        assertEquals("http://127.0.0.1/i.png", route("EmbedPlay", EmbedPlayer.class).getStringExtra("image"));
        assertEquals("aGVsgs9bG8=", route("webviewNotfication", WebviewNotfication.class).getStringExtra("datam"));

        // For "link" the Hello value is the address itself, replacing the default one in data().
        Intent link = open(data("link").put("Hello", "http://127.0.0.1/offer"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/offer", link.getDataString());

        // A target that names no screen falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), open(data("other")).getComponent().getClassName());
        assertNull(open(null));

        // A link that no installed app can open is dropped
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing installed handles the "nothing" scheme, so with activity checking on the
        // expected result is no started intent.
        assertNull(open(data("link").put("Hello", "nothing://here")));
    }
}
