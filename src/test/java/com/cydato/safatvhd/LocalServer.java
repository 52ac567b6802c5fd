/*
 * Runs a local HTTP server for Robolectric tests that answers each path from a route table, and
 * logs each request as its path, a space and its Authorization header. The constructor starts the
 * server and points AdmobString's ad and update addresses at it. A test that creates one before
 * starting a screen gets the default ad and update answers unless it calls serve again, and should
 * call stop when done. The static helpers work alone: they pump the main looper until a condition
 * holds, reach private fields by reflection and search a view tree for a text.
 */
package com.cydato.safatvhd;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an HTTP server on 127.0.0.1 that answers each path with the status, body and
 * headers given to serve(), and records the path and Authorization header of every request; plus
 * helpers to idle the main looper and to find views.
 */
class LocalServer {
    final HttpServer server;
    /**
     * Each value is {Integer status, String body, String[] headers}, and the handler casts by
     * position, so every entry must keep that order and those types; it is a concurrent map
     * because the server thread reads it while the test thread writes.
     */
    final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /**
     * Each entry is the path, a space, then the Authorization header, or "null" when the request
     * has none; count() relies on that space.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    LocalServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // An unrouted path answers 404 with the body "missing" and no extra headers.
            Object[] route = routes.getOrDefault(path, new Object[]{404, "missing", new String[0]});
            byte[] body = ((String) route[1]).getBytes(StandardCharsets.UTF_8);
            String[] headers = (String[]) route[2];
            // Headers are read as name/value pairs, so the array needs an even length; an odd one
            // makes headers[i + 1] throw for the last name.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            // The length is the UTF-8 byte count, not the character count, which differs for
            // non-ASCII bodies.
            exchange.sendResponseHeaders((Integer) route[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The screens read the ad configuration and update XML addresses from these settings
        serve("/ads", "[{\"Banner\":\"banner-1\",\"Interstitial\":\"interstitial-1\"}]");
        serve("/update.xml", "<update><latestVersion>1.0</latestVersion><url>http://127.0.0.1/app.apk</url></update>");
        AdmobString.StreamPlaying_all_page = url("/ads");
        AdmobString.update = url("/update.xml");
    }

    void serve(String path, String body) {
        serve(path, 200, body);
    }

    void serve(String path, int status, String body, String... headers) {
        routes.put(path, new Object[]{status, body, headers});
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    int count(String path) {
        int n = 0;
        for (String request : requests) {
            // Matching "path " rather than "path" keeps count("/ads") from also counting a request
            // to "/ads/more".
            if (request.startsWith(path + " ")) {
                n++;
            }
        }
        return n;
    }

    void stop() {
        server.stop(0);
    }

    /** The app's hiding form of an address: its Base64 with the "gs9" marker inserted. */
    static String hide(String address) {
        String encoded = Base64.encodeToString(address.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // For example, an encoded string "abcdefgh" becomes "abcdgs9efgh"; an encoding shorter
        // than four characters makes substring throw.
        return encoded.substring(0, 4) + "gs9" + encoded.substring(4);
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // fail throws an AssertionError, so after ten seconds the loop ends and the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Idling runs main-looper tasks that background work has posted, and the short sleep
            // gives the background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The first view below root that shows this text, or null. */
    static TextView findText(View root, String text) {
        // The whole text must match exactly; the tree is searched depth-first, a parent before its
        // children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
