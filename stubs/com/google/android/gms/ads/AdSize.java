package com.google.android.gms.ads;

/** Stand-in for the banner size; a is the one the game asks for. */
public final class AdSize {
    public static final AdSize a = new AdSize();
}
