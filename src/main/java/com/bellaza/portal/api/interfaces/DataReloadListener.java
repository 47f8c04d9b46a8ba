/*
 * Callback pair reporting a reload outcome: the parsed response on success, nothing on failure.
 */
package com.bellaza.portal.api.interfaces;

import com.bellaza.portal.api.json.JsonOverallResponse;

public interface DataReloadListener {
    void onReloadOk(JsonOverallResponse json);
    void onReloadFailed();
}
