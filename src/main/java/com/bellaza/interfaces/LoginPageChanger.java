package com.bellaza.interfaces;

/**
 * Implemented by the login activity: swaps between the login page and the password-reset page.
 */
public interface LoginPageChanger {
    enum changeType { LOGIN, PASSWORD }

    void doPageChange(changeType type);
}
