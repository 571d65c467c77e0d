/*
 * Lists a school's gallery videos from the Firebase database, opens them in the YouTube standalone
 * player, counts views and downloads video files. onCreate takes the database root and waits 600
 * ms before loadRecyclerView builds a FirebaseRecyclerAdapter over getQuery. Each row's tap runs
 * the view-count transaction and then launches the player, and the row's overflow icon opens a
 * popup whose download item hands the URL to DownloadManager. The school name from shared
 * preferences picks the database path in both getQuery and the click handler, so the two read the
 * same records. The refresh menu item rebuilds the adapter, and onDestroy releases it.
 */
package info.infinity.shps.videos;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Video;
import info.infinity.shps.utility.MyStringRandomGen;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.MyAnimUtils;
import info.infinity.shps.utils.ToastUtility;

public class GalleryVideos extends AppCompatActivity {

    private RecyclerView mRecycler;
    private DatabaseReference mDatabase;
    private LinearLayoutManager mManager;
    /**
     * Replaced on each load; it stays null until the delayed first load runs, which is why
     * onDestroy and loadRecyclerView check it before calling cleanup.
     */
    private FirebaseRecyclerAdapter<Video, VideoViewHolder> mAdapter;
    /**
     * Viewer id used as the key in each video's views map; it lives only in this activity
     * instance, so a new instance makes a new id.
     */
    private String uid;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the fade animation replaces the default one for the
        // finishing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_videos);
        setTitle(getResources().getString(R.string.videos));
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mRecycler = findViewById(R.id.videoRecyclerView);
        // Builds the list 600 ms later on the main thread's looper, so until then the recycler has
        // no adapter.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadRecyclerView();
            }
        }, 600);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Releases the adapter's database listeners; it is null if the list was never built.
            mAdapter.cleanup();
        }
    }

    private void loadRecyclerView() {
        mManager = new LinearLayoutManager(getApplicationContext());
        // Reverse layout puts the last query result at the top, and the query orders by ascending
        // timestamp, so the newest video appears first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);
        MyAnimUtils.randomNewsFeedAnimations(mRecycler);

        // The adapter listens to the query and rebinds rows as the data changes; calling this
        // again releases the old adapter's listeners and replaces it.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        // Rows are inflated from item_video, filled with Video objects and held by
        // VideoViewHolder, which the adapter creates through its public one-View constructor.
        mAdapter = new FirebaseRecyclerAdapter<Video, VideoViewHolder>(Video.class,
                R.layout.item_video, VideoViewHolder.class,
                GalleryVideos.this.getQuery(GalleryVideos.this.mDatabase)) {
            @Override
            protected void populateViewHolder(final VideoViewHolder viewHolder, final Video model,
                    final int position) {
                // getRef gives the database child behind this row; its key names the video record.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Rebuilds this video's path under the school's gallery, the same path
                        // getQuery reads, so the transaction runs on the record that was tapped.
                        DatabaseReference globalPostRef = GalleryVideos.this.mDatabase.child("SHPS")
                                .child(MySharedPreferencesHelper
                                        .getSchoolName(GalleryVideos.this.getApplicationContext()))
                                .child("Gallery").child("Videos").child(
                                        postRef.getKey());
                        // The transaction runs asynchronously and its result is not awaited; the
                        // player launches straight after.
                        GalleryVideos.this.onVideoClicked(globalPostRef);
                        try {
                            // The video's URL field is passed as the video argument of the YouTube
                            // intent; if no app can handle the intent the exception is only
                            // printed and nothing else happens.
                            GalleryVideos.this.startActivity(YouTubeStandalonePlayer
                                    .createVideoIntent(GalleryVideos.this,
                                            "YOUR_YOUTUBE_API_KEY", model.getUrl()));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The listener passed here is attached to the overflow icon and opens this row's
                // popup menu.
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    public void onClick(View view) {
                        GalleryVideos.this.showPopupMenu(model, view, position);
                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    private void onVideoClicked(DatabaseReference postRef) {
        // Firebase may run doTransaction more than once when the record changes concurrently, so
        // it reads the current Video each time; a null value is written back unchanged.
        postRef.runTransaction(new Transaction.Handler() {
            public Transaction.Result doTransaction(MutableData mutableData) {
                Video p = mutableData.getValue(Video.class);
                if (p == null) {
                    return Transaction.success(mutableData);
                }
                // getUid returns the same random string on each call, so the id checked, removed
                // and put here are one value.
                if (p.views.containsKey(GalleryVideos.this.getUid())) {
                    p.vCount--;
                    p.views.remove(GalleryVideos.this.getUid());
                } else {
                    p.vCount++;
                    p.views.put(GalleryVideos.this.getUid(), true);
                }
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            // The outcome is ignored, so a failed or aborted transaction shows nothing to the
            // user.
            public void onComplete(DatabaseError databaseError, boolean b,
                    DataSnapshot dataSnapshot) {
            }
        });
    }

    private void downloadFile(String url) {
        if (url.contains("https://") || url.contains("http://")) {
            Toast.makeText(this, getResources().getString(R.string.video_is_downloading), Toast.LENGTH_LONG).show();
            // Takes the text after the last slash; the value is replaced a few lines below.
            String name = url.substring(url.lastIndexOf('/') + 1);
            // Takes everything from the last dot of the name, e.g. "a/clip.mp4?x=1" gives
            // ".mp4?x=1", trimmed to ".mp4" below; a name with no dot gives no extension.
            String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
            int queryIndex = extension.indexOf('?');
            // Strip the query string from the extension, if there is one
            String trimmedExtension = queryIndex >= 0 ? extension.substring(0, queryIndex) : extension;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The saved name is the current time in milliseconds plus the trimmed extension, e.g.
            // 12345.mp4, so two downloads of one URL get different names.
            name = String.valueOf(System.currentTimeMillis());
            String nameWithMilliSecounds = name + trimmedExtension;
            request.setDescription(getResources().getString(R.string.video_is_being_downloaded));
            request.setTitle(nameWithMilliSecounds);
            // The two calls inside are guarded by the HONEYCOMB level, the API level they need.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                // Keeps the notification shown after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file goes to the shared Downloads directory, and enqueue hands the transfer to
            // the system download service, which runs it apart from this activity.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    nameWithMilliSecounds);
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
    }

    private void showPopupMenu(Video model, View view, int position) {
        // Wrapping the application context with R.style.PopupMenu gives the popup that theme.
        Context wrapper = new ContextThemeWrapper(getApplication(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video, popup.getMenu());
        // The listener takes the video's URL when the menu opens, so the download uses that row's
        // video.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(model, position));
        popup.show();
    }

    /**
     * Reads at most 1000 videos by ascending timestamp; limitToFirst keeps the oldest 1000 when
     * there are more, and the reversed layout then shows them newest first.
     */
    private Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Gallery").child("Videos").orderByChild("timestamp")
                .limitToFirst(1000);
    }

    public String getUid() {
        // A 25-character random string is made and stored on the first call; later calls reuse
        // it.
        if (this.uid == null) {
            this.uid = new MyStringRandomGen()
                    .generateRandomStringWithLength(25);
        }
        return this.uid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than refresh goes to the default handling.
        if (id != R.id.action_refresh_videos) {
            return super.onOptionsItemSelected(item);
        }
        ToastUtility.shortToast(getApplicationContext(),
                getResources().getString(R.string.refreshing));
        // Rebuilding cleans up the old adapter and attaches a new one, so the list reloads from a
        // fresh query.
        loadRecyclerView();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_videos, menu);
        return true;
    }

    /**
     * Must stay public and static with a one-View constructor, because the adapter creates it from
     * VideoViewHolder.class.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView videoTitle;
        public TextView videoViews;
        public ImageView videoThumbnail;
        public ImageView ivEye;
        public TextView videoTimestamp;
        public ImageView overflow;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.videoTitle = itemView.findViewById(R.id.title);
            this.videoViews = itemView.findViewById(R.id.vCount);
            this.ivEye = itemView.findViewById(R.id.ivEye);
            this.videoTimestamp = itemView.findViewById(R.id.videoTimestamp);
            this.videoThumbnail = itemView.findViewById(R.id.thumbnail);
            this.overflow = itemView.findViewById(R.id.video_overflow);
            // The overflow icon is made visible whatever the layout sets.
            this.overflow.setVisibility(View.VISIBLE);
        }

        public void bindToPost(Video video, View.OnClickListener starClickListener) {
            GlideUtil.loadVideoThumbnail(video.getThumbnail(), this.videoThumbnail);
            this.videoTitle.setText(video.getTitle());
            // Shows the count with two spaces before the word, e.g. 12  views.
            this.videoViews.setText(String.valueOf(video.getvCount()) + "  " + "views");
            // The timestamp is cast to Long, so the stored value must be a Long of milliseconds;
            // DateUtils turns it into text relative to now, such as 5 minutes ago.
            this.videoTimestamp.setText(
                    DateUtils.getRelativeTimeSpanString(((Long) video.getTimestamp()).longValue())
                            .toString());
            this.overflow.setOnClickListener(starClickListener);
        }
    }

    /**
     * Inner, not static, so it can call the activity's downloadFile; the position argument is not
     * stored.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String videoUrl;

        public MyMenuItemClickListener(Video video, int position) {
            this.videoUrl = video.getUrl();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true only for the download item, marking it handled; other items are left to
            // the menu.
            switch (menuItem.getItemId()) {
                case R.id.action_download_video:
                    GalleryVideos.this.downloadFile(this.videoUrl);
                    return true;
                default:
                    return false;
            }
        }
    }

    private class DownloadFilesTask extends AsyncTask<String, String, String> {
        MaterialDialog dialog;

        private DownloadFilesTask() {
        }

        protected String doInBackground(String... params) {
            GalleryVideos.this.loadRecyclerView();
            return null;
        }

        public void onPostExecute(String message) {
            super.onPostExecute(message);
            this.dialog.cancel();
        }

        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new MaterialDialog.Builder(GalleryVideos.this).title(R.string.refreshing)
                    .content(R.string.please_wait).progress(true, 0).show();
        }
    }
}
