/*
 * Checks MomentListAdapter through a real RecyclerView. It covers how rows bind names, times,
 * text, media, likes and comments, and how setData and addData notify observers. It also covers
 * taps reaching OnMomentInteractionListener and the more-actions popup. Helpers parse moments from
 * JSON, show them in one column and record each callback as a short string in calls, so a test
 * compares the exact sequence of callbacks.
 */
package com.sms.linkup.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.sms.linkup.R;
import com.sms.linkup.model.MomentResponse;

import io.rong.imkit.widget.refresh.util.SmartUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentListAdapterTest {
    /**
     * A moment with every part set. createdAt two hours back makes the time read "2小时前" and liked
     * is true. It has two images, three likes, and a second comment that replies to A with
     * parentId 3.
     */
    private static final String FULL = "{userId:7,nickname:'Tom',portraitUri:'/sdcard/tom.png',"
            + "createdAt:" + (System.currentTimeMillis() - 2 * 3600_000L) + ",content:'hello',liked:true,"
            + "medias:[{url:'/sdcard/a.jpg',type:0},{url:'/sdcard/b.jpg',type:0}],"
            + "likes:[{nickname:'A'},{nickname:'B'},{nickname:'C'}],"
            + "comments:[{nickname:'A',content:'nice'},{parentId:3,nickname:'Tom',replyUserNickname:'A',content:'thanks'}]}";

    private final List<String> calls = new ArrayList<>();
    private final MomentListAdapter adapter = new MomentListAdapter();
    private RecyclerView feed;

    /**
     * Joins the object literals into one JSON array and parses it as a MomentDetail list. Gson's
     * lenient reading accepts the unquoted keys and single quotes.
     */
    private static List<MomentResponse.MomentDetail> moments(String... json) {
        return Screens.GSON.fromJson("[" + String.join(",", json) + "]",
                new TypeToken<List<MomentResponse.MomentDetail>>() { }.getType());
    }

    private void show(String... json) {
        adapter.setData(moments(json));
        feed = Screens.show(adapter, 1);
    }

    private void listen() {
        adapter.setOnMomentInteractionListener(new MomentListAdapter.OnMomentInteractionListener() {
            @Override
            public void onAvatarClicked(int userId) {
                calls.add("avatar " + userId);
            }

            @Override
            public void onMediaClicked(MomentResponse.Media media, List<MomentResponse.Media> mediaList) {
                calls.add("media " + media.getUrl() + " of " + mediaList.size());
            }

            @Override
            public void onCommentReplyClicked(MomentResponse.Comment comment) {
                calls.add("reply " + comment.getContent());
            }

            @Override
            public void onLikeClicked(MomentResponse.MomentDetail moment) {
                calls.add("like " + moment.getNickname());
            }

            @Override
            public void onCommentClicked(MomentResponse.MomentDetail moment) {
                calls.add("comment " + moment.getNickname());
            }
        });
    }

    private MomentListAdapter.MomentViewHolder row(int position) {
        return (MomentListAdapter.MomentViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Taps the row's more button and runs the posted work. It then takes the latest PopupWindow
     * that the shadow application recorded, which is the one just opened.
     */
    private PopupWindow openPopup() {
        row(0).operateIm.performClick();
        Screens.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void feedRowShowsTheMoment() {
        // The second moment has empty text and lists, no comments key and createdAt of now. Its
        // row therefore reads "刚刚" and hides each empty part.
        show(FULL, "{userId:8,nickname:'Ann',content:'',medias:[],likes:[],createdAt:" + System.currentTimeMillis() + "}");

        MomentListAdapter.MomentViewHolder row = row(0);
        assertEquals("Tom", text(row.tvNickname));
        assertEquals("2小时前", text(row.tvTime));
        assertEquals("hello", text(row.tvContent));
        assertEquals(View.VISIBLE, row.tvContent.getVisibility());
        assertEquals(2, row.rvMedia.getChildCount());
        // Like nicknames are joined with a full-width comma, and a comment line reads nickname,
        // full-width colon, then content.
        assertEquals("A，B，C", text(row.tvLikes));
        assertEquals(View.VISIBLE, row.llLikes.getVisibility());
        assertEquals(2, row.rvComments.getChildCount());
        assertEquals("A：nice", text(row.rvComments.getChildAt(0).findViewById(R.id.tv_content)));

        assertEquals("Ann", text(row(1).tvNickname));
        assertEquals("刚刚", text(row(1).tvTime));
        assertEquals(View.GONE, row(1).tvContent.getVisibility());
        assertEquals(View.GONE, row(1).rvMedia.getVisibility());
        assertEquals(View.GONE, row(1).llLikes.getVisibility());
        assertEquals(View.GONE, row(1).llComments.getVisibility());
    }

    @Test
    public void setDataKeepsTheListAndAddDataAppendsAPage() {
        List<String> notified = new ArrayList<>();
        List<MomentResponse.MomentDetail> page = moments(FULL, FULL);
        adapter.setData(page);
        // setData runs before this observer is registered, so its own notification is not
        // recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add("all");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add(positionStart + "+" + itemCount);
            }
        });

        // Null and empty input must change nothing and notify nothing. Only the three-moment page
        // notifies, as an insert of 3 at position 2.
        adapter.setData(null);
        adapter.addData(null);
        adapter.addData(new ArrayList<>());
        adapter.addData(moments(FULL, FULL, FULL));

        // assertSame shows that the adapter holds the caller's list itself.
        assertSame(page, adapter.getMomentList());
        assertEquals(5, adapter.getItemCount());
        assertEquals(List.of("2+3"), notified);
    }

    @Test
    public void tapsReachTheListener() {
        show(FULL);
        listen();

        row(0).ivAvatar.performClick();
        // Media child 1 is b.jpg, handed on together with the whole list of 2. Comment child 1 is
        // the reply, whose content is "thanks".
        row(0).rvMedia.getChildAt(1).performClick();
        row(0).rvComments.getChildAt(1).performClick();

        assertEquals(List.of("avatar 7", "media /sdcard/b.jpg of 2", "reply thanks"), calls);
    }

    @Test
    public void popupOpensLeftOfTheButtonAndItsActionsCloseIt() {
        show(FULL);
        listen();

        PopupWindow popup = openPopup();
        assertTrue(popup.isShowing());
        int[] anchor = new int[2];
        row(0).operateIm.getLocationOnScreen(anchor);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup's window x is the button's screen x less 152 dp, converted with the system
        // density, which puts the popup to the left of the button.
        assertEquals(anchor[0] - SmartUtil.dp2px(152), params.x);
        ImageView likeIcon = popup.getContentView().findViewById(R.id.iv_like);
        // liked is true in FULL, so the popup shows ic_like_sec. Each action calls the listener
        // and closes the popup, and the next tap opens a new PopupWindow.
        assertEquals(R.drawable.ic_like_sec, shadowOf(likeIcon.getDrawable()).getCreatedFromResId());
        popup.getContentView().findViewById(R.id.ll_like).performClick();
        assertFalse(popup.isShowing());

        PopupWindow second = openPopup();
        assertNotEquals(popup, second);
        second.getContentView().findViewById(R.id.ll_comment).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("like Tom", "comment Tom"), calls);
    }

    @Test
    public void popupShowsTheUnlikedIconAndClosesWithNoListener() {
        // With only a nickname set, liked defaults to false, so the icon is ic_like. No listener
        // is registered, and both actions must still close the popup.
        show("{nickname:'Ann'}");

        PopupWindow popup = openPopup();
        ImageView likeIcon = popup.getContentView().findViewById(R.id.iv_like);
        assertEquals(R.drawable.ic_like, shadowOf(likeIcon.getDrawable()).getCreatedFromResId());
        popup.getContentView().findViewById(R.id.ll_like).performClick();
        assertFalse(popup.isShowing());

        PopupWindow second = openPopup();
        second.getContentView().findViewById(R.id.ll_comment).performClick();
        assertFalse(second.isShowing());
    }
}
