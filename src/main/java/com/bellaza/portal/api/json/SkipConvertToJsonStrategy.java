/*
 * Gson asks this strategy about each field and each class it meets; a true answer from either
 * method makes Gson leave that element out, decided only by whether the annotation is present at
 * runtime.
 */
package com.bellaza.portal.api.json;

import com.bellaza.portal.api.interfaces.SkipConvertToJson;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson exclusion strategy that skips everything annotated with {@link SkipConvertToJson}.
 */

public class SkipConvertToJsonStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return (clazz.getAnnotation(SkipConvertToJson.class) != null);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return (f.getAnnotation(SkipConvertToJson.class) != null);
    }
}
