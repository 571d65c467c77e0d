package info.infinity.shps.student_module.digital_classroom;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import info.infinity.shps.R;

/**
 * Plays the digital classroom video whose URL DigitalClassroom passes in the "VIDEO_URL" extra,
 * full screen; MyPlayerActivity without the database lookup.
 */
public class VideoContentPlayer extends AppCompatActivity implements EasyVideoCallback {

  private EasyVideoPlayer player;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_my_player);

    String videoUrl = getIntent().getStringExtra("VIDEO_URL");

    player = (EasyVideoPlayer) findViewById(R.id.player);
    player.setCallback(this);

    if (!TextUtils.isEmpty(videoUrl)) {
      player.setSource(Uri.parse(videoUrl));
    } else {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_not_available), Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override public void onPause() {
    super.onPause();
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
    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_not_available), Toast.LENGTH_LONG).show();
  }

  @Override public void onCompletion(EasyVideoPlayer player) {

  }

  @Override public void onRetry(EasyVideoPlayer player, Uri source) {

  }

  @Override public void onSubmit(EasyVideoPlayer player, Uri source) {

  }
}
