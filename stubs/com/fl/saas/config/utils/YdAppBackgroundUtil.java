package com.fl.saas.config.utils;

/**
 * Stand-in for the SDK's watcher of the app's return from background, which is not served here.
 * No place is set up to be shown on that return, so checkPlaceId is false for every place.
 */
public class YdAppBackgroundUtil {
    private static final YdAppBackgroundUtil INSTANCE = new YdAppBackgroundUtil();

    private String placeId;
    private String showName;

    public static YdAppBackgroundUtil getInstance() {
        return INSTANCE;
    }

    public boolean checkPlaceId(String placeId) {
        return placeId != null && placeId.equals(this.placeId);
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
