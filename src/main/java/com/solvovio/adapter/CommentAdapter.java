/*
 * Turns a list of Comment objects into list rows built from the comment_row layout. Each row's
 * label shows the comment text followed by the username in parentheses, and its value shows the
 * comment date reformatted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm", or the raw date
 * string when it cannot be parsed.
 */
package com.solvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvovio.R;
import com.solvovio.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends ArrayAdapter<Comment> {

    private final Context context;
    /**
     * Holds the same list passed to the superclass, so getView reads each row's data from it by
     * position.
     */
    private final ArrayList<Comment> itemsArrayList;

    public CommentAdapter(Context context, ArrayList<Comment> itemsArrayList) {

        super(context, R.layout.comment_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.comment_row, parent, false);

        // 3. Get label & value views from the rowView
        TextView label = rowView.findViewById(R.id.label);
        TextView value = rowView.findViewById(R.id.value);

        // 4. Set the text for textView
        label.setText(itemsArrayList.get(position).comment + " (" + itemsArrayList.get(position).username + ")");
        try {
            // Parsing and formatting both use the device's default time zone, so the clock time
            // carries over unchanged and only the field order and precision change, with the
            // seconds dropped.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(itemsArrayList.get(position).comment_date);//You will get date object relative to server/client timezone wherever it is parsed
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dateStr = formatter.format(date);
            value.setText(dateStr);
        } catch (Exception ex) {
            // Any exception from parsing, not just a format mismatch, makes the row show the
            // stored date text as it is.
            value.setText(itemsArrayList.get(position).comment_date);
        }

        // 5. return rowView
        return rowView;
    }
}
