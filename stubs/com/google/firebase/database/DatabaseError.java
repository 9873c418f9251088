/*
 * Replacement for the Firebase Realtime Database's error. The in-memory tree of FirebaseDatabase
 * refuses no read, so none is ever made; it is the type that onCancelled takes.
 */
package com.google.firebase.database;

/**
 * Firebase's DatabaseError also has getCode and toException, and this stub has neither.
 */
public class DatabaseError {
    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
