package com.garvevia.android.compcards;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Home screen of a signed-in user: a plain two-tab bar switches between the user's sets
 * (AllSetsMainFragment) and the profile (ProfileMainFragment). The night mode saved as NIGHT_MODE
 * is applied before any view is made, and the username is read from Users/<uid> for the profile.
 */
public class MainScreen extends AppCompatActivity {

    private Button mSetsTab;
    private Button mProfileTab;

    /**
     * Empty until the Users document has been read; the profile tab shows what is here when it
     * opens.
     */
    private String mUsername = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NIGHT_MODE", false);
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        setTheme(nightMode ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        FirebaseFirestore.getInstance().collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        mUsername = documentSnapshot.getString("username");
                    }
                });

        mSetsTab = findViewById(R.id.sets_tab);
        mProfileTab = findViewById(R.id.profile_tab);

        mSetsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new AllSetsMainFragment());
            }
        });

        mProfileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new ProfileMainFragment());
            }
        });

        // A recreated screen gets its fragment back from the fragment manager, and the username
        // from the saved state before the profile reads it.
        if (savedInstanceState == null) {
            showTab(new AllSetsMainFragment());
        } else {
            mUsername = savedInstanceState.getString("username");
            setTabs(getSupportFragmentManager().findFragmentById(R.id.main_screen_container));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", mUsername);
    }

    private void showTab(Fragment fragment) {
        setTabs(fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_screen_container, fragment).commit();
    }

    /**
     * The tab that is showing is disabled, so the two tabs tell which one is open.
     */
    private void setTabs(Fragment showing) {
        boolean sets = showing instanceof AllSetsMainFragment;
        mSetsTab.setEnabled(!sets);
        mProfileTab.setEnabled(sets);
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Signs out and opens log-in as a new task, so Back can't return to a signed-in screen.
     */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(this, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
