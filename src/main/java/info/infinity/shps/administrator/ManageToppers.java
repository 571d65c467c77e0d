/*
 * Maintains the school's list of toppers in the realtime database and shows it live. onCreate
 * builds the node path from the school name in shared preferences, wires the photo picker and the
 * Add button, and binds a FirebaseRecyclerAdapter to the same node. Add runs addTopper, which
 * checks the form and then either saves at once or first compresses and uploads the picked photo,
 * saving once the upload returns its download URL. filePath is the state shared by the picker
 * callback, addTopper and saveTopper, which clears it. Removal goes through confirmRemoval with
 * the row's own database reference.
 */
package info.infinity.shps.administrator;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.image_picker.PickerBuilder;
import info.infinity.shps.models.Topper;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.ImageCompressor;

import java.io.File;

/**
 * The school's toppers at SHPS/<school>/Toppers: the form adds one (with a photo if one is
 * picked), and tapping a row removes it after confirmation.
 */
public class ManageToppers extends AppCompatActivity {

    /**
     * Both the adapter and new entries use this node, so an added topper shows up in the list as
     * soon as the write lands.
     */
    private DatabaseReference toppersRef;
    private FirebaseRecyclerAdapter<Topper, TopperViewHolder> mAdapter;
    private EditText etName, etStd, etScore;
    private ImageView topperPicture;
    private TextView tvEmpty;
    /**
     * Local URI of the picked photo; null means the topper is saved without a picture. The picker
     * callback sets it and saveTopper clears it.
     */
    private Uri filePath;
    /**
     * Shown only while a photo upload is running.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_toppers);
        setTitle(getResources().getString(R.string.admin_manage_toppers));
        progressDialog = new ProgressDialog(this);

        // The database path is fixed here for the screen's lifetime, while addTopper reads the
        // school name again for the storage path.
        toppersRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Toppers");

        etName = findViewById(R.id.et_topper_name);
        etStd = findViewById(R.id.et_topper_std);
        etScore = findViewById(R.id.et_topper_score);
        tvEmpty = findViewById(R.id.tv_toppers_empty);
        topperPicture = findViewById(R.id.iv_topper_picture);
        topperPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image is only previewed and remembered here; nothing is uploaded
                // until Add is pressed.
                new PickerBuilder(ManageToppers.this, 0)
                        .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                            @Override
                            public void onImageReceived(Uri imageUri) {
                                filePath = imageUri;
                                GlideUtil.loadCircularImage(String.valueOf(filePath), topperPicture);
                            }
                        })
                        .start();
            }
        });
        findViewById(R.id.btn_add_topper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTopper();
            }
        });

        RecyclerView recycler = findViewById(R.id.toppers_recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FirebaseRecyclerAdapter<Topper, TopperViewHolder>(Topper.class,
                R.layout.item_topper, TopperViewHolder.class, toppersRef) {
            @Override
            protected void populateViewHolder(TopperViewHolder viewHolder, final Topper model, int position) {
                // Taken at bind time, so the row's click removes the node this row was bound to.
                final DatabaseReference topperRef = getRef(position);
                viewHolder.tvName.setText(model.getName());
                viewHolder.tvStd.setText(model.getStd());
                viewHolder.tvScore.setText(model.getScore());
                GlideUtil.loadProfileIcon(model.getPicUrl(), viewHolder.ivPic);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoval(topperRef, model.getName());
                    }
                });
            }

            @Override
            protected void onDataChanged() {
                // Runs after each change the adapter receives, so the empty message follows both
                // additions and deletions.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setAdapter(mAdapter);
    }

    private void addTopper() {
        final String name = etName.getText().toString().trim();
        final String std = etStd.getText().toString().trim();
        final String score = etScore.getText().toString().trim();
        EditText[] fields = {etName, etStd, etScore};
        // Fields are checked in form order, and the first blank one (whitespace only counts as
        // blank) gets the error and the focus; the method stops there, so at most one error shows
        // per press.
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getResources().getString(R.string.cant_be_empty));
                field.requestFocus();
                return;
            }
        }
        // Without a photo the topper is written at once with a null picture URL.
        if (filePath == null) {
            saveTopper(name, std, score, null);
            return;
        }

        progressDialog.setTitle(getResources().getString(R.string.uploading_picture));
        progressDialog.show();
        // The compressed copy, not the picked original, is what gets uploaded.
        String imagePath = new ImageCompressor(getApplicationContext()).compressImage(String.valueOf(filePath));
        // The object name joins the topper's name with the current time in milliseconds, so repeat
        // uploads for the same name get separate objects.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/")
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Toppers")
                .child(name + "_" + System.currentTimeMillis() + ".jpg")
                .putFile(Uri.fromFile(new File(imagePath)))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        // The entry is written only after the upload succeeds, so a topper with a
                        // photo is saved together with its download URL.
                        saveTopper(name, std, score, taskSnapshot.getDownloadUrl().toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure nothing is written and the form keeps its text and photo, so
                        // Add can simply be pressed again.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void saveTopper(String name, String std, String score, String picUrl) {
        // push() makes a new child with a generated key, so each add creates a separate entry and
        // the same name may appear twice. The form is reset as soon as the write is issued,
        // without waiting for it to finish.
        toppersRef.push().setValue(new Topper(name, std, score, picUrl));
        etName.setText("");
        etStd.setText("");
        etScore.setText("");
        // Clearing the photo here stops the next topper from reusing this one's picture.
        filePath = null;
        topperPicture.setImageResource(R.drawable.user_pic);
        Toast.makeText(this, getResources().getString(R.string.admin_topper_added), Toast.LENGTH_SHORT).show();
    }

    private void confirmRemoval(final DatabaseReference topperRef, final String name) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.confirmation))
                .setContentText(getResources().getString(R.string.are_you_sure_to_delete) + " " + name + " "
                        + getResources().getString(R.string.from_database_if_deleted_can_not_be_undone))
                .setConfirmText(getResources().getString(R.string.delete))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Removes only this topper's node; the list then updates through the
                        // adapter.
                        topperRef.removeValue();
                        Toast.makeText(getApplicationContext(), name + " "
                                + getResources().getString(R.string.is_deleted_from_database), Toast.LENGTH_SHORT).show();
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Public and static with a single View constructor, because the adapter builds it by
     * reflection.
     */
    public static class TopperViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvStd, tvScore;
        public ImageView ivPic;

        public TopperViewHolder(View itemView) {
            super(itemView);
            // These IDs come from item_topper, the layout the adapter inflates for each row.
            tvName = itemView.findViewById(R.id.tv_topper_item_name);
            tvStd = itemView.findViewById(R.id.tv_topper_item_std);
            tvScore = itemView.findViewById(R.id.tv_topper_item_score);
            ivPic = itemView.findViewById(R.id.iv_topper_item_pic);
        }
    }
}
