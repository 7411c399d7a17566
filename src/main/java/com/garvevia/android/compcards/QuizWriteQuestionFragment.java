/*
 * Shows one quiz page: a numbered question, a text box for the user's answer, and left/right
 * chevrons. The question, expected answer and total page count come from the arguments, while the
 * page number comes from setNumber and must be set before the view is built. The chevrons find the
 * QuizUnansweredFragment in the activity's quiz container and call its goForward/goBackward, and
 * that fragment reads the typed text back through getUserAnswer.
 */
package com.garvevia.android.compcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class QuizWriteQuestionFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_QUESTION = "question";
    private static final String ARG_ANSWER = "answer";

    private String mQuestion;
    private String mAnswer;
    /**
     * Total number of pages; when number equals it, the right chevron is hidden on the last page.
     */
    private int sizeOfSet;

    private EditText mUserAnswer;
    private ImageButton mRightChevron;
    private ImageButton mLeftChevron;
    private TextView mQuestionTextView;
    private TextView mNumberLabel;
    /**
     * 1-based page position from setNumber; left unset it stays 0, so the label reads "#0" and the
     * left chevron shows.
     */
    private int number;

    public static QuizWriteQuestionFragment newInstance(String question, String answer, int sizeOfSet) {
        QuizWriteQuestionFragment fragment = new QuizWriteQuestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUESTION, question);
        args.putString(ARG_ANSWER, answer);
        args.putInt("sizeOfSet", sizeOfSet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = getArguments().getString(ARG_QUESTION);
            mAnswer = getArguments().getString(ARG_ANSWER);
            sizeOfSet = getArguments().getInt("sizeOfSet");
        }
    }

    public String getAnswer() {
        return mAnswer;
    }

    public String getQuestion() {
        return mQuestion;
    }

    /**
     * mUserAnswer is only assigned in onCreateView, so this needs the view to exist first.
     */
    public String getUserAnswer() {
        return mUserAnswer.getText().toString();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz_write_question, container, false);

        mQuestionTextView = view.findViewById(R.id.questionTextView);
        mNumberLabel = view.findViewById(R.id.numberLabel);
        mUserAnswer = view.findViewById(R.id.answerEditText);
        mRightChevron = view.findViewById(R.id.quiz_right_chevron);
        mLeftChevron = view.findViewById(R.id.quiz_left_chevron);


        mRightChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the quiz fragment up by container id rather than holding a reference, so
                // the host activity must keep it in fragment_container_quiz.
                QuizUnansweredFragment quizUnansweredFragment = (QuizUnansweredFragment)
                        getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_quiz);
                quizUnansweredFragment.goForward();
            }
        });
        mLeftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuizUnansweredFragment quizUnansweredFragment = (QuizUnansweredFragment)
                        getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container_quiz);
                quizUnansweredFragment.goBackward();
            }
        });

        // A one-question quiz (number 1, sizeOfSet 1) hides both chevrons.
        if(number == 1) {
            mLeftChevron.setVisibility(View.GONE);
        }
        if(number == sizeOfSet) {
            mRightChevron.setVisibility(View.GONE);
        }

        mNumberLabel.setText("#"+number);
        mQuestionTextView.setText(mQuestion);

        return view;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
