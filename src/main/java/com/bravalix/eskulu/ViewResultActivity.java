/*
 * Turns the starting Intent's extras into a scrolling list. The "quizName" extra fills the title,
 * and each object in the "detailList" array of the "data" string becomes one Quiz built from ten
 * string fields in a fixed order. Parsing finishes in onCreate before the RecyclerView gets its
 * vertical LinearLayoutManager and a QuestionAdapter, so the adapter sees the final rows at once.
 */
package com.bravalix.eskulu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Adapter.QuestionAdapter;
import com.bravalix.eskulu.Models.Quiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews a played quiz: reads the "data" JSON that PlayQuiz builds and lists every question with
 * the player's pick and the correct answer.
 */
public class ViewResultActivity extends AppCompatActivity {
    ImageView imageViewBack;
    TextView textViewQuizName;
    RecyclerView recyclerView;
    /**
     * Created fresh in onCreate and holds the rows parsed so far, so after a parse error it keeps
     * only the entries before the failing one.
     */
    List<Quiz> quizList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_result);

        imageViewBack = findViewById(R.id.backArrow);
        textViewQuizName = findViewById(R.id.textViewQuizName);
        recyclerView = findViewById(R.id.recyclerView);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        textViewQuizName.setText(intent.getStringExtra("quizName"));
        quizList = new ArrayList<>();
        try {
            JSONArray detailList = new JSONObject(intent.getStringExtra("data")).getJSONArray("detailList");
            for (int i = 0; i < detailList.length(); i++) {
                JSONObject row = detailList.getJSONObject(i);
                // getString throws JSONException when any of the ten keys is missing, which also
                // stops the loop for every later row.
                quizList.add(new Quiz(row.getString("question"), row.getString("answer1"), row.getString("answer2"), row.getString("answer3"), row.getString("answer4"), row.getString("correctAnswer"), row.getString("imageURL"), row.getString("questionID"), row.getString("questionStatus"), row.getString("userSelect")));
            }
        } catch (JSONException e) {
            // The error text is only shown; the screen still opens with whatever rows were added.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new QuestionAdapter(quizList, this));
    }
}
