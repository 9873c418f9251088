/*
 * Tests the home browser in MainActivity. Tops, grades and subjects are listed from
 * courseManagement data, and tapping a row opens the next level with the chosen IDs and names as
 * fragment arguments. shownList and tap are static so other tests can read and tap the list on top
 * of the fragment container by row text.
 */
package com.bravalix.eskulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Fragments.SubjectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends RobolectricBase {

    /**
     * Two tops, with Secondary holding two grades; only Grade 10 has subjects, so the walk ends at
     * its subject list.
     */
    private static final String COURSES = "{t1:{TopName:'Primary',grades:{g1:{GradeName:'Grade 1'}}},"
            + "t2:{TopName:'Secondary',grades:{g9:{GradeName:'Grade 9'},g10:{GradeName:'Grade 10',"
            + "subjects:{s1:{SubjectName:'Biology'},s2:{SubjectName:'History'}}}}}}";

    @Test
    public void homeListsTopsThenGradesThenSubjects() throws Exception {
        put("courseManagement", COURSES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed out, the account button is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAccount).getVisibility());

        tap(activity, "Secondary");
        tap(activity, "Grade 10");

        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof SubjectFragment);
        // The subject fragment carries both IDs and both names chosen on the way down.
        assertEquals(Arrays.asList("t2", "Secondary", "g10", "Grade 10"), Arrays.asList(top.getArguments().getString("topID"),
                top.getArguments().getString("topName"), top.getArguments().getString("gradeID"), top.getArguments().getString("gradeName")));
        assertEquals(Arrays.asList("Biology", "History"), texts(top.getView().findViewById(R.id.recyclerView)));

        // Back returns to the grades of the same top, in key order.
        activity.onBackPressed();
        idle();
        // Grade 10 comes before Grade 9 because key g10 sorts before g9 as a string.
        assertEquals(Arrays.asList("Grade 10", "Grade 9"), shownList(activity));
    }

    @Test
    public void emptyCoursesShowTheWarningAndNewDataReplacesIt() throws Exception {
        // No course data exists yet, so the warning is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View warning = activity.findViewById(R.id.textViewWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());

        put("courseManagement", COURSES);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(Arrays.asList("Primary", "Secondary"), shownList(activity));
    }

    @Test
    public void signedInUserHasNoAccountButton() {
        signUp("ann@example.com", "secret");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.buttonAccount).getVisibility());
    }

    /** The rows of the list on top of the fragment container. */
    static List<String> shownList(MainActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return texts(top.getView().findViewById(R.id.recyclerView));
    }

    /**
     * Clicks the first laid-out row whose texts contain the given string, then idles; when none
     * matches, the error lists the rows it saw.
     */
    static void tap(MainActivity activity, String row) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = top.getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(row)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(row + " not in " + texts(list));
    }
}
