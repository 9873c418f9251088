/*
 * Runs a multiple-choice quiz loaded from the database path given by the intent IDs, one question
 * at a time, then scores it and saves the score under the signed-in user's dashboard.
 * getQuizContent fills allQuestions once. quizQuestionCounter is the shared cursor that Next and
 * Previous move, and getAds sends each move either through delay(), which blanks the screen and
 * shows the question at the cursor 1 s later, or through an interstitial whose close calls
 * delay(). Each Quiz stores the chosen answer text in userSelect, with "none" meaning unanswered;
 * getQuestion restores it to the check boxes and openFinishDialog counts it. The finish dialog can
 * restart the quiz, open ViewResultActivity with a JSON summary, or close the screen.
 */
package com.bravalix.eskulu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravalix.eskulu.Models.Quiz;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayQuiz extends AppCompatActivity implements View.OnClickListener {
    ImageView imageViewBack;
    LinearLayout linearLayoutProgress, linearLayoutNoItem;
    ScrollView scrollView;
    AdView mAdView;

    TextView textViewQuestion, textViewQuizName;
    /**
     * Four check boxes used as a single choice: checkBoxManagement keeps exactly one checked, and
     * index i stands for answer i+1.
     */
    CheckBox[] checkBox = new CheckBox[4];
    Button buttonNext, buttonPrevious;
    ImageView imageViewQuestionImage;
    /**
     * Index into allQuestions of the question on screen. It can briefly be -1 after Previous, or
     * equal to the size after Next on the last question.
     */
    int quizQuestionCounter = 0;
    List<Quiz> allQuestions;
    /**
     * Counts Next/Previous presses since the last interstitial attempt; see getAds.
     */
    int adsCounter = 0;

    String topID, gradeID, subjectID, quizID, quizName;
    FirebaseAuth auth;
    FirebaseUser user;
    FirebaseStorage firebaseStorage;
    StorageReference storageReference;

    InterstitialAd mInterstitialAd;
    /**
     * The one timer that delay() schedules on; onDestroy cancels what it still holds.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_quiz);

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        firebaseStorage = FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReference();

        // initView must run first, because getIntentData sets textViewQuizName and initBannerAds
        // uses mAdView.
        initView();
        getIntentData();
        initBannerAds();
        getQuizContent();
    }

    private void getQuizContent() {
        allQuestions = new ArrayList<>();
        // Questions are read once from
        // courseManagement/<top>/grades/<grade>/subjects/<subject>/Quizzes/<quiz>/Quiz, one child
        // per question.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("courseManagement").child(topID).child("grades").child(gradeID).child("subjects").child(subjectID).child("Quizzes").child(quizID).child("Quiz");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // With no children the no-item layout is shown and getQuestion is never called, so
                // an empty list is never indexed.
                if (snapshot.getChildrenCount() != 0) {
                    allQuestions.clear();


                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String question = dataSnapshot.child("question").getValue(String.class);
                        String answer1 = dataSnapshot.child("ans1").getValue(String.class);
                        String answer2 = dataSnapshot.child("ans2").getValue(String.class);
                        String answer3 = dataSnapshot.child("ans3").getValue(String.class);
                        String answer4 = dataSnapshot.child("ans4").getValue(String.class);
                        String correctAnswer = dataSnapshot.child("correctAns").getValue(String.class);
                        String imageURL;
                        // A missing imageURL becomes "", which getQuestion treats as having no
                        // image.
                        if (dataSnapshot.child("imageURL").exists()) {
                            imageURL = dataSnapshot.child("imageURL").getValue(String.class);
                        } else {
                            imageURL = "";
                        }


                        String questionID = dataSnapshot.getKey();
                        // Both trailing values start as "none"; a userSelect of "none" is what
                        // getQuestion and openFinishDialog treat as unanswered.
                        Quiz quiz = new Quiz(question, answer1, answer2, answer3, answer4, correctAnswer, imageURL, questionID, "none", "none");
                        allQuestions.add(quiz);
                    }

                    linearLayoutProgress.setVisibility(View.GONE);
                    linearLayoutNoItem.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    // The first question is shown at once, without the 1 s delay() used for later
                    // moves.
                    getQuestion();


                } else {
                    linearLayoutProgress.setVisibility(View.GONE);
                    linearLayoutNoItem.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                linearLayoutProgress.setVisibility(View.GONE);
                // Only the progress layout is hidden; the no-item layout and the question view
                // keep the visibility they already had.
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Shows the question at quizQuestionCounter. An index of -1 is pushed back to 0 and question 0
     * is shown again, and an index equal to the list size opens the result dialog.
     */
    private void getQuestion() {
        if (quizQuestionCounter < 0) {
            showToast("No previous Found");
            // Previous on question 0 made the counter -1; incrementing gives 0, so the recursive
            // call takes the normal branch and stops.
            quizQuestionCounter++;
            scrollView.setVisibility(View.VISIBLE);
            linearLayoutProgress.setVisibility(View.GONE);
            getQuestion();
        } else {
            // Next on the last question of, say, 5 makes the counter 5, which ends the quiz
            // instead of indexing past the list.
            if (quizQuestionCounter == allQuestions.size()) {
                showToast("End of Quiz ");

                openFinishDialog();
            } else {
                textViewQuestion.setText(allQuestions.get(quizQuestionCounter).getQuestion());
                checkBox[0].setText(allQuestions.get(quizQuestionCounter).getAnswer1());
                checkBox[1].setText(allQuestions.get(quizQuestionCounter).getAnswer2());
                checkBox[2].setText(allQuestions.get(quizQuestionCounter).getAnswer3());
                checkBox[3].setText(allQuestions.get(quizQuestionCounter).getAnswer4());

                // imageURL holds a storage path, not a web address; downloadImage resolves it, and
                // the question view stays hidden until that finishes.
                if (!allQuestions.get(quizQuestionCounter).getImageURL().equals("")) {
                    downloadImage(allQuestions.get(quizQuestionCounter).getImageURL());
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    linearLayoutProgress.setVisibility(View.GONE);
                }


                // delay() has already cleared every box, so this re-checks a saved choice by
                // matching its text; if two answers have the same text, the first one matches.
                if (!allQuestions.get(quizQuestionCounter).getUserSelect().equals("none")) {
                    if (allQuestions.get(quizQuestionCounter).getUserSelect().equals(allQuestions.get(quizQuestionCounter).getAnswer1())) {
                        checkBoxManagement(0, 1, 2, 3);

                    } else if (allQuestions.get(quizQuestionCounter).getUserSelect().equals(allQuestions.get(quizQuestionCounter).getAnswer2())) {
                        checkBoxManagement(1, 0, 2, 3);
                    } else if (allQuestions.get(quizQuestionCounter).getUserSelect().equals(allQuestions.get(quizQuestionCounter).getAnswer3())) {
                        checkBoxManagement(2, 1, 0, 3);
                    } else if (allQuestions.get(quizQuestionCounter).getUserSelect().equals(allQuestions.get(quizQuestionCounter).getAnswer4())) {
                        checkBoxManagement(3, 1, 2, 0);
                    }
                }

            }

        }


    }

    private void downloadImage(String imagePath) {
        // The download-URL lookup is asynchronous; the progress layout stays up until one of the
        // two listeners runs.
        storageReference.child(imagePath).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {

            @Override
            public void onSuccess(Uri uri) {
                String imageURL = uri.toString();
                // Picasso fetches the image asynchronously, so the question view is shown at once
                // with the placeholder until the image arrives.
                Picasso.get()
                        .load(imageURL)
                        .placeholder(getDrawable(R.drawable.placeholder))
                        .into(imageViewQuestionImage);

                scrollView.setVisibility(View.VISIBLE);
                linearLayoutProgress.setVisibility(View.GONE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showToast("This question include image but app filed to download the image " + e.getMessage());
                scrollView.setVisibility(View.VISIBLE);
                linearLayoutProgress.setVisibility(View.GONE);
            }
        });
    }

    private void openFinishDialog() {
        int totalQuestion = allQuestions.size();
        int correctAnswer = 0;
        int falseAnswer = 0;
        int questionLeft = 0;

        // Every question falls into one bucket: for 10 questions with 7 matching correctAnswer, 2
        // other picks and 1 "none", the counts are 7, 2 and 1.
        for (int i = 0; i < allQuestions.size(); i++) {
            if (!allQuestions.get(i).getUserSelect().equals("none")) {

                if (allQuestions.get(i).getUserSelect().equals(allQuestions.get(i).getCorrectAnswer())) {
                    correctAnswer++;
                } else {
                    falseAnswer++;

                }
            } else {
                questionLeft++;
            }
        }

        // Doubles avoid integer division: 7 of 10 gives 70.0, cast to 70, and 2 of 3 gives 66.66,
        // truncated to 66.
        double pass = correctAnswer;
        double total = totalQuestion;
        // total is never 0 here, because getQuestion only reaches this dialog when questions were
        // loaded.
        int percentScore = (int) ((pass * 100) / total);

        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);


        if (user != null) {
            // The score is saved as string values before the dialog appears, keyed by quizID, so
            // replaying the quiz overwrites the earlier score.
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("user").child(user.getUid()).child("dashBoard").child("quizzes").child(quizID);
            reference.child("quizName").setValue(quizName);
            reference.child("quizTotalQuestions").setValue(String.valueOf(totalQuestion));
            reference.child("correctQuestions").setValue(String.valueOf(correctAnswer));
            reference.child("percentage").setValue(String.valueOf(percentScore));
            reference.child("percentage").setValue(String.valueOf(percentScore));
        }


        dialog.setContentView(R.layout.dialog_finish_quiz);
        // The dialog cannot be dismissed with back, so one of its buttons has to be used.
        dialog.setCancelable(false);
        Button buttonViewResult = dialog.findViewById(R.id.buttonViewResult);
        buttonViewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadViewResultActivity();
            }
        });

        TextView textViewQuizName = dialog.findViewById(R.id.textViewQuizName);
        TextView textViewTotalQuestion = dialog.findViewById(R.id.textViewTotalQuestion);
        TextView textViewCorrectAnswer = dialog.findViewById(R.id.textViewCorrectAnswer);
        TextView textViewFalseAnswer = dialog.findViewById(R.id.textViewFalseAnswer);
        TextView textViewQuestionsLeft = dialog.findViewById(R.id.textViewQuestionsLeft);
        TextView textViewPercentScore = dialog.findViewById(R.id.textViewPercentScore);
        TextView textViewCommentUser = dialog.findViewById(R.id.textViewCommentUser);

        Button buttonPlayAgain = dialog.findViewById(R.id.buttonPlayAgain);
        Button buttonTryOtherQuiz = dialog.findViewById(R.id.buttonTryOtherQuize);

        textViewQuizName.setText(quizName);
        textViewTotalQuestion.setText(String.valueOf(totalQuestion));
        textViewQuestionsLeft.setText(String.valueOf(questionLeft));
        textViewCorrectAnswer.setText(String.valueOf(correctAnswer));
        textViewFalseAnswer.setText(String.valueOf(falseAnswer));
        textViewPercentScore.setText(String.valueOf(percentScore) + "%");

        // 70 is the pass mark: 69 shows the red score and the retry message, and 70 passes.
        if (percentScore < 70) {
            textViewPercentScore.setTextColor(getResources().getColor(R.color.read_color));
            textViewCommentUser.setText("Better Luck Next Time!");
        } else {
            textViewCommentUser.setText("Congratulations you pass the quiz ");
        }

        dialog.show();

        buttonPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // resetGame clears every answer and returns the cursor to 0, then delay() shows
                // the first question again.
                resetGame();


            }
        });
        buttonTryOtherQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds the result list as a JSON string by concatenation, each value quoted and escaped as a
     * JSON string, and passes it to ViewResultActivity.
     */
    private void loadViewResultActivity() {

        for (int i = 0; i < allQuestions.size(); i++) {
            // The double quotes are removed from the Quiz objects themselves, so the question text
            // stays without them if the quiz is replayed.
            String quiString= allQuestions.get(i).getQuestion();
            allQuestions.get(i).setQuestion(quiString.replace("\"",""));
        }




        String json = "{" + "\"detailList\": [";

        for (int i = 0; i < allQuestions.size(); i++) {
            // JSONObject.quote adds the surrounding quotes and escapes the content, so an answer
            // that contains quotes or backslashes still gives valid JSON.
            json = json + "{ \"question\":" + JSONObject.quote(allQuestions.get(i).getQuestion()) + "," +
                    "\"answer1\":" + JSONObject.quote(allQuestions.get(i).getAnswer1()) + "," +
                    "\"answer2\":" + JSONObject.quote(allQuestions.get(i).getAnswer2()) + "," +
                    "\"answer3\":" + JSONObject.quote(allQuestions.get(i).getAnswer3()) + "," +
                    "\"answer4\":" + JSONObject.quote(allQuestions.get(i).getAnswer4()) + "," +
                    "\"correctAnswer\":" + JSONObject.quote(allQuestions.get(i).getCorrectAnswer()) + "," +
                    "\"imageURL\":" + JSONObject.quote(allQuestions.get(i).getImageURL()) + "," +
                    "\"questionID\":" + JSONObject.quote(allQuestions.get(i).getQuestionID()) + "," +
                    "\"questionStatus\":" + JSONObject.quote(allQuestions.get(i).getQuestionStatus()) + "," +
                    "\"userSelect\":" + JSONObject.quote(allQuestions.get(i).getUserSelect()) + "},\n";

        }

        StringBuffer sb = new StringBuffer(json);
        // Each entry ends in "},\n", and length-2 is the last comma, so "...},\n" becomes "...}\n"
        // before "]}" closes the array and the object.
        sb.deleteCharAt(json.length() - 2);
        json = sb.toString();

        json = json + "]}";

        Intent intent = new Intent(this, ViewResultActivity.class);
        // The whole summary travels as the "data" string extra; the quiz name is sent on its own
        // as well.
        intent.putExtra("data", json);
        intent.putExtra("quizName", quizName);
        startActivity(intent);
    }


    private void resetGame() {
        for (int i = 0; i < allQuestions.size(); i++) {
            // Only the answers are reset; the questions and their order stay as loaded.
            allQuestions.get(i).setUserSelect("none");
        }

        quizQuestionCounter = 0;
        // delay() both blanks the screen and shows question 0 after 1 s.
        delay();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        topID = intent.getStringExtra("topID");
        gradeID = intent.getStringExtra("gradeID");
        subjectID = intent.getStringExtra("subjectID");
        quizID = intent.getStringExtra("quizID");
        quizName = intent.getStringExtra("quizName");
        // The name is shown before any question has loaded.
        textViewQuizName.setText(quizName);
    }

    private void initBannerAds() {
        // The callback is empty, and the ad requests below are made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.adMob_Interstitial_id));
        // load ads
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        // Closing an interstitial reloads the next one and calls delay(), which is how the
        // question at the cursor appears after an ad from getAds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                delay();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }
        });

    }

    private void initView() {
        imageViewBack = findViewById(R.id.backArrow);
        imageViewBack.setOnClickListener(this);
        linearLayoutProgress = findViewById(R.id.layoutProgress);
        linearLayoutNoItem = findViewById(R.id.layoutNoItem);
        scrollView = findViewById(R.id.scrollView);
        mAdView = findViewById(R.id.adView);

        textViewQuizName = findViewById(R.id.textViewQuizName);
        textViewQuestion = findViewById(R.id.textViewQuestion);
        checkBox[0] = findViewById(R.id.checkBox1);
        checkBox[1] = findViewById(R.id.checkBox2);
        checkBox[2] = findViewById(R.id.checkBox3);
        checkBox[3] = findViewById(R.id.checkBox4);
        buttonNext = findViewById(R.id.buttonNext);
        imageViewQuestionImage = findViewById(R.id.imageViewQuestionImage);
        buttonNext.setOnClickListener(this);
        buttonPrevious = findViewById(R.id.buttonprevious);
        buttonPrevious.setOnClickListener(this);

        // All four boxes go to the same onClick, where each one records its own answer.
        for (int i = 0; i < 4; i++) {
            checkBox[i].setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.buttonNext:
                // The cursor moves before getAds, so the question shown after the delay or the ad
                // is the new one.
                quizQuestionCounter++;
                getAds();
                break;
            case R.id.buttonprevious:
                quizQuestionCounter--;
                getAds();
                break;
            case R.id.checkBox1:
                // The click has already toggled the box; checkBoxManagement checks it again, so
                // clicking a checked answer keeps it selected. The answer text, not the index, is
                // stored.
                checkBoxManagement(0, 1, 2, 3);
                allQuestions.get(quizQuestionCounter).setUserSelect(allQuestions.get(quizQuestionCounter).getAnswer1());
                break;
            case R.id.checkBox2:
                checkBoxManagement(1, 0, 2, 3);
                allQuestions.get(quizQuestionCounter).setUserSelect(allQuestions.get(quizQuestionCounter).getAnswer2());

                break;
            case R.id.checkBox3:
                checkBoxManagement(2, 1, 0, 3);
                allQuestions.get(quizQuestionCounter).setUserSelect(allQuestions.get(quizQuestionCounter).getAnswer3());

                break;
            case R.id.checkBox4:
                checkBoxManagement(3, 1, 2, 0);
                allQuestions.get(quizQuestionCounter).setUserSelect(allQuestions.get(quizQuestionCounter).getAnswer4());
                break;
        }
    }

    private void getAds() {
        // adsCounter counts up from 0 to 6 over six presses, each followed by delay(); the seventh
        // press resets it to 0 and tries the interstitial.
        if (adsCounter >= 6) {
            adsCounter = 0;

            if (mInterstitialAd.isLoaded()) {
                // When the ad shows, no delay() is called here; the question appears once
                // onAdClosed calls it.
                mInterstitialAd.show();
            } else {
                delay();
            }
        } else {
            adsCounter++;
            delay();
        }
    }

    /**
     * The first index is checked and the other three are cleared, so the order of the last three
     * arguments makes no difference.
     */
    private void checkBoxManagement(int value1, int value2, int value3, int value4) {
        checkBox[value1].setChecked(true);
        checkBox[value2].setChecked(false);
        checkBox[value3].setChecked(false);
        checkBox[value4].setChecked(false);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A question still waiting in delay() is not shown on a closed screen.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Clears the current question, shows the progress layout, and calls getQuestion on the UI
     * thread after 1000 ms. All calls share one Timer thread.
     */
    private void delay() {
        // The old question, image and checks are cleared first, so nothing stale stays visible
        // during the wait.
        textViewQuestion.setText("");
        imageViewQuestionImage.setImageDrawable(null);
        for (int i = 0; i < 4; i++) {
            checkBox[i].setChecked(false);
        }

        scrollView.setVisibility(View.GONE);
        linearLayoutProgress.setVisibility(View.VISIBLE);
        // Created lazily so that every delay() call shares one Timer thread.
        if (timer == null)
            timer = new Timer();
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                // getQuestion touches views, so it is moved from the Timer thread onto the UI
                // thread.
                PlayQuiz.this.runOnUiThread(new Runnable() {
                    public void run() {
                        getQuestion();
                    }
                });
            }
        };
        // A one-shot 1 s wait; each navigation press or closed ad schedules a new one.
        timer.schedule(timerTaskObj, 1000);
    }
}
