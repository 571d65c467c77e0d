/*
 * Shows the YouTube videos stored under one class of the current school in Firebase as a scrolling
 * list, and lets each one be played or downloaded. onCreate reads the class name from the
 * launching intent, and after a short delay a FirebaseRecyclerAdapter is bound to a query on that
 * class's video records. A tap on a row updates that record's view data in a transaction, opens
 * the video in the standalone YouTube player and then deletes the record's views child. The
 * overflow menu on a row can hand the video URL to the system DownloadManager.
 */
package info.infinity.shps.modified.digital_classroom;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.youtube.player.YouTubeBaseActivity;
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

public class YoutubeVideoList extends YouTubeBaseActivity{

	private RecyclerView mRecycler;

	private LinearLayoutManager mManager;
	/**
	 * Built only in loadRecyclerView, so it stays null until the delayed load runs; onDestroy
	 * checks for that.
	 */
	private FirebaseRecyclerAdapter<Video, VideoViewHolder> mAdapter;
	private DatabaseReference mDatabase;

	private String uid;
	/**
	 * Taken from the "className" intent extra; it forms one segment of the database path in both
	 * getQuery and the click handler, so the two paths match.
	 */
	private String className;

	/**
	 * Holds one row's views, looked up once when the row is inflated so binding does no further
	 * lookups.
	 */
	public static class VideoViewHolder extends RecyclerView.ViewHolder {

		public TextView videoTitle, videoViews, videoTimestamp;
		public ImageView videoThumbnail;
		public ImageView overflow;
		public ImageView ivEye;

		public VideoViewHolder(View itemView) {
			super(itemView);

			videoTitle = itemView.findViewById(R.id.title);
			videoViews = itemView.findViewById(R.id.vCount);
			ivEye = itemView.findViewById(R.id.ivEye);
			videoTimestamp = itemView.findViewById(R.id.videoTimestamp);
			videoThumbnail = itemView.findViewById(R.id.thumbnail);
			overflow = itemView.findViewById(R.id.video_overflow);
			// The overflow icon starts hidden; bindToPost still gives it a click listener.
			overflow.setVisibility(View.GONE);

		}

		public void bindToPost(Video video, View.OnClickListener videoClickListener) {

			GlideUtil.loadVideoThumbnail(video.getThumbnail(), videoThumbnail);
			videoTitle.setText(video.getTitle());
			videoViews.setText(String.valueOf(video.getvCount()) + "  views");

			// The stored timestamp is read as epoch milliseconds and shown relative to now, such
			// as "5 minutes ago".
			long ms = (long) video.getTimestamp();
			videoTimestamp.setText(DateUtils.getRelativeTimeSpanString(ms).toString());


			overflow.setOnClickListener(videoClickListener);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_youtube_video_list);
		// A missing extra leaves className null, and both database paths are built from it.
		className = getIntent().getStringExtra("className");
		setTitle(className);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// Releases the adapter's database listeners; it is null if the list was never built.
			mAdapter.cleanup();
		}
	}

	private void initViews() {
		mDatabase = FirebaseDatabase.getInstance().getReference();
		mRecycler = findViewById(R.id.youtubeRecyclerView);
		// The Handler is made on the main thread, so loadRecyclerView runs there about 600 ms
		// after onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadRecyclerView();
			}
		}, 600);
	}

	private void loadRecyclerView(){
		mManager = new LinearLayoutManager(getApplicationContext());
		// The query returns records oldest first; reversing the layout and stacking from the end
		// puts the newest record at the top.
		mManager.setReverseLayout(true);
		mManager.setStackFromEnd(true);
		mRecycler.setLayoutManager(mManager);
		MyAnimUtils.randomRecyclerViewAnimations(mRecycler);
		Query postsQuery = getQuery(mDatabase);
		mAdapter = new FirebaseRecyclerAdapter<Video, VideoViewHolder>(Video.class, R.layout.item_video,
				VideoViewHolder.class, postsQuery) {
			@Override
			protected void populateViewHolder(final VideoViewHolder viewHolder, final Video model, final int position) {
				// The snapshot's reference for this position gives the record key used to address
				// it when the row is tapped.
				final DatabaseReference videoRef = getRef(position);
				final String videoKey = videoRef.getKey();
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds the same path that getQuery uses and adds the record key,
						// pointing at this single video's record.
						final DatabaseReference incrementViewsRef = mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("DigitalVideoContent").child(className).child(videoRef.getKey());
						onVideoClicked(incrementViewsRef);
						try {
							// If no activity can handle the player intent, the exception is
							// printed and the click handler goes on.
							startActivity(YouTubeStandalonePlayer.createVideoIntent(YoutubeVideoList.this, "YOUR_YOUTUBE_API_KEY", model.getUrl()));
						}catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						// Runs straight after the transaction is started, not from its onComplete
						// callback.
						removeVideoViewsUID(incrementViewsRef);
					}
				});

				// Bind Video to ViewHolder, setting OnClickListener for the overflow button
				viewHolder.bindToPost(model, new View.OnClickListener() {
					@Override
					public void onClick(View starView) {
						showPopupMenu(model, starView, position);
					}
				});
			}

		};
		mRecycler.setAdapter(mAdapter);
	}

	private void showPopupMenu(Video model, View view, final int position) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(ctw, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_video, popup.getMenu());
		popup.setOnMenuItemClickListener(new MyMenuItemClickListener(model, position));
		popup.show();
	}

	class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
		String videoUrl;
		/**
		 * Only the video's URL is kept; the position argument is not stored.
		 */
		public MyMenuItemClickListener(Video model, int position) {
			videoUrl = model.getUrl();
		}
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Returns true only for the download item, marking it handled; any other item returns
			// false.
			switch (menuItem.getItemId()) {
				case R.id.action_download_video:
					downloadFile(videoUrl);
					return true;
				default:
			}
			return false;
		}
	}

	private Query getQuery(DatabaseReference databaseReference) {
		// Sorts the class's video records by their timestamp child and keeps at most the last 100,
		// which are the newest.
		return databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("DigitalVideoContent").child(className).orderByChild("timestamp").limitToLast(100);
	}

	/**
	 * Toggles this activity's random uid in the record's views map inside a transaction. If the
	 * uid is present, vCount drops by one and the entry is removed; otherwise vCount rises by one
	 * and the uid is added. For example, vCount 4 with no entry becomes 5.
	 */
	private void onVideoClicked(DatabaseReference videoRef) {
		videoRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData mutableData) {
				Video v = mutableData.getValue(Video.class);
				// The transaction handler may first run with no local data; returning success
				// unchanged lets the database retry with the server value.
				if (v == null) {
					return Transaction.success(mutableData);
				}
				if (v.views.containsKey(getUid())) {
					v.vCount = v.vCount - 1;
					v.views.remove(getUid());
				} else {
					v.vCount = v.vCount + 1;
					v.views.put(getUid(), true);
				}
				mutableData.setValue(v);
				return Transaction.success(mutableData);
			}

			@Override
			public void onComplete(DatabaseError databaseError, boolean b,
			                       DataSnapshot dataSnapshot) {
			}
		});
	}

	private void removeVideoViewsUID(DatabaseReference videoRef) {
		// Deletes the whole views child of the record, with every uid in it, not just this
		// activity's entry.
		videoRef.child("views").removeValue();
	}

	/**
	 * Makes a random 10-character string on the first call and keeps it in uid, so later calls
	 * return the same value.
	 */
	public String getUid() {
		// A new generator is made on every call, but the string is only generated while uid is
		// null, so one activity instance keeps a single id.
		MyStringRandomGen stringRandomGen = new MyStringRandomGen();
		if (uid == null) uid = stringRandomGen.generateRandomStringWithLength(10);
		return uid;
	}

	private void downloadFile(String url) {

		// Only URLs with an http or https scheme are queued; anything else just shows the
		// not-found message.
		if ( url.contains("https://") || url.contains("http://")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_downloading),Toast.LENGTH_LONG).show();
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			String nameOfFile = url.substring(url.lastIndexOf('/') + 1, url.length());
			// The extension is taken from the last dot in the file name (none if it has no dot).
			// Any query string is then cut off. For example, ".../clip.mp4?x=1" gives ".mp4", so
			// the file is saved as "<currentMillis>.mp4".
			String sub = nameOfFile.contains(".") ? nameOfFile.substring(nameOfFile.lastIndexOf(".")) : "";
			// Strip a query string from the extension, if there is one
			int queryStart = sub.indexOf('?');
			String extension = queryStart >= 0 ? sub.substring(0, queryStart) : sub;
			long timeStamp = System.currentTimeMillis();
			// The saved name is the current time in milliseconds plus the extension, so downloads
			// started at different milliseconds never reuse a name.
			String nameOfFileTS = timeStamp + extension;

			request.setDescription(getResources().getString(R.string.video_is_being_downloaded));
			request.setTitle(nameOfFileTS);
			// Media scanning and the completion notification calls need API level 11 (Honeycomb)
			// or higher.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// The file is written to the shared public Downloads directory under the timestamped
			// name.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameOfFileTS);
			DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
			// Queues the request; the DownloadManager service does the transfer outside this
			// activity.
			manager.enqueue(request);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
		}

	}

}
