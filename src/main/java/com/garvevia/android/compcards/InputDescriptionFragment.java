/*
 * Page for a card set's title, description and optional photo. newInstance packs the three values
 * into the arguments; the first onCreateView copies them into the edit fields and the photo field,
 * then empties the bundle and sets argsUsedUp so a rebuilt view keeps what the user typed and
 * picked. A photo can come from the gallery through onActivityResult, arrive later through
 * setPhoto, or be dropped with the remove button. The getters read the live edit fields, so they
 * need the view to exist.
 */
package com.garvevia.android.compcards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

public class InputDescriptionFragment extends Fragment {

    EditText mTitleEditText;
    EditText mDescriptionEditText;
    View current;
    ImageButton mGetPhotoFromGallery;
    ImageButton mRemovePhoto;
    /**
     * Set once the arguments have been applied; with the instance retained, later views do not
     * reload them.
     */
    private boolean argsUsedUp = false;
    Bitmap photo;

    /**
     * Request code passed with the gallery pick.
     */
    private static final int RESULT_LOAD_IMG = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept through a rotation, so the photo stays without going into the saved state.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_input_description_title, container, false);
        current = rootView;
        mTitleEditText = rootView.findViewById(R.id.title_edit_text);
        mDescriptionEditText = rootView.findViewById(R.id.description_edit_text);
        mRemovePhoto = rootView.findViewById(R.id.remove_photo_button);
        Bundle bundle = this.getArguments();
        if(bundle != null && !argsUsedUp) {
            argsUsedUp = true;
            String title = bundle.getString("title");
            String description = bundle.getString("description");

            mTitleEditText.setText(title);
            mDescriptionEditText.setText(description);
            photo = bundle.getParcelable("photo");
            // Emptying the bundle leaves the photo held only in the photo field.
            bundle.clear();

        }
        // The remove button is visible only while a photo is held; for example, editing a set
        // whose photo has not downloaded yet starts with it hidden until setPhoto runs.
        if (photo == null){
            mRemovePhoto.setVisibility(View.GONE);
        }
        else {
            mRemovePhoto.setVisibility(View.VISIBLE);
        }
        // Allow the user to grab a Photo from their gallery
        mGetPhotoFromGallery = rootView.findViewById(R.id.add_photo_imagebutton);
        mGetPhotoFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT replaces the ACTION_PICK given to the constructor, so the
                // intent asks for any content of an image type.
                Intent getIntent = new Intent(Intent.ACTION_PICK);
                getIntent.setAction(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                startActivityForResult(getIntent, RESULT_LOAD_IMG);
            }
        });

        // Allow the user to change their mind about displaying a photo
        mRemovePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo = null;
                // Puts back the plus icon, since the button had been showing the photo.
                mGetPhotoFromGallery.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_icon_plus_image));
                mRemovePhoto.setVisibility(View.GONE);
            }
        });

        // Show the photo instead of the image selection icon if there is one
        if (photo != null){
            mGetPhotoFromGallery.setImageBitmap(photo);
        }
        return rootView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, leaves the current photo as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Get the URI, then a bitmap from the image. Keep only images < 10 megabytes
                final Uri photoURI = data.getData();
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(photoURI);
                // decodeStream returns null for data it cannot decode.
                Bitmap tempPhoto = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                if (tempPhoto == null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                else if (tempPhoto.getByteCount() < 10485760){
                    photo = tempPhoto;
                    mGetPhotoFromGallery.setImageBitmap(photo);
                    mRemovePhoto.setVisibility(View.VISIBLE);
                }
                else {
                    Toast.makeText(getActivity(), "File Too Large: " + tempPhoto.getByteCount(), Toast.LENGTH_LONG).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the photo held, or null after removal or when none was given.
     */
    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Takes a photo that arrives after the page was built, and shows it if the page has a view.
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        // Before onCreateView has run there is no button, so only the field is set.
        if (mGetPhotoFromGallery != null) {
            mGetPhotoFromGallery.setImageBitmap(photo);
            mRemovePhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the edit field directly, so onCreateView must have run.
     */
    public String getTitle() {
        return mTitleEditText.getText().toString();
    }

    public void resetTitle(){
        mTitleEditText.setText("");
    }

    public void resetDesc(){
        mDescriptionEditText.setText("");
    }

    public String getDesc() {
        return mDescriptionEditText.getText().toString();
    }
    /**
     * The photo goes in as a Parcelable and may be null; onCreateView reads all three values the
     * first time it runs.
     */
    public static final InputDescriptionFragment newInstance(String title, String description, Bitmap photo) {
        InputDescriptionFragment frag = new InputDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putParcelable("photo", photo);
        frag.setArguments(bundle);
        return frag;
    }
}
