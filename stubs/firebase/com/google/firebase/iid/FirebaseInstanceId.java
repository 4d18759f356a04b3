/*
 * Stand-in for firebase-iid's FirebaseInstanceId, whose token needs Google Play services and
 * Google's servers. It hands out a random token, made on first use and the same one after.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
