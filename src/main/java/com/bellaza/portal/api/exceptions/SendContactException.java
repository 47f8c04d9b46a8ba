/*
 * Checked exception carrying nothing beyond an optional message and cause; extending Exception
 * rather than RuntimeException forces callers to catch or declare it.
 */
package com.bellaza.portal.api.exceptions;

public class SendContactException extends Exception {
    private static final long serialVersionUID = 8127412921555266858L;

    public SendContactException() {}

    public SendContactException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SendContactException(String detailMessage) {
        super(detailMessage);
    }

    public SendContactException(Throwable throwable) {
        super(throwable);
    }
}
