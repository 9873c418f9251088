/*
 * Signs a user in with email and password through Firebase Authentication. The register link swaps
 * this screen for RegistrationFragment in the same container. The login button checks that both
 * fields are filled, then sends the credentials, and on success starts MainActivity afresh and
 * closes the current activity.
 */
package com.bravalix.eskulu.Fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.bravalix.eskulu.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Log-in screen for an account made on RegistrationFragment, with a link back to it.
 */
public class LoginFragment extends Fragment {

    View rootView;
    EditText editTextEmail, editTextPassword;
    Button buttonLogin;
    TextView textViewRegister;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        buttonLogin = rootView.findViewById(R.id.buttonLogin);
        textViewRegister = rootView.findViewById(R.id.textViewRegister);
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // replace without addToBackStack, so Back does not return to this login screen.
                fragmentTransaction.replace(R.id.fragment_container, new RegistrationFragment(), "findThisFragment");
                fragmentTransaction.commit();
            }
        });
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();
        // Only exact empty strings are refused; input made of spaces passes through to the sign-in
        // call.
        if (email.equals("") || password.equals("")) {
            showToast("Please fill all input box thanks!");
            return;
        }
        // Asynchronous; the result comes back in onComplete.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A fresh MainActivity checks the signed-in user again in its setup
                            // and hides the Account button for it.
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            // Finishing the current activity keeps the old screen out of the back
                            // stack.
                            getActivity().finish();
                        } else {
                            // Every failed task gets the same text, whatever the cause, including
                            // network errors.
                            showToast("Wrong email or password");
                        }
                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
