// Stand-in for Firebase App Indexing's FirebaseAppIndex (Firebase is not served here): only the members MBC calls.
// Nothing is indexed here, so removing is a no-op.
package com.google.firebase.appindexing;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void remove(String... urls) {
    }
}
