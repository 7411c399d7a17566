/*
 * Collects an email, a password, its confirmation and a username, and checks them on the device.
 * If they pass, it creates a Firebase Auth account, stores the username in a Firestore "Users"
 * document keyed by the new account's uid, and opens LogInActivity. Every error message goes
 * through one reusable popup that setupPopupWindow builds in onCreate. The errorUp flag, shared
 * between throwError and the popup's dismiss listener, keeps a second popup from opening until the
 * first is closed.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    EditText mEmailEditText;
    EditText mPasswordEditText;
    EditText mConfirmPasswordEditText;
    EditText mUsernameEditText;
    TextView mErrorTextView;

    ProgressBar mLoadingIndicator;

    Button mCreateAccountButton;
    Button mSignInButton;

    /**
     * True while the error popup is showing. Only the popup's dismiss listener clears it, so
     * throwError ignores later errors until the user closes the current one.
     */
    private boolean errorUp = false;

    private PopupWindow errorWindow;

    /**
     * Assigned only inside a successful sign-up callback, pointing at the Users document for the
     * new uid.
     */
    private DocumentReference mDocRef;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        mAuth = FirebaseAuth.getInstance();

        mCreateAccountButton = findViewById(R.id.signoutbuttonprofile);

        mEmailEditText = findViewById(R.id.ETSignUpEmail);
        mPasswordEditText = findViewById(R.id.ETSignUpPassword);
        mConfirmPasswordEditText = findViewById(R.id.ETConfirmPassword);
        mUsernameEditText = findViewById(R.id.enterUsernameSignUp);

        mSignInButton = findViewById(R.id.SignInButton);

        mLoadingIndicator = findViewById(R.id.signup_loading_indicator);

        // This must run before either button can be clicked, because throwError uses
        // mErrorTextView and errorWindow, which this call creates.
        setupPopupWindow();

        mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSignUp();
            }
        });

    }

    /**
     * Checks run in a fixed order: blank fields, then password length, then whether the two
     * passwords match. Only when all pass is the asynchronous account request sent. For example, a
     * password and confirmation of "abc12" give "Password Too Short", since 5 < 6, before the
     * match is ever checked.
     */
    public void createUser() {

        if (mPasswordEditText.getText().toString().equals("") ||
                mEmailEditText.getText().toString().equals("") ||
                mConfirmPasswordEditText.getText().toString().equals("") ||
                mUsernameEditText.getText().toString().equals("") ||
                mPasswordEditText.getText().toString() == null ||
                mEmailEditText.getText().toString() == null ||
                mConfirmPasswordEditText.getText().toString() == null ||
                mUsernameEditText.getText().toString() == null) {
            throwError("No Fields May Be Blank");
            return;
        }

        // Only the password field is measured. The confirmation field is then compared to it for
        // exact string equality.
        if (mPasswordEditText.getText().toString().length() < 6) {

            throwError("Password Too Short");

        } else if (mPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())) {

            // The spinner is hidden again only on failure. On success the code navigates away
            // while it is still visible.
            mLoadingIndicator.setVisibility(View.VISIBLE);

            // Passing this activity scopes the listener to the activity, so the Tasks API removes
            // it when the activity stops.
            mAuth.createUserWithEmailAndPassword(mEmailEditText.getText().toString(), mPasswordEditText.getText().toString())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {

                                String usernameString = mUsernameEditText.getText().toString();

                                // Using the uid as the document id gives each account a single
                                // Users document. set replaces whatever that document held.
                                mDocRef = FirebaseFirestore.getInstance().collection("Users").document(mAuth.getCurrentUser().getUid());

                                Map<String, Object> data = new HashMap<>();
                                data.put("username", usernameString);

                                // The write is not awaited; exitSignUp runs at once, whether or
                                // not it succeeds.
                                mDocRef.set(data);

                                exitSignUp();

                            } else {
                                // The spinner is hidden before the generic error shows, so the
                                // user can correct the fields and try again.
                                mLoadingIndicator.setVisibility(View.INVISIBLE);
                                throwError();
                            }
                        }
                    });
        } else {
            throwError("Passwords Must Match");
        }
    }

    /**
     * Starts LogInActivity without calling finish, so this screen stays on the back stack.
     */
    public void exitSignUp() {
        Intent intent = new Intent(this, LogInActivity.class);
        startActivity(intent);
    }

    /**
     * Used for failed auth tasks. The task's exception is not inspected, so every failure shows
     * the same fixed message.
     */
    private void throwError() {
        throwError("Sign-Up Failed");
    }

    /**
     * When a popup is already up, the new message is dropped rather than queued.
     */
    private void throwError(String errorText) {
        if (!errorUp) {
            mErrorTextView.setText(errorText);

            errorUp = true;

            // The window's root view serves both as the area passed to applyDim and as the anchor
            // the popup is centred on.
            ViewGroup container = (ViewGroup) getWindow().getDecorView().getRootView();
            SetUpQuizMainFragment.applyDim(container, 0.5f);

            errorWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
        }
    }

    // creates and registers the pop up window so it can be manipulated as needed
    private void setupPopupWindow() {
        // get the pop up window layout and make a view for it
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent because the popup window, not an existing view,
        // will hold it.
        View popupView = layoutInflater.inflate(R.layout.signup_error_pop_window, null);

        // get the error text view
        mErrorTextView = popupView.findViewById(R.id.NEC_error_tv);

        // defines properties of the pop up window
        errorWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);


        // enables user to tap outside of box to exit
        errorWindow.setOutsideTouchable(true);
        // Being focusable lets taps outside and the back key dismiss the popup, and either path
        // runs the dismiss listener below.
        errorWindow.setFocusable(true);
        errorWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // when user exits pop up window, remove dim
        errorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting errorUp here is the only way throwError becomes able to show a popup
                // again.
                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
                errorUp = false;
            }
        });

    }

}
