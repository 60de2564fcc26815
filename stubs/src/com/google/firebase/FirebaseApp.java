package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase (not served by Maven Central; the real one needs a Google project and
 * Google's servers). Initialisation does nothing.
 */
public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
