// Stand-in written for this project: the AppUpdater library is not served here.
package com.github.javiersantos.appupdater.enums;

/** How AppUpdater tells of a newer version. */
public enum Display {
    DIALOG
}
