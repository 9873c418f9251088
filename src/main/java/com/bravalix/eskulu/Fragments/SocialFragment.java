/*
 * Shows a list of links read from the "links" node of the Firebase Realtime Database and opens the
 * tapped link's URL in UrlLoader2. initView starts with the list hidden and a progress layout
 * shown. The value listener attached in onCreateView refills allLinks on each change, reverses it
 * and builds a new adapter, which also swaps the progress layout for the list. onDestroyView
 * detaches that listener.
 */
package com.bravalix.eskulu.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.LinkAdapter;
import com.bravalix.eskulu.Models.Link;
import com.bravalix.eskulu.R;
import com.bravalix.eskulu.UrlLoader2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialFragment extends Fragment {

    //View
    View rootView;


    //Link
    List<Link> allLinks;

    //feed RecyclerView
    LinearLayout linearLayoutProgress;
    RecyclerView recyclerView;
    LinkAdapter linkAdapter;
    DatabaseReference reference;
    ValueEventListener listener;
     @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social, container,false);
        initView();
        getLinksData();
        return rootView;
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        linearLayoutProgress = rootView.findViewById(R.id.layoutProgress);

        // Until the first callback or an error only the progress layout is visible; both
        // buildRecyclerView and onCancelled reverse this.
        recyclerView.setVisibility(View.GONE);
        linearLayoutProgress.setVisibility(View.VISIBLE);


    }

    private void getLinksData() {
        allLinks = new ArrayList<>();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // Stays subscribed until onDestroyView, so every change to "links" rebuilds the list.
        reference = databaseReference.child("links");
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                allLinks.clear();
                for (DataSnapshot dsp : snapshot.getChildren()){
                    String linkName = dsp.child("linkName").getValue(String.class);
                    // The URL is read from the child field "linkURl" exactly as written, and a
                    // missing field gives a null URL that is later handed to UrlLoader2.
                    String linkUrl = dsp.child("linkURl").getValue(String.class);
                    String linkID = dsp.getKey();
                    Link link = new Link(linkName,linkUrl,linkID);
                    allLinks.add(link);
                }
                // Snapshot children come in ascending key order, so after the reverse the highest
                // key shows first. For example, keys a, b, c display as c, b, a.
                Collections.reverse(allLinks);
                buildRecyclerView();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On error the list is shown anyway, holding whatever the last successful callback
                // left, or nothing on the first read, and the two error texts are toasted.
                recyclerView.setVisibility(View.VISIBLE);
                linearLayoutProgress.setVisibility(View.GONE);
                showToast(error.getMessage());
                showToast(error.getDetails());
            }
        });
    }

    private void buildRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        linearLayoutProgress.setVisibility(View.GONE);
        linkAdapter = new LinkAdapter(allLinks,getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(linkAdapter);
        linkAdapter.setOnItemClickListener(new LinkAdapter.onItemClickListener() {
            @Override
            public void editClick(int position) {
                Intent intent = new Intent(getActivity(), UrlLoader2.class);
                // UrlLoader2 receives only the URL, under the "url" extra. The position indexes
                // the reversed list, which matches the order on screen.
                intent.putExtra("url",allLinks.get(position).getLinkUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The links follow the database only while their view exists; onCreateView listens again.
        reference.removeEventListener(listener);
    }

    private void showToast(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
    }
}
