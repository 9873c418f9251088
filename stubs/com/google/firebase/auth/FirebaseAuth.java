/*
 * Stand-in for Firebase Authentication, which is not served: accounts are kept in memory for the
 * life of the process, by email and password or by Google ID token, and the last one signed in is
 * the current user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * There is no check on the email form or for a six-character password, unlike Firebase, which
     * rejects such sign-ups.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) return Tasks.forException(new IllegalStateException("The email address is already in use"));
        accounts.put(email, new FirebaseUser(newUid(), email));
        passwords.put(email, password);
        return signIn(accounts.get(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) return Tasks.forException(new IllegalArgumentException("Wrong email or password"));
        return signIn(accounts.get(email));
    }

    /** A Google token seen for the first time makes a new account, as a first Google sign-in does. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = "google:" + credential.idToken;
        if (!accounts.containsKey(key)) accounts.put(key, new FirebaseUser(newUid(), null));
        return signIn(accounts.get(key));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
