// Stand-in for Firebase Instance ID's FirebaseInstanceId (Firebase is not served here): only the members MBC calls.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();   // one token for the life of the process

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, while the real getToken() gives null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
