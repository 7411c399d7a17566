/*
 * Serializable holder for quiz options: a question count and two flags, isStarred and isRandom,
 * set once in the constructor and only read afterwards. Being Serializable lets it travel in
 * Bundles and Intents, and QuizActivity.startQuiz passes it on to QuizUnansweredFragment.
 */
package com.garvevia.android.compcards;

import java.io.Serializable;

public class QuizSettings implements Serializable {
    private int numQuestions;
    private boolean isStarred;
    private boolean isRandom;

    public QuizSettings(int numQuestions, boolean isStarred, boolean isRandom){
        this.numQuestions = numQuestions;
        this.isRandom = isRandom;
        this.isStarred = isStarred;
    }

    @Override
    public String toString(){
        return "numQ: " + this.numQuestions + ", starred: " + this.isStarred + ", random" + this.isRandom;
    }

    public int getNumQuestions() {
        return numQuestions;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public boolean isStarred() {
        return isStarred;
    }
}
