// Stand-in for the PackageList that React Native's autolinking generates (the JS engine cannot run on this JVM): no package is autolinked here, so the list starts empty.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    private final Application application;

    public PackageList(Application application) {
        this.application = application;
    }

    /** A new mutable list on every call, so callers can append their own packages. */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
