/*
 * Checks MomentListCommentsAdapter. Each comment becomes one text line, a reply names both people,
 * and only the names are coloured with moment_nickname. Tapping a line passes its Comment to the
 * click listener. show keeps the parsed comments so a test can compare the tapped objects by
 * identity.
 */
package com.sms.linkup.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.sms.linkup.R;
import com.sms.linkup.model.MomentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentListCommentsAdapterTest {
    private final List<MomentResponse.Comment> tapped = new ArrayList<>();
    private List<MomentResponse.Comment> comments;
    private RecyclerView recyclerView;

    private void show(String json) {
        comments = Screens.GSON.fromJson(json, new TypeToken<List<MomentResponse.Comment>>() { }.getType());
        MomentListCommentsAdapter adapter = new MomentListCommentsAdapter();
        adapter.setOnItemClickListener(tapped::add);
        adapter.setData(comments);
        recyclerView = Screens.show(adapter, 1);
    }

    /**
     * Reads tv_content of the row bound at the position, which must already be laid out.
     */
    private TextView line(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_content);
    }

    /** Each coloured range as "start-end", checking its colour is moment_nickname. */
    private static List<String> colouredRanges(TextView line) {
        int nicknameColor = RuntimeEnvironment.getApplication().getColor(R.color.moment_nickname);
        Spanned text = (Spanned) line.getText();
        List<String> ranges = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            assertEquals(nicknameColor, span.getForegroundColor());
            ranges.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span));
        }
        return ranges;
    }

    @Test
    public void commentLinesShowNamesAndTapsHandOnTheComment() {
        show("[{nickname:'Tom',content:'hi'},{parentId:5,nickname:'Ann',replyUserNickname:'Tom',content:'ok'}]");

        assertEquals("Tom：hi", line(0).getText().toString());
        // A comment with parentId set reads "nickname 回复 replyUserNickname：content", with a
        // full-width colon.
        assertEquals("Ann 回复 Tom：ok", line(1).getText().toString());
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Comment does not override equals, so this checks that the very object parsed for row 1
        // was handed on.
        assertEquals(List.of(comments.get(1)), tapped);
    }

    @Test
    public void onlyTheNamesAreColoured() {
        show("[{nickname:'Tom',content:'hi'},{parentId:5,nickname:'Ann',replyUserNickname:'Bobby',content:'ok'}]");

        assertEquals(List.of("0-3"), colouredRanges(line(0)));
        // In "Ann 回复 Bobby：ok", Ann spans 0-3, and the space, 回, 复 and the second space fill 3-7.
        // Bobby then spans 7-12, while the 回复 word, the colon and the content stay uncoloured.
        assertEquals(List.of("0-3", "7-12"), colouredRanges(line(1)));
    }
}
