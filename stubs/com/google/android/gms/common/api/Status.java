// Stand-in for Play services' Status (shrunk fields: a = status code, c = resolution); Play services is a host.
package com.google.android.gms.common.api;

public final class Status {
    public final int a;
    public final Object c;

    public Status(int statusCode, Object resolution) {
        this.a = statusCode;
        this.c = resolution;
    }
}
