/*
 * Robolectric tests for the four-tab digital classroom over the seeded school's videos; in this
 * data each subject has two videos. A tap on a video raises its vCount and opens
 * VideoContentPlayer with the video's url. The overflow menu's download hands web addresses to
 * DownloadManager and refuses the seeded placeholder url. A second test checks that lists whose
 * tab the pager dropped stop following the database, while a revisited tab builds a fresh, current
 * list.
 */
package info.infinity.shps.student_module.digital_classroom;

import android.app.DownloadManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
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
 * The digital classroom (issue 10, job 2) over the videos AddNewSchool seeds.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalClassroomTest {

    /**
     * Selects the page and idles so its fragment has a view. It relies on getItem(position)
     * returning the fragment the pager is showing, because getView() must already be set.
     */
    private static RecyclerView tab(DigitalClassroom classroom, int position) {
        ViewPager pager = classroom.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.poemRecyclerView);
    }

    /**
     * The row must be laid out before its overflow button can be clicked, hence the scroll and the
     * short pass.
     */
    private static void download(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the download item, as a tap on that menu
        // entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_download_video));
        idle();
    }

    @Test
    public void fourTabsListTheirVideosATapCountsAndPlaysAndDownloadTakesOnlyWebAddresses() {
        SchoolFixture.seedSchool();
        // One extra English video with a real web address: English then has 3 videos and every
        // other tab has 2.
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/English").push()
                .setValue(new Video("Parts of speech", "https://videos.example/parts.mp4", "https://videos.example/parts.png", 0, ServerValue.TIMESTAMP));
        DigitalClassroom classroom = start(DigitalClassroom.class);

        TabLayout tabs = classroom.findViewById(R.id.tabs);
        String[] titles = {"Poems", "Hindi", "English", "Maths"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // English, at index 2, is the only tab expected to hold 3 videos.
            assertEquals(i == 2 ? 3 : 2, tab(classroom, i).getAdapter().getItemCount());
        }

        // a Hindi video: the view is counted and VideoContentPlayer plays its url
        RecyclerView hindi = tab(classroom, 1);
        // The database key of the first Hindi item is kept so its vCount can be read after the
        // tap.
        String key = ((FirebaseRecyclerAdapter) hindi.getAdapter()).getRef(0).getKey();
        hindi.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The tap raised this video's vCount from 0 to 1.
        assertEquals(1, (int) read(SCHOOL + "/DigitalVideoContent/Hindi/" + key + "/vCount").getValue(Integer.class));
        VideoContentPlayer player = next(classroom, VideoContentPlayer.class);
        // The VideoView is the first child of the player container.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.player)).getChildAt(0);
        assertEquals("Url", shadowOf(video).getVideoURIString());

        // downloads: the web address is handed on, the seeded "Url" is refused
        RecyclerView english = tab(classroom, 2);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) classroom.getSystemService(Context.DOWNLOAD_SERVICE));
        // Position 2 holds the video pushed in this test; its web address becomes the one download
        // request.
        download(english, 2);
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://videos.example/parts.mp4",
                ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(0))).getUri().toString());
        // Position 0 is a seeded video whose url is not a web address: a toast refuses it and the
        // request count stays at 1.
        download(english, 0);
        assertEquals(classroom.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void tabsLeftBehindNoLongerFollowTheirVideosAndListAgainOnReturn() {
        SchoolFixture.seedSchool();
        DigitalClassroom classroom = start(DigitalClassroom.class);
        String[] subjects = {"Poems", "Hindi", "English", "Maths"};
        RecyclerView.Adapter[] left = new RecyclerView.Adapter[subjects.length];
        for (int i = 0; i < subjects.length; i++) {
            // Each tab's adapter is kept while its page is current.
            left[i] = tab(classroom, i).getAdapter();
        }
        RecyclerView poems = tab(classroom, 0);   // the pager dropped the views of Poems and Hindi, then of English and Maths

        for (String subject : subjects) {
            // Every subject gets one new video after the adapters were kept.
            FirebaseDatabase.getInstance().getReference(SCHOOL + "/DigitalVideoContent/" + subject).push()
                    .setValue(new Video("Revision", "https://videos.example/r.mp4", "https://videos.example/r.png", 0, ServerValue.TIMESTAMP));
        }
        idle();
        StringBuilder counts = new StringBuilder();
        for (RecyclerView.Adapter adapter : left) {
            counts.append(adapter.getItemCount());
        }
        // "2222": none of the kept adapters picked up its subject's new video.
        assertEquals("2222", counts.toString());
        // Going back to Poems builds a new list that shows all 3 of its videos.
        assertEquals(3, poems.getAdapter().getItemCount());
    }
}
