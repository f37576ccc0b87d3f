/*
 * A mutable account bean. A null key marks an account not yet created on the server, and the key
 * with the password form the credentials for the sharing calls.
 */
package com.valrorio.meridian.locationsharing;

import java.io.Serializable;

/** A location-sharing account. */
public class User implements Serializable {

    private String key;
    private String fullName;
    private String password;
    private String photoURL;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
