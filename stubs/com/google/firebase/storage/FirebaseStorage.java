/*
 * Replacement for Firebase Storage, which is not served: each stored object is a file under the
 * folder that the system property "eskulu.storage" names (by default eskulu-storage in the
 * temporary folder), at its storage path.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("eskulu.storage", new File(System.getProperty("java.io.tmpdir"), "eskulu-storage").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
