package com.google.android.gms.common.util;

import java.util.Set;

/** Small replacement for the helper that com/google/android/gms/plus/f.java calls: a set of strings as an array. */
public final class n {
    public static String[] a(Set<String> items) {
        return items.toArray(new String[0]);
    }
}
