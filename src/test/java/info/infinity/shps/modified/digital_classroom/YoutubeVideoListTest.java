/*
 * Robolectric tests for the class-wise YouTube video screens. They write Video records straight
 * into the database under a class node and then open the class grid, or the list itself. They
 * check that the list shows only that class's videos, newest first. They also check that a tap
 * opens YouTube with the stored id, adds one view to the tapped record, and that a destroyed list
 * stops receiving database changes.
 */
package info.infinity.shps.modified.digital_classroom;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.infinity.shps.R;
import info.infinity.shps.models.Video;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.next;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.read;
import static info.infinity.shps.SchoolFixture.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video lessons by class (issue 10, job 3) over what AdminAddVideo adds.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoListTest {

    /**
     * Both FIFTH videos get a timestamp of 1500000000000 plus their third array element, so
     * "Fractions" has …001 and "Decimals" has …002 and is the newer one; the SIXTH video is a
     * decoy that must not reach the FIFTH list.
     */
    @Test
    public void aClassCellListsItsVideosNewestFirstAndATapPlaysOnYouTube() {
        // AdminAddVideo pushes to DigitalVideoContent/<STANDARD upper-cased>, url = the YouTube id
        for (String[] video : new String[][]{{"Fractions", "dQw4w9WgXcQ", "1"}, {"Decimals", "aqz-KE-bpKQ", "2"}}) {
            // Each push() gets a fresh key, so the two loop passes add two separate records under
            // FIFTH.
            FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/FIFTH").push().setValue(
                    new Video(video[0], video[1], "https://img.example/t.png", 0, 1500000000000L + Long.parseLong(video[2])));
        }
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/SIXTH").push().setValue(
                new Video("Ratios", "abcdefghijk", "https://img.example/t.png", 0, 1500000000000L));
        idle();

        // Opens the class grid; the video list is reached from it, as a user would reach it.
        YoutubeMainActivity classes = start(YoutubeMainActivity.class);
        GridView grid = classes.findViewById(R.id.grid_view);
        // The grid has 15 class cells; the cell at position 7 must be FIFTH, because the list it
        // opens shows exactly the two FIFTH videos.
        assertEquals(15, grid.getAdapter().getCount());
        grid.performItemClick(null, 7, 7);
        idle();
        // next() picks up the activity the grid click started and hands back the running
        // YoutubeVideoList.
        YoutubeVideoList list = next(classes, YoutubeVideoList.class);
        pass(700);

        RecyclerView videos = list.findViewById(R.id.youtubeRecyclerView);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Child order in a RecyclerView need not match screen order, so the row with the smaller
        // top edge is taken as the one the user sees first.
        View top = videos.getChildAt(0).getTop() < videos.getChildAt(1).getTop() ? videos.getChildAt(0) : videos.getChildAt(1);
        View older = top == videos.getChildAt(0) ? videos.getChildAt(1) : videos.getChildAt(0);
        // Newest first: "Decimals" (…002) sits above "Fractions" (…001).
        assertEquals("Decimals", ((TextView) top.findViewById(R.id.title)).getText().toString());

        // The older row (Fractions) is tapped, so the vCount check below can tell which record was
        // counted.
        older.performClick();
        idle();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The url field holds only the YouTube id, and it must come back as the "v" query
        // parameter of the VIEW intent.
        assertEquals("dQw4w9WgXcQ", play.getData().getQueryParameter("v"));
        for (DataSnapshot video : read(SCHOOL + "/DigitalVideoContent/FIFTH").getChildren()) {
            // Only the tapped "Fractions" record goes from 0 to 1 views; "Decimals" keeps 0.
            assertEquals(video.child("title").getValue().equals("Fractions") ? 1 : 0, (int) video.child("vCount").getValue(Integer.class));
        }
    }

    /**
     * A list that is closed must not keep following the class node it listened to.
     */
    @Test
    public void aClosedListNoLongerFollowsTheClassVideos() {
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/FIFTH").push().setValue(
                new Video("Fractions", "dQw4w9WgXcQ", "https://img.example/t.png", 0, 1500000000000L));
        // Opens the list directly, with the className extra that the grid would normally pass.
        ActivityController<YoutubeVideoList> list = Robolectric.buildActivity(YoutubeVideoList.class,
                new Intent().putExtra("className", "FIFTH")).setup();
        pass(700);
        RecyclerView.Adapter videos = ((RecyclerView) list.get().findViewById(R.id.youtubeRecyclerView)).getAdapter();
        assertEquals(1, videos.getItemCount());

        // The adapter is kept from before the destroy, so its count can be checked after the
        // screen is gone.
        list.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/FIFTH").push().setValue(
                new Video("Decimals", "aqz-KE-bpKQ", "https://img.example/t.png", 0, 1500000000001L));
        idle();
        // The count stays at 1 even though FIFTH now has two videos, so the adapter stopped
        // listening on destroy.
        assertEquals(1, videos.getItemCount());
    }
}
