/*
 * Plays one gallery video full screen with EasyVideoPlayer. onCreate hides the title bar and
 * status bar, sets this activity as the player callback and calls loadSource. loadSource reads the
 * VIDEO_KEY extra and listens to that video's record under the school's gallery path. Each data
 * change sets the player source from the record's URL, and a missing record shows a toast and
 * closes the activity. The listener stays attached until onDestroy removes it, and onPause pauses
 * playback.
 */
package info.infinity.shps.videos;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Video;

public class MyPlayerActivity extends AppCompatActivity implements EasyVideoCallback {

  private DatabaseReference mDatabase;
  private ValueEventListener videoListener;
  protected EasyVideoPlayer player;
  /**
   * Static, so the key and URL are shared by every instance of this class and outlive the
   * activity.
   */
  private static String videoUrl;
  private static String postKey;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView, because window features can't be requested once content has
    // been added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_my_player);

    player = findViewById(R.id.player);
    player.setCallback(this);
    loadSource();
  }

  /**
   * Plays the gallery video named by the VIDEO_KEY extra; VideoContentPlayer plays a given URL
   * instead.
   */
  protected void loadSource() {
    // Callers must pass VIDEO_KEY, because the key is used directly as a database path segment
    // below.
    postKey = getIntent().getStringExtra("VIDEO_KEY");

    mDatabase = FirebaseDatabase.getInstance().getReference().child("SHPS")
        .child(MySharedPreferencesHelper.getSchoolName(this
            .getApplicationContext()))
        .child("Gallery")
        .child("Videos")
        .child(postKey);
    videoListener = mDatabase.addValueEventListener(new ValueEventListener() {
          @Override public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot.exists()) {
              // Each change to the record sets the player's source again from the URL then stored.
              videoUrl = dataSnapshot
                  .getValue(Video.class)
                  .getUrl();

              player.setSource(Uri.parse(videoUrl));
            }else{
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_not_available), Toast.LENGTH_LONG).show();
              finish();
            }
          }

          // Read errors are ignored, leaving the player without a source.
          @Override public void onCancelled(DatabaseError databaseError) {

          }
        });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the gallery lookup; VideoContentPlayer starts none, so mDatabase stays null there.
    if (mDatabase != null) {
      mDatabase.removeEventListener(videoListener);
    }
  }

  @Override public void onPause() {
    super.onPause();
    // Pausing here stops playback once the activity leaves the foreground.
    player.pause();
  }

  @Override public void onStarted(EasyVideoPlayer player) {

  }

  @Override public void onPaused(EasyVideoPlayer player) {

  }

  @Override public void onPreparing(EasyVideoPlayer player) {

  }

  @Override public void onPrepared(EasyVideoPlayer player) {

  }

  @Override public void onBuffering(int percent) {

  }

  @Override public void onError(EasyVideoPlayer player, Exception e) {

  }

  @Override public void onCompletion(EasyVideoPlayer player) {

  }

  @Override public void onRetry(EasyVideoPlayer player, Uri source) {

  }

  @Override public void onSubmit(EasyVideoPlayer player, Uri source) {

  }
}
