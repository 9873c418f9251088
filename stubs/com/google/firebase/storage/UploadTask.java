/*
 * Replacement for Firebase Storage's upload: putFile returns its Task directly, and this class
 * holds the snapshot type that the task delivers.
 */
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
