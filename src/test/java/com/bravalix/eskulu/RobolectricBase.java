/*
 * Gives every test a fresh start: before each test it drops the Firebase singletons and points
 * eskulu.storage at a new temp folder. Its helpers write and read database paths, sign up a user
 * and run the main looper. Each of put, read and signUp idles the main looper before returning, so
 * posted callbacks have run. waitUntil adds real sleeps for work on other threads, and texts()
 * flattens a view tree for assertions.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What every test starts from: new, empty database, storage and accounts (as in a new process),
 * and Picasso's provider created as the system does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    /**
     * Setting each class's private static instance field to null makes the next getInstance build
     * a new, empty object. A class without that field makes getDeclaredField throw and fails every
     * test. Each test gets its own temp folder, so files one test writes are not found through the
     * property in the next.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            java.lang.reflect.Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.setProperty("eskulu.storage", Files.createTempDirectory("storage").toString());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Writes JSON (org.json's lenient form: 'single quotes', bare keys) at a database path. */
    static void put(String path, String json) throws Exception {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(new JSONObject(json));
        // Lets main-looper work started by the write run before the caller reads or opens screens.
        idle();
    }

    static DataSnapshot read(String path) {
        // The listener fills this on the main looper; if onCancelled runs instead, or no callback
        // runs during idle, null is returned.
        AtomicReference<DataSnapshot> result = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result.get();
    }

    static String signUp(String email, String password) {
        // The returned task is not checked; the uid comes from the current user, which in a fresh
        // process is the account just made.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void idle() {
        // Runs every main-looper task due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and timers (PlayQuiz waits one second) run until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each sleeping 30 ms of real time for other threads and moving the main
        // looper 100 ms ahead: about 3 s real and 10 s of looper time in all. A one-second delay
        // clears after about ten rounds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the shown text views below root, in screen order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree. Buttons, checkboxes and radio buttons are
        // TextViews, so their labels count too, with each parent listed before its children in
        // child order.
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
