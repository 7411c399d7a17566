/*
 * Lists one graded row per quiz card, showing the question, the user's answer, and the correct
 * answer only when the user was wrong. Each row binds by position into two parallel structures,
 * quizCards and userAnswers, so there must be at least as many answers as cards. An answer is
 * correct only when it exactly equals the card's back.
 */
package com.garvevia.android.compcards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class QuizAnswersAdapter extends RecyclerView.Adapter<QuizAnswersAdapter.QuizAnswerViewHolder>{
    private ArrayList<Card> quizCards;
    private Context context;
    /**
     * Indexed in step with quizCards: userAnswers[i] is the answer to quizCards.get(i).
     */
    private String[] userAnswers;

    public QuizAnswersAdapter(ArrayList<Card> quizCards, String[] userAnswers, Context context){
        this.quizCards = quizCards;
        this.context = context;
        this.userAnswers = userAnswers;
        System.out.println(Arrays.toString(userAnswers));
    }

    @NonNull
    @Override
    public QuizAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quiz_answer_recycler_view_item, viewGroup, false);

        // Content is clipped to the view's outline, so children don't draw past its background
        // shape.
        view.setClipToOutline(true);

        return new QuizAnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizAnswerViewHolder quizAnswerViewHolder, int i) {
        quizAnswerViewHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        // A null card list counts as empty, so no rows are bound.
        return (quizCards == null) ? 0 : quizCards.size();
    }

    class QuizAnswerViewHolder extends RecyclerView.ViewHolder{
        TextView yourAnswerTextView;
        TextView correctAnswerTextView;
        TextView questionTextView;
        TextView numberLabelTextView;


        public QuizAnswerViewHolder(View view){
            super(view);
            yourAnswerTextView = view.findViewById(R.id.your_answer_textView);
            correctAnswerTextView = view.findViewById(R.id.correct_answer_textView);
            questionTextView = view.findViewById(R.id.question_quiz_answer_textView);
            numberLabelTextView = view.findViewById(R.id.numberLabel_answer);
        }

        public void bind(int position) {
            System.out.println();

            // The match is case- and space-sensitive, so "Paris" against "paris " is wrong; a null
            // answer would throw here.
            boolean isCorrect = (userAnswers[position].equals(quizCards.get(position).getBack()));

            // An empty answer is shown as a placeholder, but it still counts as correct when the
            // card's back is also "".
            if(userAnswers[position].equals("")){
                yourAnswerTextView.setText("[No answer]");
            }else{
                yourAnswerTextView.setText(userAnswers[position]);

            }

            if(quizCards.get(position).getFront().equals("")){
                questionTextView.setText("[No question]");
            }else{
                questionTextView.setText(quizCards.get(position).getFront());
            }

            // The label is 1-based: position 0 shows "#1".
            numberLabelTextView.setText("#" + (position + 1));

            // A correct row hides the correct-answer line and colours the answer and number green.
            if(isCorrect){
                yourAnswerTextView.setTextColor(context.getResources().getColor(R.color.rightGreen));
                correctAnswerTextView.setVisibility(View.GONE);
                numberLabelTextView.setTextColor(context.getResources().getColor(R.color.rightGreen));

            }else{
                // Views are recycled, so a row last bound to a correct answer gets back the
                // question's colour and the shown correct answer.
                yourAnswerTextView.setTextColor(questionTextView.getTextColors());
                numberLabelTextView.setTextColor(questionTextView.getTextColors());
                correctAnswerTextView.setVisibility(View.VISIBLE);
                correctAnswerTextView.setText(quizCards.get(position).getBack());
            }
        }
    }
}
