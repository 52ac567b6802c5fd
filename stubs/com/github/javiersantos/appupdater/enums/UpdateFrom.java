// Stand-in written for this project: the AppUpdater library is not served here.
package com.github.javiersantos.appupdater.enums;

/** Where the latest version is read: an XML file at the address given with setUpdateXML. */
public enum UpdateFrom {
    XML
}
