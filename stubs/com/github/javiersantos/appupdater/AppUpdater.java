// Stand-in written for this project: the AppUpdater library is not served here. A small working
// replacement that shows the update dialog from AppUpdaterUtils' check.
package com.github.javiersantos.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

/**
 * Checks the update XML and, with Display.DIALOG, shows a dialog when a newer version exists: the
 * given title, icon and cancelable setting, the release notes, and an update button that opens
 * the download address; "do not show again" stops later dialogs. Buttons whose label is empty or
 * null are left out.
 */
public class AppUpdater {
    private final Context context;
    private final AppUpdaterUtils utils;
    private boolean showAppUpdated = true;
    private boolean cancelable = true;
    private String title, buttonUpdate = "Update", buttonDoNotShowAgain, buttonDismiss;
    private int icon;

    public AppUpdater(Context context) {
        this.context = context;
        this.utils = new AppUpdaterUtils(context);
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        utils.setUpdateFrom(updateFrom);
        return this;
    }

    public AppUpdater setUpdateXML(String xmlUrl) {
        utils.setUpdateXML(xmlUrl);
        return this;
    }

    /**
     * The argument is ignored and a dialog is always used, whereas the AppUpdater library shows a
     * dialog, snackbar or notification according to it.
     */
    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    public AppUpdater setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        this.buttonUpdate = text;
        return this;
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        this.buttonDoNotShowAgain = text;
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        this.buttonDismiss = text;
        return this;
    }

    public AppUpdater setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public void start() {
        utils.withListener(new AppUpdaterUtils.UpdateListener() {
            @Override
            public void onSuccess(final Update update, Boolean isUpdateAvailable) {
                final SharedPreferences prefs = context.getSharedPreferences("AppUpdater", Context.MODE_PRIVATE);
                if (prefs.getBoolean("doNotShowAgain", false)
                        || context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(context).setIcon(icon).setCancelable(cancelable);
                if (isUpdateAvailable) {
                    dialog.setTitle(title).setMessage(update.getReleaseNotes());
                    if (labelled(buttonUpdate)) {
                        dialog.setPositiveButton(buttonUpdate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrlToDownload())));
                            }
                        });
                    }
                    if (labelled(buttonDismiss)) {
                        dialog.setNegativeButton(buttonDismiss, null);
                    }
                    if (labelled(buttonDoNotShowAgain)) {
                        dialog.setNeutralButton(buttonDoNotShowAgain, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                prefs.edit().putBoolean("doNotShowAgain", true).apply();
                            }
                        });
                    }
                } else if (showAppUpdated) {
                    dialog.setMessage("The app is up to date").setPositiveButton(android.R.string.ok, null);
                } else {
                    return;
                }
                dialog.show();
            }

            @Override
            public void onFailed(AppUpdaterError error) {
            }
        }).start();
    }

    private static boolean labelled(String text) {
        return text != null && !text.isEmpty();
    }
}
