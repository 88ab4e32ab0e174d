package com.google.android.gms.plus.internal;

/** Stand-in for the extras that com/google/android/gms/plus/f.java passes on; holds nothing. */
public class PlusCommonExtras {
}
