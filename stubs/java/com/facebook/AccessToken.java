// Stand-in for the Facebook SDK: proof of a sign-in, for the user id and permissions granted.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    final String userId;
    final Set<String> permisos;

    public AccessToken(String userId, Collection<String> permisos) {
        this.userId = userId;
        this.permisos = new HashSet<String>(permisos);
    }
}
