/*
 * Lists the subjects for one topic and grade from the Firebase Realtime Database and, on a tap,
 * pushes SelectionFragment for that subject. Arguments are read in onCreate, views are found and a
 * value listener is attached in onCreateView, and every callback refills allItem and builds a new
 * adapter. The listener is removed in onDestroyView. The tapped row's key and name become
 * subjectID and subjectName for the next screen, with the topic and grade values passed through.
 */
package com.bravalix.eskulu.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.ItemAdapter;
import com.bravalix.eskulu.Models.Item;
import com.bravalix.eskulu.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends Fragment {

    View rootView;
    List<Item> allItem;
    ProgressBar progressBar;
    TextView textViewWarning;
    RecyclerView recyclerView;
    ItemAdapter itemAdapter;
    String gradeID, gradeName, topName, topID;
    DatabaseReference reference;
    ValueEventListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment needs a Bundle set before
        // it is added; topID and gradeID build the database path in getSubjects.
        topID = getArguments().getString("topID");
        topName = getArguments().getString("topName");
        gradeID = getArguments().getString("gradeID");
        gradeName = getArguments().getString("gradeName");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        initView();
        getSubjects();
        return rootView;
    }


    private void getSubjects() {
        // The same list object is handed to each adapter, so the click handler indexes the rows
        // shown by the latest callback.
        allItem = new ArrayList<>();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // Listens to the whole subjects node, so a change anywhere below it, including inside a
        // subject's quizzes, fires onDataChange again and rebuilds this list.
        reference = databaseReference.child("courseManagement").child(topID).child("grades").child(gradeID).child("subjects");
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                allItem.clear();
                // With no subjects the warning is shown and the list is rebuilt empty, so no
                // earlier rows stay on screen.
                if(snapshot.getChildrenCount()==0){
                    textViewWarning.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    buildRecyclerView();
                }else {
                    textViewWarning.setVisibility(View.GONE);
                    for (DataSnapshot dsp : snapshot.getChildren()) {
                        // Names come from the capitalized "SubjectName" field, while the child key
                        // is the subject id; a missing field leaves a null name.
                        String itemName = dsp.child("SubjectName").getValue(String.class);
                        String itemID = dsp.getKey();
                        Item item = new Item(itemName, itemID);
                        allItem.add(item);
                    }
                    buildRecyclerView();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure the spinner stops and the message and details appear as two toasts;
                // any rows from an earlier read remain.
                progressBar.setVisibility(View.GONE);
                showToast(error.getMessage());
                showToast(error.getDetails());
            }
        });
    }

    /**
     * Builds a new adapter and layout manager on each callback and hides the spinner, covering
     * both the empty and the non-empty case.
     */
    private void buildRecyclerView(){
        progressBar.setVisibility(View.GONE);
        itemAdapter = new ItemAdapter(allItem, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ItemAdapter.onItemClickListener() {
            @Override
            public void editClick(int position) {
                Bundle bundle = new Bundle();
                Fragment fragment = new SelectionFragment();
                bundle.putString("topID", topID);
                bundle.putString("topName", topName);
                bundle.putString("gradeID", gradeID);
                bundle.putString("gradeName", gradeName);
                bundle.putString("subjectID", allItem.get(position).getItemID());
                bundle.putString("subjectName", allItem.get(position).getItemName());
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add with addToBackStack keeps this list under SelectionFragment so Back returns
                // to it. Because this view is not destroyed, its listener keeps firing while it is
                // covered.
                fragmentTransaction.add(R.id.fragment_container, fragment, "findThisFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list follows the database only while its view exists; onCreateView listens again.
        reference.removeEventListener(listener);
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewWarning = rootView.findViewById(R.id.textViewWarning);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
