/*
 * Shows a PDF downloaded from the URL in the starting intent, with a banner ad and a timed
 * interstitial ad. onCreate finds the views, starts both ads, reads the intent extras and then
 * starts RetrivePDFfromUrl, which opens the stream on a worker thread and hands it to the PDFView
 * on the UI thread. The interstitial is offered 200 s after loading and again 200 s after each
 * close, all on the one shared Timer. Leaving by the back arrow or the back button writes the file
 * name and a date under the signed-in user's notes dashboard, then finishes the screen.
 */
package com.bravalix.eskulu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public class PdfReader extends AppCompatActivity {
    PDFView pdfView;
    TextView textViewFileName;
    LinearLayout linearLayoutProgress;
    FirebaseAuth auth;
    FirebaseUser user;
    /**
     * Filled from intent extras in getIntentData: fileURL is fetched, fileName is shown and
     * stored, and fileID keys the dashboard entry.
     */
    String fileName;
    String fileURL;
    String fileID;
    ImageView imageViewBackArrow;
    AdView mAdView;

    InterstitialAd mInterstitialAd;
    /**
     * The one timer that delay() schedules on; onDestroy cancels what it still holds.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        auth = FirebaseAuth.getInstance();
        // Read once here; when no one is signed in this is null and updateProgress skips its
        // database write.
        user = auth.getCurrentUser();
        // Must come before getIntentData, which writes the name into textViewFileName.
        initView();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // loadAds calls delay(), so the Timer that onDestroy cancels exists from here on.
        loadAds();



        // getIntentData must run before initPDF, because initPDF passes fileURL to the download
        // task.
        getIntentData();
        initPDF();
    }
    private void initPDF(){
        pdfView = findViewById(R.id.idPDFView);

        // The progress layout stays visible until onPostExecute finds no stream or the PDFView
        // reports that loading is complete.
        linearLayoutProgress.setVisibility(View.VISIBLE);
        new RetrivePDFfromUrl().execute(fileURL);

    }


    private void loadAds() {
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.adMob_Interstitial_id));
        // load ads
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // The first show attempt is scheduled right after the load request. If the ad has not
        // loaded when the task runs, nothing is shown, and only onAdClosed schedules another
        // attempt.
        delay();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // Reloading before rescheduling lets the next attempt, 200 s later, find a fresh
                // ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                delay();
            }
            @Override
            public void onAdLeftApplication(){}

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

    private void getIntentData() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        textViewFileName.setText(fileName);
        fileURL = intent.getStringExtra("fileURL");
        fileID = intent.getStringExtra("fileID");
    }
    private void initView(){
        textViewFileName = findViewById(R.id.textViewFileName);
        linearLayoutProgress = findViewById(R.id.layoutProgress);
        imageViewBackArrow = findViewById(R.id.backArrow);

        imageViewBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow takes the same path as the back button: save progress, then
                // finish.
                updateProgress();
            }
        });
    }


    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            // we are using inputstream
            // for getting our PDF.
            InputStream inputStream = null;
            try {
                // strings[0] is the fileURL passed in by initPDF.
                URL url = new URL(strings[0]);
                // below is the step where we are
                // creating our connection.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Any status other than 200 leaves inputStream null, which onPostExecute reports.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // response is success.
                    // we are getting input stream from url
                    // and storing it in our variable.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());

                }

            } catch (IOException e) {
                // Any IOException, including a malformed URL, returns null, so onPostExecute shows
                // the error toast.
                e.printStackTrace();
                return null;
            }

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A failed request or a status other than 200 gives no stream: say so and stop the
            // progress.
            if (inputStream == null) {
                linearLayoutProgress.setVisibility(View.GONE);
                showToast("Could not open the file");
                return;
            }
            // after the execution of our async
            // task we are loading our pdf in our pdf view.
            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // The progress layout is hidden here once loaded, or above when there
                            // is no stream.
                            linearLayoutProgress.setVisibility(View.GONE);
                        }
                    })
                    .load();
        }
    }

    private void updateProgress() {
        if (user != null) {
            // One entry per file under user/<uid>/dashBoard/notes/<fileID>, so opening the same
            // file again overwrites its name and date.
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("user").child(user.getUid()).child("dashBoard").child("notes").child(fileID);
            String time = getCurrentTime();
            reference.child("fileName").setValue(fileName);
            reference.child("time").setValue(time);
        }
        // finish runs straight after the two setValue calls are issued; neither write is awaited.
        finish();

    }

    private String getCurrentTime() {
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date currentTime = calendar.getTime();

        // Only a date, with no time of day, formatted in the device locale's full style.
        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        return df.format(currentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No ad is shown for a closed screen.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // super is not called; updateProgress ends the screen with finish() instead.
        updateProgress();
    }


    /**
     * Schedules one interstitial show attempt 200000 ms (200 s) from now. All calls share one Timer
     * thread, which onDestroy cancels.
     */
    private void delay() {
        // Created lazily so that every delay() call shares one Timer thread.
        if (timer == null)
            timer = new Timer();
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer thread, while showing the ad must happen on the UI
                // thread.
                PdfReader.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            }
        };
        // A one-shot task; repeat attempts come only from onAdClosed calling delay() again.
        timer.schedule(timerTaskObj, 200000);
    }
}
