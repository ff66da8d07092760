// Stand-in for the sign-in service: an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    public final int version;
    public final String scopeUri;

    public Scope(int version, String scopeUri) {
        this.version = version;
        this.scopeUri = scopeUri;
    }
}
