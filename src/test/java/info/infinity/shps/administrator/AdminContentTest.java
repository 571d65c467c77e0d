/*
 * Tests the administrator's content screens: AdminAddVideo for classroom and gallery videos,
 * Syllabus together with AddSyllabus, and AddBookIntoLibrary. Each test fills views through the
 * SchoolFixture and AdminSteps helpers, triggers the screen's action, and reads the school's
 * database nodes back, comparing several fields at once as one string joined by "|". Pictures come
 * from AdminSteps.picture(), and stored() checks that a saved URL names a file that exists.
 * waitFor runs the looper repeatedly because uploads complete off the main thread.
 */
package info.infinity.shps.administrator;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.infinity.shps.R;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;

/** Issue 5, jobs 4-6: videos, the syllabus and the library. */
@RunWith(RobolectricTestRunner.class)
public class AdminContentTest {

    @Test
    public void addsAClassroomVideoByThumbnailUrlAndAGalleryVideoByPickedImage() {
        // Spinner position 7 is the standard whose videos the final assertion reads under
        // DigitalVideoContent/FIFTH.
        AdminAddVideo screen = start(AdminAddVideo.class);
        ((Spinner) screen.findViewById(R.id.spinnerStandard)).setSelection(7);
        type(screen, R.id.etYoutubeVideoID, "dQw4w9WgXcQ");
        click(screen, R.id.tvUploadGalleryVideo);
        // Submitting without a title must put an error on the title field and save nothing yet.
        assertNotNull(error(screen, R.id.etVideoTitle));
        // Typed in lower case; the saved title is expected with each word capitalised, as
        // "Fractions Made Easy".
        type(screen, R.id.etVideoTitle, "fractions made easy");
        type(screen, R.id.etThumbnailURL, "https://img.youtube.com/vi/dQw4w9WgXcQ/0.jpg");
        click(screen, R.id.tvUploadGalleryVideo);
        // After a successful add a dialog offers ADD MORE, which keeps the form open for the
        // second video.
        press("ADD MORE");

        ((Spinner) screen.findViewById(R.id.spinnerStandard)).setSelection(17);
        ((Switch) screen.findViewById(R.id.videoThumbnailSwitch)).setChecked(true);
        // With the thumbnail switch on, the thumbnail comes from a picked image instead of a URL,
        // and the video is expected under Gallery/Videos.
        type(screen, R.id.etVideoTitle, "annual day dance");
        type(screen, R.id.etYoutubeVideoID, "a1B2c3D4e5F");
        click(screen, R.id.ivVideoThumbnail);
        // Returns a fresh JPEG to the picker that the thumbnail view started for a result.
        answer(screen, picture());
        click(screen, R.id.tvUploadGalleryVideo);
        // The picked image uploads off the main thread, so the test waits for the gallery node
        // before answering the dialog.
        waitFor(() -> value("/Gallery/Videos") != null);
        press("CANCEL");
        // CANCEL on the follow-up dialog closes the form.
        assertTrue(screen.isFinishing());

        assertEquals("Fractions Made Easy|dQw4w9WgXcQ|https://img.youtube.com/vi/dQw4w9WgXcQ/0.jpg",
                fields(first("/DigitalVideoContent/FIFTH"), "title", "url", "thumbnail"));
        DataSnapshot gallery = first("/Gallery/Videos");
        assertEquals("Annual Day Dance|a1B2c3D4e5F", fields(gallery, "title", "url"));
        // The gallery thumbnail must be a URL of a stored file, not the typed id.
        assertTrue(stored(gallery.child("thumbnail").getValue()));
    }

    @Test
    public void syllabusRowOpensAddSyllabusWhichSavesThatEntry() {
        // Push keys sort by creation time, so the entry pushed second appears as row 1 when the
        // screen reads the list on start.
        DatabaseReference entries = FirebaseDatabase.getInstance().getReference(SCHOOL + "/Syllabus/SyllabusList");
        entries.push().setValue(new info.infinity.shps.models.Syllabus("First", "Numbers to 100"));
        entries.push().setValue(new info.infinity.shps.models.Syllabus("Second", "Tables 2 to 10"));
        Syllabus screen = start(Syllabus.class);
        RecyclerView list = screen.findViewById(R.id.syllabus_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row's overflow button opens AddSyllabus for that entry and passes its key in the KEY
        // extra, which is used below to read the saved node.
        row(list, 1).findViewById(R.id.manage_syllabus_overflow).performClick();
        AddSyllabus edit = next(screen, AddSyllabus.class);
        // The form opens filled with the chosen entry's text.
        assertEquals("Tables 2 to 10", text(edit, R.id.et_syllabus_text));
        type(edit, R.id.et_syllabus_text, "Tables 2 to 20, fractions");
        click(edit, R.id.btn_save_syllabus);

        assertEquals("Second|Tables 2 to 20, fractions", fields(read(SCHOOL + "/Syllabus/SyllabusList/"
                + edit.getIntent().getStringExtra("KEY")), "standard", "syllabus"));
        // The row in the still-open list already shows the edit, so the list keeps following the
        // node.
        assertEquals("Tables 2 to 20, fractions", text(row(list, 1), R.id.item_model_syllabus));
    }

    @Test
    public void aClosedSyllabusStopsFollowingTheList() {
        DatabaseReference entries = FirebaseDatabase.getInstance().getReference(SCHOOL + "/Syllabus/SyllabusList");
        entries.push().setValue(new info.infinity.shps.models.Syllabus("First", "Numbers to 100"));
        // A controller is kept so the screen's lifecycle can be driven through pause, stop and
        // destroy.
        ActivityController<Syllabus> screen = Robolectric.buildActivity(Syllabus.class).setup();
        idle();
        RecyclerView.Adapter<?> rows = ((RecyclerView) screen.get().findViewById(R.id.syllabus_recycler_view)).getAdapter();
        // After destroy, a new push must not reach the adapter; a listener still attached would
        // raise the count to 2.
        screen.pause().stop().destroy();
        entries.push().setValue(new info.infinity.shps.models.Syllabus("Second", "Tables 2 to 10"));
        idle();
        assertEquals(1, rows.getItemCount());
    }

    @Test
    public void addsABookWithItsGeneratedIdQuantityAndPhoto() {
        AddBookIntoLibrary form = start(AddBookIntoLibrary.class);
        type(form, R.id.et_bookName, "The Story of My Experiments");
        type(form, R.id.et_bookWriter, "Mohandas Karamchand Gandhi");
        // The publisher error sits on its TextInputLayout, which error() reads instead of the
        // EditText.
        click(form, R.id.btn_fab_upload_book);
        assertNotNull(error(form, R.id.input_layout_et_bookPublisher));
        type(form, R.id.et_bookPublisher, "Navajivan Trust");
        type(form, R.id.et_bookDesc, "An autobiography");
        EditText id = form.findViewById(R.id.et_book_id);
        // A down and up touch fills the id: two letters or digits, then the initials of the title
        // (TSOME), the writer (MKG) and the publisher (NT).
        id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(id.getText().toString(), id.getText().toString().matches("[A-Z0-9]{2}TSOMEMKGNT"));
        ((Spinner) form.findViewById(R.id.spinner_book_quantity)).setSelection(5);
        // choose(1) takes the second row of the dialog's list, and answer supplies the picture to
        // whatever that row started for a result.
        click(form, R.id.book_image);
        choose(1);
        answer(form, picture());
        click(form, R.id.btn_fab_upload_book);
        // The form finishes itself only after the photo upload and the save complete.
        waitFor(form::isFinishing);

        DataSnapshot book = first("/Books");
        // Spinner position 5 is saved as qty 5, next to the generated id.
        assertEquals(id.getText() + "|The Story of My Experiments|5", fields(book, "id", "name", "qty"));
        assertTrue(stored(book.child("picURL").getValue()));
    }

    @Test
    public void aVideoWithoutItsIdOrPickedThumbnailIsNotAdded() {
        AdminAddVideo video = start(AdminAddVideo.class);
        type(video, R.id.etVideoTitle, "Algebra");
        type(video, R.id.etThumbnailURL, "https://img.youtube.com/vi/x/0.jpg");
        // An empty video id is refused with an error on its field.
        click(video, R.id.tvUploadGalleryVideo);
        assertNotNull(error(video, R.id.etYoutubeVideoID));
        type(video, R.id.etYoutubeVideoID, "x");
        ((Switch) video.findViewById(R.id.videoThumbnailSwitch)).setChecked(true);
        // With the switch on but no image picked, the add must also be refused.
        click(video, R.id.tvUploadGalleryVideo);
        // Neither refused attempt may create the DigitalVideoContent node.
        assertNull(value("/DigitalVideoContent"));
    }
}
