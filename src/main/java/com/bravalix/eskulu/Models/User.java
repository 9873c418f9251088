package com.bravalix.eskulu.Models;

/**
 * The profile stored under user/<uid>. The database maps public fields by their names, so the
 * keys are "UserName", "Email" and "ImageURL".
 */
public class User {
    public String UserName;
    public String Email;
    public String ImageURL;

    /**
     * The parameters are lower camel case, but the fields keep their capitals because the field
     * names are the database keys.
     */
    public User(String userName, String email, String imageURL) {
        this.UserName = userName;
        this.Email = email;
        this.ImageURL = imageURL;
    }
}
