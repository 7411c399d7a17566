/*
 * Shows one card set passed in the launching intent under "set": its title, a vertical list of its
 * cards, and action-bar buttons to start a quiz or the card view, edit, delete, read the
 * description or go back. onCreate builds everything in a fixed order, because the action bar's
 * custom view supplies the buttons that later setup methods attach listeners to. currentSet is the
 * shared state handed to every launched activity, and it is replaced when the cards screen returns
 * a changed set. Three popups dim the window through SetUpQuizMainFragment's static helpers and
 * clear the dim on dismiss. Boolean flags stop a second show while a popup is up.
 */
package com.garvevia.android.compcards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class SetDetailActivity extends AppCompatActivity {
    /**
     * The set shown here and passed on as the "set" extra; it is assigned only when the launching
     * intent carries that extra, and the button handlers read it directly.
     */
    Set currentSet;

    private RecyclerView mRecyclerView;
    private CardSetDetailOverviewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    FirebaseAuth mAuth;
    /**
     * Points at Users/<uid>/Sets in Firestore; the id of currentSet names the document deleted in
     * deleteSet.
     */
    private CollectionReference mCollRef;

    ImageButton mEditButton;
    ImageButton mStartButton;
    ImageButton mSetDeleteButton;
    ImageButton mBackButton;
    ImageButton mDescriptionButton;

    TextView mDescriptionTextView;

    private TextView mTitleTextView;
    LinearLayout openQuizChoice;
    LinearLayout openCardsChoice;


    ActionBar ab;
    /**
     * The quiz/cards choice dropdown, anchored under the start button rather than centered and
     * dimmed like the other two popups.
     */
    PopupWindow startChoicePopup;
    PopupWindow confirmDeletePopup;
    PopupWindow descriptionPopup;
    /**
     * True while the description popup is showing and cleared only by its dismiss listener, so a
     * second tap cannot stack another dim layer.
     */
    private boolean descUp = false;
    /**
     * Same guard for the delete confirmation, reset in that popup's dismiss listener.
     */
    private boolean confirmDeleteUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is picked before setContentView so the inflated layout uses the dark or light
        // styles.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.WithActionBarThemeDark);
        } else {
            setTheme(R.style.WithActionBarThemeLight);
        }
        setContentView(R.layout.activity_set_detail);
        ab = getSupportActionBar();

        mAuth = FirebaseAuth.getInstance();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen needs a signed-in user; the
        // uid scopes the collection to that user's sets.
        mCollRef = firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid()).collection("Sets");

        mTitleTextView = findViewById(R.id.title_text_view);


        // Has to run before setupPopupWindow, which attaches listeners to the delete and back
        // buttons found here; the start, edit and description buttons used below are found here
        // too.
        setUpActionBarAndBackground();

        // Runs after mTitleTextView is looked up, since it writes the set title into it.
        setUpRecyclerViewAndIntent();

        setupPopupWindow();
        setupDescriptionPopupWindow();
        setupConfirmDeletePopupWindow();

//************************_Buttons Clicklisteners_********************************
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the choice menu just under the start button, shifted up 20 pixels so it
                // overlaps the button slightly.
                startChoicePopup.showAsDropDown(v,0,-20);
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreateSetActivity.class);
                // Uses the same "set" key this activity reads, so the editor opens with the set
                // being shown.
                intent.putExtra("set", currentSet);
                startActivity(intent);
            }
        });

        mDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescriptionPopup();
            }
        });

    }

    /**
     * Builds the centered delete confirmation once. Confirm calls deleteSet and cancel only
     * dismisses. Any dismissal, whether by cancel, back or an outside touch, removes the dim and
     * resets confirmDeleteUp.
     */
    private void setupConfirmDeletePopupWindow(){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View deletePopupView = inflater.inflate(R.layout.confirm_delete_popup_window, null);
        TextView tv = deletePopupView.findViewById(R.id.confirm_exit_tv);
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            deletePopupView.setBackground(getDrawable(R.drawable.dark_rounded_edge_popup));
            tv.setTextColor(Color.WHITE);
        } else {
            deletePopupView.setBackground(getDrawable(R.drawable.white_rounded_edge_popup));
        }
        Button btnConfirm = deletePopupView.findViewById(R.id.confirmDeleteButton);
        Button btnCancel = deletePopupView.findViewById(R.id.cancelDeleteButton);
        // Initialize a new instance of popup window
        confirmDeletePopup = new PopupWindow(deletePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmDeletePopup.setOutsideTouchable(true);
        confirmDeletePopup.setFocusable(true);
        // A background drawable lets outside touches and back presses dismiss the popup; being
        // transparent, it leaves the rounded background of the layout visible.
        confirmDeletePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSet();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeletePopup.dismiss();
            }
        });
        confirmDeletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // clearDim empties the whole root overlay, removing the layer added in
                // showConfirmDeleteWindow.
                ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
                SetUpQuizMainFragment.clearDim(root);
                confirmDeleteUp = false;
            }
        });
    }

    /**
     * Adds a half-strength black layer (alpha 127 of 255) over the root and centers the
     * confirmation on it; the flag keeps repeat taps from adding more layers before dismissal.
     */
    private void showConfirmDeleteWindow(){
        if(!confirmDeleteUp){
            confirmDeleteUp = true;
            ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            SetUpQuizMainFragment.applyDim(root, 0.5f);
            confirmDeletePopup.showAtLocation(root, Gravity.CENTER,0,0);
        }
    }

    /**
     * Builds the start-choice dropdown from the night or day layout. Quiz opens a plain activity,
     * while cards opens one with request code 1 so onActivityResult can pick up a changed set. The
     * same method also wires the delete and back buttons, which is why the action bar must be set
     * up first.
     */
    private void setupPopupWindow() {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView;
        TextView quiz;
        TextView cards;
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            popupView = inflater.inflate(R.layout.dark_pop_up_menu, null);
            quiz = popupView.findViewById(R.id.quiz_tv_popup);
            cards = popupView.findViewById(R.id.cards_tv_popup);
            quiz.setTextColor(Color.WHITE);
            cards.setTextColor(Color.WHITE);
        } else {
            popupView = inflater.inflate(R.layout.pop_up_menu, null);
            quiz = popupView.findViewById(R.id.quiz_tv_popup);
            cards = popupView.findViewById(R.id.cards_tv_popup);
            quiz.setTextColor(getResources().getColor(R.color.mainTextColor));
            cards.setTextColor(getResources().getColor(R.color.mainTextColor));
        }

        // Initialize a new instance of popup window
        startChoicePopup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        openQuizChoice = popupView.findViewById(R.id.openQuizChoice);
        openQuizChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
                intent.putExtra("set", currentSet);
                startActivity(intent);
            }
        });

        openCardsChoice = popupView.findViewById(R.id.openCardsChoice);
        openCardsChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CardsActivity.class);
                intent.putExtra("set", currentSet);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        mSetDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteWindow();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Giving the popup a background is what lets setOutsideTouchable close it on outside taps.
        startChoicePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        startChoicePopup.setOutsideTouchable(true);
    }

    /**
     * Starts the Firestore delete and the photo delete, then goes to MainScreen at once. Neither
     * result is awaited; the Firestore listeners only log.
     */
    private void deleteSet() {
        mCollRef.document(currentSet.getId()).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("Tag", "DocumentSnapshot successfully deleted!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("Tag", "Error deleting document", e);
                    }
                });

        deletePhoto(currentSet.getId());

        Intent intent = new Intent(getApplicationContext(), MainScreen.class);
        // CLEAR_TOP finishes the activities above an existing MainScreen in the task, this one
        // included, so back does not return to the deleted set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The image is stored at <uid>/<setId>.jpg; after a successful delete, the set id's entry in
     * CardSetAdapter.cachedBitmaps is set to null. Nothing runs on failure.
     */
    private void deletePhoto(String setId) {
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        StorageReference storageRef = storage.getReference().child(mAuth.getCurrentUser().getUid());
        StorageReference deleteRef = storageRef.child(setId+".jpg");
        deleteRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                CardSetAdapter.cachedBitmaps.put(setId, null);
            }
        });
    }

    /**
     * Reads the "set" extra, feeds its cards to the adapter, shows its title and stores it as
     * currentSet; without the extra the list has no cards set.
     */
    private void setUpRecyclerViewAndIntent() {
        mRecyclerView = findViewById(R.id.recyclerview_cards_preview);

        mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CardSetDetailOverviewAdapter();

        Intent intent = getIntent();
        if(intent.hasExtra("set")){
            Set set = (Set)intent.getSerializableExtra("set");
            ArrayList<Card> cards = set.getCards();
            mAdapter.setCards(cards);
            // An empty title keeps whatever text the layout gives the title view.
            if(!set.getTitle().equals("")) mTitleTextView.setText(set.getTitle());
            currentSet = set;
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is cards activity
        if(requestCode == 1){
            // Only RESULT_OK from the cards screen replaces currentSet with its "changedSet"
            // extra, so later quiz, edit and description actions use the updated set; other
            // results keep the old one.
            if (resultCode == RESULT_OK) {
                currentSet = (Set) data.getSerializableExtra("changedSet");
            }
        }
    }


    private void setUpActionBarAndBackground() {
        //*******************_Backgorund_************************
        getWindow().getDecorView().setBackground(new ColorDrawable(getResources().getColor(R.color.offwhite)));

        //*******************_Actionbar_************************

        ab.setDisplayShowCustomEnabled(true);
        // Inflating with the action bar's themed context gives the custom view the action bar's
        // styling.
        LayoutInflater inflator = LayoutInflater.from(ab.getThemedContext());
        View v = inflator.inflate(R.layout.action_bar_set_detail_overview, null);
        ActionBar.LayoutParams layout = new
                ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ab.setCustomView(v, layout);

        // These buttons belong to the custom action bar view; setCustomView has already attached
        // it to the window, so the activity's findViewById can reach them.
        mStartButton = findViewById(R.id.start_button);
        mEditButton = findViewById(R.id.editsetbutton);
        mSetDeleteButton = findViewById(R.id.deleteSetButton);
        mDescriptionButton = findViewById(R.id.descriptionButton);
        mBackButton = findViewById(R.id.backbutton);

        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundDark)));
        } else {
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.offwhite)));
        }

        // Zero elevation drops the shadow so the bar blends into the background color chosen
        // above.
        ab.setElevation(0);
    }

    /**
     * Builds the description popup once; its text is filled in on each show, so a currentSet
     * replaced by onActivityResult is reflected.
     */
    private void setupDescriptionPopupWindow(){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View descPopupView = inflater.inflate(R.layout.description_popup, null);
        mDescriptionTextView = descPopupView.findViewById(R.id.descriptionTextView);
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            descPopupView.setBackground(getDrawable(R.drawable.dark_rounded_edge_popup));
            mDescriptionTextView.setTextColor(Color.WHITE);
        } else {
            descPopupView.setBackground(getDrawable(R.drawable.white_rounded_edge_popup));
        }

        // Initialize a new instance of popup window
        descriptionPopup = new PopupWindow(descPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionPopup.setOutsideTouchable(true);
        descriptionPopup.setFocusable(true);
        descriptionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        descriptionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
                SetUpQuizMainFragment.clearDim(root);
                descUp = false;
            }
        });
    }

    private void showDescriptionPopup(){
        if(!descUp){
            descUp = true;
            ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            SetUpQuizMainFragment.applyDim(root, 0.5f);
            // An empty description shows a placeholder instead of a blank popup.
            if(!currentSet.getDescription().equals("")){
                mDescriptionTextView.setText(currentSet.getDescription());
            } else {
                mDescriptionTextView.setText("[No Description]");
            }
            descriptionPopup.showAtLocation(root, Gravity.CENTER,0,0);
        }
    }


}
