/*
 * Lets an administrator publish a video record (title, video ID, thumbnail URL, server timestamp)
 * to Firebase Realtime Database, under a node chosen by the spinner. There are two paths, selected
 * by the switch. When it is off, the thumbnail URL is typed in, validated and written directly.
 * When it is on, a picture picked from the device is compressed, uploaded to Firebase Storage, and
 * its download URL is stored instead. The validation methods fill the shared string fields, the
 * spinner sets strStandard, and onActivityResult sets filePath; the upload methods read all of
 * these, and both paths end by waiting on the database write before showing a result.
 */
package info.infinity.shps.administrator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.models.Video;
import info.infinity.shps.utils.CircleTransform;
import info.infinity.shps.utils.ImageCompressor;
import info.infinity.shps.utils.MyStringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the thumbnail image and upload button, and as the switch
 * listener that swaps between the two thumbnail inputs.
 */
public class AdminAddVideo extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code passed to startActivityForResult for the picture picker; onActivityResult only
     * accepts results carrying this code.
     */
    private static final int RESULT_LOAD_IMAGE = 123;

    private Spinner spinnerStandard;

    /**
     * strStandard holds the upper-cased spinner label, which is both the "GALLERY" test and the
     * child key for class records; the other strings are filled from the form just before an
     * upload.
     */
    private String strStandard, strTitle, strVideoUrl, strVideoThumbnail, strGalley;

    private ImageView ivVideoThumbnail;

    private EditText etVideoTitle, etYoutubeVideoID, etThumbnailURL;

    private Switch switchThumbnailVideoFrom;

    private TextInputLayout inputLayoutThumbnailURL;

    private LinearLayout linearLayoutVideoThumbnail;

    private Button tvUploadGalleryVideo;

    /**
     * Content URI of the picked picture; it stays null until a pick succeeds, and the
     * local-picture path refuses to upload while it is null.
     */
    private Uri filePath;
    FirebaseStorage storage;
    private StorageReference storageReference;
    /**
     * Storage folder that receives uploaded thumbnails; built once in initViews, with each upload
     * adding a unique child name.
     */
    private StorageReference videoPicStorageRef;
    private StorageReference picRef;
    /**
     * Shared between the storage upload, whose progress it shows, and the later database write,
     * which dismisses it on completion; a failed storage upload dismisses it directly.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_add_video);
        setTitle(getResources().getString(R.string.add_video));
        // Must follow setContentView, since initViews looks up views in that layout and also
        // prepares the storage references the uploads use.
        initViews();
    }

    /**
     * Compresses the picked picture, uploads it, and on success hands the download URL to
     * uploadVideoInfoWithPic; it is reached only from getValuesForLocalBitmap after filePath was
     * checked.
     */
    private void getThumbnailUrl() {
        if (filePath != null) {
            File file;
            Uri uri = null;

            ImageCompressor imageCompressor = new ImageCompressor(this);
            // The URI is passed as a string, and the returned path points to the compressed copy,
            // which is what gets uploaded.
            String compressedPath = imageCompressor.compressImage(String.valueOf(filePath));
            file = new File(compressedPath);
            uri = Uri.fromFile(file);

            progressDialog.setTitle(getResources().getString(R.string.uploading_picture));
            progressDialog.show();

            // Worked example: title "Science Lab" at millis 123456 gives "Science
            // Lab_123456_.jpg"; the timestamp keeps repeated uploads with the same title from
            // landing on one object.
            String imageName = strTitle + "" + "_" + String.valueOf(System.currentTimeMillis()) + "" + "_.jpg";
            picRef = videoPicStorageRef.child(imageName);

            picRef.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL from the finished upload becomes the thumbnail
                            // field of the stored record.
                            strVideoThumbnail = taskSnapshot.getDownloadUrl().toString();
                            uploadVideoInfoWithPic(strVideoThumbnail);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // percentage in progress dialog
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            // Worked example: 50,000 of 200,000 bytes gives 25.0, shown as "25
                            // %..."; the int cast truncates, so 99.9 shows as 99.
                            progressDialog.setMessage(getResources().getString(R.string.uploading_picture) + " " + (int) progress + " %...");
                        }
                    });
        } else {
            new SweetAlertDialog(AdminAddVideo.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.take_picture))
                    .setContentText(getResources().getString(R.string.you_cant_register_student_without_picture_take_picture_first))
                    .show();
        }
    }

    /**
     * Validation for the local-picture path: title, then video ID, then picked picture; only the
     * first missing item is flagged, and nothing is uploaded until all three are present.
     */
    private void getValuesForLocalBitmap() {
        // The title is trimmed and passed through MyStringUtils.capEachWord before the empty
        // check, so a title of only spaces counts as empty.
        strTitle = MyStringUtils.capEachWord(etVideoTitle.getText().toString().trim());
        strVideoUrl = etYoutubeVideoID.getText().toString().trim();
        if (TextUtils.isEmpty(strTitle)) {
            etVideoTitle.setError(getResources().getString(R.string.cant_be_empty));
        } else if (TextUtils.isEmpty(strVideoUrl)) {
            etYoutubeVideoID.setError(getResources().getString(R.string.cant_be_empty));
        } else if (filePath == null) {
            // A missing picture has no text field to carry an error, so the thumbnail view shakes
            // instead.
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            ivVideoThumbnail.startAnimation(shake);
        } else {
            // Posting defers the upload to a later message on the main thread; the dialogs and
            // listeners it sets up are UI work.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getThumbnailUrl();
                }
            });
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        storage = FirebaseStorage.getInstance();
        // Root storage bucket reference; every thumbnail path below is built from it.
        storageReference = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
        videoPicStorageRef = storageReference
                .child("SHPS")
                .child("ShayamlaHeavenPublicSchool")
                .child("DigitalVideoContent")
                .child("THUMBNAILS");

        spinnerStandard = findViewById(R.id.spinnerStandard);
        switchThumbnailVideoFrom = findViewById(R.id.videoThumbnailSwitch);
        inputLayoutThumbnailURL = findViewById(R.id.inputLayoutThumbnailURL);
        linearLayoutVideoThumbnail = findViewById(R.id.linearLayoutVideoThumbnail);

        ivVideoThumbnail = findViewById(R.id.ivVideoThumbnail);
        etVideoTitle = findViewById(R.id.etVideoTitle);
        etYoutubeVideoID = findViewById(R.id.etYoutubeVideoID);
        etThumbnailURL = findViewById(R.id.etThumbnailURL);
        tvUploadGalleryVideo = findViewById(R.id.tvUploadGalleryVideo);
        // The picture panel starts hidden, which matches the switch being unchecked two lines
        // below, so the URL field is the initial input.
        linearLayoutVideoThumbnail.setVisibility(View.GONE);

        ivVideoThumbnail.setOnClickListener(this);
        tvUploadGalleryVideo.setOnClickListener(this);
        switchThumbnailVideoFrom.setChecked(false);
        // The listener is attached after setChecked(false), so that call does not trigger
        // onCheckedChanged.
        switchThumbnailVideoFrom.setOnCheckedChangeListener(this);

        setStandardSpinnerData();
    }

    /**
     * Fills the spinner with the allowed targets; each label, upper-cased, becomes a database key,
     * e.g. "Eleventh-Comm" becomes "ELEVENTH-COMM", while "Gallery" routes to a separate node.
     */
    private void setStandardSpinnerData() {
        List<String> categories = new ArrayList<>();
        categories.add("Nursery");
        categories.add("LKG");
        categories.add("UKG");
        categories.add("First");
        categories.add("Second");
        categories.add("Third");
        categories.add("Fourth");
        categories.add("Fifth");
        categories.add("Sixth");
        categories.add("Seventh");
        categories.add("Eighth");
        categories.add("Ninth");
        categories.add("Tenth");
        categories.add("Eleventh");
        categories.add("Eleventh-Comm");
        categories.add("Twelfth");
        categories.add("Twelfth-Comm");
        categories.add("Gallery");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStandard.setAdapter(dataAdapter);

        spinnerStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Upper-casing makes the value match the literal "GALLERY" checked here and in
                // both upload methods.
                strStandard = parentView.getItemAtPosition(position).toString().toUpperCase();
                if (strStandard.equals("GALLERY")) {
                    strGalley = "Gallery";
                    // The button label tells the user where the upload will go.
                    tvUploadGalleryVideo.setText(getResources().getString(R.string.upload_to_gallery));
                } else {
                    tvUploadGalleryVideo.setText(getResources().getString(R.string.upload_to_classroom));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Writes a record for the typed-URL path; ServerValue.TIMESTAMP is a placeholder that the
     * database replaces with its own write time.
     */
    private void uploadVideoInfo() {
        Video video = new Video(strTitle, strVideoUrl, strVideoThumbnail, 0, ServerValue.TIMESTAMP);

        new AsyncTask<Void, Void, Task<Void>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Task<Void> doInBackground(Void... params) {
                // Routing example: "GALLERY" writes under Gallery/Videos, while "THIRD" writes
                // under DigitalVideoContent/THIRD; push() creates a new unique key, so each upload
                // adds a record rather than replacing one.
                if (strStandard.equals("GALLERY")) {
                    return FirebaseDatabase.getInstance().getReference()
                            .child("SHPS")
                            .child("ShayamlaHeavenPublicSchool")
                            .child("Gallery")
                            .child("Videos")
                            .push().setValue(video);
                } else {
                    return FirebaseDatabase.getInstance().getReference()
                            .child("SHPS")
                            .child("ShayamlaHeavenPublicSchool")
                            .child("DigitalVideoContent")
                            .child(strStandard)
                            .push().setValue(video);
                }
            }

            @Override
            protected void onPostExecute(Task<Void> write) {
                super.onPostExecute(write);
                // The returned Task may still be pending, so the result dialog is attached to it
                // rather than shown straight away.
                showUploadSuccessDialogOnceStored(write);
            }
        }.execute();
    }

    /**
     * Same write as uploadVideoInfo, but the thumbnail is the storage download URL passed in
     * rather than the typed field.
     */
    private void uploadVideoInfoWithPic(String downloadUrl) {
        Video video = new Video(strTitle, strVideoUrl, downloadUrl, 0, ServerValue.TIMESTAMP);

        new AsyncTask<Void, Void, Task<Void>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Task<Void> doInBackground(Void... params) {
                if (strStandard.equals("GALLERY")) {
                    return FirebaseDatabase.getInstance().getReference()
                            .child("SHPS")
                            .child("ShayamlaHeavenPublicSchool")
                            .child("Gallery")
                            .child("Videos")
                            .push().setValue(video);
                } else {
                    return FirebaseDatabase.getInstance().getReference()
                            .child("SHPS")
                            .child("ShayamlaHeavenPublicSchool")
                            .child("DigitalVideoContent")
                            .child(strStandard)
                            .push().setValue(video);
                }
            }

            @Override
            protected void onPostExecute(Task<Void> write) {
                super.onPostExecute(write);
                // Closes the dialog opened in getThumbnailUrl, whose upload finished before this
                // write began.
                progressDialog.dismiss();
                showUploadSuccessDialogOnceStored(write);
            }
        }.execute();
    }

    /**
     * The success dialog waits until the record is stored; a rejected write says why.
     */
    private void showUploadSuccessDialogOnceStored(Task<Void> write) {
        // Task listeners also run if the write has already completed by the time they are
        // attached, so the outcome is never missed.
        write.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                showUploadSuccessDialog(aVoid);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A rejected write shows the database's message and leaves the form as it was, so
                // the user can retry.
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Confirm only closes the dialog and keeps the form for another entry; cancel closes it and
     * leaves the activity.
     */
    private void showUploadSuccessDialog(Void aVoid) {
        new SweetAlertDialog(AdminAddVideo.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getResources().getString(R.string.good_job) + " !")
                .setContentText(getResources().getString(R.string.successfully_uploaded_photo_in_galley))
                .setConfirmText(getResources().getString(R.string.add_more).toUpperCase())
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .setCancelText(getResources().getString(R.string.cancel).toUpperCase())
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Validation for the typed-URL path: title, video ID and thumbnail URL are checked in that
     * order, and only the first empty one is flagged.
     */
    private void uploadWithoutImage() {
        strTitle = MyStringUtils.capEachWord(etVideoTitle.getText().toString().trim());
        strVideoUrl = etYoutubeVideoID.getText().toString().trim();
        strVideoThumbnail = etThumbnailURL.getText().toString().trim();
        if (TextUtils.isEmpty(strTitle)) {
            etVideoTitle.setError(getResources().getString(R.string.cant_be_empty));
        } else if (TextUtils.isEmpty(strVideoUrl)) {
            etYoutubeVideoID.setError(getResources().getString(R.string.cant_be_empty));
        } else if (TextUtils.isEmpty(strVideoThumbnail)) {
            etThumbnailURL.setError(getResources().getString(R.string.cant_be_empty));
        } else {
            uploadVideoInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //if user has successfully selected the picture
        if (resultCode == RESULT_OK) {
            // Accepts only a picker result that carries a data URI; filePath is set before
            // decoding, so it stays set even if the decode below throws.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
                filePath = data.getData();
                try {
                    // The bitmap is not kept; the call can throw IOException when the URI cannot
                    // be read, which skips the preview.
                    MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    // Shows the chosen picture as a circular preview in the same view that opens
                    // the picker.
                    Glide.with(this).load(filePath)
                            .crossFade()
                            .placeholder(R.drawable.user_pic)
                            .thumbnail(0.5f)
                            .bitmapTransform(new CircleTransform(this))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivVideoThumbnail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the fade animation to the transition out of the activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked means a local picture: the picture panel is shown and the URL field hidden, so
        // exactly one thumbnail source is visible.
        if (b) {
            linearLayoutVideoThumbnail.setVisibility(View.VISIBLE);
            inputLayoutThumbnailURL.setVisibility(View.GONE);
        } else {
            linearLayoutVideoThumbnail.setVisibility(View.GONE);
            inputLayoutThumbnailURL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A click on the thumbnail opens the system picture picker, and a click on the button
        // starts whichever upload path the switch selects.
        switch (view.getId()) {
            case R.id.ivVideoThumbnail: {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result comes back through onActivityResult with RESULT_LOAD_IMAGE.
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
            break;

            case R.id.tvUploadGalleryVideo: {
                // The switch state is read at click time, so it decides which validation runs,
                // whatever was filled in earlier.
                if (switchThumbnailVideoFrom.isChecked()) {
                    getValuesForLocalBitmap();
                } else {
                    uploadWithoutImage();
                }
            }
        }
    }

    /**
     * Empty override; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
