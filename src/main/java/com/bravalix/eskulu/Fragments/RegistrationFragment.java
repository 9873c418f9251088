/*
 * Signs a user up either with email and password or with a Google account, and on success replaces
 * the host activity with MainActivity. The email path validates the form in doRegistration, shows
 * a blocking progress dialog, creates the Firebase Auth account, then writes a User record under
 * "user/<uid>" before leaving. The Google path starts the sign-in intent, receives its result in
 * onActivityResult, exchanges the ID token for a Firebase credential and signs in. A login link
 * swaps this fragment for LoginFragment.
 */
package com.bravalix.eskulu.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravalix.eskulu.MainActivity;
import com.bravalix.eskulu.Models.User;
import com.bravalix.eskulu.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import java.util.regex.Pattern;

public class RegistrationFragment extends Fragment {


    View rootView;
    EditText editTextEmail, editTextName, editTextPassword, editTextRepeatPassword;
    Button buttonRegister;
    TextView textViewLogin;
    Dialog dialogProgress;
    FirebaseAuth auth;

    //signIn
    SignInButton signInButton;
    GoogleSignInClient googleSignInClient;
    FirebaseAuth mAuth;
    /**
     * Request code tagging the Google sign-in launch. onActivityResult handles only results
     * carrying this same code, so any other result goes no further than the super call.
     */
    private static final int RC_SIGN_IN = 120;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Google client requests an ID token for the web client id from resources, because
        // firebaseAuthWithGoogle needs that token to build the Firebase credential; requestEmail
        // adds the account's address. It is built in onCreate so it exists before the button can
        // call signIn.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        mAuth = FirebaseAuth.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        initView();
        return rootView;
    }

    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Uses the fragment's startActivityForResult, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent wraps the returned intent in a task. getResult throws
            // ApiException when sign-in fails or is cancelled, which lands in the catch and shows
            // a retry toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("ContentValues", "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w("ContentValues", "Google sign in failed", e);
                showToast("Please Try again");
            }
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The credential is built from the Google ID token alone, with the access-token argument
        // left null. The listener is tied to the activity, so it is dropped if that activity stops
        // before the task completes.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            // Finishing the host activity after starting MainActivity takes the
                            // registration screen off the back stack.
                            getActivity().finish();
                        } else {
                            showToast("Please Try again");
                        }
                    }
                });
    }


    private void initView() {
        editTextName = rootView.findViewById(R.id.editTextUserName);
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        buttonRegister = rootView.findViewById(R.id.buttonRegister);
        textViewLogin = rootView.findViewById(R.id.textViewLogin);
        signInButton = rootView.findViewById(R.id.googleSignInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signIn();
            }
        });
        editTextRepeatPassword = rootView.findViewById(R.id.editTextPasswordRepeat);
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Uses replace with no back stack entry, so Back from the login screen does not
                // return here.
                fragmentTransaction.replace(R.id.fragment_container, new LoginFragment(), "findThisFragment");
                fragmentTransaction.commit();
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegistration();
            }
        });
    }

    private void doRegistration() {
        String userName = editTextName.getText().toString();
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        String passwordRepeat = editTextRepeatPassword.getText().toString();

        if (!userName.equals("") && !email.equals("") && !password.equals("")) {
            if (!(password.length() < 5)) {
                if (isEmailValid(email)) {
                    if (password.equals(passwordRepeat)) {
                        createAccount(userName, email, password);
                    } else {
                        showToast("Password and repeat password dos’t match");
                    }
                } else {
                    showToast("Please Enter Valid Email Thanks");
                }
            } else {
                showToast("password Length must be greater then 4 character");
            }
        } else {
            showToast("Please fill all input box thanks!");
        }
    }

    private void createAccount(String userName, String email, String password) {
        openDialog();
        // The stored User record carries the name and email but not the password; its third field
        // is passed as null.
        User user = new User(userName, email, null);
        auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // After a successful create, getCurrentUser returns the new account,
                            // and its uid keys the profile record written to "user/<uid>".
                            FirebaseUser firebaseUser = auth.getCurrentUser();
                            FirebaseDatabase.getInstance().getReference().child("user").child(firebaseUser.getUid()).setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        showToast("Successfully register &Login ");
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        showToast("Please Try Again ");
                                    }
                                    // The dialog is dismissed after both outcomes of the database
                                    // write, and the else branch below dismisses it on create
                                    // failure, so the non-cancelable dialog closes once the tasks
                                    // finish.
                                    dialogProgress.dismiss();
                                }
                            });
                        } else {
                            showToast("Please Try Again ");
                            dialogProgress.dismiss();
                        }
                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public boolean isEmailValid(String email) {
        String expression = "^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(expression);
        if (email == null)
            return false;
        return pattern.matcher(email).matches();
    }

    private void openDialog() {
        dialogProgress = new Dialog(getContext());
        dialogProgress.setContentView(R.layout.dialog_progress);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot dismiss the progress dialog while the account request
        // is in flight; only createAccount's callbacks close it. The transparent window background
        // lets the layout's own shape show.
        dialogProgress.setCancelable(false);
        dialogProgress.show();
    }
}
