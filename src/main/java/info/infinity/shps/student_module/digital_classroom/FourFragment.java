/*
 * Lists the current school's Maths videos from Firebase in a RecyclerView and handles taps on
 * them. onCreateView inflates the layout and takes the database root. onActivityCreated then
 * builds a FirebaseRecyclerAdapter over at most 1000 children of the Maths node, and onDestroyView
 * releases its listeners. Tapping a row runs a transaction on that video's view counter and asks
 * the host activity, through the onFragmentFourSelected listener set in onAttach, to play the
 * video by key. Each row's overflow menu offers a download through DownloadManager. The viewer id
 * used by the counter is a random string kept only for the life of this fragment instance.
 */
package info.infinity.shps.student_module.digital_classroom;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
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

public class FourFragment extends Fragment
{
    /**
     * Set in onCreateView; loadRecyclerView and the row click handlers build their paths from this
     * root.
     */
    private DatabaseReference mDatabase;
    private FirebaseRecyclerAdapter<Video, VideoViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Null until getUid first runs; it is not persisted, so a new fragment instance counts as a
     * new viewer.
     */
    private String uid;
    /**
     * The host activity, cast in onAttach; its playFourFragmentVideo is called on every row tap.
     */
    onFragmentFourSelected listener;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the shared video_fragment_one layout, which is why the list id is poemRecyclerView
        // here too.
        View v=inflater.inflate(R.layout.video_fragment_one, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mRecycler = v.findViewById(R.id.poemRecyclerView);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (mAdapter != null) {
            // Releases the adapter's database listeners; onActivityCreated builds a new one when
            // the view comes back.
            mAdapter.cleanup();
        }
    }

    private void downloadFile(String url) {

        if(!url.contains("https://") && !url.contains("http://"))
        {
            Toast.makeText(getActivity(),getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getActivity(),getResources().getString(R.string.video_is_downloading),Toast.LENGTH_LONG).show();

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // By Default download file to Download Directory
            String fileNamee = url.substring(url.lastIndexOf('/') + 1);
            // The extension is taken from the last dot of the file name (none if it has no dot), so
            // any query string is still attached at this point.
            String ext = fileNamee.contains(".") ? fileNamee.substring(fileNamee.lastIndexOf(".")) : "";

            // Strip the query string from the extension, if there is one
            int queryStart = ext.indexOf('?');
            // Example: ".../lesson.mp4?alt=media" gives the name "lesson.mp4?alt=media", then the
            // extension ".mp4?alt=media", which is cut here to ".mp4".
            if (queryStart >= 0) {
                ext = ext.substring(0,queryStart);
            }
            // The saved name is the current epoch milliseconds plus the extension, so a download
            // started at t ms becomes t.mp4. Names differ unless two downloads start in the same
            // millisecond.
            fileNamee = System.currentTimeMillis() + ext;
            request.setDescription(getResources().getString(R.string.video_is_being_downloaded)); // Description to display notification
            request.setTitle(fileNamee); // Title of the Download Notification
            // Below Honeycomb, neither media scanning nor the completion notification is
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file goes into the public Downloads directory on external storage, under the
            // timestamp name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNamee); // Save file in Local Download Directory
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The system service downloads in the background; the returned download id is not
            // kept.
            manager.enqueue(request); // Start downloading
        }

    }
    /**
     * With no orderBy, Firebase orders children by key, so limitToFirst(1000) keeps the 1000
     * lowest keys of the Maths node.
     */
    private Query getQuery(DatabaseReference databaseReference) {
        // Recent video items queries
        return databaseReference.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                .child("DigitalVideoContent")
                .child("Maths")
                .limitToFirst(1000);
    }

    private void loadRecyclerView()
    {
        // Set up Layout Manager, reverse layout
        mManager = new LinearLayoutManager(getActivity());
        // Reverse layout combined with stack-from-end puts the last child of the query at the top,
        // so the highest key is shown first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);
        // Set up FirebaseRecyclerAdapter with the Query
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        Query postsQuery = getQuery(mDatabase);

        // The adapter keeps listening to the query and rebinds rows as children change until
        // cleanup() in onDestroyView. It creates VideoViewHolder from its class, which is why that
        // class is public static with a single View constructor.
        mAdapter = new FirebaseRecyclerAdapter<Video, VideoViewHolder>(Video.class, R.layout.item_video,
                VideoViewHolder.class, postsQuery) {
            @Override
            protected void populateViewHolder(VideoViewHolder viewHolder, final Video model, final int position)
            {
                // getRef(position) is this row's child reference; its key is the same key the
                // activity uses for its lookup.
                final DatabaseReference ref = getRef(position);
                final String key = ref.getKey();
                // Set click listener for the whole post view
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DatabaseReference videoRef;
                        // Builds the same path as ref: this video's node under Maths.
                        videoRef = mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getActivity())).child("DigitalVideoContent").child("Maths").child(ref.getKey());
                        // The transaction runs asynchronously, so the player launch below does not
                        // wait for the count to update.
                        onVideoClicked(videoRef);
                        listener.playFourFragmentVideo(key);
                    }


                });

                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the model's URL is kept by MyMenuItemClickListener; position is
                        // passed along but not stored.
                        showPopupMenu(model, v,position);
                    }
                });
            }

        };
        mRecycler.setAdapter(mAdapter);
    }
    /**
     * Toggles this viewer's entry. A tap from a uid absent from views adds it and adds 1 to
     * vCount, and a tap from a uid already present removes it and subtracts 1; for example, 5 goes
     * to 6, then back to 5. Firebase may run doTransaction several times, first on cached and then
     * on server data, so the result is derived only from mutableData.
     */
    private void onVideoClicked(DatabaseReference postRef) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Video p = mutableData.getValue(Video.class);
                if (p == null) {
                    // Null means no data is known locally yet; returning it unchanged lets
                    // Firebase rerun the handler with the server value if one exists.
                    return Transaction.success(mutableData);
                }
                if (p.views.containsKey(getUid())) {
                    // Decrease the view count and remove the viewer
                    p.vCount = p.vCount - 1;
                    p.views.remove(getUid());
                } else {
                    // Increase the view count and add the viewer
                    p.vCount = p.vCount + 1;
                    p.views.put(getUid(), true);
                }
                // Set value and report transaction success
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot currentData) {
            }
        });
    }

 /**
  * Looks up each row's views once in the constructor; bindToPost refills them for whichever model
  * the row now shows.
  */
 public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView videoTitle;
        public TextView videoViews;
     public ImageView ivEye;
        public TextView videoTimestamp;
        public ImageView videoThumbnail;
        public ImageView overflow;


        public VideoViewHolder(View itemView)
        {
            super(itemView);

            videoTitle = itemView.findViewById(R.id.title);
            videoViews = itemView.findViewById(R.id.vCount);
            ivEye = itemView.findViewById(R.id.ivEye);
            videoTimestamp = itemView.findViewById(R.id.videoTimestamp);
            videoThumbnail = itemView.findViewById(R.id.thumbnail);
            overflow = itemView.findViewById(R.id.video_overflow);
            // The overflow icon is made visible on every row, so each one offers the download
            // menu.
            overflow.setVisibility(View.VISIBLE);
        }

        public void bindToPost(final Video video, View.OnClickListener onClickListener)
        {
            GlideUtil.loadVideoThumbnail(video.getThumbnail(), videoThumbnail);
            videoTitle.setText(video.getTitle());
            // The count is rendered as the number followed by "  views", for example "12  views".
            videoViews.setText(String.valueOf(video.getvCount())+"  views");

            // Format the stored timestamp into a readable String.
            videoTimestamp.setText(DateUtils.getRelativeTimeSpanString((long)video.getTimestamp())
                    .toString());

            // The overflow icon has its own listener, separate from the whole-row click set in
            // populateViewHolder, so tapping the icon opens the menu rather than playing the
            // video.
            overflow.setOnClickListener(onClickListener);
        }
    }

    private void showPopupMenu(Video video, View view, final int position)
    {
        // inflate menu
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        // The wrapper applies the PopupMenu style, and the menu is anchored to the tapped overflow
        // icon.
        PopupMenu popup = new PopupMenu(wrapper,view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(video,position));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Captured from the bound model when the menu opens, so it is the URL the row showed at
         * that moment.
         */
        String url;
        public MyMenuItemClickListener(Video video, int position) {
            super();
            this.url = video.getUrl();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only action_download_video is consumed; any other item returns false, leaving it
            // unhandled.
            switch (item.getItemId()) {
                case R.id.action_download_video:
                    downloadFile(url);
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * The first call builds a random 25-character string and stores it in uid; later calls
     * return it.
     */
    public String getUid() {
        MyStringRandomGen myStringRandomGen = new MyStringRandomGen();
        if (uid == null) uid = myStringRandomGen.generateRandomStringWithLength(25);
        return uid;
    }
    /**
     * Contract the host activity must implement; key is the child key of the tapped Maths node.
     */
    public interface onFragmentFourSelected
    {
        public void playFourFragmentVideo(String key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Built here because it needs mRecycler from onCreateView and the activity for the school
        // name.
        loadRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails at attach time, so a host without the interface fails on attach
            // rather than at the first tap.
            listener= (onFragmentFourSelected)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()+" must implement interface");
        }
    }

}
