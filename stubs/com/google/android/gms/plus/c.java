package com.google.android.gms.plus;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Plus options that com/google/android/gms/plus/f.java reads: a holds the option list. */
public final class c {
    public static final class a {
        public final List<String> a = new ArrayList<>();
    }
}
