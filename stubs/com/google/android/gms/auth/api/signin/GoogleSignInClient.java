/*
 * Stand-in for the Google Sign-In client (a sign-in service, not rebuilt). getSignInIntent gives
 * an Intent (action SIGN_IN_ACTION) that no screen answers: a test answers it with any non-null
 * result Intent, and GoogleSignIn.getSignedInAccountFromIntent then signs the local account in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String SIGN_IN_ACTION = "com.jalnono.stubs.signin.SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
