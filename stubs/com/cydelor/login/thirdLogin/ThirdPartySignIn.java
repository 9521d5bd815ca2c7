// Stand-in for the Facebook Login and Google Sign-In SDKs (the third-party identity step of the
// app's sign-in): no account picker, no network; it answers with a local identity of this install.
package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class ThirdPartySignIn {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    /** What the provider tells about the user: its own id for them and a display name. */
    public static final class Identity {
        public final String id;
        public final String name;

        Identity(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public interface Listener {
        void onSignedIn(Identity identity);
    }

    private ThirdPartySignIn() {
    }

    /**
     * Answers later on the main thread, never inside this call, like the SDKs. The id is made once
     * per install and provider and kept, so signing in again gives the same identity.
     */
    public static void signIn(Activity activity, String provider, final Listener listener) {
        SharedPreferences sp = activity.getApplicationContext()
                .getSharedPreferences("third_party_signin", Context.MODE_PRIVATE);
        String id = sp.getString(provider, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(provider, id).apply();
        }
        final Identity identity = new Identity(id, "Local user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignedIn(identity);
            }
        });
    }
}
