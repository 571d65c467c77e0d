/*
 * Spinner adapter over a list of strings that shows each item with the spinner_row layout, both in
 * the closed spinner and in its drop-down list. Both view callbacks go through one method that
 * puts the item's text into tvCategory.
 */
package info.infinity.shps.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.infinity.shps.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public Resources res;
    LayoutInflater inflater;
    private Context context1;
    private ArrayList<String> data;

    public CustomSpinnerAdapter(Context context, ArrayList<String> listData) {
        super(context, R.layout.spinner_row, listData);
        this.context1 = context;
        this.data = listData;
        inflater = (LayoutInflater) this.context1.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so rows are never reused;
     * position must be a valid index into data, or get throws.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView label = row.findViewById(R.id.tvCategory);
        label.setText(data.get(position).toString());
        return row;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
}
