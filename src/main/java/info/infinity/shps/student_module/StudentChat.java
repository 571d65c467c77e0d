/*
 * Runs a chat room for the student's school: it lists recent messages live and lets the student
 * post new ones. onCreate reads the student's name and picture once, using the roll number saved
 * in default preferences, then builds the list adapter and the send button. displayChatMessages
 * binds a FirebaseListAdapter to the query from getQuery, which keeps the list in step with the
 * room. Posting needs the name and picture from that read; until they arrive, a send attempt shows
 * a message and closes the screen. onDestroy releases the adapter.
 */
package info.infinity.shps.student_module;

import android.content.SharedPreferences;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.ChatMessage;
import info.infinity.shps.models.Student;
import info.infinity.shps.utils.GlideUtil;

public class StudentChat extends AppCompatActivity {

    FirebaseDatabase database;
    /**
     * Holds the live listener on the chat query; created in displayChatMessages and cleaned up in
     * onDestroy.
     */
    private FirebaseListAdapter<ChatMessage> adapter;


    DatabaseReference studentInfoReference;

    //Student Values
    String studentName;
    /**
     * Both stay null until the student record is read; the send handler refuses to post while
     * either is empty.
     */
    String studentPicUrl;

    private void displayChatMessages() {
        // Built from the root reference; getQuery adds the school and room path.
        Query query = getQuery(FirebaseDatabase.getInstance().getReference());
        ListView listOfMessages = findViewById(R.id.list_of_messages);

        adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class,
                                                       R.layout.message, query) {
            // Called for each row; the timestamp, written as the server time placeholder, comes
            // back as milliseconds and is shown relative to now, such as "5 minutes ago".
            @Override
            protected void populateView(View v, ChatMessage model, int position) {
                // Get references to the views of message.xml
                TextView messageText = v.findViewById(R.id.message_text);
                TextView messageUser = v.findViewById(R.id.message_user);
                TextView messageDesignation = v.findViewById(R.id.message_user_designation);
                TextView messageTime = v.findViewById(R.id.message_time);
                ImageView profilePic = v.findViewById(R.id.ivChatProfile);

                // Set their text
                messageText.setText(model.getMsg());
                messageUser.setText(model.getUser());
                messageDesignation.setText(model.getDestination());

                //Profile Pic fetch
                GlideUtil.loadProfileIcon(model.picUrl, profilePic);

                // Format the date before showing it
                messageTime.setText(DateUtils.getRelativeTimeSpanString(((Long) model.getTimestamp()).longValue()).toString());
            }
        };
        // From here the adapter fills the list and updates it as messages are added to the room.
        listOfMessages.setAdapter(adapter);
    }

    private void initView() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText input = findViewById(R.id.input);

                String message=input.getText().toString();
                // Checks run in order: empty text, a backtick anywhere, then whether the student
                // record has loaded; only a message passing all three is sent.
                if (input.getText().toString().isEmpty()) {
                    //If Text Message is empty
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
                } else if (message.contains("`"))  {
                    //If it contains any word that needs to blocked
                    Toast.makeText(getApplicationContext(), "Please use appropriate words", Toast.LENGTH_LONG).show();

                }
                else if(TextUtils.isEmpty(studentName) || TextUtils.isEmpty(studentPicUrl)) {
                    //User Name is Empty
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.configure_ur_roll_no_before_posting_in_discussion_room), Toast.LENGTH_LONG).show();
                    // Closes the chat; this is reached when the student read found no record or
                    // has not answered yet.
                    finish();
                }
                else {
                    // Read the input field and push a new ChatMessage
                    // to the Firebase database

                    DatabaseReference chatRoomReference = FirebaseDatabase.getInstance().getReference().child("SHPS")
                            .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                            .child("ChatRoom");

                    // push() gives each message a new key ordered by creation time, and
                    // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds,
                    // which the list orders by.
                    chatRoomReference.push()
                            .setValue(new ChatMessage(studentName,
                                                                                "Student",
                                                      studentPicUrl,
                                                                                message,
                                                                                ServerValue.TIMESTAMP)
                            );
                    // Cleared as soon as the write is issued, not when the server confirms it.
                    input.setText("");
                }
            }
        });
    }

    public Query getQuery(DatabaseReference databaseReference) {

        // A child's key is its last path segment, so this is just "ChatRoom", the same node the
        // send handler writes to.
        String chatroomPath = databaseReference.child("ChatRoom").getKey().toString();

        // The limit applies to the ordered result whichever is called first, so the query yields
        // the 150 messages with the greatest timestamps, oldest first; a 151st message pushes the
        // oldest out of the list.
        return databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child(chatroomPath).limitToLast(150).orderByChild("timestamp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_chat);

        setTitle(getResources().getString(R.string.discussion_room));

        database = FirebaseDatabase.getInstance();

        //shared preferences ID

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a saved roll number the literal default becomes the path key, and the read finds
        // a record only if one exists under that key.
        String rollNumber = prefs.getString("prefRollnumber", "NULL");


        studentInfoReference = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students").child(rollNumber).child("StudentsInfo");

        // Answers asynchronously; the adapter and button are set up below without waiting for it.
        studentInfoReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no record the name and picture stay null, so posting stays refused.
                if (dataSnapshot.exists()) {
                    Student studentInfo = dataSnapshot.getValue(Student.class);
                    studentName = studentInfo.getName();
                    studentPicUrl = studentInfo.getPicUrl();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //Let it be empty
            }
        });


        //Display Chat messages
        displayChatMessages();

        //Button to send a message
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's database listener on the chat room.
        adapter.cleanup();
    }
}
