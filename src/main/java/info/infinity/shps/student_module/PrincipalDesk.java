/*
 * Shows the principal's photo, name and message from the database and offers an email button.
 * onCreate sets up the toolbar and a reference under the school name from
 * MySharedPreferencesHelper, then getPrincipalValues registers a single read. Its callback copies
 * the record into the string fields, sets the collapsing toolbar title and only then calls
 * initViews. initViews loads the photo, sets the message and wires the button to mailToPrincipal,
 * which uses the stored email. With no record nothing is filled and the button gets no handler.
 */
package info.infinity.shps.student_module;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.PrincipalInfo;

public class PrincipalDesk extends AppCompatActivity {

    ImageView backdropImage;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    TextView principalMessageView;

    //firebase db
    private DatabaseReference principalReference;
    /**
     * Kept so onStop can remove it and onRestart can register it again.
     */
    private ValueEventListener principalListener;

    // Principal details
    public String strName, strContact, strMessage, strPicUrl, strEmail;

    // Intent for E-mail
    private Intent EmailIntent;


    private void getPrincipalValues() {

        principalListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Views are set up only inside this branch, so a missing record leaves the layout
                // as inflated.
                if (dataSnapshot.exists()) {
                    PrincipalInfo principalInfo = dataSnapshot.getValue(PrincipalInfo.class);
                    strName = principalInfo.getPrincipalName();
                    strPicUrl = principalInfo.getPrincipalPic();
                    strEmail = principalInfo.getPrincipalEmail();
                    strContact = principalInfo.getPrincipalContact();
                    strMessage = principalInfo.getPrincipalMessage();

                    collapsingToolbarLayout.setTitle(strName);

                    // Runs on each successful read, including the one repeated in onRestart, so
                    // views are found again and the image reloaded each time.
                    initViews();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //Let it be empty
            }
        };

        principalReference.addListenerForSingleValueEvent(principalListener);

    }

    private void initViews() {
        backdropImage = findViewById(R.id.main_backdrop);
        // A plain fill in the primary color, shown until Glide has fetched the picture at
        // strPicUrl.
        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary) );
        Glide.with(this)
                .load(strPicUrl)
                .placeholder(cd)
                .into(backdropImage);

        principalMessageView = findViewById(R.id.tv_from_principles);
        // The font is created from the app's assets on every call.
        Typeface caviarDreams = Typeface.createFromAsset(getAssets(),  "CaviarDreams.ttf");
        principalMessageView.setTypeface(caviarDreams);
        principalMessageView.setText(strMessage);

        FloatingActionButton emailBtn = findViewById(R.id.principal_fab);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailToPrincipal();
            }
        });

    }

    public void mailToPrincipal() {
        // mailto URI with the stored address; the subject is preset and the body empty.
        EmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",strEmail, null));
        EmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Query");
        EmailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(EmailIntent, "Send E-mail"));
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_desk);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be found before the read starts, since the callback sets its title.
        collapsingToolbarLayout = this.findViewById(R.id.main_collapsing);

        principalReference = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Principal");

        // Needs principalReference from the line above.
        getPrincipalValues();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(principalListener != null) {
            principalReference.removeEventListener(principalListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads again what onStop may have cancelled before it arrived.
        principalReference.addListenerForSingleValueEvent(principalListener);
    }
}
