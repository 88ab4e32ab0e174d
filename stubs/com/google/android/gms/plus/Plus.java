package com.google.android.gms.plus;

import com.google.android.gms.common.api.a;

/** Stand-in for Google+: the two entries that the client builder adds (a(Plus.b), a(Plus.c)). */
public final class Plus {
    public static final a b = new a();
    public static final a c = new a();
}
