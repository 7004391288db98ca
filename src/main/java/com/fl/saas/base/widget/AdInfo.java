package com.fl.saas.base.widget;

/**
 * Which ad network (advId) and which of its ad positions (tagId) an ad came from.
 */
public class AdInfo {
    public final String advId;
    public final String tagId;

    private AdInfo(String advId, String tagId) {
        this.advId = advId;
        this.tagId = tagId;
    }

    public static AdInfo create(String advId, String tagId) {
        return new AdInfo(advId, tagId);
    }

    public static AdInfo createEmpty() {
        return new AdInfo("", "");
    }
}
