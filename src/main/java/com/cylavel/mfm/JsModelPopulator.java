/*
 * Callback contract for filling an activity's JS model map; DEFAULT is a no-op populator that
 * leaves the model unchanged.
 */
package com.cylavel.mfm;

import com.cylavel.mfm.ui.MfmActivity;

import java.util.Map;

/**
 * Populates the JS model of an activity.
 */
public interface JsModelPopulator {

    void populateJsModel(Map<String, Object> model, MfmActivity activity);

    static void populateJsModelDefault(Map model, MfmActivity activity) {
    }

    public static final JsModelPopulator DEFAULT = JsModelPopulator::populateJsModelDefault;

}
