/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt): signs in one local account, its
 * e-mail and display name from the system properties jalnono.signin.email / jalnono.signin.name
 * (defaults "user@example.com" / "Jalnono User"). The account is kept in the app's
 * SharedPreferences ("google_signin") until signOut, so it survives a restart.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    private static Context appContext;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    /** null until an account is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, prefs.getString("name", ""));
    }

    /** A null result (the sign-in screen was cancelled) fails with ApiException CANCELED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Without an earlier getClient call there is no context to keep the account in, so this
        // stub fails as cancelled, whereas Google Sign-In needs no getClient call first.
        if (data == null || appContext == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String email = System.getProperty("jalnono.signin.email", "user@example.com");
        String name = System.getProperty("jalnono.signin.name", "Jalnono User");
        prefs(appContext).edit().putString("email", email).putString("name", name).apply();
        return Tasks.forResult(new GoogleSignInAccount(email, name));
    }
}
