/*
 * Lets the admin name and pick a picture, uploads a compressed copy to Storage under that name,
 * and adds a Picture entry with its download URL to Gallery/Pictures. A live list of that same
 * node shows every entry, and an empty-state text appears when there are none. After a successful
 * upload the form is reset, so the next picture must be picked again.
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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.ImageCompressor;

import java.io.File;

/**
 * Uploads pictures to the school gallery: the picked picture goes to Storage
 * SHPS/<school>/Gallery/photos/<name>.jpg and its download URL is pushed to
 * SHPS/<school>/Gallery/Pictures, which the list below shows.
 */
public class ManagePicture extends AppCompatActivity {

    /**
     * Shared by the list's adapter and by the upload callback, which pushes new entries to it.
     */
    private DatabaseReference picturesRef;
    private FirebaseRecyclerAdapter<Picture, PictureViewHolder> mAdapter;
    private EditText etName;
    private ImageView pickedPicture;
    private TextView tvEmpty;
    private Uri filePath;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_picture);
        setTitle(getResources().getString(R.string.admin_manage_pictures));
        progressDialog = new ProgressDialog(this);

        // The adapter below is built on this node, so each entry pushed here shows up in the list.
        picturesRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Gallery").child("Pictures");

        etName = findViewById(R.id.et_picture_name);
        tvEmpty = findViewById(R.id.tv_pictures_empty);
        pickedPicture = findViewById(R.id.iv_pick_picture);
        pickedPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PickerBuilder(ManagePicture.this, 0)
                        .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                            @Override
                            public void onImageReceived(Uri imageUri) {
                                filePath = imageUri;
                                GlideUtil.loadImage(String.valueOf(filePath), pickedPicture);
                            }
                        })
                        .start();
            }
        });
        findViewById(R.id.btn_upload_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture();
            }
        });

        RecyclerView recycler = findViewById(R.id.pictures_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Pushed keys are in upload order, so the reversed layout shows the latest picture on top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recycler.setLayoutManager(manager);
        mAdapter = new FirebaseRecyclerAdapter<Picture, PictureViewHolder>(Picture.class,
                R.layout.item_picture, PictureViewHolder.class, picturesRef) {
            @Override
            protected void populateViewHolder(PictureViewHolder viewHolder, Picture model, int position) {
                viewHolder.tvName.setText(model.name);
                GlideUtil.loadImage(model.url, viewHolder.ivPicture);
            }

            @Override
            protected void onDataChanged() {
                // Called once the list data has changed, so the empty text tracks the current
                // number of entries.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setAdapter(mAdapter);
    }

    /**
     * A picture needs a name, which is also its file name in Storage, and a picked picture.
     */
    private void uploadPicture() {
        // The trimmed name is both the caption and the Storage file name. It is final because the
        // upload callback uses it.
        final String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etName.setError(getResources().getString(R.string.cant_be_empty));
            return;
        }
        if (filePath == null) {
            pickedPicture.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            Toast.makeText(this, getResources().getString(R.string.admin_pick_picture_first), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setTitle(getResources().getString(R.string.uploading_picture));
        progressDialog.show();
        String imagePath = new ImageCompressor(getApplicationContext()).compressImage(String.valueOf(filePath));
        // Two uploads with the same name write the same Storage file, but each one pushes its own
        // entry, so both rows then point to that file.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/")
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Gallery").child("photos")
                .child(name + ".jpg")
                .putFile(Uri.fromFile(new File(imagePath)))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        // push() adds each entry under a new key and never overwrites an earlier
                        // one.
                        picturesRef.push().setValue(new Picture(name, taskSnapshot.getDownloadUrl().toString()));
                        etName.setText("");
                        // Clearing filePath means the next upload needs a new pick, and the
                        // placeholder icon shows that.
                        filePath = null;
                        pickedPicture.setImageResource(R.drawable.ic_photo_gallery);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.successfully_uploaded_photo_in_galley), Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * One uploaded picture as kept under Gallery/Pictures.
     */
    public static class Picture {
        /**
         * Public fields with a no-argument constructor, so Firebase can both read and write this
         * shape.
         */
        public String name, url;

        public Picture() {
        }

        public Picture(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Public and static with a single View constructor, because the adapter builds it by
     * reflection.
     */
    public static class PictureViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivPicture;

        public PictureViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_picture_item_name);
            ivPicture = itemView.findViewById(R.id.iv_picture_item);
        }
    }
}
