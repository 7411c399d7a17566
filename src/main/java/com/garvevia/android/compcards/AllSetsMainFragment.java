/*
 * Shows the signed-in user's flashcard sets from Firestore in a horizontal, snapping carousel,
 * with the most recently opened set first, and opens set creation from the floating button.
 * onCreateView resolves the user's Sets collection and builds the adapter, and onStart and onStop
 * start and stop the adapter's live query. Tapping a set stamps it with the current time, which
 * reorders the live list, and opens SetDetailActivity with that set as an extra. onCreateView
 * needs a signed-in user because it reads the uid to build mCollRef.
 */
package com.garvevia.android.compcards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.HashMap;
import java.util.Map;

public class AllSetsMainFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private FloatingActionButton mOpenSetButton;
    private LinearLayoutManager mLayoutManager;
    private final FirebaseFirestore rootRef = FirebaseFirestore.getInstance();
    private CardSetAdapter mAdapter;
    private FirebaseAuth mAuth;

    /**
     * The current user's Sets collection; item clicks write their timestamp updates here.
     */
    private CollectionReference mCollRef;
    private Button mSignUpButton;

    public AllSetsMainFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mAuth = FirebaseAuth.getInstance();

        mCollRef = FirebaseFirestore.getInstance()
                .collection("Users")
                .document(mAuth.getCurrentUser().getUid())
                .collection("Sets");


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_sets_main, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview_setselector);

        setupRecyclerView();

        mOpenSetButton = view.findViewById(R.id.fab);

        mOpenSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewSetCreator();
            }
        });

        return view;
    }

    private void setupRecyclerView() {
        // With no signed-in user nothing is set up and mAdapter stays null, so onStart and onStop
        // skip the adapter.
        if (mAuth.getCurrentUser() != null) {
            mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
            mRecyclerView.setLayoutManager(mLayoutManager);


            // attachToRecyclerView throws if a fling listener is already set, and this method runs
            // again on every restart, so the snap helper is attached only once.
            if (mRecyclerView.getOnFlingListener() == null) {
                SnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(mRecyclerView);

            }




            // Descending order puts the set with the largest stored seconds value first; the click
            // handler below writes that value.
            Query query = FirebaseFirestore.getInstance()
                    .collection("Users")
                    .document(mAuth.getCurrentUser().getUid())
                    .collection("Sets")
                    .orderBy("timestamp", Query.Direction.DESCENDING);

            FirestoreRecyclerOptions<Set> options = new FirestoreRecyclerOptions.Builder<Set>()
                    .setQuery(query, Set.class)
                    .build();

            mAdapter = new CardSetAdapter(options);


            mAdapter.setOnItemClickListener(new CardSetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Set set, int position) {


                    // Whole seconds, not milliseconds: for example 1,700,000,000,000 ms is stored
                    // as 1,700,000,000.
                    Long tsLong = System.currentTimeMillis()/1000;

                    Map<String, Object> map = new HashMap<>();
                    map.put("timestamp", tsLong);

                    // The update is not awaited; the detail screen opens at once, and the list
                    // reorders when Firestore reports the change to the listening adapter.
                    mCollRef.document(set.getId()).update(map);

                    Intent intent = new Intent(getActivity(), SetDetailActivity.class);

                    // The set travels as an Intent extra under the key set, which the receiving
                    // screens read back.
                    intent.putExtra("set", set);

                    startActivity(intent);
                }
            });


            mRecyclerView.setAdapter(mAdapter);
        }
    }



    @Override
    public void onPause() {
        super.onPause();


    }

    public void openNewSetCreator() {

        Intent intent = new Intent(getActivity(), CreateSetActivity.class);
        startActivity(intent);
    }




    @Override
    public void onStart() {
        super.onStart();

        // On each restart the adapter is rebuilt with a fresh query before listening, replacing
        // the one stopped in onStop.
        if (mAdapter != null) {
            setupRecyclerView();
            mAdapter.startListening(); // the adapter only exists once the view has been created
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }
}
