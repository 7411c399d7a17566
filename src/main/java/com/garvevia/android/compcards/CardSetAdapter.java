/*
 * Binds Firestore set documents to carousel cards that show each set's title and cover photo, and
 * reports taps to a listener. Photos are fetched from Firebase Storage at the user's uid folder
 * under the set id plus .jpg. Each photo is decoded to a Bitmap and kept in a static map keyed by
 * set id, so later binds, even from a new adapter instance, reuse it without downloading again.
 * The hosting fragment sets the click listener and calls startListening so rows appear.
 */
package com.garvevia.android.compcards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;

public class CardSetAdapter extends FirestoreRecyclerAdapter<Set, CardSetAdapter.CardSetAdapterViewHolder> {


    private OnItemClickListener mListener;


    /**
     * Static, so cached photos outlive any adapter and are shared by all instances; entries are
     * never removed, so a cached photo is not fetched again.
     */
    public static HashMap<String, Bitmap> cachedBitmaps = new HashMap<>();

    public FirebaseAuth mAuth = FirebaseAuth.getInstance();

    public interface OnItemClickListener {
        void onItemClick(Set set, int pos);
    }
    /**
     * Create a new RecyclerView adapter that listens to a Firestore Query.  See {@link
     * FirestoreRecyclerOptions} for configuration options.
     */
    public CardSetAdapter(FirestoreRecyclerOptions options) {
        super(options);
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;

    }


    @Override
    protected void onBindViewHolder(@NonNull CardSetAdapterViewHolder cardViewHolder, int position, @NonNull final Set set) {

        cardViewHolder.setTitle(set.getTitle());

        cardViewHolder.setSet(set);

        // Keeps this holder from being reused for another row, so a photo that arrives later from
        // the asynchronous download lands on the row it was bound for.
        cardViewHolder.setIsRecyclable(false);

        // A missing entry triggers a download; a failed download caches nothing, so the next bind
        // of the same set tries again.
        if (cachedBitmaps.get(set.getId()) == null) {

            StorageReference storageRef = FirebaseStorage.getInstance("gs://your-project-id.appspot.com").getReference();

            String id = set.getId();

            StorageReference photoRef = storageRef.child(mAuth.getCurrentUser().getUid()).child((id + ".jpg"));
            // Download cap of 524,288 bytes; a larger file makes getBytes fail, and the empty
            // failure listener leaves the row without a downloaded photo.
            final long HALF_MEGABYTE = 512 * 1024;


            photoRef.getBytes(HALF_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    System.out.println("Success!");
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    cardViewHolder.setPhoto(bmp);
                    // Once cached under the set id, later binds of this set take the else branch
                    // and skip the network.
                    cachedBitmaps.put(id, bmp);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });


        } else {
            cardViewHolder.setPhoto(cachedBitmaps.get(set.getId()));
        }


    }

    @NonNull
    @Override
    public CardSetAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item,
                        parent, false);

        // Clips the item content to its outline, so a rounded background shape also rounds the
        // photo corners.
        v.setClipToOutline(true);
        return new CardSetAdapterViewHolder(v);

    }


    class CardSetAdapterViewHolder extends RecyclerView.ViewHolder {


        TextView mTitleTextView;
        ImageView mOpenSetButton;

        /**
         * The set last bound to this holder; the click listener reports it.
         */
        Set set;

        ArrayList<Card> cards;

        public CardSetAdapterViewHolder(View itemView) {
            super(itemView);

            mTitleTextView = itemView.findViewById(R.id.title_text_view);
            mOpenSetButton = itemView.findViewById(R.id.open_set_button);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the item is being removed or before layout, so
                    // such taps are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onItemClick(set, getAdapterPosition());
                    }
                }
            });


        }



        public void setTitle(String title) {
            mTitleTextView.setText(title);
        }


        public void setSet(Set set) {
            this.set = set;
        }

        public void setPhoto(Bitmap photo) { mOpenSetButton.setImageBitmap(photo); }


    }
}
