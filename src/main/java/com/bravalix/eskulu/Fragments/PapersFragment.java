/*
 * Lists the past papers under one top, grade and subject node of the Firebase Realtime Database,
 * and opens either a paper's question file or its answer file in PdfReader. onCreate takes the IDs
 * from the fragment arguments. onCreateView inflates the layout and finds the widgets, then
 * getPapers attaches a listener on the pastPapers node. Every change clears allPapers, refills it
 * from the snapshot and calls buildRecyclerView. That method installs a new PaperAdapter over the
 * list, with a click handler whose positions index the same list. onDestroyView detaches the
 * listener.
 */
package com.bravalix.eskulu.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.PaperAdapter;
import com.bravalix.eskulu.Models.Paper;
import com.bravalix.eskulu.PdfReader;
import com.bravalix.eskulu.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PapersFragment extends Fragment {

    /**
     * Inflated layout; initView looks up the widgets in it, so it must exist before initView runs.
     */
    View rootView;

    /**
     * Values read from the arguments bundle; only the three IDs feed the database path.
     */
    String gradeID;
    String gradeName;
    String subjectID;
    String subjectName;
    String topID;
    String topName;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView textViewWarning;

    PaperAdapter paperAdapter;

    /**
     * Shared by the adapter and both click handlers; adapter positions index directly into this
     * list.
     */
    List < Paper > allPapers;

    /**
     * Kept so onDestroyView removes the same listener that getPapers attached.
     */
    DatabaseReference reference;
    ValueEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment instance; a key absent from the bundle reads as null.
        topID = getArguments().getString("topID");
        topName = getArguments().getString("topName");
        gradeID = getArguments().getString("gradeID");
        gradeName = getArguments().getString("gradeName");
        subjectID = getArguments().getString("subjectID");
        subjectName = getArguments().getString("subjectName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_papers, container, false);

        // initView has to run before getPapers, because the listener callbacks touch the widgets
        // it finds.
        initView();

        getPapers();

        return rootView;
    }

    /**
     * A persistent listener on "pastPapers", until onDestroyView removes it; each change rebuilds
     * the whole list.
     */
    private void getPapers() {

        allPapers = new ArrayList<>();

        // The path is courseManagement/<topID>/grades/<gradeID>/subjects/<subjectID>/pastPapers,
        // and each child of it is one paper.
        reference = FirebaseDatabase.getInstance().getReference()
                .child("courseManagement")
                .child(topID)
                .child("grades")
                .child(gradeID)
                .child("subjects")
                .child(subjectID)
                .child("pastPapers");
        listener = reference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // Each snapshot carries the whole node, so clearing first keeps papers
                        // from being listed twice after a change.
                        allPapers.clear();

                        // Unlike notes, the empty branch here never changes the list's visibility;
                        // the list is rebuilt empty, so no earlier rows stay.
                        if(snapshot.getChildrenCount()==0){
                            textViewWarning.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            buildRecyclerView();
                        }
                        else{
                            textViewWarning.setVisibility(View.GONE);
                            // Field names here are lowercase-first ("fileName"), unlike the
                            // "FileName" key the notes screen reads. A child keyed p1 becomes
                            // Paper(name, questionURL, answerURL, "p1"), and any missing field
                            // reads as null.
                            for(DataSnapshot row : snapshot.getChildren()){
                                String name = row.child("fileName").getValue(String.class);
                                String qURL = row.child("questionURL").getValue(String.class);
                                String aURL = row.child("answerURL").getValue(String.class);
                                String id = row.getKey();

                                Paper paper = new Paper(name, qURL, aURL, id);

                                allPapers.add(paper);
                            }

                            buildRecyclerView();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                        // Only the spinner is hidden on failure; the two long toasts then show the
                        // error message and its details.
                        progressBar.setVisibility(View.GONE);

                        showToast(error.getMessage());
                        showToast(error.getDetails());

                    }
                });

    }

    /**
     * Runs on every data change. It sets a new adapter and layout manager each time and registers
     * both click handlers again. Unlike the notes screen, it hides only the spinner and leaves the
     * list's visibility as the layout set it.
     */
    private void buildRecyclerView() {

        progressBar.setVisibility(View.GONE);

        paperAdapter = new PaperAdapter(allPapers, getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(paperAdapter);

        paperAdapter.setOnItemClickListener(new PaperAdapter.onItemClickListener() {
            @Override
            public void QuestionPaperClick(int i) {

                // Question and answer taps differ only in which URL they send under "fileURL";
                // both pass the paper's name and database key.
                Intent intent = new Intent(getActivity(), PdfReader.class);
                intent.putExtra("fileName", allPapers.get(i).getPaperName());
                intent.putExtra("fileURL", allPapers.get(i).getQuestionPaperURL());
                intent.putExtra("fileID", allPapers.get(i).getPaperID());
                startActivity(intent);

            }

            @Override
            public void AnswerPaperClick(int i) {

                // The answer tap sends name, answer URL and the same paper ID to PdfReader.
                Intent intent = new Intent(getActivity(), PdfReader.class);
                intent.putExtra("fileName", allPapers.get(i).getPaperName());
                intent.putExtra("fileURL", allPapers.get(i).getAnswerPaperURL());
                intent.putExtra("fileID", allPapers.get(i).getPaperID());
                startActivity(intent);

            }
        });

    }

    /**
     * Only looks up widgets and sets no visibility, so each starts as the fragment_papers layout
     * defines it.
     */
    private void initView() {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewWarning = rootView.findViewById(R.id.textViewWarning);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list follows the database only while its view exists; onCreateView listens again.
        reference.removeEventListener(listener);
    }

    /**
     * Long toast used for the database error texts.
     */
    private void showToast(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

}
