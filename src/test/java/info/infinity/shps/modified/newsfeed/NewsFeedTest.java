/*
 * Robolectric tests for the news feed screen. Posts are made through the title and body fields and
 * the post button, using the post helper. They are then edited or deleted through the prompt that
 * opens on a row tap. Each result is checked against both the NewsFeed node in the database and
 * the adapter's count.
 */
package info.infinity.shps.modified.newsfeed;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import info.infinity.shps.R;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /**
     * Covers a refused post (title missing), two good posts, an edit through the prompt and a
     * delete, in that order.
     */
    @Test
    public void postsTwoEditsOneInThePromptAndRemovesTheOther() {
        NewsFeed feed = start(NewsFeed.class);
        type(feed, R.id.et_post_body, "The school stays closed on Monday.");
        click(feed, R.id.btn_post);
        // A body without a title leaves an error on the title field; the count of 2 below shows
        // that this attempt saved nothing.
        assertNotNull(error(feed, R.id.et_post_title));
        post(feed, "Holiday", "The school stays closed on Monday.");
        post(feed, "Exams", "Half-yearly exams start on 20 September.");

        RecyclerView list = feed.findViewById(R.id.news_feed_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(500, list.getItemAnimator().getAddDuration()); // the chosen animator's own duration
        // Position 1 holds "Exams", the later of the two posts.
        assertEquals("Exams", text(row(list, 1), R.id.tv_post_title));
        row(list, 1).performClick();
        idle();
        // Edit opens a text input, and Update saves what was typed as the new title.
        press("Edit");
        input("Exams postponed");
        press("Update");
        // Position 0 is "Holiday", which is the post deleted here.
        row(list, 0).performClick();
        idle();
        press("Delete");

        assertEquals(1, read(SCHOOL + "/NewsFeed").getChildrenCount());
        // The one post left is the edited "Exams"; its title changed while its body stayed the
        // same.
        assertEquals("Exams postponed|Half-yearly exams start on 20 September.",
                fields(first("/NewsFeed"), "title", "body"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * An edit to a single space counts as empty: a toast refuses it and the stored title stays
     * "Holiday".
     */
    @Test
    public void anEditThatEmptiesThePostIsRefused() {
        NewsFeed feed = start(NewsFeed.class);
        post(feed, "Holiday", "The school stays closed on Monday.");
        row((RecyclerView) feed.findViewById(R.id.news_feed_recycler_view), 0).performClick();
        idle();
        press("Edit");
        input(" ");
        press("Update");
        assertEquals(feed.getString(R.string.cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Holiday", first("/NewsFeed").child("title").getValue());
    }

    /**
     * Fills title and body and then presses post; the tests' posts all go through here.
     */
    private static void post(NewsFeed feed, String title, String body) {
        type(feed, R.id.et_post_title, title);
        type(feed, R.id.et_post_body, body);
        click(feed, R.id.btn_post);
    }
}
