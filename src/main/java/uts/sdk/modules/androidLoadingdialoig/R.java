package uts.sdk.modules.androidLoadingdialoig;

public final class R {
    private R() {
    }
}
