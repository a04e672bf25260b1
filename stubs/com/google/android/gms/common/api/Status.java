// Stand-in for Play services' Status; Play services is a host.
package com.google.android.gms.common.api;

public final class Status {
    public final int statusCode;
    public final Object resolution;

    public Status(int statusCode, Object resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }
}
