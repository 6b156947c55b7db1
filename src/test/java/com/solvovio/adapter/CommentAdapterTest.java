/*
 * Checks the row view CommentAdapter builds for each comment. The label is expected to join the
 * text and author as "text (author)". A date in "yyyy-MM-dd HH:mm:ss" form is expected as
 * "dd/MM/yyyy HH:mm", and a date that is not in that form is expected unchanged.
 */
package com.solvovio.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvovio.R;
import com.solvovio.model.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {

    private static Comment comment(String text, String username, String date) {
        Comment comment = new Comment();
        comment.comment = text;
        comment.username = username;
        comment.comment_date = date;
        return comment;
    }

    @Test
    public void rowShowsTheCommentWithItsAuthorAndDate() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(comment("Ottima birra", "mario", "2020-03-05 13:05:59"));
        comments.add(comment("Chiuso", "luca", "ieri"));
        CommentAdapter adapter = new CommentAdapter(context, comments);

        // A null convertView makes the adapter build a fresh row; the FrameLayout only serves as
        // its parent.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Ottima birra (mario)", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // The seconds are dropped: "2020-03-05 13:05:59" gives "05/03/2020 13:05".
        assertEquals("05/03/2020 13:05", ((TextView) row.findViewById(R.id.value)).getText().toString());

        row = adapter.getView(1, null, new FrameLayout(context));
        // "ieri" does not parse as a date, so it is expected to be shown as given.
        assertEquals("ieri", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }
}
