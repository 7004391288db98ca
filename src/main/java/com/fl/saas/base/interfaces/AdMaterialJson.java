package com.fl.saas.base.interfaces;

/**
 * Implemented by adapters that can hand out their ad's material as JSON.
 */
public interface AdMaterialJson {

    String getMaterialJson();
}
