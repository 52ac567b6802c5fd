// Stand-in written for this project: the AppUpdater library is not served here.
package com.github.javiersantos.appupdater.enums;

/** Why a check failed: the XML could not be fetched or read. */
public enum AppUpdaterError {
    XML_ERROR
}
