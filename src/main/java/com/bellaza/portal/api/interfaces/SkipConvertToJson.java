/*
 * Marker annotation for fields, retained at runtime so reflection, as in the Gson exclusion
 * strategy, can see it.
 */
package com.bellaza.portal.api.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface SkipConvertToJson {}
