package com.google.android.gms.plus.internal;

/** Stand-in for the session settings that com/google/android/gms/plus/f.java builds; keeps nothing. */
public class e {
    public e(String accountName, String[] scopes, String[] actions, String[] features,
             String packageName, String callingPackageName, String clientId, PlusCommonExtras extras) {
    }
}
