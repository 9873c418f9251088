/*
 * Shows a question the user sent: the title, description and optional picture come from the intent
 * extras, and the answer is read live from the database. The answer node sits under the signed-in
 * user's own qan branch, so the screen expects a current user. The back arrow finishes the
 * activity.
 */
package com.bravalix.eskulu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * Shows one of the signed-in user's questions, its picture if it has one, and the team's answer
 * once the question's node holds one under "answer".
 */
public class ShowQuestionDetails extends AppCompatActivity {
    ImageView imageViewBack, imageViewQuestionImage;
    TextView textViewTitle, textViewDes, textViewAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_question_details);

        imageViewBack = findViewById(R.id.backArrow);
        imageViewQuestionImage = findViewById(R.id.imageViewQuestionImage);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDes = findViewById(R.id.textViewDes);
        textViewAnswer = findViewById(R.id.textViewAnswer);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras used: qTitle, qDes, imageURl and questionID; the last one selects the database
        // node.
        Intent intent = getIntent();
        textViewTitle.setText(intent.getStringExtra("qTitle"));
        textViewDes.setText(intent.getStringExtra("qDes"));
        String imageURl = intent.getStringExtra("imageURl");
        // With a null or empty URL the picture view is removed instead of showing an empty frame.
        if (imageURl == null || imageURl.equals("")) {
            imageViewQuestionImage.setVisibility(View.GONE);
        } else {
            // Picasso shows the placeholder until the download finishes.
            Picasso.get().load(imageURl).placeholder(R.drawable.placeholder).into(imageViewQuestionImage);
        }

        // Reads qan/<uid>_123/<questionID>/answer; a uid u1 and question q9 give
        // qan/u1_123/q9/answer. The listener fires once with the current value and again on each
        // change, so an answer written later appears without reopening.
        FirebaseDatabase.getInstance().getReference()
                .child("qan")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "_123")
                .child(intent.getStringExtra("questionID"))
                .child("answer")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            textViewAnswer.setText(snapshot.getValue(String.class));
                        } else {
                            // No value under answer means the team has not replied.
                            textViewAnswer.setText("No Answer received yet");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed or denied read shows the error text in place of the answer.
                        textViewAnswer.setText(error.getMessage());
                    }
                });
    }
}
