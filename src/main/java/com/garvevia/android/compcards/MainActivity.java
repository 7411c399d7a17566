/*
 * Shows the home screen: a horizontal list of card sets read live from the Firestore "sampleData"
 * collection, under a custom textured action bar. onCreate builds the bar and the list, onStart
 * starts the adapter listening and sets the bar background again, and onStop stops the listening.
 * Tapping a set opens SetDetailActivity with that Set as the "set" extra. The public View-taking
 * methods open the set creator, or sign out and go to log-in.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class MainActivity extends AppCompatActivity{

    /**
     * Firestore entry point kept for the activity's life; setupRecyclerView builds its query from
     * it.
     */
    private final FirebaseFirestore rootRef = FirebaseFirestore.getInstance();
    private Button mSignUpButton;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created in setupRecyclerView during onCreate; onStart uses it without a check, while onStop
     * checks it for null.
     */
    private CardSetAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTheme(R.style.AppThemeLight);

        // The window background is the textured drawable lightened toward offwhite through a
        // LIGHTEN colour filter.
        Drawable layerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_textured_background2);
        layerDrawable.setColorFilter(getResources().getColor(R.color.offwhite),PorterDuff.Mode.LIGHTEN);
        getWindow().getDecorView().setBackground(layerDrawable);
        // The title text is hidden, so the bar shows only the custom view that setupActionBar puts
        // in it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setupActionBar();


        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerview_setselector);

        // Horizontal and not reversed, so sets scroll sideways in the order the query returns
        // them.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


        // Each document in "sampleData" becomes one list item, mapped by Firestore onto Set.
        CollectionReference rootRefCollection = rootRef.collection("sampleData");

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The options bind the adapter to the query; no items arrive until startListening is
        // called in onStart.
        FirestoreRecyclerOptions<Set> options = new FirestoreRecyclerOptions.Builder<Set>()
                .setQuery(rootRefCollection, Set.class)
                .build();

        mAdapter = new CardSetAdapter(options);
        mAdapter.setOnItemClickListener(new CardSetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Set set, int position) {
                Intent intent = new Intent(getApplicationContext(), SetDetailActivity.class);
                // The Set travels as an extra; QuizActivity reads the same key back with
                // getSerializableExtra.
                intent.putExtra("set", set);
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mAdapter);


    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Custom display must be on, or the view given to setCustomView is not shown.
        actionBar.setDisplayShowCustomEnabled(true);

        // The bar's themed context is used so the inflated view picks up the action bar's theme.
        LayoutInflater inflater = LayoutInflater.from(actionBar.getThemedContext());
        View customView = inflater.inflate(R.layout.action_bar_main, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Same drawable and DARKEN filter toward oppositeblue that onStart applies again.
        Drawable layerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_textured_background);
        layerDrawable.setColorFilter(getResources().getColor(R.color.oppositeblue),PorterDuff.Mode.DARKEN);


        actionBar.setBackgroundDrawable(layerDrawable);
    }


    /**
     * Splits the space left after spanCount icons into spanCount + 1 equal gaps; e.g. width 1080
     * px, a 100 dp icon at density 2.625 gives 262 px, and with 3 spans (1080 - 786) / 4 = 73 px.
     */
    public void setUpMargins(GridLayoutManager glm){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.setIconDimensionPhoneDP),
                r.getDisplayMetrics());

        // Integer division drops the remainder, and the result is negative when the icons together
        // are wider than the screen.
        int margins = (width - (px * glm.getSpanCount()))/(glm.getSpanCount() + 1);

        // Both casts assume the parents give these views margin-capable layout params.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) findViewById(R.id.your_sets_text).getLayoutParams();

        mlp.leftMargin = margins;
        mlp2.leftMargin = margins;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public void openNewSetCreator(View v){
        Intent newSetCreatorIntent = new Intent(getBaseContext(), CreateSetActivity.class);
        startActivity(newSetCreatorIntent);
    }

    public void signOut(View v){

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signOut();

        // The Firebase session is cleared before log-in opens, so log-in starts with no current
        // user.
        Intent login = new Intent(this, LogInActivity.class );
        // This screen is finished, so Back from log-in can't return to it without a user.
        startActivity(login);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopListening in onStop, so Firestore updates reach the list only between
        // onStart and onStop.
        mAdapter.startListening();
        // The bar background is rebuilt each time the activity becomes visible, using the same
        // recipe as setupActionBar.
        Drawable layerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_textured_background);
        layerDrawable.setColorFilter(getResources().getColor(R.color.oppositeblue),PorterDuff.Mode.DARKEN);
        getSupportActionBar().setBackgroundDrawable(layerDrawable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Null check keeps onStop from throwing if the adapter was never created.
        if(mAdapter != null){
            mAdapter.stopListening();
        }
    }
}
