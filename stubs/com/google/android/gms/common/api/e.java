package com.google.android.gms.common.api;

/** Stand-in holding the two listener types that com/google/android/gms/plus/f.java passes on. */
public class e {
    public interface b {
    }

    public interface c {
    }
}
