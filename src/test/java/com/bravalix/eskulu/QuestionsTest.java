/*
 * Exercises MainActivity's questions screen. Signed-out users get the login prompt. Signed-in
 * users post questions through a dialog, optionally with a picked picture, and see them newest
 * first with their answer state. Helpers open the screen, open and fill the dialog and tap add.
 * Results are read back from the qan path built from the user's uid, from toasts and from list
 * rows. The details test opens ShowQuestionDetails from a row and checks that a later answer write
 * updates it live.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class QuestionsTest extends RobolectricBase {

    /**
     * Status text shown for a question whose ans flag is false.
     */
    private static final String NO_ANSWER = "No Answer received yet";

    @Test
    public void signedOutUserIsAskedToLogIn() {
        MainActivity a = questions();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutNoLogin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.buttonAsknewQuestion).getVisibility());
    }

    @Test
    public void askChecksTitleGradeSubjectThenPostsWithProfileNewestFirst() throws Exception {
        String qan = "qan/" + signedIn() + "_123";
        MainActivity a = questions();
        Dialog d = open(a);
        // Each add, with one more field filled, must stop at the next check in title, grade,
        // subject order. It keeps the dialog open and posts nothing.
        String[] toasts = {"Please enter question title", "Please select grade", "Please select Subject"};
        int[] fields = {R.id.editTextTitle, R.id.editTextGrade, R.id.editTextSubject};
        for (int i = 0; i < 3; i++) {
            add(d);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
            assertFalse(read(qan).exists());
            fill(d, fields[i], "x");
        }
        ask(a, "First", null);
        ask(a, "Second", null);

        // The first stored child is First, so stored order follows posting order.
        DataSnapshot first = read(qan).getChildren().iterator().next();
        // Name and email come from the user's profile record, not the sign-in email. No picture
        // gives an empty imageURl, and the question starts unanswered.
        assertEquals(Arrays.asList("First", "Ann", "ann@profile.org", "", "5", "Maths", false), Arrays.asList(
                first.child("questionTitle").getValue(String.class), first.child("name").getValue(String.class),
                first.child("email").getValue(String.class), first.child("imageURl").getValue(String.class),
                first.child("grade").getValue(String.class), first.child("subject").getValue(String.class),
                first.child("ans").getValue(Boolean.class)));
        assertEquals("Question sent successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 0 shows the later question, with grade and subject joined as 5->Maths.
        List<String> top = texts(list(a).getChildAt(0));
        assertEquals("Second", top.get(0));
        assertTrue(top.containsAll(Arrays.asList("5->Maths", NO_ANSWER)));
        assertEquals(2, list(a).getChildCount());
    }

    @Test
    public void pickedPictureIsUploadedAndItsUrlPosted() throws Exception {
        String qan = "qan/" + signedIn() + "_123";
        MainActivity a = questions();
        // A 2×2 PNG is served for the content URI that the picker result will carry.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://picker/7");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        Dialog d = open(a);
        // Without the storage permission, tapping the picture only starts the permission request
        // and opens no chooser.
        d.findViewById(R.id.imageviewPostImage).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ask(a, "Pic", picked);

        // The upload is stored as one file named like a UUID (36 hex digits and dashes). It sits
        // in the images folder under the eskulu.storage property and holds the exact picked bytes.
        File[] stored = new File(System.getProperty("eskulu.storage"), "images").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().matches("[0-9a-f-]{36}"));
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(stored[0].toPath()));
        DataSnapshot q = read(qan).getChildren().iterator().next();
        // The posted imageURl is that stored file's file URI.
        assertEquals(Uri.fromFile(stored[0]).toString(), q.child("imageURl").getValue(String.class));
        assertEquals("Question sent successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The next question has no picture unless one is picked for it.
        ask(a, "Plain", null);
        assertEquals("", newest(qan).child("imageURl").getValue(String.class));
        // Still one stored file: the plain question uploaded nothing.
        assertEquals(1, stored[0].getParentFile().listFiles().length);

        // A picture whose download URL can't be had: the question goes out without it.
        Dialog d2 = fillIn(a, "Lost", picked);
        d2.findViewById(R.id.buttonAdd).performClick();
        // The stored files are deleted after the tap but before idle runs the pending work, so the
        // upload's URL step fails.
        for (File f : stored[0].getParentFile().listFiles()) f.delete();
        idle();
        DataSnapshot lost = newest(qan);
        assertEquals(Arrays.asList("Lost", ""), Arrays.asList(lost.child("questionTitle").getValue(String.class),
                lost.child("imageURl").getValue(String.class)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the last child in read order, or null when there are none.
     */
    private static DataSnapshot newest(String qan) {
        DataSnapshot last = null;
        for (DataSnapshot q : read(qan).getChildren()) last = q;
        return last;
    }

    @Test
    public void answeredStateAndMoreDetailsShowTheRightQuestionAndAnswer() throws Exception {
        String qan = "qan/" + signedIn() + "_123";
        // q1 is answered and has an image. q2 is unanswered with an empty image URL and sorts
        // after q1, so it is listed first.
        put(qan, "{q1:{questionTitle:'Old',questionDes:'D1',grade:'5',subject:'Maths',ans:true,"
                + "imageURl:'file:///none/q.png',answer:'Use x=2'},q2:{questionTitle:'New',questionDes:'D2',ans:false,imageURl:''}}");
        MainActivity a = questions();
        assertEquals("New", texts(list(a).getChildAt(0)).get(0));
        assertTrue(texts(list(a).getChildAt(0)).contains(NO_ANSWER));
        assertTrue(texts(list(a).getChildAt(1)).contains("Eskulu team answered this question"));

        // Row 1 is the older q1; its extras carry the key, title, description and image URL.
        ShowQuestionDetails old = details(a, 1);
        Intent in = old.getIntent();
        assertEquals(Arrays.asList("q1", "Old", "D1", "file:///none/q.png"), Arrays.asList(in.getStringExtra("questionID"),
                in.getStringExtra("qTitle"), in.getStringExtra("qDes"), in.getStringExtra("imageURl")));
        // Entries 1 to 3 of the screen's texts are the title, description and answer.
        assertEquals(Arrays.asList("Old", "D1", "Use x=2"), texts(old.findViewById(android.R.id.content)).subList(1, 4));
        assertEquals(View.VISIBLE, old.findViewById(R.id.imageViewQuestionImage).getVisibility());

        ShowQuestionDetails fresh = details(a, 0);
        assertEquals(Arrays.asList("New", "D2", NO_ANSWER), texts(fresh.findViewById(android.R.id.content)).subList(1, 4));
        // An empty image URL hides the image view.
        assertEquals(View.GONE, fresh.findViewById(R.id.imageViewQuestionImage).getVisibility());
        // Writing an answer while the screen is open must update it without reopening.
        FirebaseDatabase.getInstance().getReference().child(qan + "/q2/answer").setValue("Soon");
        idle();
        assertEquals("Soon", ((TextView) fresh.findViewById(R.id.textViewAnswer)).getText().toString());
    }

    private static ShowQuestionDetails details(MainActivity a, int row) {
        list(a).getChildAt(row).findViewById(R.id.textViewMoreDetails).performClick();
        idle();
        return Robolectric.buildActivity(ShowQuestionDetails.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /**
     * The profile email differs from the sign-in email so tests can tell which one a post uses.
     */
    private static String signedIn() throws Exception {
        String uid = signUp("ann@example.com", "secret");
        put("user/" + uid, "{UserName:'Ann',Email:'ann@profile.org'}");
        return uid;
    }

    private static MainActivity questions() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.buttonQuestions).performClick();
        idle();
        return a;
    }

    private static RecyclerView list(MainActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static Dialog open(MainActivity a) {
        a.findViewById(R.id.buttonAsknewQuestion).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void ask(MainActivity a, String title, Uri picture) {
        add(fillIn(a, title, picture));
    }

    private static Dialog fillIn(MainActivity a, String title, Uri picture) {
        Dialog d = open(a);
        if (picture != null) {
            d.findViewById(R.id.imageviewPostImage).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        }
        fill(d, R.id.editTextTitle, title);
        fill(d, R.id.editTextGrade, "5");
        fill(d, R.id.editTextSubject, "Maths");
        return d;
    }

    private static void fill(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void add(Dialog d) {
        d.findViewById(R.id.buttonAdd).performClick();
        idle();
    }
}
