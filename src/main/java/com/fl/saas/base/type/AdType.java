package com.fl.saas.base.type;

/**
 * Ad types. A loader's type is read from its class name (e.g. NativeLoader).
 */
public class AdType {
    private static final String[] NAMES = {"Banner", "Spread", "Interstitial", "RewardVideo", "Native"};

    /**
     * @return 1 to 5 by the name the loader class starts with, 0 for any other class
     */
    public static int getType(Class<?> loaderClass) {
        String name = loaderClass.getSimpleName();
        for (int i = 0; i < NAMES.length; i++) {
            if (name.startsWith(NAMES[i])) {
                return i + 1;
            }
        }
        return 0;
    }
}
