/*
 * Collects quiz options (question count, random order, starred only) inside QuizActivity and hands
 * them to it as a QuizSettings. The count field starts at the set's card total. The create button
 * checks starred availability first, then the count, and shows one of two dimmed error popups when
 * a check fails. The static applyDim and clearDim helpers are shared with SetDetailActivity, and
 * each popup here clears the dim on dismiss.
 */
package com.garvevia.android.compcards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

public class SetUpQuizMainFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private PopupWindow errorWindow;
    private PopupWindow notEnoughCardsPopupWindow;
    private EditText mQuestionsNumber;
    private Button mCreateQuizButton;
    private CheckBox mRandom;
    private CheckBox mStarred;

    /**
     * True while the no-starred-cards popup is up; reset by its dismiss listener.
     */
    private boolean NECUp = false;

    public SetUpQuizMainFragment() {
        // Required empty public constructor
    }

    public static SetUpQuizMainFragment newInstance() {
        SetUpQuizMainFragment fragment = new SetUpQuizMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_set_up_quiz_main, container, false);
        // Both error popups are rebuilt each time the fragment's view is created.
        setupPopupWindow();
        setupNECPopupWindow();
        mCreateQuizButton = view.findViewById(R.id.create_quiz_button);
        mQuestionsNumber = view.findViewById(R.id.numberQuestionsET);
        mRandom = view.findViewById(R.id.random_checkBox);
        mStarred = view.findViewById(R.id.starred_checkBox);
        // The cast requires QuizActivity as host; a set of 12 cards prefills "12".
        String text = Integer.toString(((QuizActivity)getActivity()).getSet().getCards().size());
        mQuestionsNumber.setText(text);
        mCreateQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean random = mRandom.isChecked();
                boolean starred = mStarred.isChecked();
                // Checked before the count, so with starred ticked and no starred cards this error
                // wins even when the count field is empty.
                if(starred && ((QuizActivity)getActivity()).getSet().getStarredCards().size() == 0){
                    showNECError();
                }
                else if (mQuestionsNumber.getText().toString().equals("") || getNumberQuestions() == 0){
                    // Reached for an empty field, text that does not parse, or 0; the dim covers
                    // the root while errorWindow is centered over the fragment view.
                    ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
                    applyDim(root, 0.5f);
                    errorWindow.showAtLocation(getView(), Gravity.CENTER,0,0);
                } else {
                    int numberQuestions = getNumberQuestions();
                    // Argument order is count, then starred, then random.
                    QuizSettings settings = new QuizSettings(numberQuestions, starred, random);
                    ((QuizActivity)getActivity()).startQuiz(settings);
                }

            }
        });
        return view;
    }

    /**
     * The number typed, or 0, which shows the error, when it does not fit in an int.
     */
    private int getNumberQuestions(){
        try {
            return Integer.parseInt(mQuestionsNumber.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reuses the not-enough-cards layout with its main message overwritten; dismissing clears the
     * dim and NECUp.
     */
    private void setupNECPopupWindow(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.not_enough_cards_popup_window, null);
        TextView tv = popupView.findViewById(R.id.error_submessage);
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            popupView.setBackground(getActivity().getDrawable(R.drawable.dark_rounded_edge_popup));
            tv.setTextColor(Color.WHITE);
        } else {
            popupView.setBackground(getActivity().getDrawable(R.drawable.white_rounded_edge_popup));
        }

        TextView mainMessage = popupView.findViewById(R.id.NEC_error_tv);
        mainMessage.setText("Set Contains No Starred Cards");

        // Initialize a new instance of popup window
        notEnoughCardsPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notEnoughCardsPopupWindow.setOutsideTouchable(true);
        notEnoughCardsPopupWindow.setFocusable(true);
        notEnoughCardsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notEnoughCardsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
                clearDim(root);
                NECUp = false;
            }
        });
    }

    private void showNECError(){
        if(!NECUp){
            NECUp = true;
            ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
            applyDim(root, 0.5f);
            notEnoughCardsPopupWindow.showAtLocation(root, Gravity.CENTER,0,0);
        }
    }

    /**
     * Draws a black layer on the parent's overlay, sized to the parent's width and height at call
     * time. A dimAmount of 0.5 gives alpha (int)(255*0.5) = 127. Each call adds another layer, so
     * two calls darken further until clearDim.
     */
    public static void applyDim(@NonNull ViewGroup parent, float dimAmount){
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    /**
     * Clears every drawable on the overlay, not only the layer from the last applyDim.
     */
    public static void clearDim(@NonNull ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    /**
     * Builds the count error popup. The later setOutsideTouchable(false) is the setting in force,
     * so outside touches leave it open, but being focusable it can still be closed with back,
     * which clears the dim.
     */
    private void setupPopupWindow(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.quiz_create_error_popup_window, null);
        TextView tv = popupView.findViewById(R.id.error_submessage);
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            popupView.setBackground(getActivity().getDrawable(R.drawable.dark_rounded_edge_popup));
            tv.setTextColor(Color.WHITE);
        } else {
            popupView.setBackground(getActivity().getDrawable(R.drawable.white_rounded_edge_popup));
        }

        errorWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorWindow.setOutsideTouchable(true);
        errorWindow.setFocusable(true);
        errorWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorWindow.setOutsideTouchable(false);
        errorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
                clearDim(root);
            }
        });
    }
}
