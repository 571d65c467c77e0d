/*
 * Runs a shared discussion room whose messages live under the school's ChatRoom node. onCreate
 * starts a one-shot read of the teacher record to learn the sender's name, designation and
 * picture. It then attaches a FirebaseListAdapter that keeps the list in sync with the room and
 * wires the send button. Sending is refused until the teacher details have loaded, and a new
 * message is pushed with a server-side timestamp. onDestroy releases the adapter.
 */
package info.infinity.shps.faculty_module;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.ChatMessage;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.utils.GlideUtil;

public class TeacherChat extends AppCompatActivity{

    FirebaseDatabase firebaseDatabase;
    DatabaseReference teacherInfoReference;
    /**
     * Created in displayChatMessages during onCreate, so it is non-null by the time onDestroy
     * calls cleanup.
     */
    private FirebaseListAdapter<ChatMessage> adapter;
    /**
     * Filled asynchronously by the teacher read and null until it returns. The send handler checks
     * name and picture URL before posting.
     */
    String teacherName, teacherDesignation, teacherPicUrl;

    private void displayChatMessages() {
        ListView messagesListView = findViewById(R.id.list_of_messages);
        // The query caps the list at 200 entries, taken from the end of the value ordering of
        // ChatRoom's children. The adapter then updates the list as those children change.
        adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class,
                R.layout.message, FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("ChatRoom").limitToLast(200).orderByValue()) {
            @Override
            protected void populateView(View v, ChatMessage model, int position) {

                TextView messageText = v.findViewById(R.id.message_text);
                TextView messageUser = v.findViewById(R.id.message_user);
                TextView messageUserDesignation = v.findViewById(R.id.message_user_designation);
                TextView messageTime = v.findViewById(R.id.message_time);
                ImageView profilePic = v.findViewById(R.id.ivChatProfile);

                messageText.setText(model.getMsg());
                messageUser.setText(model.getUser());
                // Set their text
                messageUserDesignation.setText(model.getDestination());
                // The picture URL is read from the model's field directly. The timestamp below is
                // server time in milliseconds, shown relative to now, e.g. a message posted five
                // minutes earlier reads as "5 minutes ago".
                GlideUtil.loadImage(model.picUrl, profilePic);
                // Format the date before showing it
                messageTime.setText(DateUtils.getRelativeTimeSpanString(
                        (long) model.getTimestamp()).toString());
            }
        };

        // Attaching the adapter displays the room's messages in the ListView.
        messagesListView.setAdapter(adapter);
    }

    private void initView() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is looked up on every click. Only an empty string is rejected, so
                // whitespace-only text is still posted.
                EditText input = findViewById(R.id.input);
                String msg = input.getText().toString();

                if (input.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(teacherName) || TextUtils.isEmpty(teacherPicUrl)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_roll_no_before_posting_in_discussion_room), Toast.LENGTH_LONG).show();
                    TeacherChat.this.finish();
                } else {
                    // push() adds the message under a new unique child key. ServerValue.TIMESTAMP
                    // is replaced with the server's clock when written, which gives
                    // model.getTimestamp its millisecond value.
                    FirebaseDatabase.getInstance().getReference().child("SHPS")
                            .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("ChatRoom").push().setValue(new ChatMessage(teacherName, teacherDesignation,
                            teacherPicUrl, msg, ServerValue.TIMESTAMP)
                    );

                    // Clear the input
                    input.setText("");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_chat);
        setTitle(getResources().getString(R.string.discussion_room));

        firebaseDatabase = FirebaseDatabase.getInstance();
        // The employee ID saved in preferences selects which teacher record supplies the sender
        // details.
        String employeeID = PreferenceManager.getDefaultSharedPreferences(this).getString("employeeID", "");
        teacherInfoReference = firebaseDatabase.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Teachers").child(employeeID).child("TeacherInfo");
        // A one-shot read whose only effect is filling the three sender fields. Errors leave them
        // null, which blocks sending.
        teacherInfoReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Teacher teacher = dataSnapshot.getValue(Teacher.class);
                    teacherName = teacher.getName();
                    teacherDesignation = teacher.getDesignation();
                    teacherPicUrl = teacher.getPicUrl();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Load chat room contents
        displayChatMessages();
        // The send button can be tapped before the teacher read returns; the null checks in its
        // handler cover that case.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's database listeners on the chat room.
        adapter.cleanup();
    }
}
