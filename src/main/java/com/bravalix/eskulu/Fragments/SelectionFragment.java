/*
 * Offers three buttons for one subject, opening its notes, its past papers or its quizzes. The
 * topic, grade and subject values arrive as arguments in onCreate. loadFragment copies all six
 * into a new Bundle for whichever fragment is chosen, so the next screen receives the same keys
 * this one was given.
 */
package com.bravalix.eskulu.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravalix.eskulu.R;

public class SelectionFragment extends Fragment {

    View rootView;

    Button buttonNotes, buttonPastPapers, buttonQuizzes;

    String gradeID, gradeName, topName, topID, subjectID, subjectName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments. SubjectFragment supplies these six keys when it opens this screen.
        topID = getArguments().getString("topID");
        topName = getArguments().getString("topName");
        gradeID = getArguments().getString("gradeID");
        gradeName = getArguments().getString("gradeName");
        subjectID = getArguments().getString("subjectID");
        subjectName = getArguments().getString("subjectName");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_selection, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        buttonNotes = rootView.findViewById(R.id.buttonNotes);
        buttonPastPapers = rootView.findViewById(R.id.buttonPastPapers);
        buttonQuizzes = rootView.findViewById(R.id.buttonQuizzes);
        buttonNotes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new NotesFragment();
                loadFragment(fragment);
            }
        });
        buttonPastPapers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new PapersFragment();
                loadFragment(fragment);
            }
        });
        buttonQuizzes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new QuizFragment();
                loadFragment(fragment);
            }
        });
    }

    private void loadFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("topID", topID);
        bundle.putString("topName", topName);
        bundle.putString("gradeID", gradeID);
        bundle.putString("gradeName", gradeName);
        bundle.putString("subjectID", subjectID);
        bundle.putString("subjectName", subjectName);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace, so this fragment stays under the new one in the container.
        // Because the transaction goes on the back stack, Back removes the added fragment and
        // shows this screen again.
        fragmentTransaction.add(R.id.fragment_container, fragment, "findThisFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
