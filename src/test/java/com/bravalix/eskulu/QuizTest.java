/*
 * Drives the quiz screens end to end on Robolectric: quizzes are seeded under one course path, a
 * quiz is picked from QuizFragment inside MainActivity, and PlayQuiz is stepped through with its
 * checkboxes and previous and next buttons. Each run ends at the finish dialog, and the checks
 * cover its texts, the scores saved under a signed-in user and the ViewResultActivity rows.
 * Helpers turn views into short strings, such as checkbox digits, dialog texts and review rows, so
 * each assertion compares one value. Navigation goes through tap(), because the next question or
 * the dialog shows up only after waiting.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.QuestionAdapter;
import com.bravalix.eskulu.Fragments.QuizFragment;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Native graphics let the PNG written in one test be decoded into a real bitmap whose width can be
 * checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest extends RobolectricBase {

    /**
     * Builds one question entry as key:{...} in org.json's lenient form, using the text as both
     * key and question, with option b correct, so checkBox2 is the right pick. The extra text is
     * spliced in before the closing brace and must start with a comma, e.g. q("P1",
     * ",imageURL:'img/p1.png'").
     */
    static String q(String text, String extra) {
        return text + ":{question:'" + text + "',ans1:'a',ans2:'b',ans3:'c',ans4:'d',correctAns:'b'" + extra + "}";
    }

    @Before
    public void quizzes() throws Exception {
        put("courseManagement/t/grades/g/subjects/s/Quizzes", "{z1:{quizName:'Numbers',Quiz:{" + q("Q1", "") + "," + q("Q2", "")
                + "," + q("Q3", "") + "," + q("Q4", "") + "}},z2:{quizName:'Pictures',Quiz:{" + q("P1", ",imageURL:'img/p1.png'")
                + "," + q("P2", "") + "," + q("P3", ",imageURL:'img/none.png'") + "}},z3:{quizName:'Empty'}}");
    }

    /**
     * The arguments carry topID t, gradeID g and subjectID s, the first letter of each key, to
     * match the seeded path, plus names equal to the keys. commitNow and idle let the fragment
     * load its list, which must show in seeded order, before the quiz is tapped by name and
     * PlayQuiz is built from the intent MainActivity started.
     */
    static PlayQuiz open(String quiz) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        for (String k : new String[]{"top", "grade", "subject"}) {
            args.putString(k + "ID", k.substring(0, 1));
            args.putString(k + "Name", k);
        }
        QuizFragment fragment = new QuizFragment();
        fragment.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        idle();
        assertEquals(Arrays.asList("Numbers", "Pictures", "Empty"), MainActivityTest.shownList(main));
        MainActivityTest.tap(main, quiz);
        PlayQuiz play = Robolectric.buildActivity(PlayQuiz.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(quiz, text(play, R.id.textViewQuizName));
        return play;
    }

    /**
     * Looks the id up under a View, Dialog or Activity; any other object fails the Activity cast,
     * and an id that is not found fails on getText.
     */
    static String text(Object in, int id) {
        return ((TextView) (in instanceof View ? ((View) in).findViewById(id) : in instanceof Dialog
                ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id))).getText().toString();
    }

    /**
     * One digit per checkbox in order, e.g. "0100" when only the second is checked.
     */
    static String boxes(PlayQuiz p) {
        String s = "";
        for (int id : new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) s += ((CheckBox) p.findViewById(id)).isChecked() ? 1 : 0;
        return s;
    }

    /** Taps a button and waits for the question shown next, or for the finish dialog when question is null. */
    static Dialog tap(PlayQuiz p, int button, String question) throws Exception {
        p.findViewById(button).performClick();
        // For a question, the wait is on that exact text, so a stale screen cannot pass. The
        // dialog returned is the latest one shown, so callers only rely on it in the null case.
        waitUntil(() -> question == null ? ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                : text(p, R.id.textViewQuestion).equals(question));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The seven dialog texts in fixed order: quiz name, total, correct, false, left, percent and
     * comment.
     */
    static List<String> result(Dialog d) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.textViewQuizName, R.id.textViewTotalQuestion, R.id.textViewCorrectAnswer, R.id.textViewFalseAnswer,
                R.id.textViewQuestionsLeft, R.id.textViewPercentScore, R.id.textViewCommentUser}) texts.add(text(d, id));
        return texts;
    }

    /**
     * Each child of the node becomes key=value, with the value read as a String, in the order the
     * snapshot yields the children.
     */
    static String fields(String path) {
        List<String> fields = new ArrayList<>();
        for (DataSnapshot c : read(path).getChildren()) fields.add(c.getKey() + "=" + c.getValue(String.class));
        return fields.toString();
    }

    /**
     * A row becomes its shown non-empty texts plus one mark per option image: x for the cross, v
     * for the check, . when hidden or showing anything else. "Q2 a b c d x v . ." means a was
     * picked wrongly and b is right.
     */
    static String row(View row) {
        List<String> s = texts(row);
        s.removeIf(String::isEmpty);
        for (int id : new int[]{R.id.imageViewOptionOneImage, R.id.imageViewOptionTwoImage, R.id.imageViewOptionThreeImage, R.id.imageViewOptionFourImage}) {
            ImageView v = row.findViewById(id);
            int res = v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
            s.add(res == R.drawable.ic_cross ? "x" : res == R.drawable.ic_check ? "v" : ".");
        }
        return String.join(" ", s);
    }

    /**
     * The 2000dp-tall screen lets the RecyclerView lay out all four review rows as children, since
     * it only creates rows that fit.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void signedInPlayIsScoredSavedReviewedAndPlayedAgain() throws Exception {
        String uid = signUp("ann@example.com", "secret");
        PlayQuiz p = open("Numbers");
        assertEquals("Q1", text(p, R.id.textViewQuestion));
        p.findViewById(R.id.checkBox2).performClick();
        tap(p, R.id.buttonNext, "Q2");
        p.findViewById(R.id.checkBox1).performClick();
        // Going back must keep each question's own answer: Q1 still has only box 2 and Q2 only box
        // 1.
        tap(p, R.id.buttonprevious, "Q1");
        assertEquals("0100", boxes(p));
        tap(p, R.id.buttonNext, "Q2");
        assertEquals("1000", boxes(p));
        tap(p, R.id.buttonNext, "Q3");
        p.findViewById(R.id.checkBox2).performClick();
        tap(p, R.id.buttonNext, "Q4");
        // With Q1 and Q3 right, Q2 wrong and Q4 unanswered, the dialog shows total 4, correct 2,
        // false 1 and left 1, and 2 of 4 gives 50%.
        Dialog d = tap(p, R.id.buttonNext, null);
        assertEquals(Arrays.asList("Numbers", "4", "2", "1", "1", "50%", "Better Luck Next Time!"), result(d));
        String saved = "user/" + uid + "/dashBoard/quizzes/z1";
        assertEquals("[correctQuestions=2, percentage=50, quizName=Numbers, quizTotalQuestions=4]", fields(saved));

        d.findViewById(R.id.buttonViewResult).performClick();
        ViewResultActivity review = Robolectric.buildActivity(ViewResultActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView rows = review.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        // An unanswered question reads "Not attempted" and carries only the check on the right
        // option.
        for (int i = 0; i < rows.getChildCount(); i++) shown.add(row(rows.getChildAt(i)));
        assertEquals(Arrays.asList("Q1 a b c d . v . .", "Q2 a b c d x v . .", "Q3 a b c d . v . .", "Q4 Not attempted a b c d . v . ."), shown);
        assertEquals("Numbers", text(review, R.id.textViewQuizName));

        // Play again must clear every answer, hence "0000" before each pick. The new 4 of 4
        // replaces the saved score at the same path.
        d.findViewById(R.id.buttonPlayAgain).performClick();
        waitUntil(() -> text(p, R.id.textViewQuestion).equals("Q1"));
        for (String next : new String[]{"Q2", "Q3", "Q4", null}) {
            assertEquals("0000", boxes(p));
            p.findViewById(R.id.checkBox2).performClick();
            d = tap(p, R.id.buttonNext, next);
        }
        assertEquals(Arrays.asList("Numbers", "4", "4", "0", "0", "100%", "Congratulations you pass the quiz "), result(d));
        assertEquals("[correctQuestions=4, percentage=100, quizName=Numbers, quizTotalQuestions=4]", fields(saved));
    }

    @Test
    public void signedOutPlayShowsImagesTruncatesAndSavesNothing() throws Exception {
        // The image goes under the per-test storage folder at the path P1 names; P3's img/none.png
        // is never created.
        File png = new File(System.getProperty("eskulu.storage"), "img/p1.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayQuiz p = open("Pictures");
        ImageView image = p.findViewById(R.id.imageViewQuestionImage);
        // Width 5 tells the decoded test image apart from any other drawable.
        BooleanSupplier shown = () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 5;
        waitUntil(shown);
        // Previous on the first question stays on P1 and only shows a toast, and the image must
        // still be shown afterwards.
        tap(p, R.id.buttonprevious, "P1");
        waitUntil(shown);
        assertEquals("No previous Found", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.checkBox2).performClick();
        tap(p, R.id.buttonNext, "P2");
        // P2 has no imageURL, so the image view holds nothing.
        assertEquals(null, image.getDrawable());
        p.findViewById(R.id.checkBox2).performClick();
        tap(p, R.id.buttonNext, "P3");
        // A failed download still shows the question and reports the storage error in a toast.
        assertEquals(View.VISIBLE, p.findViewById(R.id.scrollView).getVisibility());
        assertEquals("This question include image but app filed to download the image Object does not exist at location img/none.png",
                ShadowToast.getTextOfLatestToast());
        Dialog d = tap(p, R.id.buttonNext, null);
        // P1 and P2 are right and P3 is unanswered: 2 of 3 is 66.67 but shows as 66%, so the
        // percentage is cut, not rounded.
        assertEquals(Arrays.asList("Pictures", "3", "2", "0", "1", "66%", "Better Luck Next Time!"), result(d));
        // With no user signed in, no user node is written.
        assertFalse(read("user").exists());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void reviewKeepsAnswersAsWrittenAndARowReboundShowsOnlyItsOwnItem() throws Exception {
        new File(System.getProperty("eskulu.storage"), "o.png").createNewFile();
        // The answers pass a double quote, a backslash and a newline through Java and then JSON
        // escaping, so they are stored as say "hi", C:\dir and two lines. The correct answer is d,
        // and O2 names the empty o.png file.
        put("courseManagement/t/grades/g/subjects/s/Quizzes/z4", "{quizName:'Odd',Quiz:{o1:{question:'O1',ans1:'say \"hi\"',"
                + "ans2:'C:\\\\dir',ans3:'two\\nlines',ans4:'d',correctAns:'d'},o2:{question:'O2',ans1:'a',ans2:'b',ans3:'c',ans4:'d',correctAns:'a',imageURL:'o.png'}}}");
        // Starting PlayQuiz straight from an intent with the IDs and name as extras skips the quiz
        // list.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayQuiz.class).putExtra("topID", "t").putExtra("gradeID", "g")
                .putExtra("subjectID", "s").putExtra("quizID", "z4").putExtra("quizName", "Odd");
        PlayQuiz p = Robolectric.buildActivity(PlayQuiz.class, start).setup().get();
        // Picking a on O1, whose answer is d, and leaving O2 blank gives x on a and v on d in the
        // first row.
        p.findViewById(R.id.checkBox1).performClick();
        tap(p, R.id.buttonNext, "O2");
        tap(p, R.id.buttonNext, null).findViewById(R.id.buttonViewResult).performClick();
        ViewResultActivity review = Robolectric.buildActivity(ViewResultActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView rows = review.findViewById(R.id.recyclerView);
        assertEquals("O1 say \"hi\" C:\\dir two\nlines d x . . v", row(rows.getChildAt(0)));
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imageViewItemImage)).getDrawable());

        // The first row's holder bound to the unanswered picture question, then back, before its URL comes.
        QuestionAdapter.CustomViewHolder h = (QuestionAdapter.CustomViewHolder) rows.getChildViewHolder(rows.getChildAt(0));
        ((QuestionAdapter) rows.getAdapter()).onBindViewHolder(h, 1);
        // Bound to the unanswered O2, no radio button may keep O1's checked state.
        for (int id : new int[]{R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4}) {
            assertFalse(((RadioButton) h.itemView.findViewById(id)).isChecked());
        }
        ((QuestionAdapter) rows.getAdapter()).onBindViewHolder(h, 0);
        // idle runs whatever the position-1 bind started; O1 has no imageURL, so a drawable here
        // could only be O2's image landing on the wrong row.
        idle();
        assertNull(((ImageView) h.itemView.findViewById(R.id.imageViewItemImage)).getDrawable());
    }

    @Test
    public void emptyQuizShowsNoItem() {
        PlayQuiz p = open("Empty");
        assertEquals(View.VISIBLE, p.findViewById(R.id.layoutNoItem).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.scrollView).getVisibility());
    }
}
