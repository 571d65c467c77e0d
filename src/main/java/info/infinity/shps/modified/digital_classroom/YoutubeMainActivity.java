/*
 * Shows a grid of fifteen class levels, from nursery to twelfth, each with its own icon, and opens
 * YoutubeVideoList for the level tapped. onCreate sets the layout and title, then initViews
 * attaches the inner adapter, which draws menuList[i] and menuIcons[i] in cell i. initViews also
 * adds a staggered entry animation and a click listener. The listener maps each position to a
 * level name passed as the "className" extra. The two arrays and the listener's branches must stay
 * in step, because the grid shows one cell per menuList entry.
 */
package info.infinity.shps.modified.digital_classroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import info.infinity.shps.R;

public class YoutubeMainActivity extends AppCompatActivity {

    /**
     * Cell labels in grid order, fifteen entries; the adapter's getCount is this array's length.
     * Each label equals the className string the click listener sends for that position.
     */
    public String[] menuList = {"NURSERY", "LKG", "UKG", "FIRST", "SECOND",
            "THIRD", "FOURTH", "FIFTH", "SIXTH",
            "SEVENTH", "EIGHTH", "NINTH", "TENTH", "ELEVENTH", "TWELFTH"};
    /**
     * Icon resources matched by index with menuList, so index 3 draws R.drawable.one next to
     * "FIRST". The array must be at least as long as menuList, or getView overflows on the last
     * cells.
     */
    public static int[] menuIcons = {R.drawable.nursery, R.drawable.lkg, R.drawable.ukg,
                R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
                R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight,
                R.drawable.nine, R.drawable.ten, R.drawable.eleven, R.drawable.twelve};
    public String className;

    /**
     * Needs the content view set first, since findViewById looks up grid_view in the layout that
     * onCreate inflated.
     */
    private void initViews() {
        GridView grid = findViewById(R.id.grid_view);
        grid.setAdapter(new YoutubeMainActivityAdapter(YoutubeMainActivity.this, menuList, menuIcons));
        Animation gridAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_item_anim);
        // Each cell starts grid_item_anim after a delay that grows by 0.2 of the animation's
        // duration per column and per row. Later cells therefore appear in a diagonal ripple
        // rather than all at once.
        LayoutAnimationController controller = new GridLayoutAnimationController(gridAnimation, .2f, .2f);
        grid.setLayoutAnimation(controller);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i picks the level whose label is menuList[i]; for example, tapping the
                // fourth cell (i == 3) sends "FIRST". A position outside 0 to 14 matches no
                // branch, so nothing starts. Each branch builds a fresh Intent, and
                // YoutubeVideoList receives the level only through the "className" extra.
                if (i == 0) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "NURSERY");
                    startActivity(intent);
                    // Must follow startActivity, so the fade-in and slow fade-out replace the
                    // default transition for this launch.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 1) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "LKG");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 2) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "UKG");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 3) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "FIRST");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 4) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "SECOND");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 5) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "THIRD");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 6) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "FOURTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 7) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "FIFTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 8) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "SIXTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 9) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "SEVENTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 10) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "EIGHTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 11) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "NINTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 12) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "TENTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 13) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "ELEVENTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (i == 14) {
                    Intent intent = new Intent(YoutubeMainActivity.this, YoutubeVideoList.class);
                    intent.putExtra("className", "TWELFTH");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews runs, or grid_view cannot be found. setTitle
        // uses the digital_classroom string resource.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_main);
        setTitle(getResources().getString(R.string.digital_classroom));
        initViews();
    }

    /**
     * Inner class fed parallel title and icon arrays; it reads them by position and never changes
     * them. Its cells are what the click listener indexes into.
     */
    public class YoutubeMainActivityAdapter extends BaseAdapter {

        String[] titles;
        int[] icons;
        Context context;
        private LayoutInflater inflater = null;

        public YoutubeMainActivityAdapter(YoutubeMainActivity activity, String[] prgmNameList,
                                          int[] prgmImages) {
            titles = prgmNameList;
            context = activity;
            icons = prgmImages;
            // Fetches the inflater once here, so getView can build cell views without asking the
            // context again.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.item_youtube_main_activity_gridview, null);
            holder.title = rowView.findViewById(R.id.textView1);
            holder.icon = rowView.findViewById(R.id.imageView1);

            holder.title.setText(titles[position]);
            holder.icon.setImageResource(icons[position]);

            return rowView;
        }

        /**
         * Groups the cell's label and icon views found by id during one getView call.
         */
        public class Holder {
            TextView title;
            ImageView icon;
        }

    }
}
