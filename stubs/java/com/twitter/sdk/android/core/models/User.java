// Stand-in for Twitter Kit's User model (the Twitter API is not served here): only the fields MBC reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String email;
    public final long id;
    public final String lang;
    public final String location;
    public final String name;
    public final String profileImageUrl;

    public User(String email, long id, String lang, String location, String name, String profileImageUrl) {
        this.email = email;
        this.id = id;
        this.lang = lang;
        this.location = location;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
