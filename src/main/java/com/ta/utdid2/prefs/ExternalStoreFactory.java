package com.ta.utdid2.prefs;

import java.io.File;

/**
 * Opens the stores kept in one folder, one file per store name.
 */
public class ExternalStoreFactory {
    private final String dirPath;

    public ExternalStoreFactory(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Each call reads the store's file again. mode is as for Context.getSharedPreferences; only 0
     * (private) is used.
     */
    public ExternalStore getStore(String name, int mode) {
        return new ExternalStore(new File(dirPath, name));
    }
}
