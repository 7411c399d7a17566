/*
 * Sign-in screen that takes an email and password or a Google account and, on success, opens
 * MainScreen as a fresh task. Results from both paths go to updateUI: a null user shows an error
 * popup and hides the progress bar, a real user starts MainScreen once. signingIn blocks a second
 * email request while one is pending, signedIn stops MainScreen from being opened twice, and
 * errorUp keeps the popup from being shown again while it is up. onStart also calls updateUI when
 * a user is already signed in, so the screen is passed over.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

//AuthenticateHome on app.

public class LogInActivity extends AppCompatActivity {
    private EditText mEmailLogIn;
    private EditText mPasswordSignIn;
    private FirebaseAuth mAuth;
    private Button mSignUpButton;
    private Button mSignInButton;

    private GoogleSignInClient mGoogleSignInClient;
    private Button mGoogleSignInButton;

    private ProgressBar mLoadingIndicator;

    /**
     * Set once MainScreen has been started; signIn and updateUI check it so a second success does
     * not start it again.
     */
    private boolean signedIn = false;
    private boolean signingIn = false;
    /**
     * True while the error popup is showing; its dismiss listener clears it.
     */
    private boolean errorUp= false;

    private PopupWindow errorWindow;

    private Task<AuthResult> signinQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_home);

        mAuth = FirebaseAuth.getInstance();
        mSignUpButton = findViewById(R.id.SignUpButton);
        mEmailLogIn = findViewById(R.id.EnterEmailSignIn);
        mPasswordSignIn = findViewById(R.id.EnterPasswordSignIn);
        mSignInButton = findViewById(R.id.signinbutton);
        mLoadingIndicator = findViewById(R.id.loadingIndicator);
        mGoogleSignInButton = findViewById(R.id.google_sign_in);

        // The popup is built once here and reused for every failed attempt.
        setupPopupWindow();

        // Configure Google Sign In Google/Firebase
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the progress bar before leaving, since this activity stays beneath
                // SignUpActivity.
                mLoadingIndicator.setVisibility(View.INVISIBLE);
                startSignUpPage();
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });
    }

    public void startSignUpPage() {
        Intent signUpPageIntent = new Intent(this, SignUpActivity.class);
        startActivity(signUpPageIntent);
    }

    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 9001 is matched in onActivityResult to pick out the Google sign-in result.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 9001) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when the Google step fails, including when the user
            // backs out, so the catch covers both.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                System.out.println(e.toString());
                System.out.println("Fail Here");
                updateUI(null);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            updateUI(null);
                        }
                    }
                });
    }

    public void signIn() {
        // Called when the user clicks the "signIn" button

        if (!signedIn && !signingIn) {
            // Set before the fields are checked, so even an empty form goes through updateUI,
            // which clears it again.
            signingIn = true;
            mLoadingIndicator.setVisibility(View.VISIBLE);

            // An empty email or password skips the network call and reports failure at once; a
            // blank password, for example, shows the error popup.
            if (mEmailLogIn.getText() == null || mEmailLogIn.getText().toString().equals("") ||
                    mPasswordSignIn.getText() == null || mPasswordSignIn.getText().toString().equals("")) {
                updateUI(null);
            }
            else {
                mAuth.signInWithEmailAndPassword(mEmailLogIn.getText().toString(), mPasswordSignIn.getText().toString())
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    updateUI(user);
                                } else {
                                    // If sign in fails, display a message to the user.
                                    updateUI(null);
                                    signedIn = false;
                                }
                            }
                        }).addOnCanceledListener(this, new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        System.out.println("FAILED");
                    }
                });
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // A user still signed in from before goes straight to MainScreen without pressing
        // anything.
        if (firebaseUser != null) {
            updateUI(firebaseUser);
        }
    }

    public void updateUI (FirebaseUser firebaseUser) {
        // Each sign-in request ends here, so only then can the button send another.
        signingIn = false;
        // Failure shows the popup and hides the progress bar; signedIn is left unchanged.
        if (firebaseUser == null) {
            throwError();
            mLoadingIndicator.setVisibility(View.INVISIBLE);
        }

        else if(!signedIn) {
            signedIn = true;
            Intent intent = new Intent(this, MainScreen.class);
            // NEW_TASK with CLEAR_TASK ends this activity's task, so Back from MainScreen does not
            // return to the sign-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void setupPopupWindow() {
        // Message for if the sign in fails
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup window supplies its own container.
        View popView = inflater.inflate(R.layout.login_error_popup_window, null);
        errorWindow = new PopupWindow(
                popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Outside touches and focus let the user dismiss the popup by tapping away or pressing
        // Back, and either one fires the dismiss listener.
        errorWindow.setOutsideTouchable(true);
        errorWindow.setFocusable(true);
        errorWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the applyDim from throwError and lets the next failure show the popup
                // again.
                SetUpQuizMainFragment.clearDim((ViewGroup) getWindow().getDecorView().getRootView());
                errorUp = false;
            }
        });

    }

    private void throwError() {
        // A second failure while the popup is up adds no second dim or popup.
        if(!errorUp) {
            errorUp = true;
            ViewGroup container = (ViewGroup) getWindow().getDecorView().getRootView();
            // applyDim here and clearDim in the dismiss listener are called in pairs on the same
            // root view.
            SetUpQuizMainFragment.applyDim(container, 0.5f);
            errorWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
        }
    }
}
