/*
 * Replacement for Firebase Storage's reference to one path: see FirebaseStorage. Its tasks are
 * complete when they are returned; their listeners still run on the main thread.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        File file = new File(storage.folder, path);
        // This gives a file: Uri, while Firebase gives an https download URL.
        if (file.isFile()) result.setResult(Uri.fromFile(file));
        else result.setException(new IOException("Object does not exist at location " + path));
        return result.getTask();
    }

    /** Copies what the Uri points at (a file or a content provider's stream) to this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> result = new TaskCompletionSource<>();
        File file = new File(storage.folder, path);
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            result.setResult(new UploadTask.TaskSnapshot(this));
        } catch (IOException | RuntimeException e) {
            result.setException(e);
        }
        return result.getTask();
    }
}
