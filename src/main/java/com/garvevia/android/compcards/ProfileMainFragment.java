/*
 * Profile tab hosted inside MainScreen: it shows the signed-in user's email and the username
 * MainScreen supplies, and offers sign-out, a night-mode toggle and a feedback email. All views
 * and listeners are set up in onCreateView. The toggle flips the app-wide default night mode,
 * stores the choice under "NIGHT_MODE" in the default shared preferences, and restarts MainScreen
 * so the screen is rebuilt in the new mode. newInstance packs two strings into the arguments, and
 * onCreate reads them back.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileMainFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Button mSignOutButton;
    private TextView mEmailTextView;
    private TextView mUsernameTextView;
    private Button mFeedbackButton;
    private ImageButton mNightModeButton;
    private FirebaseAuth mAuth;

    /**
     * Set on the first tap of the sign-out button, so MainScreen.signOut runs at most once per
     * fragment instance.
     */
    private boolean signedOut = false;
    public ProfileMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileMainFragment.
     */
    public static ProfileMainFragment newInstance(String param1, String param2) {
        ProfileMainFragment fragment = new ProfileMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_main, container, false);

        mSignOutButton = view.findViewById(R.id.signoutbuttonprofile);
        mEmailTextView = view.findViewById(R.id.emailTextView);
        mUsernameTextView = view.findViewById(R.id.usernameTextView);
        mFeedbackButton = view.findViewById(R.id.FeedbackButton);
        mNightModeButton = view.findViewById(R.id.night_mode_button);

        // The button's activated state shows on only when the default mode is exactly
        // MODE_NIGHT_YES; every other mode, including follow-system, shows as off.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            mNightModeButton.setActivated(true);
        }else{
            mNightModeButton.setActivated(false);
        }

        mAuth = FirebaseAuth.getInstance();

        // Precondition: a user is signed in, because getCurrentUser() is dereferenced with no null
        // check.
        mEmailTextView.setText(mAuth.getCurrentUser().getEmail());
        // The cast requires the host activity to be MainScreen, and it throws ClassCastException
        // otherwise.
        mUsernameTextView.setText(((MainScreen)getActivity()).getUsername());

        mSignOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before signOut is called, so a second tap during the same click
                // handling does nothing.
                if(!signedOut){
                    signedOut = true;
                    ((MainScreen)getActivity()).signOut();

                }

            }
        });

        mNightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // YES switches to NO and the light theme; any other mode switches to YES and the
                // dark theme.
                if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    ((MainScreen)getActivity()).setTheme(R.style.AppThemeLight);
                    // The boolean is true for night and false for day; apply() writes it to disk
                    // asynchronously.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("NIGHT_MODE", false);
                    editor.apply();
                    // A new MainScreen is started and the current one finished, so the new mode
                    // takes effect on a fresh activity.
                    Intent intent = new Intent(getActivity(), MainScreen.class);
                    startActivity(intent);

                    getActivity().finish();
                }else{
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    ((MainScreen)getActivity()).setTheme(R.style.AppThemeDark);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("NIGHT_MODE", true);
                    editor.apply();
                    Intent intent = new Intent(getActivity(), MainScreen.class);
                    startActivity(intent);

                    getActivity().finish();
                }
            }
        });

        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_SEND intent with a fixed recipient and subject, shown through a
                // chooser so the user picks the sending app.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cardquiz.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
                startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));
            }
        });

        return view;
    }
}
