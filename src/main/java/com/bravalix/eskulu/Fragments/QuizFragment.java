/*
 * Lists the quizzes stored under one topic, grade and subject in the Firebase Realtime Database
 * and opens PlayQuiz for the one tapped. onCreate copies the ids from the fragment arguments, and
 * onCreateView finds the views and attaches a value listener. Every data callback refills the
 * shared allItem list and builds a new adapter over it. The click handler reads allItem by
 * position, so it sees whatever list the latest callback produced. onDestroyView detaches the
 * listener that onCreateView attached.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.ItemAdapter;
import com.bravalix.eskulu.Models.Item;
import com.bravalix.eskulu.PlayQuiz;
import com.bravalix.eskulu.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class QuizFragment extends Fragment {

    View rootView;
    List<Item> allItem;
    ProgressBar progressBar;
    TextView textViewWarning;
    RecyclerView recyclerView;
    ItemAdapter itemAdapter;
    String gradeID, gradeName, topName, topID, subjectID, subjectName;
    DatabaseReference reference;
    ValueEventListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so this fragment must be given a Bundle
        // before it is added. SelectionFragment supplies these keys, and topID, gradeID and
        // subjectID later build the database path in getQuizzes.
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
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        // Views must be looked up before getQuizzes, since the listener touches them on its first
        // callback.
        initView();
        getQuizzes();
        return rootView;
    }


    private void getQuizzes() {
        // The adapter made in buildRecyclerView holds this same list object, so clearing and
        // refilling it in the callback changes what the click handler reads by position.
        allItem = new ArrayList<>();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // addValueEventListener stays attached and fires again on every change until onDestroyView
        // removes it, so the list is rebuilt each time rather than loaded once.
        reference = databaseReference.child("courseManagement").child(topID).child("grades").child(gradeID).child("subjects").child(subjectID).child("Quizzes");
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                allItem.clear();
                // On zero quizzes the warning is shown and the list is rebuilt empty, so no rows
                // from an earlier callback stay on screen.
                if(snapshot.getChildrenCount()==0){
                    textViewWarning.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    buildRecyclerView();
                }else {
                    textViewWarning.setVisibility(View.GONE);
                    for (DataSnapshot dsp : snapshot.getChildren()) {
                        // Each child key becomes the quiz id passed on as "quizID", and the shown
                        // name comes from the child's "quizName" field, which is null when that
                        // field is absent.
                        String itemName = dsp.child("quizName").getValue(String.class);
                        String itemID = dsp.getKey();
                        Item item = new Item(itemName, itemID);
                        allItem.add(item);
                    }
                    buildRecyclerView();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                // On a failed read the spinner is hidden and both the error message and its
                // details appear as two long toasts; any rows from an earlier read stay as they
                // were.
                showToast(error.getMessage());
                showToast(error.getDetails());
            }
        });
    }
    /**
     * Makes a fresh adapter and layout manager on every call instead of notifying the old adapter.
     * It also hides the progress bar, which covers the non-empty branch of onDataChange.
     */
    private void buildRecyclerView(){
        progressBar.setVisibility(View.GONE);
        itemAdapter = new ItemAdapter(allItem, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ItemAdapter.onItemClickListener() {
            @Override
            public void editClick(int position) {
                // PlayQuiz receives the ids as extras: topID, gradeID and subjectID from this
                // fragment's arguments, and quizID and quizName from the tapped row. For example,
                // tapping position 2 sends the key and name of allItem.get(2).
                Intent intent = new Intent(getActivity(), PlayQuiz.class);
                intent.putExtra("topID", topID);
                intent.putExtra("gradeID", gradeID);
                intent.putExtra("subjectID", subjectID);
                intent.putExtra("quizID", allItem.get(position).getItemID());
                intent.putExtra("quizName", allItem.get(position).getItemName());
                startActivity(intent);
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
