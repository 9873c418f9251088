package com.bravalix.eskulu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravalix.eskulu.Fragments.HomeFragment;
import com.bravalix.eskulu.Fragments.QuestionAndAnswerFragment;
import com.bravalix.eskulu.Fragments.RegistrationFragment;
import com.bravalix.eskulu.Fragments.SocialFragment;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Hosts every screen of the app in fragment_container, with a row of buttons to switch between
 * Home, Links, Questions and, while nobody is signed in, Account.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Button buttonHome, buttonLinks, buttonQuestions, buttonAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
    }

    private void initView() {
        buttonHome = findViewById(R.id.buttonHome);
        buttonLinks = findViewById(R.id.buttonLinks);
        buttonQuestions = findViewById(R.id.buttonQuestions);
        buttonAccount = findViewById(R.id.buttonAccount);
        buttonHome.setOnClickListener(this);
        buttonLinks.setOnClickListener(this);
        buttonQuestions.setOnClickListener(this);
        buttonAccount.setOnClickListener(this);
        // This is checked only when the activity is created. A later sign-in shows up only in a
        // new MainActivity, which LoginFragment starts.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            buttonAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button creates a new fragment, even when that screen is already showing.
        switch (v.getId()) {
            case R.id.buttonHome:
                loadFragment(new HomeFragment());
                break;
            case R.id.buttonLinks:
                loadFragment(new SocialFragment());
                break;
            case R.id.buttonQuestions:
                loadFragment(new QuestionAndAnswerFragment());
                break;
            case R.id.buttonAccount:
                loadFragment(new RegistrationFragment());
                break;
        }
    }

    /**
     * Drops the screens that were opened on top of the current one, then shows the chosen one.
     */
    private void loadFragment(Fragment fragment) {
        // With a null name and POP_BACK_STACK_INCLUSIVE, every back stack entry is popped. This
        // also removes the screens HomeFragment added on tap.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
