/*
 * Shows the result of a finished quiz: the percent and count correct, a progress bar, green
 * styling at 60% or more, and a list of answered cards built by QuizAnswersAdapter. The cards and
 * answers arrive only through the arguments set by newInstance. The new-quiz button restarts
 * QuizActivity with the same set.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class QuizAnswersFragment extends Fragment {
    private ArrayList<Card> quizCards;
    private String[] userAnswers;

    private TextView mPercentCorrect;
    private TextView mNumberCorrect;
    private ProgressBar mPercentCorrectProgressBar;
    private Button mNewQuizButton;

    private RecyclerView mRecyclerView;
    private QuizAnswersAdapter mAdapter;

    /**
     * The cards are stored as Serializable and the answers as a string array; index i in one
     * matches index i in the other.
     */
    public static QuizAnswersFragment newInstance(ArrayList<Card> quizCards, String[] userAnswers){
        QuizAnswersFragment quizAnswersFragment = new QuizAnswersFragment();
        Bundle args = new Bundle();
        args.putSerializable("quizCards", quizCards);
        args.putStringArray("userAnswers", userAnswers);
        quizAnswersFragment.setArguments(args);
        return quizAnswersFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            // Unchecked cast back to the ArrayList stored by newInstance.
            this.quizCards = (ArrayList<Card>)getArguments().getSerializable("quizCards");
            this.userAnswers = getArguments().getStringArray("userAnswers");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_answers, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view_quiz_answers);
        mPercentCorrect = view.findViewById(R.id.percent_correct);
        mNumberCorrect = view.findViewById(R.id.number_correct);
        mPercentCorrectProgressBar = view.findViewById(R.id.percent_correct_progressbar);
        mNewQuizButton = view.findViewById(R.id.new_quiz_button);

        mPercentCorrect.setText(getPercentRight() + "%");
        // The denominator is the number of answers, e.g. 3 right out of 4 shows "3/4".
        mNumberCorrect.setText(getNumberRight() + "/" + userAnswers.length);
        mPercentCorrectProgressBar.setProgress(getPercentRight());

        mNewQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QuizActivity.class);
                intent.putExtra("set", ((QuizActivity)getActivity()).getSet());
                // With CLEAR_TOP, activities above an existing QuizActivity are cleared and that
                // instance is recreated with this intent, so the quiz starts again from setup.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The 60% threshold is inclusive; below it the texts and bar keep their layout colours.
        if(getPercentRight() >= 60){
            mPercentCorrect.setTextColor(getResources().getColor(R.color.rightGreen));
            mNumberCorrect.setTextColor(getResources().getColor(R.color.rightGreen));
            mPercentCorrectProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.rightGreen)));
        }


        setUpRecyclerView();
        return view;
    }

    private void setUpRecyclerView(){
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm);
        // The adapter gets the same list and array, so its rows match the totals shown above.
        mAdapter = new QuizAnswersAdapter(quizCards, userAnswers, getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private int getNumberRight(){
        int numRight = 0;
        // Loops over the answers and indexes the cards with the same i, so the list must have at
        // least as many cards as there are answers.
        for(int i = 0; i < userAnswers.length; i++){
            System.out.println(i);
            if(quizCards.get(i).getBack().equals(userAnswers[i])){
                numRight++;
            }
        }
        return numRight;

    }

    private int getPercentRight(){
        // Float division times 100, then rounded; e.g. 2 of 3 gives 66.67, shown as 67. With zero
        // answers, 0/0 is NaN and Math.round returns 0.
        return Math.round(((float)getNumberRight()/userAnswers.length)*100);

    }
}
