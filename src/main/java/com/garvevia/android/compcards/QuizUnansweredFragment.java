/*
 * Runs a written-answer quiz over a card set. onCreate reads a Set and QuizSettings from the
 * arguments, picks the cards (in set order or shuffled, optionally only starred, capped at the
 * requested count), and sizes a parallel answer array of empty strings. onCreateView builds a
 * ViewPager of question pages, and swipes, the pages' chevrons and goForward/goBackward all save
 * the current page's text into userAnswers at the pager index before moving. Submitting saves the
 * current page, then shows a dimmed confirmation popup if any answer is empty, or passes straight
 * to QuizActivity.checkAnswers. onCreate must run before onCreateView, since the adapter and the
 * answer array both depend on quizCards.
 */
package com.garvevia.android.compcards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class QuizUnansweredFragment extends Fragment {
    /**
     * Cards chosen for this quiz, in question order, matching userAnswers and pager positions
     * index for index.
     */
    private ArrayList<Card> quizCards;
    private Set recievedset;
    private QuizSettings settings;
    private PopupWindow mConfirmSubmitPopupWindow;
    /**
     * True while the confirm popup is showing, so showConfirmSubmitWindow won't dim and show it
     * twice; the dismiss listener resets it.
     */
    private boolean ConfirmSubmitUp = false;
    QuizPagerAdapter mQuizPagerAdapter;
    ViewPager mViewPager;
    Button mGetAnswersButton;
    /**
     * Starts as all empty strings, so pages never visited still count as blank at submit.
     */
    private String[] userAnswers;

    /**
     * The set and settings travel as Serializable arguments, which onCreate reads back under the
     * same keys.
     */
    public static QuizUnansweredFragment newInstance(Set set, QuizSettings settings) {
        QuizUnansweredFragment fragment = new QuizUnansweredFragment();
        Bundle args = new Bundle();
        args.putSerializable("set", set);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recievedset = (Set) getArguments().getSerializable("set");
            settings = (QuizSettings) getArguments().getSerializable("settings");
            if (settings.isRandom()) {
                quizCards = generateRandomQuestions();
            } else {
                quizCards = generateNonRandomQuestions();
            }
            System.out.println("Cards: " + quizCards);
            // Sized after choosing the cards, so there is one slot per page; for example, asking
            // for 10 questions from a 6-card set gives 6 cards and 6 empty answers.
            userAnswers = new String[quizCards.size()];
            Arrays.fill(userAnswers, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz_unanswered, container, false);

        mViewPager = view.findViewById(R.id.quiz_view_pager);
        mGetAnswersButton = view.findViewById(R.id.submit_quiz_button);

        setupConfirmSubmitPopupWindow();

        mGetAnswersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page's text lives only in its EditText until saved, so it is stored
                // (trailing spaces cut) before the blank check; an answer of only spaces becomes
                // "" and counts as blank.
                QuizWriteQuestionFragment currentQuizFrag = (QuizWriteQuestionFragment) mQuizPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem());
                String userAnswer = currentQuizFrag.getUserAnswer();
                userAnswers[mViewPager.getCurrentItem()] = removeSpacesAtTheEnd(userAnswer);
                boolean anyBlanks = false;
                // Any single empty entry is enough to require confirmation before submitting.
                for(String ans : userAnswers) {
                    if(ans.equals("")) {
                        anyBlanks = true;
                    }
                }

                if(anyBlanks) {
                    showConfirmSubmitWindow();
                }
                else {
                    // The host activity is cast to QuizActivity, which does the grading.
                    QuizActivity quizActivity = (QuizActivity) getActivity();
                    quizActivity.checkAnswers(settings);
                }
            }
        });

        setupViewPager();

        return view;
    }

    public ArrayList<Card> getQuizCards() {
        return quizCards;
    }

    /**
     * Scans the whole string for the index of the last non-space character and keeps everything up
     * to it; "cat  " gives pos 2 and "cat", while "   " gives pos -1 and an empty string. Only ' '
     * is trimmed, and leading spaces and other whitespace stay.
     */
    private String removeSpacesAtTheEnd(String answer) {
        if(answer.length() == 0) {
            return answer;
        }

        // index of the last non-space character, -1 if there is none
        int pos = -1;
        for(int i=0; i<answer.length(); i++) {
            if(answer.charAt(i) != ' ') {
                pos = i;
            }
        }
        if(!answer.equals("")) {
            System.out.println(answer.substring(0, pos+1));
        }
        return answer.substring(0, pos+1);
    }

    private ArrayList<Card> generateNonRandomQuestions() {
        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<Card> setCards;

        if(settings.isStarred()) {
            setCards = recievedset.getStarredCards();
        }
        else {
            setCards = recievedset.getCards();
        }

        // Takes the first getNumQuestions cards in set order; the break stops early when the set
        // has fewer, and a count of zero or less gives an empty list.
        for(int i=0; i<settings.getNumQuestions(); i++) {
            if(i >= setCards.size()) {
                break;
            }
            cards.add(setCards.get(i));
        }

        return cards;
    }

    private ArrayList<Card> generateRandomQuestions() {
        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<Card> setCards;

        if(settings.isStarred()) {
            setCards = recievedset.getStarredCards();
        }
        else {
            setCards = recievedset.getCards();
        }
        // The cards are copied into a fresh list before shuffling, so the list that getCards
        // returns, which belongs to the set, keeps its order.
        ArrayList<Card> listToShuffle = new ArrayList<>();
        for(Card card : setCards) {
            listToShuffle.add(card);
        }

        Collections.shuffle(listToShuffle);

        for(int i=0; i<settings.getNumQuestions(); i++) {
            if(i >= listToShuffle.size()) {
                break;
            }
            cards.add(listToShuffle.get(i));
        }

        return cards;
    }

    private void setupViewPager() {
        // The pages belong to this fragment, so they go when it goes and a later quiz gets its own.
        mQuizPagerAdapter = new QuizPagerAdapter(getChildFragmentManager(), quizCards);
        mViewPager.setAdapter(mQuizPagerAdapter);
        // Swipes mirror goForward/goBackward: they save the current page's text at its index, then
        // move one page unless already at that end. Unlike submit, they store the text untrimmed.
        mViewPager.setOnTouchListener(new OnSwipeTouchListener(getActivity().getApplicationContext()) {
            public void onSwipeLeft() {
                QuizWriteQuestionFragment currentQuizFrag = (QuizWriteQuestionFragment) mQuizPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem());
                String userAnswer = currentQuizFrag.getUserAnswer();
                userAnswers[mViewPager.getCurrentItem()] = userAnswer;
                if(mViewPager.getCurrentItem()+1 < mQuizPagerAdapter.getCount()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                }
            }

            public void onSwipeRight() {
                QuizWriteQuestionFragment currentQuizFrag = (QuizWriteQuestionFragment) mQuizPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem());
                String userAnswer = currentQuizFrag.getUserAnswer();
                userAnswers[mViewPager.getCurrentItem()] = userAnswer;
                if(mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
                }
            }

        });

        // With clipToPadding off, 25 dp of side padding lets the neighbouring pages peek in, and
        // the page margin keeps the same gap between them.
        int d = dpToPx(25);
        mViewPager.setClipToPadding(false);
        // set padding manually, the more you set the padding the more you see of prev & next page
        mViewPager.setPadding(d, 0, d, 0);
        // sets a margin b/w individual pages to ensure that there is a gap b/w them
        mViewPager.setPageMargin(dpToPx(25));
    }

    private void setupConfirmSubmitPopupWindow() {
        // Built once per view creation; the background follows the app's default night mode, using
        // the dark drawable and white text only for MODE_NIGHT_YES and the white drawable for
        // every other mode.
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.confirm_submit_quiz_popup_window, null);
        TextView mConfirmSubmitTextView = layout.findViewById(R.id.confirm_exit_tv);
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            layout.setBackground(getActivity().getDrawable(R.drawable.dark_rounded_edge_popup));
            mConfirmSubmitTextView.setTextColor(Color.WHITE);
        } else {
            layout.setBackground(getActivity().getDrawable(R.drawable.white_rounded_edge_popup));
        }

        Button mConfirmSubmitButton = layout.findViewById(R.id.confirmSubmitButton);
        Button mCancelSubmitButton = layout.findViewById(R.id.cancelSubmitButton);

        mConfirmSubmitPopupWindow = new PopupWindow(
                layout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Focusable and outside-touchable with a transparent background, so a tap outside closes
        // the popup.
        mConfirmSubmitPopupWindow.setOutsideTouchable(true);
        mConfirmSubmitPopupWindow.setFocusable(true);
        mConfirmSubmitPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mConfirmSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which clears the dim before grading
                // starts with the blanks left in.
                mConfirmSubmitPopupWindow.dismiss();
                QuizActivity quizActivity = (QuizActivity) getActivity();
                quizActivity.checkAnswers(settings);
            }
        });
        mCancelSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmSubmitPopupWindow.dismiss();
            }
        });

        // Set a dismiss listener for popup window
        mConfirmSubmitPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal (confirm, cancel or outside tap), so the dim is always
                // cleared and the popup can be shown again.
                ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
                SetUpQuizMainFragment.clearDim(container);
                ConfirmSubmitUp = false;
            }
        });
    }

    private void showConfirmSubmitWindow() {
        // Dims the root view to 0.5 and centres the popup over it.
        if(!ConfirmSubmitUp) {
            ConfirmSubmitUp = true;
            ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
            SetUpQuizMainFragment.applyDim(container, 0.5f);
            mConfirmSubmitPopupWindow.showAtLocation(
                    container,
                    Gravity.CENTER,
                    0,
                    0
            );
        }
    }

    /**
     * Called by the pages' chevrons. On page 3 of 5 (index 2) it saves to userAnswers[2] and moves
     * to index 3; on the last page it saves and stays.
     */
    public void goForward() {
        QuizWriteQuestionFragment currentQuizFrag = (QuizWriteQuestionFragment) mQuizPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem());
        String userAnswer = currentQuizFrag.getUserAnswer();
        userAnswers[mViewPager.getCurrentItem()] = userAnswer;
        if(mViewPager.getCurrentItem()+1 < mQuizPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
        }
    }

    public void goBackward() {
        QuizWriteQuestionFragment currentQuizFrag = (QuizWriteQuestionFragment) mQuizPagerAdapter.mFragmentList.get(mViewPager.getCurrentItem());
        String userAnswer = currentQuizFrag.getUserAnswer();
        userAnswers[mViewPager.getCurrentItem()] = userAnswer;
        if(mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
        }
    }

    public String[] getUserAnswers() {
        return userAnswers;
    }

    public int dpToPx(int dp) {
        // Scales by horizontal dpi over DENSITY_DEFAULT (160); at an xdpi of 320, 25 dp becomes
        // round(25 × 2) = 50 px.
        float density = getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }
}
