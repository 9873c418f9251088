/*
 * Stand-in for Firebase Authentication's sign-in result: see FirebaseAuth. The app only asks
 * whether the task that carries it succeeded.
 */
package com.google.firebase.auth;

public class AuthResult {
}
