/*
 * Holds the user's account and device identifiers, profile details and a profile image as bytes,
 * with a getter and setter for each. isLoggedIn is an int rather than a boolean, so its meaning
 * rests on the values callers store. getOsId always reports the Android id from the private osType
 * enum, never the iOS one.
 */
package com.bellevik.mbc.ObjectModels.User;

import java.io.Serializable;

public class User implements Serializable{
    private String accountId;
    private String deviceToken;
    private String userToken;
    private String username;
    private String email;
    private String photoUrl;
    private String fullName;
    /**
     * Accessed through getImageByteArray and setImageByteArray, which pass the array by reference
     * without copying it.
     */
    private byte[] imageBitmap;
    private int signInId;
    private int isLoggedIn;

    public String getAccountId() {
        return accountId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public byte[] getImageByteArray() {
        return imageBitmap;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUsername() {
        return username;
    }

    public int isLoggedIn() {
        return isLoggedIn;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setImageByteArray(byte[] imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public void setLoggedIn(int isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getSignInId() {
        return signInId;
    }

    public void setSignInId(int signInId) {
        this.signInId = signInId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Leaves out imageBitmap and signInId.
        return "deviceToken "+deviceToken +" userToken "+userToken+" username "+username +" accountId "+accountId+
         " fullName "+fullName+" birthdate  email "+email+" photoUrl "+photoUrl+" isLoggedIn "+isLoggedIn;
    }

    /**
     * Returns 1, the value of osType.Android, whatever the user's device is. The iOS constant,
     * with value 2, is never read in this class.
     */
    public int getOsId(){
        return osType.Android.getValue();
    }

    private enum osType{
        Android(1), iOS(2);

        private final int id;
        osType(int id){
            this.id = id;
        }

        public int getValue(){
            return id;
        }
    };
}
