/*
 * Form screen that collects a book's name, writer, publisher, description, ID and quantity plus a
 * cover image, uploads the image to Firebase Storage and then saves a Book record to the Realtime
 * Database. The upload button runs submitForm, which validates the fields and calls uploadBook;
 * upload success leads to getImageUrl, whose callback calls saveBookInformation and closes the
 * screen. The validators, the spinner listener and the image callbacks write shared fields that
 * the upload and save steps read later. Tapping the image offers the camera, behind a runtime
 * permission check, or a gallery chooser.
 */
package info.infinity.shps.administrator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cocosw.bottomsheet.BottomSheet;
import com.desmond.squarecamera.CameraActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Book;
import info.infinity.shps.utility.MyStringRandomGen;
import info.infinity.shps.utils.GlideUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddBookIntoLibrary extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
     * results apart by them, so the two must differ.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int PICK_IMAGE_REQUEST = 123;
    /**
     * Sent with the camera permission request and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    ImageView bookImage;
    FloatingActionButton uploadFab;
    TextInputLayout bookNameLayout, writerNameLayout, publisherLayout, descriptionLayout, bookIdLayout;
    EditText bookNameEdit, writerNameEdit, publisherEdit, descriptionEdit, bookIdEdit;
    Spinner quantitySpinner;
    /**
     * Form values shared between steps: the validators fill the text values, the spinner fills
     * quantity and the download-URL callback fills imageUrl; saveBookInformation reads them all.
     */
    String bookId, bookName, writerName, publisherName, description, quantity, imageUrl;
    FirebaseDatabase database;
    ProgressDialog progressDialog;
    /**
     * Uri of the chosen cover image, set in onActivityResult; uploadBook does nothing while it is
     * null.
     */
    private Uri filePath;
    /**
     * Storage location of the current upload, set in uploadBook and read by getImageUrl to ask for
     * the download URL.
     */
    private StorageReference picRef;
    private Point mSize;
    private DatabaseReference databaseReference;
    // Storage
    private FirebaseStorage storage;
    /**
     * Root of the configured bucket, and the SHPS/<school name>/BookPictures folder under it where
     * covers are stored.
     */
    private StorageReference storageReference, bookPicRef;

    /**
     * Asks Storage for the uploaded file's download URL; the answer arrives asynchronously, and
     * only the success callback stores it and continues to saveBookInformation, so a book is saved
     * only after its image URL exists.
     */
    private String getImageUrl() {
        final String[] imageUrl = new String[1];
        picRef.getDownloadUrl().
                addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        // saveBookInformation reads this field, so it has to be set before the
                        // call below.
                        AddBookIntoLibrary.this.imageUrl = String.valueOf(downloadUrl);
                        imageUrl[0] = String.valueOf(downloadUrl);
                        // The dialog stays open from the upload start until the URL arrives or
                        // the lookup fails.
                        progressDialog.dismiss();
                        saveBookInformation();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressDialog.dismiss();
                        // On failure nothing is saved and the screen stays open, so the user can
                        // submit again.
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        return imageUrl[0];
    }

    /**
     * Method that initializes the views
     */
    private void initViews() {
        // Created up front so uploadBook and both Storage callbacks can show, update and dismiss
        // the same dialog.
        progressDialog = new ProgressDialog(AddBookIntoLibrary.this);
        uploadFab = findViewById(R.id.btn_fab_upload_book);
        uploadFab.setOnClickListener(this);
        bookNameLayout = findViewById(R.id.input_layout_et_bookName);
        writerNameLayout = findViewById(R.id.input_layout_et_bookWriter);
        publisherLayout = findViewById(R.id.input_layout_et_bookPublisher);
        descriptionLayout = findViewById(R.id.input_layout_et_bookDesc);
        bookIdLayout = findViewById(R.id.input_layout_et_bookId);
        bookImage = findViewById(R.id.book_image);
        bookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen item id decides the source: camera goes through the permission check,
                // gallery opens the system chooser, and any other id is ignored.
                new BottomSheet.Builder(AddBookIntoLibrary.this).title(getResources().getString(R.string.take_picture)).grid() // <-- make grid
                        .sheet(R.menu.image_bottom_sheet).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.camera:
                                requestForCameraPermission();
                                break;
                            case R.id.gallery:
                                showFileChooser();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
        bookNameEdit = findViewById(R.id.et_bookName);
        writerNameEdit = findViewById(R.id.et_bookWriter);
        publisherEdit = findViewById(R.id.et_bookPublisher);
        descriptionEdit = findViewById(R.id.et_bookDesc);
        bookIdEdit = findViewById(R.id.et_book_id);
        // Lifting a finger on the ID field fills it with a generated ID; the listener returns
        // true, so it claims every touch event on this field.
        bookIdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                if (MotionEvent.ACTION_UP == action) {
                    /*
                     * BookID consists of two random characters followed by the first letters
                     * of the words in the book name, writer name and publisher name
                     */
                    bookName = bookNameEdit.getText().toString().toUpperCase();
                    // These uppercase values are only used to build the ID; the validators in
                    // submitForm later overwrite bookName, writerName and publisherName with the
                    // trimmed field text as typed.
                    writerName = writerNameEdit.getText().toString().toUpperCase();
                    publisherName = publisherEdit.getText().toString().toUpperCase();
                    String alphaNum = new MyStringRandomGen().generateRandomStringWithLength(2);
                    // Example: name "THE HOBBIT", writer "J R R TOLKIEN" and publisher "ALLEN
                    // UNWIN" give the two generated characters followed by "TH", "JRRT" and "AU".
                    bookId = alphaNum + getFirstLetterOfWords(bookName) + getFirstLetterOfWords(writerName)
                            + getFirstLetterOfWords(publisherName);
                    // setText fires the ID field's text watcher, which runs validateBookID and
                    // replaces bookId with the field's trimmed text.
                    bookIdEdit.setText(bookId);
                }
                return true;
            }
        });
        // Add Text Watcher
        bookNameEdit.addTextChangedListener(new MyTextWatcher(bookNameEdit));
        // Each watcher revalidates its own field after every edit, so error messages appear and
        // clear while the user types.
        writerNameEdit.addTextChangedListener(new MyTextWatcher(writerNameEdit));
        publisherEdit.addTextChangedListener(new MyTextWatcher(publisherEdit));
        descriptionEdit.addTextChangedListener(new MyTextWatcher(descriptionEdit));
        bookIdEdit.addTextChangedListener(new MyTextWatcher(bookIdEdit));
        // Spinner element
        setSpinnerData();
    }

    /**
     * Opens the square camera screen; its result returns to onActivityResult under REQUEST_CAMERA.
     */
    private void launch() {
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Method that requests for Camera Permission
     */
    private void requestForPermission(String permissionType) {
        // The answer reaches onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION whatever
        // permission is passed, and that handler only launches the camera.
        ActivityCompat.requestPermissions(AddBookIntoLibrary.this,
                new String[]{permissionType}, REQUEST_CAMERA_PERMISSION);
    }

    private void saveBookInformation() {
        // Built from values set by the validators, the spinner and the download-URL callback.
        final Book book = new Book(bookId, imageUrl, bookName, writerName, publisherName, description, quantity);
        databaseReference = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Books");
        // push() creates a new child key, so every save adds a separate entry under SHPS/<school
        // name>/Books, even when a book with the same ID is already there.
        databaseReference.push().setValue(book);
        Toast.makeText(this, getResources().getString(R.string.book_is_added), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Method that initializes the value of spinner
     */
    private void setSpinnerData() {
        quantitySpinner = findViewById(R.id.spinner_book_quantity);
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The chosen Integer is kept as text, e.g. "12", which is the form Book receives.
                quantity = parent.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Spinner Drop down elements
        List<Integer> list = new ArrayList<>();
        // Offers quantities 0 to 50 inclusive, 51 entries in all.
        for (int i = 0; i <= 50; i++) {
            list.add(i);
        }
        // Creating adapter for spinner
        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, list);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        quantitySpinner.setAdapter(dataAdapter);
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent,
                        getResources().getString(R.string.select_profile_pic)), PICK_IMAGE_REQUEST);
    }

    /**
     * OK asks for the permission again; Cancel only closes the dialog, so the camera stays
     * unopened.
     */
    private void showPermissionRationaleDialog(String message, final String permission) {
        new AlertDialog.Builder(AddBookIntoLibrary.this)
                .setTitle(getResources().getString(R.string.permission_required))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    /**
     * Method that carries out the validation of data
     */
    private void submitForm() {
        // Checks run in form order and stop at the first failure, so only that field shows its
        // error and takes focus; each passing check also stores its trimmed text in the shared
        // field, and the upload starts only when all five pass.
        if (!validateBookName()) {
            return;
        } else if (!validateWriterName()) {
            return;
        } else if (!validatePublisher()) {
            return;
        } else if (!validateBookDesc()) {
            return;
        } else if (!validateBookID()) {
            return;
        } else {
            uploadBook();
        }
    }

    /**
     * Method that uploads the books picture and details to Fire Base
     */
    private void uploadBook() {
        // Without a chosen image the method does nothing: no upload, no save and no message.
        if (filePath != null) {

            progressDialog.setTitle(getResources().getString(R.string.uploading_book));
            //displaying the progress dialog
            progressDialog.show();
            // Only single spaces become underscores; e.g. bookName "Clean Code" with bookId "AB12"
            // gives the object Profile_Pic_AB12_clean_code.jpg under BookPictures.
            String bName = bookName.replaceAll(" ", "_");
            bName = bName.toLowerCase();
            picRef = bookPicRef.child("Profile_Pic_" + bookId + "_" + bName + ".jpg");
            picRef.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL can only be asked for once the file exists, so the
                            // save chain continues from here.
                            getImageUrl();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            //if the upload is not successfull
                            //hiding the progress dialog
                            progressDialog.dismiss();
                            //and displaying error message
                            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            //calculating progress percentage
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            // Example: 512 of 2048 bytes gives 25.0, shown as "25%..." since the
                            // cast drops any fraction.
                            progressDialog.setMessage(getResources().getString(R.string.uploading_book) + " " + (int) progress + "%...");
                        }
                    });
        }
    }

    /**
     * Method that validates the Book description field
     *
     * @return boolean returns true if the name is valid else returns false
     */
    private boolean validateBookDesc() {
        // The text is trimmed before the check, so input of only spaces counts as empty;
        // setErrorEnabled(false) removes an earlier error.
        description = descriptionEdit.getText().toString().trim();
        if (description.isEmpty()) {
            descriptionLayout.setError(getString(R.string.enter_valid_input));
            requestFocus(descriptionEdit);
            return false;
        } else {
            descriptionLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method that validates the Book ID field
     *
     * @return boolean returns true if the name is valid else returns false
     */
    private boolean validateBookID() {
        // Overwrites bookId with the field's trimmed text, so a generated ID the user edited by
        // hand is what gets saved.
        bookId = bookIdEdit.getText().toString().trim();
        if (bookId.isEmpty()) {
            bookIdLayout.setError(getString(R.string.enter_valid_input));
            requestFocus(bookIdEdit);
            return false;
        } else {
            bookIdLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method that validates the Book name field
     *
     * @return boolean returns true if the name is valid else returns false
     */
    private boolean validateBookName() {
        // The trimmed name goes into the Book record and, lowercased with underscores, into the
        // storage file name.
        bookName = bookNameEdit.getText().toString().trim();
        if (bookName.isEmpty()) {
            bookNameLayout.setError(getString(R.string.enter_valid_input));
            requestFocus(bookNameEdit);
            return false;
        } else {
            bookNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method that validates the Publisher Field
     *
     * @return boolean returns true if the name is valid else returns false
     */
    private boolean validatePublisher() {
        // Called from submitForm and from the publisher field's watcher after each edit.
        publisherName = publisherEdit.getText().toString().trim();
        if (publisherName.isEmpty()) {
            publisherLayout.setError(getString(R.string.enter_valid_input));
            requestFocus(publisherEdit);
            return false;
        } else {
            publisherLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method that validates the writer name field
     *
     * @return boolean returns true if the name is valid else returns false
     */
    private boolean validateWriterName() {
        // Same pattern as the other validators: trimmed text, error and focus when empty, error
        // cleared otherwise.
        writerName = writerNameEdit.getText().toString().trim();
        if (writerName.isEmpty()) {
            writerNameLayout.setError(getString(R.string.enter_valid_input));
            requestFocus(writerNameEdit);
            return false;
        } else {
            writerNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method that splits a string sequence & returns
     * first letters of the split strings
     *
     * @param str String sequence to be split
     * @return string sequence
     */
    public String getFirstLetterOfWords(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        // The literal text "null" and the empty string give "".
        if (str.isEmpty() || str.length() == 0 || str.equals("null")) {
            return "";
        } else {
            // Splitting on single spaces leaves empty pieces where spaces repeat; they are
            // skipped, so "HARRY  POTTER" gives "HP".
            String[] substr = str.split(" ");
            for (String s : substr) {
                if (!s.isEmpty()) {
                    stringBuilder.append(s.charAt(0));
                }
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier image stays selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Use picture for upload
                filePath = data.getData();
                // The camera path previews through GlideUtil as a circle; the gallery path below
                // uses Glide directly with a placeholder and half-size thumbnail.
                GlideUtil.loadCircularImage(String.valueOf(filePath), bookImage);
            }
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                    && data != null && data.getData() != null) {
                filePath = data.getData();
                try {
                    // If this read throws IOException, filePath keeps the new Uri but the preview
                    // below is skipped.
                    MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    Glide.with(this).load(filePath).crossFade().placeholder(R.drawable.user_pic).thumbnail(0.5f).diskCacheStrategy
                            (DiskCacheStrategy.ALL).into(bookImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the upload button is routed here; the image view has its own listener.
        switch (view.getId()) {
            case R.id.btn_fab_upload_book:
                submitForm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the Screen Layout
        setContentView(R.layout.activity_add_book_into_library);
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);
        setTitle(getResources().getString(R.string.title_add_book));
        // The keyboard starts hidden; requestFocus shows it only when a validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        database = FirebaseDatabase.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        storageReference = storage.getReferenceFromUrl("gs://app-storage.example/");
        // The school name is read once here, so every upload from this screen goes to the folder
        // of the school stored when the screen was created.
        bookPicRef = storageReference.child("SHPS").child(MySharedPreferencesHelper
                .getSchoolName(getApplicationContext())).child("BookPictures");
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // One permission is requested, so one result is expected; an empty array counts as
                // not granted, and a denial leaves the camera closed without a message.
                boolean cameraPermissionGranted = grantResults.length == 1
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (cameraPermissionGranted) {
                    launch();
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Method that request for Camera Permission
     */
    public void requestForCameraPermission() {
        // Three paths: if already granted, the camera opens at once; if refused before, the
        // rationale dialog comes first; otherwise the system prompt appears directly and the
        // camera opens from onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showPermissionRationaleDialog(getResources().getString(R.string.camera_description),
                        Manifest.permission.CAMERA);
            } else {
                requestForPermission(Manifest.permission.CAMERA);
            }
        } else {
            launch();
        }
    }

    /**
     * Private class that implements the TextWatcher Interface
     * to listen to the EditText changes
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The EditText this watcher serves; its id picks the validator in afterTextChanged.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {

        }

        @Override
        public void onTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Validates only the edited field, which also refreshes the matching shared value such
            // as bookName or bookId.
            switch (view.getId()) {
                case R.id.et_bookName:
                    validateBookName();
                    break;
                case R.id.et_bookWriter:
                    validateWriterName();
                    break;
                case R.id.et_bookPublisher:
                    validatePublisher();
                    break;
                case R.id.et_bookDesc:
                    validateBookDesc();
                    break;
                case R.id.et_book_id:
                    validateBookID();
                    break;
                default:
                    break;
            }

        }
    }

}
