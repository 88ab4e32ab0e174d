package com.google.android.gms.common.api;

/** Stand-in for Play services' status of a result: d() is the code, 0 when it went well. */
public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int d() {
        return code;
    }
}
