/*
 * Robolectric tests that check the gallery video list and the player activity against the
 * in-process database. The helper addGalleryVideo pushes a video and returns its key, which the
 * tests pass to the player as VIDEO_KEY and use to read back the row's vCount. The tests then
 * drive the activities through refresh, row clicks and teardown, checking for each what happens on
 * the next write: a live adapter or player picks the write up, while a replaced adapter or a
 * destroyed activity must not.
 */
package info.infinity.shps.videos;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.models.Video;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.read;
import static info.infinity.shps.SchoolFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery videos and the gallery player (issue 10, job 4).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideosTest {

    /** Pushes a gallery video as AdminAddVideo does for "Gallery"; returns its key. */
    private static String addGalleryVideo(String title, String youtubeId) {
        // push() gives a key that sorts after every earlier push, so the video added last is the
        // newest in key order.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(SCHOOL + "/Gallery/Videos").push();
        ref.setValue(new Video(title, youtubeId, "https://img.example/t.png", 0, ServerValue.TIMESTAMP));
        // Listeners hear of writes on the main thread, so idle() runs after the write and callers
        // then see the updated views.
        idle();
        return ref.getKey();
    }

    /**
     * RecyclerView child indexes need not match screen order, so the row drawn highest is found by
     * comparing getTop() over every child.
     */
    private static View topRow(RecyclerView list) {
        View top = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() < top.getTop()) {
                top = list.getChildAt(i);
            }
        }
        return top;
    }

    @Test
    public void galleryListsRefreshesAndPlaysAndThePlayerPlaysTheKeyedVideo() {
        SchoolFixture.seedSchool();
        addGalleryVideo("Annual Day", "aqz-KE-bpKQ");
        GalleryVideos gallery = start(GalleryVideos.class);
        pass(700);
        RecyclerView list = gallery.findViewById(R.id.videoRecyclerView);
        // Three is the count expected from the seeded school plus the one video added above.
        assertEquals(3, list.getAdapter().getItemCount());

        String key = addGalleryVideo("Sports Day", "dQw4w9WgXcQ");
        // Refreshing must rebuild the list, so the view is looked up again below rather than
        // reusing the old reference.
        shadowOf(gallery).clickMenuItem(R.id.action_refresh_videos);
        pass(100);
        assertEquals(gallery.getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());
        list = gallery.findViewById(R.id.videoRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        View newest = topRow(list);
        // The video pushed last must be drawn first, so the gallery is expected to list newest
        // first.
        assertEquals("Sports Day", ((TextView) newest.findViewById(R.id.title)).getText().toString());

        newest.performClick();
        idle();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        // The row click starts a view intent whose "v" query parameter carries the YouTube id
        // given at push time.
        assertEquals("dQw4w9WgXcQ", play.getData().getQueryParameter("v"));
        // One click takes the vCount stored at that key to exactly 1.
        assertEquals(1, (int) read(SCHOOL + "/Gallery/Videos/" + key + "/vCount").getValue(Integer.class));

        MyPlayerActivity player = start(MyPlayerActivity.class, new Intent().putExtra("VIDEO_KEY", key));
        // The VideoView is expected as the first child of the view under R.id.player.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
        assertEquals("dQw4w9WgXcQ", shadowOf(video).getVideoURIString());
    }

    @Test
    public void thePlayerClosesOnAnUnknownKey() {
        MyPlayerActivity player = start(MyPlayerActivity.class, new Intent().putExtra("VIDEO_KEY", "-nothing"));
        // A key with no data behind it must make the player finish at once and show the
        // not-available toast.
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.video_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshedOrClosedGalleryNoLongerFollowsTheVideos() {
        addGalleryVideo("Annual Day", "aqz-KE-bpKQ");
        // A controller is built here, not start(), so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<GalleryVideos> gallery = Robolectric.buildActivity(GalleryVideos.class).setup();
        pass(700);
        RecyclerView list = gallery.get().findViewById(R.id.videoRecyclerView);
        RecyclerView.Adapter first = list.getAdapter();
        shadowOf(gallery.get()).clickMenuItem(R.id.action_refresh_videos);
        pass(100);
        RecyclerView.Adapter second = list.getAdapter();

        addGalleryVideo("Sports Day", "dQw4w9WgXcQ");
        // The adapter replaced by the refresh must stay at 1 while the new adapter counts the
        // added video (1 to 2).
        assertEquals(1, first.getItemCount());
        assertEquals(2, second.getItemCount());

        // After teardown, a further write must leave the last adapter at 2.
        gallery.pause().stop().destroy();
        addGalleryVideo("Prize Day", "abcdefghijk");
        assertEquals(2, second.getItemCount());
    }

    @Test
    public void aClosedPlayerNoLongerFollowsItsVideo() {
        String key = addGalleryVideo("Sports Day", "dQw4w9WgXcQ");
        ActivityController<MyPlayerActivity> player = Robolectric.buildActivity(MyPlayerActivity.class,
                new Intent().putExtra("VIDEO_KEY", key)).setup();
        idle();
        VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.player)).getChildAt(0);
        assertEquals("dQw4w9WgXcQ", shadowOf(video).getVideoURIString());

        player.pause().stop().destroy();
        // Changing the url after destroy must leave the VideoView on its old URI.
        SchoolFixture.write(SCHOOL + "/Gallery/Videos/" + key + "/url", "aqz-KE-bpKQ");
        assertEquals("dQw4w9WgXcQ", shadowOf(video).getVideoURIString());
    }
}
