/*
 * Single-method callback that receives the changed MD1 object as its only argument.
 */
package com.bellaza.portal.api.interfaces;

import com.bellaza.portal.api.MD1;

public interface Md1ChangedListener {
    void onMd1Changed(MD1 md1nodb);
}
