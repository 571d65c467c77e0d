/*
 * Holds the views of one homework row and fills them from a Homework model when the
 * FirebaseRecyclerAdapter in HomeworkListFragment binds a position. The views are looked up once
 * in the constructor. bindToPost sets the texts, the reminder bell's click listener and a random
 * stripe colour on each bind.
 */
package info.infinity.shps.student_module.homework;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.infinity.shps.R;
import info.infinity.shps.models.Homework;

import java.util.Random;

public class HomeworkViewHolder extends RecyclerView.ViewHolder {

    public TextView tvTime, tvSubject, tvHomework, tvTeacherName, tvAssignedBy;
    public ImageView ivReminder;
    public LinearLayout llHeader;
    public View homeworkColouredView;

    /**
     * The adapter receives this class and creates holders reflectively, so this public single-View
     * constructor is required.
     */
    public HomeworkViewHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.item_model_homework_time);
        tvSubject = itemView.findViewById(R.id.item_model_homework_subject);
        tvHomework = itemView.findViewById(R.id.item_model_homework);
        tvTeacherName = itemView.findViewById(R.id.item_model_teacher_name);
        ivReminder = itemView.findViewById(R.id.item_model_homework_reminder);
        tvAssignedBy = itemView.findViewById(R.id.item_model_assigned_by);
        llHeader = itemView.findViewById(R.id.ll_hw_header);
        homeworkColouredView = itemView.findViewById(R.id.homeworkColouredView);
    }

    // Binds the Homework model data to this item's views.
    public void bindToPost(Homework homework, View.OnClickListener onClickListener) {
        // The timestamp is cast to Long, so a stored value of another type throws
        // ClassCastException. The text is relative to now, for example "5 minutes ago".
        tvTime.setText(DateUtils.getRelativeTimeSpanString((Long) homework.getHwTimestamp()).toString());
        tvSubject.setText(homework.getHwSubject());
        tvHomework.setText(homework.getHwHomework());
        tvTeacherName.setText(homework.getHwTeacherName());
        tvAssignedBy.setText("Assigned by : - ");
        ivReminder.setOnClickListener(onClickListener);

        // add a random color to a homework item
        Random rnd = new Random();
        // Each channel ranges from 0 to 254. A new colour is picked on every bind, so a row's
        // colour changes when it is scrolled away and rebound.
        int r = rnd.nextInt(255);
        int g = rnd.nextInt(255);
        int b = rnd.nextInt(255);

        homeworkColouredView.setBackgroundColor(Color.argb(255, r,g,b));
    }
}
