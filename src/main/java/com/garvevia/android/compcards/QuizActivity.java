/*
 * Runs a quiz on one Set received as the "set" extra by swapping fragments in
 * fragment_container_quiz. The setup fragment comes first, startQuiz shows the question fragment,
 * checkAnswers reads its answers and shows the results fragment, and newQuiz goes back to setup.
 * Fragments call these public methods and getSet to move through the quiz. The theme and bar
 * colours follow the app-wide default night mode.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

public class QuizActivity extends AppCompatActivity {
    QuizPagerAdapter mQuizPagerAdapter;
    ImageButton mCloseButton;
    Set set;
    ActionBar ab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be chosen before setContentView, so the inflated layout and action bar
        // use it.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.WithActionBarThemeDark);
        }else{
            setTheme(R.style.WithActionBarThemeLight);
        }

        setContentView(R.layout.activity_quiz);

        Intent intent = getIntent();
        // Without the extra, set stays null, and that null is what startQuiz and getSet pass on.
        if (intent.hasExtra("set")){
            set = (Set) intent.getSerializableExtra("set");
        }

        ab = getSupportActionBar();
        setUpActionBarAndBackground();

        // replace leaves exactly one fragment in the container, so each step drops the previous
        // one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_quiz, SetUpQuizMainFragment.newInstance()).commit();
    }

    public Set getSet(){
        return set;
    }


    private void setUpActionBarAndBackground(){
        ab.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(ab.getThemedContext());
        // The custom bar layout supplies a close button that finishes this activity.
        View customView = inflater.inflate(R.layout.action_bar_quiz_mode, null);
        ab.setCustomView(customView,new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCloseButton = customView.findViewById(R.id.closebutton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The bar colour matches the window background for the current mode: backgroundDark at
        // night, offwhite otherwise.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundDark)));
        }else{
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.offwhite)));

        }

        // Zero elevation removes the shadow between the bar and the content.
        ab.setElevation(0);
    }

    public void startQuiz(QuizSettings qs){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_quiz, QuizUnansweredFragment.newInstance(set, qs), "UnansweredFragment").commit();
    }

    public void newQuiz(){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_quiz, SetUpQuizMainFragment.newInstance()).commit();
    }

    public void checkAnswers(QuizSettings qs){
        // Must run while the tagged question fragment is still attached; otherwise this lookup
        // returns null and the next line throws. Answers are read before replace removes it.
        QuizUnansweredFragment quizUnansweredFragment = (QuizUnansweredFragment)getSupportFragmentManager().findFragmentByTag("UnansweredFragment");
        String[] userAnswers = quizUnansweredFragment.getUserAnswers();
        ArrayList<Card> quizCards = quizUnansweredFragment.getQuizCards();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_quiz, QuizAnswersFragment.newInstance(quizCards, userAnswers), "AnswersFragment").commit();
    }

    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the physical horizontal dpi over 160 rather than by the logical density; e.g.
        // 10 dp at xdpi 320 gives 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


}
