/*
 * Shows the note files stored under one top, grade and subject node of the Firebase Realtime
 * Database as a vertical list, and opens a tapped note in PdfReader. onCreate reads the IDs and
 * names from the fragment arguments. onCreateView inflates the layout, puts it in the loading
 * state through initView, then calls getNotes, which builds the database path from those IDs. Each
 * data change refills allNotes, and buildRecyclerView installs a fresh adapter over that list; its
 * click handler indexes the same list. The listener stays attached until onDestroyView removes it.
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

import com.bravalix.eskulu.Adapter.NoteAdapter;
import com.bravalix.eskulu.Models.Note;
import com.bravalix.eskulu.PdfReader;
import com.bravalix.eskulu.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment {

    /**
     * Inflated layout; initView finds every widget in it, so it must be set before initView runs.
     */
    View rootView;

    /**
     * Values read from the arguments bundle; only the three ID values are used to build the
     * database path.
     */
    String gradeID;
    String gradeName;
    String subjectID;
    String subjectName;
    String topID;
    String topName;

    RecyclerView recyclerView;
    TextView textViewWarning;
    ProgressBar progressBar;

    NoteAdapter noteAdapter;

    /**
     * Backing list shared by the adapter and the click handler, so a position reported by the
     * adapter indexes straight into it.
     */
    List < Note > allNotes;

    /**
     * Kept as fields so onDestroyView can detach exactly the listener that getNotes attached.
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

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_notes, container, false);

        // initView must run before getNotes, since the listener callbacks use the widgets it looks
        // up.
        initView();

        getNotes();

        return rootView;
    }

    /**
     * Attaches a persistent listener, so onDataChange runs again on every later change under
     * "Notes", not just once, until onDestroyView removes it.
     */
    private void getNotes() {

        allNotes = new ArrayList<>();

        // The path is courseManagement/<topID>/grades/<gradeID>/subjects/<subjectID>/Notes, and
        // each child of that node is one note.
        reference = FirebaseDatabase.getInstance().getReference()
                .child("courseManagement")
                .child(topID)
                .child("grades")
                .child(gradeID)
                .child("subjects")
                .child(subjectID)
                .child("Notes");
        listener = reference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // The snapshot always holds the whole node, so the list is emptied first;
                        // otherwise each change would append copies of notes already shown.
                        allNotes.clear();

                        // An empty node shows the warning text and hides the spinner; the list is
                        // rebuilt empty, so no earlier rows stay.
                        if(snapshot.getChildrenCount()==0){
                            textViewWarning.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            buildRecyclerView();
                        }
                        else{
                            textViewWarning.setVisibility(View.GONE);
                            // Each child becomes a Note from its "FileName" and "URL" fields, with
                            // the child key as its ID. For example, a child keyed n1 becomes
                            // Note(name, url, "n1"), and a missing field reads as null.
                            for(DataSnapshot row : snapshot.getChildren()){

                                String name = row.child("FileName").getValue(String.class);
                                String url = row.child("URL").getValue(String.class);
                                String id = row.getKey();

                                Note note = new Note(name, url, id);

                                allNotes.add(note);
                            }

                            buildRecyclerView();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                        // On failure the spinner gives way to the list as it stands, and two long
                        // toasts show the error message and then its details.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        showToast(error.getMessage());
                        showToast(error.getDetails());

                    }
                });

    }

    /**
     * Runs on every data change: it sets a new adapter and layout manager each time and registers
     * the click handler again on the new adapter, so the view always reflects the current contents
     * of allNotes.
     */
    private void buildRecyclerView() {

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        noteAdapter = new NoteAdapter(allNotes, getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(noteAdapter);

        noteAdapter.setOnItemClickListener(new NoteAdapter.onItemClickListener() {
            @Override
            public void editClick(int i) {

                // Position i comes from the adapter built over allNotes. The note's name, URL and
                // database key are passed to PdfReader as extras.
                Intent intent = new Intent(getActivity(), PdfReader.class);
                intent.putExtra("fileName", allNotes.get(i).getNoteName());
                intent.putExtra("fileURL", allNotes.get(i).getNoteUrl());
                intent.putExtra("fileID", allNotes.get(i).getNoteID());
                startActivity(intent);

            }
        });

    }

    private void initView() {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        textViewWarning = rootView.findViewById(R.id.textViewWarning);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Loading state: the list stays hidden and the spinner shows until the first callback from
        // getNotes.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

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
