package uts.sdk.modules.wrsUtsCommonutils;

public final class R {
    private R() {
    }
}
