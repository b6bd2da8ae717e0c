// Stand-in for the maker's ad library (com.bsoft.core, not served): the ad manager holds no
// ads, so releasing it does nothing.
package com.bsoft.core;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
