package com.android.cache;

import android.content.Context;

/**
 * Screen density, set from the Context once the SDK is attached.
 */
public class UnitUtil {
    private static final UnitUtil instance = new UnitUtil();

    /**
     * Pixels per dp. It stays 1 until init runs, e.g. 3 on a 480 dpi screen.
     */
    public float dpSize = 1f;

    public static UnitUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        dpSize = context.getResources().getDisplayMetrics().density;
    }
}
