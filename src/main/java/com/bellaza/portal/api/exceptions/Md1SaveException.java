/*
 * Checked exception with the four usual constructors, each passing its message and cause straight
 * to Exception, so every caller must catch or declare it.
 */
package com.bellaza.portal.api.exceptions;

public class Md1SaveException extends Exception {
    private static final long serialVersionUID = -4999331336841015750L;

    public Md1SaveException() {}

    public Md1SaveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public Md1SaveException(String detailMessage) {
        super(detailMessage);
    }

    public Md1SaveException(Throwable throwable) {
        super(throwable);
    }
}
