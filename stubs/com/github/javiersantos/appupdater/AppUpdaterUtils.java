// Stand-in written for this project: the AppUpdater library is not served here. A small working
// replacement: it reads the update XML and compares its latest version with the installed one.
package com.github.javiersantos.appupdater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the XML at the address given with setUpdateXML off the main thread:
 * {@code <update><latestVersion>1.2</latestVersion><releaseNotes>..</releaseNotes><url>..</url></update>}.
 * The listener gets onSuccess(update, isNewer) on the main thread, or onFailed.
 */
public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private final Context context;
    private String xmlUrl;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /**
     * The argument is ignored and the XML address is always read, whereas the AppUpdater library
     * picks its source, such as Google Play, GitHub, XML or JSON, from it.
     */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils setUpdateXML(String xmlUrl) {
        this.xmlUrl = xmlUrl;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressLint("StaticFieldLeak")
    public void start() {
        new AsyncTask<Void, Void, Update>() {
            @Override
            protected Update doInBackground(Void... voids) {
                try (InputStream in = new URL(xmlUrl).openStream()) {
                    Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    String latest = text(xml, "latestVersion");
                    return latest == null ? null : new Update(latest, text(xml, "releaseNotes"), text(xml, "url"));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Update update) {
                if (update == null) {
                    listener.onFailed(AppUpdaterError.XML_ERROR);
                } else {
                    listener.onSuccess(update, isNewer(update.getLatestVersion(), installedVersion()));
                }
            }
        }.execute();
    }

    private static String text(Document xml, String tag) {
        NodeList nodes = xml.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9. */
    static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
