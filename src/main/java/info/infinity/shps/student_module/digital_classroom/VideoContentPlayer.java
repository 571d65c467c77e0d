package info.infinity.shps.student_module.digital_classroom;

import android.net.Uri;

import info.infinity.shps.videos.MyPlayerActivity;

/**
 * Plays the digital classroom video whose URL DigitalClassroom passes in the "VIDEO_URL" extra:
 * MyPlayerActivity without the database lookup.
 */
public class VideoContentPlayer extends MyPlayerActivity {

  /**
   * Replaces the database lookup. The extra must be present, because Uri.parse throws on null.
   */
  @Override protected void loadSource() {
    player.setSource(Uri.parse(getIntent().getStringExtra("VIDEO_URL")));
  }
}
