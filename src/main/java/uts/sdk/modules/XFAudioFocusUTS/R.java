package uts.sdk.modules.XFAudioFocusUTS;

public final class R {
    private R() {
    }
}
