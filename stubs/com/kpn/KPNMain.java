package com.kpn;

import android.app.Activity;

/**
 * Stand-in for the KPN push library, which cannot be had here: start does nothing.
 */
public final class KPNMain {

    public static final KPNMain INSTANCE = new KPNMain();

    private KPNMain() {
    }

    public void start(Activity activity) {
    }
}
