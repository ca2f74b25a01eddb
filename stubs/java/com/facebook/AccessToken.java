// Stand-in for the Facebook SDK: proof of a sign-in, for the user id.
package com.facebook;

public final class AccessToken {

    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }
}
