/*
 * Holds the views of one fee history row, looked up once in the constructor. bindToPost fills them
 * from a FeeHistory each time the adapter binds a row.
 */
package info.infinity.shps.student_module.fee_history;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.infinity.shps.R;
import info.infinity.shps.models.FeeHistory;

import java.util.Random;

public class FeeHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView tvTime;
    public TextView tvInvoiceNo;
    public ImageView starView;
    public TextView tvPaidAmount;
    public TextView tvPaidForTerm;
    public TextView tvPaidBy;
    public View feeHistoryColouredView;

    public FeeHistoryViewHolder(View itemView) {
        super(itemView);

        tvTime = itemView.findViewById(R.id.item_model_time);
        tvInvoiceNo = itemView.findViewById(R.id.item_model_invoice_no);
        tvPaidAmount = itemView.findViewById(R.id.item_model_paid_amt);
        tvPaidForTerm = itemView.findViewById(R.id.item_model_paid_for_term);
        tvPaidBy = itemView.findViewById(R.id.item_model_paid_by);
        feeHistoryColouredView = itemView.findViewById(R.id.feeHistoryColouredView);

    }

    public void bindToPost(FeeHistory feeHistory, View.OnClickListener starClickListener) {

        tvPaidBy.setText("Paid By : " + feeHistory.getpName() + " (" + feeHistory.getpBy() + ")");
        // The timestamp must be stored as a Long for this cast; it is shown relative to now, such
        // as "5 minutes ago".
        tvTime.setText("Time : " + DateUtils.getRelativeTimeSpanString(((Long) feeHistory.getTimestamp()).longValue()).toString());
        tvInvoiceNo.setText(feeHistory.getIvNo());
        // An amount of 1500 is shown as "₹ 1500.00".
        tvPaidAmount.setText("\u20b9 " + feeHistory.getpAmt() + ".00");
        tvPaidForTerm.setText("Paid For : " + feeHistory.getPfTerm());
        Random rnd = new Random();
        // Each channel is drawn from 0–254 and the strip is fully opaque, so every bind gives a
        // new colour, even on the same row.
        feeHistoryColouredView.setBackgroundColor(Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
    }
}
