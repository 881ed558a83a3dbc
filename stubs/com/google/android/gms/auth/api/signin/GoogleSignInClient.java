// Stand-in for Google Sign-In (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {}

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Completes at once; the real client signs out asynchronously.
     */
    public Task<Void> signOut() {
        if (GoogleSignIn.appContext != null)
            GoogleSignIn.store(GoogleSignIn.appContext).edit().clear().commit();
        return Tasks.forResult(null);
    }
}
