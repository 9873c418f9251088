/*
 * Shows one level of the course tree held in the Firebase Realtime Database: without a topID it
 * lists the children of courseManagement by their TopName, and with one it lists
 * courseManagement/<topID>/grades by GradeName. onCreate reads the arguments, then onCreateView
 * finds the views and starts a live listener, and every data change refills the list and builds a
 * fresh adapter. Tapping a top stacks a new HomeFragment for that top; tapping a grade stacks a
 * SubjectFragment carrying the top's and the grade's IDs and names. The listener is removed in
 * onDestroyView.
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

/**
 * Home: lists the tops of courseManagement; opened again with a top's topID and topName, it lists
 * that top's grades and opens SubjectFragment for the tapped grade.
 */
public class HomeFragment extends Fragment {

    View rootView;
    List<Item> allItem;
    ProgressBar progressBar;
    TextView textViewWarning;
    RecyclerView recyclerView;
    ItemAdapter itemAdapter;
    /**
     * topID is null at the top level; it decides the database path, the name key read and which
     * screen a tap opens.
     */
    String topName, topID;
    DatabaseReference reference;
    /**
     * Kept together with reference so onDestroyView can remove exactly the listener registered on
     * that path.
     */
    ValueEventListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments this is the list of tops.
        if (getArguments() != null) {
            topID = getArguments().getString("topID");
            topName = getArguments().getString("topName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        // Views must be found before getTop, because the listener callback touches them.
        initView();
        getTop();
        return rootView;
    }


    private void getTop() {
        // A new list on each call; the adapters built afterwards all share this list object.
        allItem = new ArrayList<>();
        reference = FirebaseDatabase.getInstance().getReference().child("courseManagement");
        if (topID != null) {
            // Example: topID "t1" gives courseManagement/t1/grades.
            reference = reference.child(topID).child("grades");
        }
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // onDataChange delivers the whole snapshot on every change, so without clearing,
                // rows would repeat.
                allItem.clear();
                if(snapshot.getChildrenCount()==0){
                    textViewWarning.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // An adapter over the emptied list is still set so rows from an earlier
                    // snapshot disappear.
                    buildRecyclerView();
                }else {
                    textViewWarning.setVisibility(View.GONE);
                    for (DataSnapshot dsp : snapshot.getChildren()) {
                        // A child without this key yields a null name.
                        String itemName = dsp.child(topID == null ? "TopName" : "GradeName").getValue(String.class);
                        // The child's key becomes the item ID, later passed on as topID or
                        // gradeID.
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
                showToast(error.getMessage());
                // Message and details are shown as two separate toasts.
                showToast(error.getDetails());
            }
        });
    }

    private void buildRecyclerView(){
        progressBar.setVisibility(View.GONE);
        // Rebuilt on each change; tap positions index allItem, the same list the adapter shows.
        itemAdapter = new ItemAdapter(allItem, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new ItemAdapter.onItemClickListener() {
            @Override
            public void editClick(int position) {
                Bundle bundle = new Bundle();
                Fragment fragment;
                if (topID == null) {
                    fragment = new HomeFragment();
                    bundle.putString("topID", allItem.get(position).getItemID());
                    bundle.putString("topName", allItem.get(position).getItemName());
                } else {
                    fragment = new SubjectFragment();
                    bundle.putString("topID", topID);
                    bundle.putString("topName", topName);
                    bundle.putString("gradeID", allItem.get(position).getItemID());
                    bundle.putString("gradeName", allItem.get(position).getItemName());
                }
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add keeps this fragment beneath the new one, and addToBackStack lets Back return
                // to it.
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
