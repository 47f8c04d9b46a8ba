/*
 * Callback with one no-argument method that signals a change without passing any data.
 */
package com.bellaza.portal.api.interfaces;

public interface DataChangedListener {
    void onDataChanged();
}
