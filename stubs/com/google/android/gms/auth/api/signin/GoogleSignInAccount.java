/*
 * Stand-in for a Google Sign-In account (a sign-in service, not rebuilt): the local account the
 * sign-in stand-in signs in. Given name is the display name's first word, family name the rest.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    /** A stable id derived from the e-mail. */
    public String getId() {
        return Integer.toUnsignedString(email.hashCode());
    }

    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
