/*
 * Base fragment for a list of fee history entries backed by a FirebaseRecyclerAdapter; each
 * subclass supplies the query through getQuery. onCreateView gets the root reference, the
 * RecyclerView and the progress bar. onActivityCreated then runs an AsyncTask that hides the list,
 * steps the progress bar up to Constants.getProgressBarPercentValue(), and on completion shows the
 * list and calls loadRecyclerView. That method calls getQuery with the root reference and attaches
 * the adapter. onDestroy cancels the task and releases the adapter.
 */
package info.infinity.shps.student_module.fee_history;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import info.infinity.shps.R;
import info.infinity.shps.app.Constants;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.FeeHistory;
import info.infinity.shps.utils.MyAnimUtils;

/**
 * Shows a list of fee history entries from the Firebase database.
 * Subclasses override getQuery to return the query to display.
 */
public abstract class FeeHistoryListFragment extends Fragment {

    /**
     * Root of the database; getQuery builds the listed path from it.
     */
    private DatabaseReference mDatabase;

    /**
     * Stays null until loadRecyclerView runs after the progress animation, which is why onDestroy
     * checks it.
     */
    private FirebaseRecyclerAdapter<FeeHistory, FeeHistoryViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;

    private static final String TAG = "FeeHistoryListFragment";

    private ProgressBar loadingProgressBar;
    /**
     * Kept so that onDestroy can cancel the running animation.
     */
    private AsyncTask<Void, Void, Void> progressTask;


    public FeeHistoryListFragment() {}

    private void loadRecyclerView(){

        mManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end puts the last item of the query at the top and opens
        // the list scrolled there, so with an ascending query the newest entry comes first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        // Set random animations to be applied to the RecyclerView items.
        MyAnimUtils.randomRecyclerViewAnimations(mRecycler);

        // Set up FirebaseRecyclerAdapter with the Query
        Class modelClass = FeeHistory.class;
        Class viewHolderClass = FeeHistoryViewHolder.class;
        // The subclass query is asked for only here, once the animation has ended and the fragment
        // is attached.
        Query userQuery = getQuery(mDatabase);

        // The adapter listens to the query and binds each child snapshot, read as a FeeHistory,
        // into an item_fee_history row.
        mAdapter = new FirebaseRecyclerAdapter<FeeHistory, FeeHistoryViewHolder>(modelClass, R.layout.item_fee_history, viewHolderClass, userQuery) {
            @Override
            protected void populateViewHolder(final FeeHistoryViewHolder viewHolder, final FeeHistory model, final int position) {

                // getRef(position) gives the database reference of this row's own entry.
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole post view
                final String feeHistoryKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // Falls back to the literal "NULL" when no roll number has been saved.
                        String studRollNumber = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("prefRollnumber", "NULL");
                        DatabaseReference globalPostRef = mDatabase.child("SHPS")
                                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                                .child("Students")
                                .child(studRollNumber)
                                .child("FeeHistory");
                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);
    }
    /**
     * Must return a query under the given root; it is called once each time loadRecyclerView
     * builds the adapter.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    /**
     * Needs a signed-in user, since FirebaseAuth returns no current user otherwise.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressTask = new AsyncTask<Void, Void, Void>() {

            // Shared between the background loop and the posted runnables; each runnable reads it
            // when it runs, so it can show a later value than the one at posting.
            int progress = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The list stays hidden while the bar animates.
                mRecycler.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs limit+1 steps of at least 5 ms each; a limit of 100 takes progress from 1
                // to 101 in about half a second.
                while (progress <= Constants.getProgressBarPercentValue()) {
                    progress++;
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Posted through the progress bar, which stays set if the fragment is detached
                    // during the loop, when getActivity would return null.
                    loadingProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar.setProgress(progress);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The list is shown again before loadRecyclerView attaches the adapter.
                mRecycler.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                loadRecyclerView();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_all_fee_history, container, false);

        /**
         * Connecting to the database.
         * **/

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = rootView.findViewById(R.id.messages_list);
        mRecycler.setHasFixedSize(false);

        loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
        // Hidden until onPreExecute shows it.
        loadingProgressBar.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressTask != null) {
            // A cancelled animation never calls onPostExecute, so no adapter is made after this.
            progressTask.cancel(false);
        }
        if (mAdapter != null) {
            // Stops the adapter's listeners on the query.
            mAdapter.cleanup();
        }
    }
}
