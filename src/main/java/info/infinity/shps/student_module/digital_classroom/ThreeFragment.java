/*
 * Lists the videos stored under one subject node for the current school in the Firebase Realtime
 * Database, English as written here. onCreateView inflates the layout and takes the database root;
 * onActivityCreated builds a FirebaseRecyclerAdapter over getQuery, and onDestroyView releases it.
 * getSubject and playVideo are protected hooks: the subject chooses both the listed node and the
 * node a click updates, and playVideo forwards the tapped key to the host through
 * onFragmentThreeSelected. A row click also toggles this fragment's random id in the video's views
 * map by transaction, and the overflow popup can queue a download.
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

public class ThreeFragment extends Fragment {
    private DatabaseReference mDatabase;
    private FirebaseRecyclerAdapter<Video, VideoViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Random id made on the first getUid call and then reused for every view toggle from this
     * instance.
     */
    private String uid;

    /**
     * Callback the host activity must implement; onAttach enforces it and playVideo calls it with
     * the tapped child's key.
     */
    public interface onFragmentThreeSelected{
        public void playThreeFragmentVideo(String key);
    }
    onFragmentThreeSelected threeFragmentListener;


    /**
     * Holds one item_video row; the adapter builds it from the class given in loadRecyclerView, so
     * the public single-View constructor is needed.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder{
        public TextView videoTitle, videoViews,videoTimestamp;
        public ImageView videoThumbnail, overflow, ivEye;


        public VideoViewHolder(View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.title);
            videoViews = itemView.findViewById(R.id.vCount);
            ivEye = itemView.findViewById(R.id.ivEye);
            videoTimestamp = itemView.findViewById(R.id.videoTimestamp);
            videoThumbnail = itemView.findViewById(R.id.thumbnail);
            overflow = itemView.findViewById(R.id.video_overflow);
            // Each row built here shows the overflow icon, whatever visibility the layout
            // declares.
            overflow.setVisibility(View.VISIBLE);
        }

        public void bindToPost(Video video, View.OnClickListener starClickListener) {

            GlideUtil.loadVideoThumbnail(video.getThumbnail(),videoThumbnail);
            videoTitle.setText(video.getTitle());
            // E.g. a stored count of 7 shows as "7  views", with two spaces.
            videoViews.setText(String.valueOf(video.getvCount())+"  views");
            // The timestamp is cast to long, taken as epoch milliseconds and shown relative to
            // now.
            videoTimestamp.setText(DateUtils.getRelativeTimeSpanString((long)video.getTimestamp()).toString());
            overflow.setOnClickListener(starClickListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceStates) {
        super.onActivityCreated(savedInstanceStates);
        // onCreateView has already set mRecycler and mDatabase, and getActivity() is available for
        // the school name in the query path.
        loadRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without onFragmentThreeSelected fails here rather than later, on the first
            // row click.
            threeFragmentListener = (onFragmentThreeSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates){
        super.onCreateView(inflater, container, savedInstanceStates);
        View view = inflater.inflate(R.layout.video_fragment_one, container,false);
        // Database root; getQuery and the click path both start from it.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mRecycler = view.findViewById(R.id.poemRecyclerView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // Releases the adapter's database listeners; onActivityCreated builds a new one when
            // the view comes back.
            mAdapter.cleanup();
        }
    }

    private void loadRecyclerView() {

        mManager = new LinearLayoutManager(getActivity());
        // With both flags set the query's children show in reverse order, the last returned child
        // at the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps a listener on the query, so edits to any listed video, including the
        // view transaction, rebind its row.
        mAdapter = new FirebaseRecyclerAdapter<Video, VideoViewHolder>(Video.class, R.layout.item_video,
                VideoViewHolder.class, getQuery(mDatabase)) {
            @Override
            protected void populateViewHolder(VideoViewHolder viewHolder, final Video video, final int position) {
                // The row's own reference; its key names the video for the transaction and for
                // playVideo.
                final DatabaseReference ref = getRef(position);
                final String key = ref.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same getSubject value as getQuery, so a subclass changing the
                        // subject keeps the listed node and the updated node in step.
                        DatabaseReference globalVideoRef = mDatabase.child("SHPS")
                                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                                .child("DigitalVideoContent")
                                .child(getSubject())
                                .child(ref.getKey());
                        // The transaction is asynchronous; playVideo runs straight away, before
                        // the count changes.
                        onVideoClicked(globalVideoRef);
                        playVideo(key);
                    }
                });
                viewHolder.bindToPost(video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu(video,v, position);
                    }
                });
            }
        };


        mRecycler.setAdapter(mAdapter);
    }

    /**
     * The subject node this tab lists; TwoFragment lists Hindi the same way.
     */
    protected String getSubject() {
        return "English";
    }

    /**
     * Being protected, a subclass may replace this and send the key somewhere else instead of the
     * host listener.
     */
    protected void playVideo(String key) {
        threeFragmentListener.playThreeFragmentVideo(key);
    }

    private void onVideoClicked(DatabaseReference videoRef) {
        // Runs as a transaction so the database reruns doTransaction on fresh data when another
        // client has written first.
        videoRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Video v = mutableData.getValue(Video.class);
                if (v == null) {
                    // The first call may see no cached data; returning it unchanged lets the
                    // database retry with the server value.
                    return Transaction.success(mutableData);
                }

                // Toggle: vCount 9 with no entry for this id becomes 10 with the id added; a later
                // tap from the same instance removes the id and writes 9.
                if (v.views.containsKey(getUid())) {
                    // Decrease the view count and remove self from views
                    v.vCount = v.vCount - 1;
                    v.views.remove(getUid());
                } else {
                    // Increase the view count and add self to views
                    v.vCount = v.vCount + 1;
                    v.views.put(getUid(), true);
                }

                // Set value and report transaction success
                mutableData.setValue(v);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Children under SHPS/<school name>/DigitalVideoContent/<getSubject()>, limited to the first
     * 1000 in default key order.
     */
    private Query getQuery(DatabaseReference videoRef) {
        return videoRef.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                .child("DigitalVideoContent")
                .child(getSubject())
                .limitToFirst(1000);
    }

    /**
     * Queues only URLs that contain an http or https scheme; any other value shows the
     * file-not-found toast.
     */
    private void downloadFile(String fileURL) {


        //check url has httpS
        if (fileURL.contains("https://")||fileURL.contains("http://")){

            //show message
            Toast.makeText(getActivity(),getResources().getString(R.string.video_is_downloading),Toast.LENGTH_LONG).show();
            //set up url
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(fileURL));
            //set file name
            String filename = fileURL.substring(fileURL.lastIndexOf('/')+1);
            String substring = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
            // strip the query part, if any
            if (substring.indexOf('?') >= 0) {
                substring = substring.substring(0, substring.indexOf('?'));
            }
            // The file is named by the current milliseconds plus that extension, so two downloads
            // of one URL don't share a name.
            filename = String.valueOf(System.currentTimeMillis())+substring;


            //set description
            req.setDescription(getResources().getString(R.string.video_is_being_downloaded));
            req.setTitle(filename);

            // Media scanning and the completion notification need API 11; older devices keep the
            // manager's defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                req.allowScanningByMediaScanner();
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // Writes to the public Downloads folder under the generated name, which is also the
            // notification title.
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            //enqueuing
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(req);
        }else {
            Toast.makeText(getActivity(),getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The popup uses the R.style.PopupMenu theme and is anchored to the tapped overflow icon.
     */
    private void showPopupMenu(Video video, View v, int position) {
        // inflate menu
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_video, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(video, position));
        popup.show();
    }





    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String videoUrl;
        public MyMenuItemClickListener(Video video, int position) {
            // Takes the URL when the popup opens, so a later rebind of the row doesn't change what
            // gets downloaded.
            videoUrl = video.getUrl();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_download_video:
                    downloadFile(videoUrl);
                    return true;
                default:
            }
            // Any item other than download returns false, so the click is not consumed here.
            return false;
        }
    }


    /**
     * Each instance draws its own 25-character id, so a recreated fragment counts as a different
     * viewer.
     */
    public String getUid() {
        MyStringRandomGen stringRandomGen = new MyStringRandomGen();
        if (uid == null) uid = stringRandomGen.generateRandomStringWithLength(25);

        return uid;
    }
}
