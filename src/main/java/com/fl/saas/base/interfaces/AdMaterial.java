package com.fl.saas.base.interfaces;

/**
 * Implemented by adapters that can hand out their ad's material.
 */
public interface AdMaterial {

    AdMaterialData getAdMaterialData();

    /**
     * An ad's material.
     */
    class AdMaterialData {
    }
}
