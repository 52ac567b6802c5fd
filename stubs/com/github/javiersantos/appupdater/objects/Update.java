// Stand-in written for this project: the AppUpdater library is not served here.
package com.github.javiersantos.appupdater.objects;

/** The latest version as the update XML gives it. */
public class Update {
    private final String latestVersion;
    private final String releaseNotes;
    private final String urlToDownload;

    public Update(String latestVersion, String releaseNotes, String urlToDownload) {
        this.latestVersion = latestVersion;
        this.releaseNotes = releaseNotes;
        this.urlToDownload = urlToDownload;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public String getUrlToDownload() {
        return urlToDownload;
    }
}
