/*
 * Tests the quiz flow from QuizActivity's set-up form to the graded results under Robolectric.
 * Each test signs up a user and stores a three-card "Planets" set. Helpers fill the form, find the
 * questions fragment by its tag, reach its pager pages and type answers into the page that is
 * currently shown. The tests then check question choice, validation popups, chevron and swipe
 * navigation, the score and its colour, and rows of the results list, including after a recreate
 * and after rows are recycled.
 */
package com.garvevia.android.compcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The set as read back from Firestore, with id, title "Planets", timestamp 5 and cards Mars,
     * Saturn (starred) and Jupiter in that order.
     */
    private Set mSet;

    /**
     * The third Card argument marks a card as starred, so only "Ringed" counts for starred-only
     * quizzes.
     */
    @Before
    public void makeASet() {
        TestUsers.signUp("quizzer");
        mSet = TestUsers.addSet(TestUsers.userSets(), "Planets", 5, new Card("Red", "Mars", false),
                new Card("Ringed", "Saturn", true), new Card("Largest", "Jupiter", false));
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Starts the quiz directly with the set passed as the "set" extra, as SetDetailActivity passes
     * it.
     */
    private static QuizActivity open(Set set) {
        return TestUsers.start(QuizActivity.class, new Intent().putExtra("set", set));
    }

    /** Fills in the set-up form and starts the quiz. */
    private static void setUp(QuizActivity quiz, String number, boolean random, boolean starred) {
        ((EditText) quiz.findViewById(R.id.numberQuestionsET)).setText(number);
        ((CheckBox) quiz.findViewById(R.id.random_checkBox)).setChecked(random);
        ((CheckBox) quiz.findViewById(R.id.starred_checkBox)).setChecked(starred);
        // Idling lets the fragment transaction commit, so the questions fragment exists once this
        // returns.
        quiz.findViewById(R.id.create_quiz_button).performClick();
        TestUsers.idle();
    }

    /**
     * Returns null until a valid set-up has added the fragment under this tag.
     */
    private static QuizUnansweredFragment questions(QuizActivity quiz) {
        return (QuizUnansweredFragment) quiz.getSupportFragmentManager().findFragmentByTag("UnansweredFragment");
    }

    /**
     * Reads the page's view from the adapter's own fragment list, so it returns null for a page
     * whose view has not been created.
     */
    private static View page(QuizActivity quiz, int position) {
        return questions(quiz).mQuizPagerAdapter.mFragmentList.get(position).getView();
    }

    /**
     * Types into whichever page the pager currently shows, so callers move the pager before each
     * answer.
     */
    private static void answer(QuizActivity quiz, String text) {
        ((EditText) page(quiz, questions(quiz).mViewPager.getCurrentItem()).findViewById(R.id.answerEditText)).setText(text);
    }

    /**
     * Lists the fronts of the cards the fragment picked, in question order.
     */
    private static List<String> questionFronts(QuizActivity quiz) {
        List<String> fronts = new ArrayList<>();
        for (Card card : questions(quiz).getQuizCards()) {
            fronts.add(card.getFront());
        }
        return fronts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aWholeQuizFromTheSetDetail() {
        SetDetailActivity detail = Robolectric.buildActivity(SetDetailActivity.class,
                new Intent().putExtra("set", mSet)).setup().get();
        detail.findViewById(R.id.start_button).performClick();
        TestUsers.latestPopup().getContentView().findViewById(R.id.openQuizChoice).performClick();
        QuizActivity quiz = TestUsers.start(QuizActivity.class, shadowOf(detail).getNextStartedActivity());
        // The question count defaults to the number of cards in the set, 3 here.
        assertEquals("3", ((EditText) quiz.findViewById(R.id.numberQuestionsET)).getText().toString());

        quiz.findViewById(R.id.create_quiz_button).performClick();
        TestUsers.idle();
        assertEquals("#1", text(page(quiz, 0), R.id.numberLabel));
        assertEquals("Red", text(page(quiz, 0), R.id.questionTextView));
        // The first page hides its left chevron and the last page hides its right one.
        assertEquals(View.GONE, page(quiz, 0).findViewById(R.id.quiz_left_chevron).getVisibility());

        answer(quiz, "Mars");
        // The right chevron moves the pager on by one page, so the next answer lands on question
        // two.
        page(quiz, 0).findViewById(R.id.quiz_right_chevron).performClick();
        TestUsers.idle();
        answer(quiz, "Venus");
        // A right-to-left fling moves from page 1 to page 2, the last question.
        TestUsers.swipeLeft(questions(quiz).mViewPager);
        assertEquals(View.GONE, page(quiz, 2).findViewById(R.id.quiz_right_chevron).getVisibility());
        // Trailing spaces of the answer on the page shown at submit are dropped.
        answer(quiz, "Jupiter  ");
        quiz.findViewById(R.id.submit_quiz_button).performClick();
        TestUsers.idle();

        int green = ContextCompat.getColor(quiz, R.color.rightGreen);
        // Two of three answers match (Mars and the trimmed Jupiter; Venus is wrong), so 2/3 shows
        // as 67% once rounded.
        assertEquals("67%", text(quiz.getWindow().getDecorView(), R.id.percent_correct));
        assertEquals("2/3", text(quiz.getWindow().getDecorView(), R.id.number_correct));
        assertEquals(green, ((TextView) quiz.findViewById(R.id.percent_correct)).getCurrentTextColor());
        RecyclerView rows = quiz.findViewById(R.id.recycler_view_quiz_answers);
        View wrong = rows.getLayoutManager().findViewByPosition(1);
        assertEquals("Venus", text(wrong, R.id.your_answer_textView));
        assertEquals("Saturn", text(wrong, R.id.correct_answer_textView));
        // A right answer hides the correct-answer line; only wrong rows show it.
        assertEquals(View.GONE, rows.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.correct_answer_textView).getVisibility());

        // New quiz restarts QuizActivity with the same set extra.
        quiz.findViewById(R.id.new_quiz_button).performClick();
        Intent again = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(mSet.getId(), ((Set) again.getSerializableExtra("set")).getId());
    }

    @Test
    public void setUpChecksTheNumberAndTheStarredCards() {
        QuizActivity quiz = open(mSet);
        // An empty count, zero, and a count too large for an int each stop set-up with a popup;
        // none of these popups has the starred-cards error view.
        for (String number : new String[]{"", "0", "99999999999"}) {
            setUp(quiz, number, false, false);
            PopupWindow popup = TestUsers.latestPopup();
            assertTrue(popup.isShowing());
            // A null lookup shows the popup is not the starred-cards one.
            assertNull(popup.getContentView().findViewById(R.id.NEC_error_tv));
            popup.dismiss();
        }

        // A set built in memory, never stored, whose only card is unstarred.
        Set unstarred = new Set("None starred", "", new ArrayList<Card>(), "x");
        unstarred.addCard("Q", "A", false);
        quiz = open(unstarred);
        setUp(quiz, "1", false, true);
        PopupWindow popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        // Asking for starred cards from a set with none shows this message instead of starting.
        assertEquals("Set Contains No Starred Cards", text(popup.getContentView(), R.id.NEC_error_tv));
        // No questions fragment is added when set-up is refused.
        assertNull(questions(quiz));
    }

    @Test
    public void aQuizAfterARotationReadsItsOwnPages() {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class,
                new Intent().putExtra("set", mSet)).setup();
        setUp(controller.get(), "1", false, false);
        // Recreate drops the first instance; its fragment is expected not to be the one the new
        // instance reads answers from.
        controller.recreate();
        TestUsers.idle();
        QuizActivity quiz = controller.get();
        // A second set-up on the new instance builds new pages; with one question the only card is
        // "Red", and answering Mars must grade as 100%.
        setUp(quiz, "1", false, false);
        answer(quiz, "Mars");
        quiz.findViewById(R.id.submit_quiz_button).performClick();
        TestUsers.idle();
        assertEquals("100%", text(quiz.getWindow().getDecorView(), R.id.percent_correct));
    }

    @Test
    public void questionsAreChosenBySetUp() {
        QuizActivity quiz = open(mSet);
        setUp(quiz, "2", false, false);
        // Without shuffling, the first two cards in set order are chosen.
        assertEquals(List.of("Red", "Ringed"), questionFronts(quiz));

        quiz = open(mSet);
        setUp(quiz, "10", true, false);
        // Asking for 10 from a set of 3 is expected to give all three, in any order once shuffled.
        assertEquals(new HashSet<>(List.of("Red", "Ringed", "Largest")), new HashSet<>(questionFronts(quiz)));

        quiz = open(mSet);
        setUp(quiz, "3", true, true);
        // Starred-only with random on still narrows the three cards down to the one starred card.
        assertEquals(List.of("Ringed"), questionFronts(quiz));
    }

    @Test
    public void blankAnswersAskBeforeGrading() {
        QuizActivity quiz = open(mSet);
        setUp(quiz, "3", false, false);
        // Only whitespace counts as blank, like the two pages left empty, so submit asks first.
        answer(quiz, "   ");
        quiz.findViewById(R.id.submit_quiz_button).performClick();
        PopupWindow popup = TestUsers.latestPopup();
        assertTrue(popup.isShowing());
        // Cancel closes the popup and keeps the unanswered questions fragment.
        popup.getContentView().findViewById(R.id.cancelSubmitButton).performClick();
        assertFalse(popup.isShowing());
        assertNotNull(questions(quiz));

        quiz.findViewById(R.id.submit_quiz_button).performClick();
        // The second submit shows the same popup object again, so its confirm button is clicked
        // through the earlier reference.
        popup.getContentView().findViewById(R.id.confirmSubmitButton).performClick();
        TestUsers.idle();
        // Nothing matches, so the score is 0% and not drawn in the right-answer green.
        assertEquals("0%", text(quiz.getWindow().getDecorView(), R.id.percent_correct));
        assertNotEquals(ContextCompat.getColor(quiz, R.color.rightGreen),
                ((TextView) quiz.findViewById(R.id.percent_correct)).getCurrentTextColor());
        RecyclerView rows = quiz.findViewById(R.id.recycler_view_quiz_answers);
        // A blank answer is shown as "[No answer]" in the results.
        assertEquals("[No answer]", text(rows.getLayoutManager().findViewByPosition(0), R.id.your_answer_textView));
    }

    @Test
    public void recycledResultRowsShowTheirOwnAnswer() {
        Set big = new Set("Numbers", "", new ArrayList<Card>(), "n");
        // 40 cards give more result rows than fit on screen, so scrolling reuses row views.
        for (int i = 0; i < 40; i++) {
            big.addCard("Q" + i, "A" + i, false);
        }
        QuizActivity quiz = open(big);
        setUp(quiz, "40", false, false);
        // Every even question answered right, every odd one wrong.
        String[] answers = questions(quiz).getUserAnswers();
        for (int i = 0; i < answers.length; i++) {
            // Even index i gets "A" + i, which matches card i's back; odd ones get a wrong answer.
            answers[i] = i % 2 == 0 ? "A" + i : "wrong";
        }
        // The shown page's text is read at submit, so page 0 gets its right answer to match entry
        // 0.
        answer(quiz, "A0");
        quiz.findViewById(R.id.submit_quiz_button).performClick();
        TestUsers.idle();

        int green = ContextCompat.getColor(quiz, R.color.rightGreen);
        RecyclerView rows = quiz.findViewById(R.id.recycler_view_quiz_answers);
        for (int i = 0; i < answers.length; i++) {
            // Scrolling row i into view and idling binds it, possibly into a recycled view from
            // another row.
            rows.scrollToPosition(i);
            TestUsers.idle();
            View row = rows.getLayoutManager().findViewByPosition(i);
            boolean right = i % 2 == 0;
            // Each row's colour and correct-answer visibility must follow its own result, not
            // whatever the reused view showed last.
            assertEquals(right, ((TextView) row.findViewById(R.id.your_answer_textView)).getCurrentTextColor() == green);
            assertEquals(right ? View.GONE : View.VISIBLE, row.findViewById(R.id.correct_answer_textView).getVisibility());
        }
    }
}
