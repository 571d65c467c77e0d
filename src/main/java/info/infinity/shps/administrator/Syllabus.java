/*
 * Lists the current school's syllabus entries in a RecyclerView backed by a live Firebase query.
 * onCreate gets the database root and the RecyclerView, then loadRecyclerView builds a
 * FirebaseRecyclerAdapter over getQuery's path SHPS/<school>/Syllabus/SyllabusList, capped at 50
 * children. Each row is filled by SyllabusViewHolder.bindToPost, whose overflow button opens
 * AddSyllabus with the entry's database key. onDestroy releases the adapter.
 */
package info.infinity.shps.administrator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;

import java.util.Random;

public class Syllabus extends AppCompatActivity {

    private String str_rollNo;
    private DatabaseReference mDatabase;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private FirebaseRecyclerAdapter<info.infinity.shps.models.Syllabus,
            Syllabus.SyllabusViewHolder> mAdapter;

    /**
     * Builds the query from the root that is passed in. limitToFirst(50) keeps the first 50
     * children in key order, so an entry past the 50th never appears in the list.
     */
    private Query getQuery(DatabaseReference mDatabase) {

        return mDatabase.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Syllabus")
                .child("SyllabusList")
                .limitToFirst(50);

    }

    private void loadRecyclerView() {

        mManager = new LinearLayoutManager(getApplicationContext());
        // Reverse layout combined with stack-from-end shows the query's children in reverse order,
        // so the last of the loaded entries appears at the top.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        mRecycler.setItemAnimator(new DefaultItemAnimator());

        // FirebaseRecyclerAdapter keeps a live listener on the query until onDestroy, so
        // additions, edits and removals appear without reloading.
        mAdapter = new FirebaseRecyclerAdapter<info.infinity.shps.models.Syllabus, SyllabusViewHolder>(info.infinity.shps.models.Syllabus.class,
                R.layout.item_syllabus,
                SyllabusViewHolder.class,
                getQuery(mDatabase)) {
            @Override
            protected void populateViewHolder(final SyllabusViewHolder viewHolder,
                                              final info.infinity
                                                      .shps
                                                      .models
                                                      .Syllabus model, final int position) {

                // The key is read from the adapter's snapshot at bind time, so it matches this
                // row's entry and is passed to AddSyllabus as the KEY extra.
                final String postKey = getRef(position).getKey();

                // Bind syllabus to ViewHolder; the overflow button opens AddSyllabus for this entry
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Syllabus.this, AddSyllabus.class);
                        intent.putExtra("KEY", postKey);
                        startActivity(intent);

                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        setTitle(getResources().getString(R.string.syllabus));

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = findViewById(R.id.syllabus_recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes need not trigger a relayout of the list itself.
        mRecycler.setHasFixedSize(true);

        loadRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's live listener on the query ends with the screen.
        mAdapter.cleanup();
    }

    /**
     * Public and static because the adapter is handed SyllabusViewHolder.class and builds holders
     * from it through the View constructor.
     */
    public static class SyllabusViewHolder extends RecyclerView.ViewHolder {

        public TextView tvStandard;
        public TextView tvSyllabus;
        public ImageView overflow;
        public LinearLayout linearLayoutSyllabusContainer;
        public View coloredView;

        public SyllabusViewHolder(View itemView) {
            super(itemView);
            tvStandard = itemView.findViewById(R.id.item_model_syllabusStandard);
            tvSyllabus = itemView.findViewById(R.id.item_model_syllabus);
            overflow = itemView.findViewById(R.id.manage_syllabus_overflow);
            linearLayoutSyllabusContainer = itemView.findViewById(R
                    .id.linearLayoutSyllabusContainer);
            coloredView = itemView.findViewById(R.id.itemSyllabusColouredView);
            // Forced visible here whatever the item layout's defaults are.
            overflow.setVisibility(View.VISIBLE);
            coloredView.setVisibility(View.VISIBLE);

        }

        public void bindToPost(info.infinity.shps.models.Syllabus syllabusModel,
                               View.OnClickListener startAddSyllabusFactivity) {

            String standard = syllabusModel.getStandard();
            String syllabus = syllabusModel.getSyllabus();

            tvStandard.setText(standard);
            tvSyllabus.setText(syllabus);

            // Set on every bind, so a recycled holder drops the listener that pointed to its
            // previous entry.
            overflow.setOnClickListener(startAddSyllabusFactivity);

            // A new colour is drawn on each bind, so a row changes colour when it is rebound or
            // scrolled back into view. nextInt(255) gives 0 to 254 per channel, so a channel value
            // of 255 never occurs.
            Random random = new Random();
            int red = random.nextInt(255);
            int green = random.nextInt(255);
            int blue = random.nextInt(255);

            coloredView.setBackgroundColor(Color.argb(255, red, green, blue));
        }

    }
}
