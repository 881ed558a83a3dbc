// Stand-in for Google Sign-In (a sign-in service, not rebuilt): the sign-in intent is answered by
// the host with the account's "email", "given_name", "family_name" and "photo_url" extras; the
// last account is kept in the app's preferences until signOut().
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the account from the result intent's extras and keeps the last one in the "google_sign_in"
 * preferences, unlike Google Sign-In, whose result comes from its own sign-in screen.
 */
public class GoogleSignIn {
    static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account chosen")));
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("given_name"), data.getStringExtra("family_name"), data.getStringExtra("photo_url"));
        if (appContext != null)
            store(appContext).edit().putString("email", account.getEmail()).putString("given_name", account.getGivenName())
                    .putString("family_name", account.getFamilyName()).putString("photo_url", account.photoUrl).commit();
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        if (store.getString("email", null) == null)
            return null;
        return new GoogleSignInAccount(store.getString("email", null), store.getString("given_name", null),
                store.getString("family_name", null), store.getString("photo_url", null));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
