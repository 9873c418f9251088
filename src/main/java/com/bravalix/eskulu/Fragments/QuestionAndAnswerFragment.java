/*
 * Lets a signed-in user see and post their own questions, kept under a per-user node of the
 * Firebase Realtime Database, with an optional picture stored in Firebase Storage. onCreate
 * captures the current user. Without one, onCreateView shows the sign-in notice; otherwise it
 * builds the references and the adapter and attaches a live listener that fills questions and ids
 * in parallel, newest first. Posting runs openDialogAddNewQuestion, uploadImage, uploadPost and
 * uploadFinalPost in that order, each step calling the next from its callback. The shared dialog
 * field holds the loading dialog across those steps, and uriImagePath carries the picked image
 * from onActivityResult to uploadImage.
 */
package com.bravalix.eskulu.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.QanAdapter;
import com.bravalix.eskulu.Models.Question;
import com.bravalix.eskulu.Models.User;
import com.bravalix.eskulu.R;
import com.bravalix.eskulu.ShowQuestionDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class QuestionAndAnswerFragment extends Fragment {

    /**
     * Inflated layout that UI searches for widgets.
     */
    View rootView;

    /**
     * Screen states switched by visibility: sign-in notice, empty notice, loading indicator and
     * list.
     */
    LinearLayout layoutNoLogin;
    LinearLayout layoutEmpty;
    LinearLayout layoutProgress;
    RecyclerView recyclerView;
    Button buttonAsknewQuestion;
    /**
     * user is read once in onCreate, so a later sign-in or sign-out is not seen until the fragment
     * is created again.
     */
    FirebaseAuth auth;
    FirebaseUser user;
    /**
     * reference is the user's question node, read by the listener and written by push(). It stays
     * null when no one is signed in, which onDestroyView checks.
     */
    DatabaseReference reference;
    DatabaseReference referenceUser;

    /**
     * questions and ids are parallel lists: index i in each refers to the same database child, and
     * the click handler relies on that pairing.
     */
    List < Question > questions;
    QanAdapter qanAdapter;

    List < String > ids;
    ValueEventListener questionsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_services, container, false);

        // UI must run before either branch, since both set visibility on the widgets it finds.
        UI();

        // With no user, no references are built and no listener is attached.
        if(user==null){
            layoutNoLogin.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            buttonAsknewQuestion.setVisibility(View.GONE);

        }
        else{
            // Order matters: getAllQuestions needs reference from initFirebaseReference, plus the
            // lists and adapter from initRecyclerView.
            initFirebaseReference();
            initRecyclerView();
            getAllQuestions();
        }

        return rootView;
    }

    /**
     * Shows the spinner, then keeps a persistent listener on the user's question node so new posts
     * appear automatically, until onDestroyView removes it.
     */
    private void getAllQuestions() {

        layoutEmpty.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        layoutNoLogin.setVisibility(View.GONE);

        questionsListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Each snapshot holds the whole node, so both lists are emptied before refilling.
                questions.clear();
                ids.clear();
                layoutProgress.setVisibility(View.GONE);

                // Children arrive ordered by key, and push keys sort by creation time, so the list
                // is oldest first until the reverse below.
                for(DataSnapshot row: snapshot.getChildren()){

                    questions.add(row.getValue(Question.class));
                    ids.add(row.getKey());
                }

                if(questions.size()>0){
                    recyclerView.setVisibility(View.VISIBLE);
                    layoutEmpty.setVisibility(View.GONE);
                }
                else{
                    layoutEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Both lists are reversed together so index i still pairs a question with its key.
                // For example, keys k1, k2, k3 become k3, k2, k1, putting the newest question
                // first.
                Collections.reverse(questions);
                Collections.reverse(ids);
                // The adapter was built over this same list object, so notifying it is enough; the
                // list is never reassigned.
                qanAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // On failure a short toast shows the error and all four states are hidden.
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                layoutEmpty.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                layoutNoLogin.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Signed-out users never listened; others listen again when the view is created.
        if (reference != null)
            reference.removeEventListener(questionsListener);
    }

    /**
     * Creates the lists once and hands questions to the adapter. Later updates must change these
     * objects in place rather than assign new ones, or the adapter would keep the old list.
     */
    private void initRecyclerView() {

        questions = new ArrayList<>();
        ids = new ArrayList<>();

        qanAdapter = new QanAdapter( questions, getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(qanAdapter);

        qanAdapter.setOnItemClickListener(new QanAdapter.onItemClickListener() {
            @Override
            public void editClick(int i) {

                Intent intent = new Intent(getActivity(), ShowQuestionDetails.class);

                // Passes the question's database key along with its title, description and image
                // URL.
                intent.putExtra("questionID", ids.get(i));
                intent.putExtra("qTitle", questions.get(i).getQuestionTitle());
                intent.putExtra("qDes", questions.get(i).getQuestionDes());
                intent.putExtra("imageURl", questions.get(i).getImageURl());
                startActivity(intent);

            }
        });

    }

    /**
     * Questions are read from and pushed to the uid plus "_123" node, while profile data comes
     * from user/<uid>, where registration writes it.
     */
    private void initFirebaseReference(){

        reference = FirebaseDatabase.getInstance().getReference()
                        .child("qan")
                        .child(user.getUid()+"_123");
        referenceUser = FirebaseDatabase.getInstance().getReference()
                .child("user")
                .child(user.getUid());

    }

    private void UI() {

        layoutNoLogin = rootView.findViewById(R.id.layoutNoLogin);
        layoutEmpty = rootView.findViewById(R.id.layoutEmpty);
        layoutProgress = rootView.findViewById(R.id.layoutProgress);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        buttonAsknewQuestion = rootView.findViewById(R.id.buttonAsknewQuestion);

        // The ask button only opens the dialog; nothing is posted until Add passes its checks.
        buttonAsknewQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogAddNewQuestion();
            }
        });

    }

    private void openDialogAddNewQuestion() {

        // A full-screen dialog that back cannot close; only Cancel, or Add with valid input,
        // dismisses it.
        Dialog addNewPostDialog = new Dialog(getContext(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        addNewPostDialog.setContentView(R.layout.dialog_add_new_question);
        addNewPostDialog.setCancelable(false);
        addNewPostDialog.show();
        // Each new question starts without a picture; onActivityResult sets the one picked for it.
        uriImagePath = null;

        // Kept in a field so onActivityResult can show the picked picture inside the open dialog.
        imageviewPostImage = addNewPostDialog.findViewById(R.id.imageviewPostImage);
        EditText editTextTitle = addNewPostDialog.findViewById(R.id.editTextTitle);
        EditText editTextDescriptions = addNewPostDialog.findViewById(R.id.editTextDescriptions);
        Button cancelButton = addNewPostDialog.findViewById(R.id.buttonCancel);
        Button addButton = addNewPostDialog.findViewById(R.id.buttonAdd);
        EditText editTextGrade = addNewPostDialog.findViewById(R.id.editTextGrade);
        EditText editTextSubject = addNewPostDialog.findViewById(R.id.editTextSubject);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPostDialog.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Question question = new Question();
                // The timestamp is the date as dd-MM-yyyy, two spaces, then the time as h:mm a.
                question.setDateAndTime(currentDate() + "  " + currentTime());
                question.setQuestionTitle(editTextTitle.getText().toString());
                question.setQuestionDes(editTextDescriptions.getText().toString());
                question.setGrade(editTextGrade.getText().toString());
                question.setSubject(editTextSubject.getText().toString());
                // Every new question starts marked unanswered.
                question.setAns(false);

                // Fields are checked in the order title, grade, subject. Only the first empty one
                // is reported, and the dialog stays open; the description may be left empty.
                if(question.getQuestionTitle().equals("")){
                    Toast.makeText(getContext(), "Please enter question title", Toast.LENGTH_SHORT).show();
                }
                else if(question.getGrade().equals("")){
                    Toast.makeText(getContext(), "Please select grade", Toast.LENGTH_SHORT).show();
                }
                else if(question.getSubject().equals("")){
                    Toast.makeText(getContext(), "Please select Subject", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The dialog closes before upload; uriImagePath keeps the image picked in it.
                    addNewPostDialog.dismiss();
                    uploadImage(question);
                }
            }
        });

        // Tapping the picture area goes through the permission check before the picker.
        imageviewPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

    }

    /**
     * The one loading dialog. openLoadingDialog replaces it, and each step of the posting chain
     * dismisses whichever dialog it currently holds.
     */
    Dialog dialog;
    ImageView imageviewPostImage;
    /**
     * The image picked in the open dialog, or null; each new dialog clears it.
     */
    Uri uriImagePath = null;
    User userModel = null;

    /**
     * Uploads the picked image under a random UUID name, then posts with its download URL; without
     * an image, or if the upload or its download URL fails, the post goes out with an empty image
     * URL.
     */
    private void uploadImage(Question question) {

        if(uriImagePath!=null){

            openLoadingDialog();

            // A random UUID file name keeps uploads under images/ from overwriting one another.
            String random = UUID.randomUUID().toString();
            String imageURL = "images/"+random;

            final StorageReference reference = FirebaseStorage.getInstance().getReference().child(imageURL);
            reference.putFile(uriImagePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The download URL comes from the uploaded file's own storage reference, and
                    // the next line waits for that task to complete before its result is read.
                    Task < Uri > uri = taskSnapshot.getStorage().getDownloadUrl();
                    while (!uri.isComplete());
                    // A failed URL task posts the question without an image, as a failed upload does.
                    Uri uriImage = uri.isSuccessful() ? uri.getResult() : null;

                    question.setImageURl(uriImage == null ? "" : uriImage.toString());
                    // Closes the upload's loading dialog; uploadPost opens a new one.
                    dialog.dismiss();
                    uploadPost(question);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed upload still posts the question, with an empty image URL.
                    question.setImageURl("");
                    dialog.dismiss();
                    uploadPost(question);
                }
            });

        }
        else{
            question.setImageURl("");
            uploadPost(question);
        }

    }

    /**
     * Fills in the author fields from the user's profile node, read once, then hands the question
     * to uploadFinalPost.
     */
    private void uploadPost(Question question) {

        openLoadingDialog();

        referenceUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Only the presence of Email is checked; UserName is then read as is and may be
                // null. A user with no Email in the profile gets the auth account's email and
                // display name instead.
                if(snapshot.child("Email").exists()){

                    String mail = snapshot.child("Email").getValue(String.class);
                    String name = snapshot.child("UserName").getValue(String.class);

                    question.setEmail(mail);
                    question.setName(name);

                }
                else{
                    question.setEmail(user.getEmail());
                    question.setName(user.getDisplayName());
                }

                uploadFinalPost(question);

            }

            // On cancel nothing is posted; the error is shown and the loading dialog, which
            // setCancelable(false) keeps from the user, is closed.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

    }

    /**
     * push() creates a new unique child under the user's question node, and the live listener in
     * getAllQuestions then shows it.
     */
    private void uploadFinalPost(Question question) {

        reference.push().setValue(question).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Toast.makeText(getContext(), "Question sent successfully", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

    }

    /**
     * Request code for the permission prompt; the image picker uses 1, and onActivityResult checks
     * only that value.
     */
    private static int REQUEST_CODE = 200;

    /**
     * With read permission already granted, the picker opens at once. Otherwise only the
     * permission request is made in this call, and no picker opens.
     */
    private void checkPermissions() {

        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            openStorageIntent();
        }
        else{
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    private void openStorageIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from request 1 is used.
        if(resultCode==Activity.RESULT_OK && requestCode==1){
            if(data.getData()!=null){
                imageviewPostImage.setImageURI(data.getData());
                uriImagePath = data.getData();
            }
            else{
                Toast.makeText(getContext(), "can't get image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A transparent window background leaves only the progress layout visible. Being
     * non-cancelable, the dialog stays until code dismisses it.
     */
    private void openLoadingDialog() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Day and month as two digits, then the four-digit year, using the device locale.
     */
    public String currentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }
    /**
     * Hour on a 12-hour clock without a leading zero, two-digit minutes and the AM/PM marker, in
     * the device locale.
     */
    public String currentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }

}
