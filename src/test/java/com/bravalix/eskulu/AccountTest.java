/*
 * Drives MainActivity's account screens under Robolectric. Each test builds a fresh activity,
 * opens the account fragment, fills its EditTexts and taps buttons. It then checks the toast, the
 * Firebase sign-in state, the database records and any started activities. The helpers share the
 * activity field, so openAccount must run before any of them. Register and login both go through
 * one method that resets the toast record before tapping. A successful sign-in shows as
 * MainActivity finishing and relaunching itself with the account button hidden.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bravalix.eskulu.Fragments.LoginFragment;
import com.bravalix.eskulu.Fragments.RegistrationFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AccountTest extends RobolectricBase {
    private MainActivity activity;

    @Test
    public void registrationChecksRunInOrderAndCreateNothing() {
        RegistrationFragment form = (RegistrationFragment) openAccount();
        String fill = "Please fill all input box thanks!";
        // Each call passes only the checks before the one under test, which fixes their order. An
        // empty name, email or password gives the fill message. "abcd" with the invalid email
        // "bad" and a mismatched repeat gives the length message, so length is checked before
        // email and match. "abcde" with "bad" gives the email message, so email comes before the
        // repeat check.
        assertEquals(fill, register("", "ann@example.com", "abcde", "abcde"));
        assertEquals(fill, register("Ann", "", "abcde", "abcde"));
        assertEquals(fill, register("Ann", "bad", "", ""));
        assertEquals("password Length must be greater then 4 character", register("Ann", "bad", "abcd", "x"));
        assertEquals("Please Enter Valid Email Thanks", register("Ann", "bad", "abcde", "x"));
        assertEquals("Password and repeat password dos’t match", register("Ann", "ann@example.com", "abcde", "abcdf"));
        // None of the rejected attempts may create an account, a user record, a progress dialog or
        // a new screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(read("user").exists());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // isEmailValid accepts dotted, plus-signed and hyphenated addresses. It rejects null, a
        // missing part, a missing, one-letter or digit-ended domain ending, doubled dots and
        // spaces.
        for (String good : new String[]{"ann@example.com", "a.b+c@mail.example.co.uk", "x_y-z@d-1.org"})
            assertTrue(good, form.isEmailValid(good));
        for (String bad : new String[]{null, "", "ann", "ann@", "@example.com", "ann@example", "ann@example.c",
                "a..b@example.com", "ann b@example.com", "ann@example.com1"})
            assertFalse(bad, form.isEmailValid(bad));
    }

    @Test
    public void registrationSignsInWritesProfileAndReturnsToMainOnce() {
        openAccount();
        assertEquals("Successfully register &Login ", register("Ann", "ann@example.com", "abcde", "abcde"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ann@example.com", user.getEmail());
        assertStartsMainSignedIn();

        // A second registration with the same email gets the retry toast (exact text, trailing
        // space included). It starts nothing, leaves the dialog hidden and keeps Ann's profile
        // unchanged.
        assertEquals("Please Try Again ", register("Bob", "ann@example.com", "vwxyz", "vwxyz"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, read("user").getChildrenCount());
        DataSnapshot profile = read("user/" + user.getUid());
        assertEquals("Ann", profile.child("UserName").getValue(String.class));
        assertEquals("ann@example.com", profile.child("Email").getValue(String.class));
    }

    @Test
    public void loginLinkWrongAndRightPasswordAndBackToRegistration() throws Exception {
        openAccount();
        tap(R.id.textViewLogin);
        assertTrue(top() instanceof LoginFragment);
        String uid = signUp("ann@example.com", "secret");
        // signUp leaves the new user signed in; clearing FirebaseAuth's private currentUser field
        // by reflection keeps the account but signs nobody in.
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), null);

        assertEquals("Please fill all input box thanks!", login("ann@example.com", ""));
        assertEquals("Wrong email or password", login("ann@example.com", "secret!"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right password must sign in the same uid that signUp created.
        login("ann@example.com", "secret");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertStartsMainSignedIn();

        tap(R.id.textViewRegister);
        assertTrue(top() instanceof RegistrationFragment);
    }

    @Test
    public void googleResultSignsInWithItsIdTokenAndCancelSignsInNobody() {
        openAccount();
        Intent signIn = googleSignIn();
        // A cancelled Google result must sign in nobody and start nothing.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("id-1", "token-1", "ann@gmail.com", "Ann A", "Ann", "A",
                null, 0L, "obf", new java.util.HashSet<>());
        shadowOf(activity).receiveResult(googleSignIn(), Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertStartsMainSignedIn();
        // Signing in again with a credential from the same ID token gives the same uid, so the
        // first sign-in used that token.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-1", null));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /**
     * Taps the view inside the Google button, drops the plain started-activity record and returns
     * the intent started for a result. Later getNextStartedActivity checks then see only starts
     * made afterwards.
     */
    private Intent googleSignIn() {
        ((ViewGroup) activity.findViewById(R.id.googleSignInButton)).getChildAt(0).performClick();
        idle();
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private Fragment openAccount() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.buttonAccount);
        return top();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Name and repeat exist only on the registration form; email and password share their IDs with
     * the login form, so the shared method fills them.
     */
    private String register(String name, String email, String password, String repeat) {
        fill(R.id.editTextUserName, name);
        fill(R.id.editTextPasswordRepeat, repeat);
        return login(email, password, R.id.buttonRegister);
    }

    private String login(String email, String password) {
        return login(email, password, R.id.buttonLogin);
    }

    private String login(String email, String password, int button) {
        fill(R.id.editTextEmail, email);
        fill(R.id.editTextPassword, password);
        // Resetting first makes the result null when the tap shows no toast, rather than returning
        // a stale one.
        ShadowToast.reset();
        tap(button);
        return ShadowToast.getTextOfLatestToast();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Also consumes the started intent, and proves the signed-in state by building that
     * MainActivity and finding its account button gone.
     */
    private void assertStartsMainSignedIn() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.buttonAccount).getVisibility());
    }
}
