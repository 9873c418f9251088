/*
 * Walks the course browser from the home list down to notes, past papers and quizzes, and checks
 * the PdfReader screen they open. Each test seeds the courseManagement tree from DATA, builds a
 * fresh MainActivity and taps rows by their text. The click and extras helpers capture the
 * PdfReader intent a row starts. Live updates are checked by writing data while a list is shown
 * and again after leaving it. The reader tests serve a PDF from a local HTTPS server and read back
 * what is recorded under the user's dashboard on back.
 */
package com.bravalix.eskulu;

import static com.bravalix.eskulu.MainActivityTest.shownList;
import static com.bravalix.eskulu.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Fragments.NotesFragment;
import com.bravalix.eskulu.Fragments.PapersFragment;
import com.bravalix.eskulu.Fragments.QuizFragment;
import com.bravalix.eskulu.Fragments.SelectionFragment;
import com.google.firebase.database.DataSnapshot;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CourseMaterialsTest extends RobolectricBase {

    /**
     * One top, one grade and two subjects: Art (s0) has nothing under it, while Bio (s1) has two
     * notes, two papers and one quiz. The %s is the first note's URL. Key spelling differs by
     * kind: FileName and URL for notes, fileName, questionURL and answerURL for papers.
     */
    private static final String DATA = "{t:{TopName:'Sec',grades:{g:{GradeName:'G10',subjects:{s0:{SubjectName:'Art'},s1:{SubjectName:'Bio',"
            + "Notes:{n1:{FileName:'Cells',URL:'%s'},n2:{FileName:'Genes',URL:'u2'}},"
            + "pastPapers:{p1:{fileName:'2019',questionURL:'q1',answerURL:'a1'},p2:{fileName:'2020',questionURL:'q2',answerURL:'a2'}},"
            + "Quizzes:{z:{quizName:'Quiz A'}}}}}}}}";
    private MainActivity act;

    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Home, top, grade, subject, then the selection's button (0: none); gives the fragment on top. */
    private Fragment open(String url, String subject, int button) throws Exception {
        put("courseManagement", String.format(DATA, url));
        // A new activity on each call lets one test open several screens in a loop.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(act, "Sec");
        tap(act, "G10");
        tap(act, subject);
        if (button != 0) {
            top().getView().findViewById(button).performClick();
            idle();
        }
        return top();
    }

    /** Taps row (or its button id) of the list on top; gives the PdfReader intent. */
    private Intent click(int row, int id) {
        // The row index counts laid-out children of the RecyclerView; id 0 taps the row itself.
        View v = ((RecyclerView) top().getView().findViewById(R.id.recyclerView)).getChildAt(row);
        (id == 0 ? v : v.findViewById(id)).performClick();
        idle();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(PdfReader.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String extras(Intent i) {
        return Arrays.asList(i.getStringExtra("fileName"), i.getStringExtra("fileURL"), i.getStringExtra("fileID")).toString();
    }

    private static List<String> args(Fragment f) {
        List<String> l = new ArrayList<>();
        for (String k : new String[]{"topID", "topName", "gradeID", "gradeName", "subjectID", "subjectName"}) l.add(f.getArguments().getString(k));
        return l;
    }

    @Test
    public void subjectOpensSelectionWhoseButtonsOpenTheLists() throws Exception {
        Fragment sel = open("u1", "Bio", 0);
        assertTrue(sel instanceof SelectionFragment);
        // The selection receives the IDs and names of every level above it.
        assertEquals("[t, Sec, g, G10, s1, Bio]", args(sel).toString());
        int[] buttons = {R.id.buttonNotes, R.id.buttonPastPapers, R.id.buttonQuizzes};
        Class<?>[] lists = {NotesFragment.class, PapersFragment.class, QuizFragment.class};
        // Each button must open its list fragment with the same six arguments, and back must
        // return to the selection before the next button is tried.
        for (int i = 0; i < 3; i++) {
            sel.getView().findViewById(buttons[i]).performClick();
            idle();
            assertEquals(lists[i], top().getClass());
            assertEquals(args(sel), args(top()));
            act.onBackPressed();
            idle();
        }
        // One more back returns to the subject list.
        act.onBackPressed();
        idle();
        assertEquals("[Art, Bio]", shownList(act).toString());
    }

    @Test
    public void notesListNamesAndATapOpensTheReader() throws Exception {
        open("u1", "Bio", R.id.buttonNotes);
        assertEquals("[Cells, Genes]", shownList(act).toString());
        // Tapping the second note passes its name, its URL and its key n2 as the file ID.
        assertEquals("[Genes, u2, n2]", extras(click(1, 0)));
    }

    @Test
    public void papersListNamesAndBothButtonsOpenTheReader() throws Exception {
        open("u1", "Bio", R.id.buttonPastPapers);
        // Each paper row shows its name followed by both button labels.
        assertEquals("[2019, Question paper, Answer paper, 2020, Question paper, Answer paper]", shownList(act).toString());
        // Both buttons pass the paper's name and key and differ only in the URL: question or
        // answer.
        assertEquals("[2020, q2, p2]", extras(click(1, R.id.buttonQuestionPaper)));
        assertEquals("[2020, a2, p2]", extras(click(1, R.id.buttonAnswerPaper)));
    }

    @Test
    public void emptyNotesAndPapersShowTheWarningUntilDataArrives() throws Exception {
        for (int b : new int[]{R.id.buttonNotes, R.id.buttonPastPapers}) {
            // Art has no notes or papers, so the warning shows. Writing them while the list is on
            // screen must hide it and show the new row without reopening.
            View warning = open("u1", "Art", b).getView().findViewById(R.id.textViewWarning);
            assertEquals(View.VISIBLE, warning.getVisibility());
            put("courseManagement/t/grades/g/subjects/s0", "{Notes:{n:{FileName:'X'}},pastPapers:{p:{fileName:'X'}}}");
            assertEquals(View.GONE, warning.getVisibility());
            assertEquals("X", shownList(act).get(0));
        }
    }

    @Test
    public void listsDropRowsWhoseDataIsDeletedAndStopListeningOnceLeft() throws Exception {
        for (int b : new int[]{R.id.buttonNotes, R.id.buttonPastPapers, R.id.buttonQuizzes}) {
            RecyclerView list = open("u1", "Bio", b).getView().findViewById(R.id.recyclerView);
            // Overwriting Bio with only its name empties each open list; after back, restoring the
            // full data must leave the adapter at zero rows.
            put("courseManagement/t/grades/g/subjects/s1", "{SubjectName:'Bio'}");
            assertEquals(0, list.getChildCount());
            act.onBackPressed();
            idle();
            put("courseManagement", String.format(DATA, "u1"));
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void readerStreamsThePdfOverHttpsAndRecordsTheReadOnBack() throws Exception {
        File ks = File.createTempFile("keys", ".p12");
        // The empty temp file is removed so keytool creates a new keystore at that path instead of
        // finding an empty file.
        ks.delete();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "t",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storepass", "changeit", "-keypass", "changeit",
                "-keystore", ks.getPath(), "-validity", "2").inheritIO().start().waitFor());
        char[] pw = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance(ks, pw);
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
        km.init(store, pw);
        // The same store feeds both the key and the trust managers, so connections from this
        // context accept the server's self-signed certificate for 127.0.0.1.
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
        tm.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // Holds back the response until the test has seen the progress layout visible.
        CountDownLatch gate = new CountDownLatch(1);
        byte[] pdf = "%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n2 0 obj <</Type /Page>> endobj\n%%EOF\n".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
        });
        server.start();
        // The default HTTPS socket factory is swapped for this context and restored in finally, so
        // the change does not outlast the test.
        SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            String uid = signUp("ann@example.com", "secret");
            open("https://127.0.0.1:" + server.getAddress().getPort() + "/a.pdf", "Bio", R.id.buttonNotes);
            PdfReader reader = Robolectric.buildActivity(PdfReader.class, click(0, 0)).setup().get();
            View progress = reader.findViewById(R.id.layoutProgress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            gate.countDown();
            // The progress layout hides once the reader has handled the released response.
            waitUntil(() -> progress.getVisibility() == View.GONE);

            // Dates taken before and after back let the check pass if midnight falls between them;
            // the time is stored as a full-style date string.
            Date before = new Date();
            reader.onBackPressed();
            idle();
            // The read is keyed by the note's ID n1 under the signed-in user's dashboard.
            DataSnapshot read = read("user/" + uid + "/dashBoard/notes/n1");
            assertEquals("Cells", read.child("fileName").getValue(String.class));
            String time = read.child("time").getValue(String.class);
            DateFormat f = DateFormat.getDateInstance(DateFormat.FULL);
            assertTrue(time, time.equals(f.format(before)) || time.equals(f.format(new Date())));
            assertTrue(reader.isFinishing());
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(old);
        }
    }

    @Test
    public void signedOutBackRecordsNothingClosesAndLeavesNoAdTimer() throws Exception {
        open("u1", "Bio", R.id.buttonNotes);
        // Threads already running are recorded so only timers started by this reader are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<PdfReader> controller = Robolectric.buildActivity(PdfReader.class, click(0, 0)).setup();
        PdfReader reader = controller.get();
        reader.onBackPressed();
        idle();
        // With nobody signed in, back writes no user data but still closes the reader.
        assertFalse(read("user").exists());
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
        // Timer- is the default name of java.util.Timer threads; none started during the test may
        // outlive the reader's destroy.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }
}
