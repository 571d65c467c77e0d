/*
 * Shows, adds, edits and deletes posts stored in Firebase Realtime Database under SHPS/<school
 * name from shared preferences>/NewsFeed. onCreate builds that reference, wires the post button to
 * addPost, and attaches a live FirebaseRecyclerAdapter to the newest 100 posts ordered by
 * timestamp. Each bound row passes its own database reference to showPostOptions, which leads to
 * editPost or a delete. The newsFeedRef field is shared by the adapter query and addPost, so it is
 * set before either can run.
 */
package info.infinity.shps.modified.newsfeed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.attendance.interfaces.PromptListenerEditPost;
import info.infinity.shps.models.Post;
import info.infinity.shps.utility.MyKeyboardUtility;
import info.infinity.shps.utility.PromptDialogEditPost;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.MyAnimUtils;

/**
 * The school's news feed, opened by the administrator's grid and the teachers' drawer alike. Posts
 * live at SHPS/<school>/NewsFeed and show newest first. Tapping a post offers to edit it in
 * PromptDialogEditPost or to remove it.
 */
public class NewsFeed extends AppCompatActivity {

    private DatabaseReference newsFeedRef;
    private RecyclerView mRecycler;
    private FirebaseRecyclerAdapter<Post, PostViewHolder> mAdapter;
    private EditText etTitle, etBody;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        setTitle(getResources().getString(R.string.admin_news_feed));

        // The school name is read only once, so the list and new posts use the same path for the
        // life of this activity.
        newsFeedRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("NewsFeed");

        etTitle = findViewById(R.id.et_post_title);
        etBody = findViewById(R.id.et_post_body);
        tvEmpty = findViewById(R.id.tv_news_feed_empty);
        findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPost();
            }
        });

        mRecycler = findViewById(R.id.news_feed_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The query is oldest first, so the reversed layout puts the newest post on top.
        manager.setReverseLayout(true);
        // Used together with the reversed layout, this puts the newest post first.
        manager.setStackFromEnd(true);
        mRecycler.setLayoutManager(manager);
        MyAnimUtils.randomNewsFeedAnimations(mRecycler);

        // The query sorts on the child "timestamp" and keeps only the last 100 entries, which are
        // the newest. For example, with 130 posts the 30 oldest stay in the database but are not
        // listed. Because the adapter listens live, posts that are added, edited or removed from
        // any device show up without a reload.
        mAdapter = new FirebaseRecyclerAdapter<Post, PostViewHolder>(Post.class, R.layout.item_news_feed,
                PostViewHolder.class, newsFeedRef.orderByChild("timestamp").limitToLast(100)) {
            @Override
            protected void populateViewHolder(PostViewHolder viewHolder, final Post model, int position) {
                // The reference is captured at bind time, so a click acts on this row's own node
                // even if positions shift as posts arrive.
                final DatabaseReference postRef = getRef(position);
                viewHolder.bindToPost(model);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPostOptions(postRef, model);
                    }
                });
            }

            @Override
            protected void onDataChanged() {
                // This runs after each batch of changes, so the empty-state text appears when the
                // last post is deleted and hides when the first one arrives.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * A teacher posts under the name FacultyModule saved in "tName"; anyone else under the email
     * they signed in with.
     */
    private void addPost() {
        // Both inputs are trimmed, so text made only of spaces counts as empty. The title is
        // checked first, so at most one error shows at a time.
        String title = etTitle.getText().toString().trim();
        String body = etBody.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            etTitle.setError(getResources().getString(R.string.cant_be_empty));
            return;
        }
        if (TextUtils.isEmpty(body)) {
            etBody.setError(getResources().getString(R.string.cant_be_empty));
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // If "tName" is empty and nobody is signed in, the author stays empty and the uid is null,
        // but the post is still written.
        String author = MySharedPreferencesHelper.getData(this, "tName", "");
        if (TextUtils.isEmpty(author) && user != null) {
            author = user.getEmail();
        }
        String authorPic = MySharedPreferencesHelper.getData(this, "tPicUrl", null);
        // push() creates a new key that sorts by creation time. ServerValue.TIMESTAMP is replaced
        // by the server's clock in milliseconds, which is the value the list query orders by.
        newsFeedRef.push().setValue(new Post(user != null ? user.getUid() : null, author, authorPic,
                title, body, ServerValue.TIMESTAMP, null));

        // The fields are cleared and the toast is shown at once, before the write is confirmed.
        etTitle.setText("");
        etBody.setText("");
        MyKeyboardUtility.closeKeyboard(this);
        Toast.makeText(this, getResources().getString(R.string.successfully_posted), Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog shows the whole post. Edit goes to editPost, Delete removes the node with no
     * second confirmation, and Cancel has no listener, so it only closes the dialog.
     */
    private void showPostOptions(final DatabaseReference postRef, final Post post) {
        new AlertDialog.Builder(this)
                .setTitle(post.getTitle())
                .setMessage(post.getBody())
                .setPositiveButton(getResources().getString(R.string.admin_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editPost(postRef, post);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This deletes the entire post node, and the live adapter then drops the
                        // row by itself.
                        postRef.removeValue();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    private void editPost(final DatabaseReference postRef, Post post) {
        final PromptDialogEditPost dialog = new PromptDialogEditPost(this);
        dialog.setTitle(post.getTitle());
        dialog.setContent(post.getBody());
        dialog.setPositiveButton(getResources().getString(R.string.update));
        dialog.setOnPositiveClickListener(new PromptListenerEditPost() {
            @Override
            public void OnPrompt(String title, String content) {
                // A blank title or content shows a toast and leaves the dialog open, so the user
                // can correct the text without losing the edit.
                if (TextUtils.isEmpty(title.trim()) || TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the title and body are written. The author, picture and timestamp stay as
                // they were, so an edited post keeps its place in the order.
                postRef.child("title").setValue(title.trim());
                postRef.child("body").setValue(content.trim());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public and static with a single View constructor, because the adapter builds it by
     * reflection.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvBody, tvAuthor, tvTime;
        public ImageView ivAuthorPic;

        public PostViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_post_title);
            tvBody = itemView.findViewById(R.id.tv_post_body);
            tvAuthor = itemView.findViewById(R.id.tv_post_author);
            tvTime = itemView.findViewById(R.id.tv_post_time);
            ivAuthorPic = itemView.findViewById(R.id.iv_post_author_pic);
        }

        public void bindToPost(Post post) {
            tvTitle.setText(post.getTitle());
            tvBody.setText(post.getBody());
            tvAuthor.setText(post.getAuthor());
            // The server's time is a number once the post is stored.
            tvTime.setText(post.getTimestamp() instanceof Number
                    ? DateFormat.format("dd MMM yyyy, hh:mm a", ((Number) post.getTimestamp()).longValue()) : "");
            // The author picture is null whenever no "tPicUrl" was saved, because that is
            // addPost's default.
            GlideUtil.loadProfileIcon(post.getAuthorPic(), ivAuthorPic);
        }
    }
}
