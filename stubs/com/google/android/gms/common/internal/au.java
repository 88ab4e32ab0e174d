package com.google.android.gms.common.internal;

import android.accounts.Account;

import java.util.Set;

/** Stand-in for the client settings that com/google/android/gms/plus/f.java reads: the account and the scopes. */
public interface au {
    Account b();

    Set<String> e();
}
