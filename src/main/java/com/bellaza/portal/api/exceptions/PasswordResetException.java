/*
 * Checked exception whose constructors only forward an optional detail message and cause to
 * Exception, so any method throwing it must declare it and callers must handle it.
 */
package com.bellaza.portal.api.exceptions;

public class PasswordResetException extends Exception {
    private static final long serialVersionUID = 4664203549239279229L;

    public PasswordResetException() {}

    public PasswordResetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PasswordResetException(String detailMessage) {
        super(detailMessage);
    }

    public PasswordResetException(Throwable throwable) {
        super(throwable);
    }
}
