// Stand-in setting (no real SDK has one): who signs in through the Google, Facebook and Twitter stand-ins.
package com.bellevik.stubs;

/** One identity of a sign-in provider. A run sets {@link #google}, {@link #facebook} and {@link #twitter}. */
public final class SignInIdentity {

    /** Who completes each provider's sign-in; null (the default) means the user cancels it. */
    public static volatile SignInIdentity google;
    public static volatile SignInIdentity facebook;
    public static volatile SignInIdentity twitter;   // its id must be digits (Twitter ids are numbers)

    public final String id;
    public final String name;
    public final String email;      // may be null
    public final String photoUrl;   // may be null

    public SignInIdentity(String id, String name, String email, String photoUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }
}
