/*
 * Checks MomentMediaAdapter, the composer grid of picked media followed by an add tile. show sets
 * the list and listener and lays the grid out in three columns. It then tracks notifiedCount from
 * range notifications so that delete can compare the announced count with getItemCount. kind reads
 * a tile's type from its delete icon, play icon and add art. The tests fix when the add tile
 * appears, that deletes notify correctly, and that a late picture load cannot overwrite the add
 * tile.
 */
package com.sms.linkup.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.sms.linkup.R;

import io.rong.imkit.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MomentMediaAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private final MomentMediaAdapter adapter = new MomentMediaAdapter(RuntimeEnvironment.getApplication());
    private RecyclerView recyclerView;
    /**
     * Starts at the item count after the first layout and moves by each inserted or removed range.
     * Deleting one of nine images must net zero, 9 - 1 + 1, because the add tile returns.
     */
    private int notifiedCount;

    private void show(List<LocalMedia> media) {
        adapter.setMediaList(media);
        adapter.setOnItemClickListener(new MomentMediaAdapter.OnItemClickListener() {
            @Override
            public void onAddClick() {
                calls.add("add");
            }

            @Override
            public void onItemDeleted(LocalMedia media) {
                calls.add("deleted " + media.getPath());
            }
        });
        recyclerView = Screens.show(adapter, 3);
        notifiedCount = adapter.getItemCount();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifiedCount += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifiedCount -= itemCount;
            }
        });
    }

    private static List<LocalMedia> images(int count) {
        List<LocalMedia> media = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            media.add(new LocalMedia("/sdcard/DCIM/p" + i + ".jpg", "image/jpeg"));
        }
        return media;
    }

    private MomentMediaAdapter.MediaViewHolder tile(int position) {
        return (MomentMediaAdapter.MediaViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** "media", "video" or "add", from what the tile shows. */
    private String kind(int position) {
        MomentMediaAdapter.MediaViewHolder tile = tile(position);
        if (tile.ivDelete.getVisibility() != View.VISIBLE) {
            boolean addArt = tile.ivMedia.getDrawable() != null
                    && shadowOf(tile.ivMedia.getDrawable()).getCreatedFromResId() == R.drawable.ic_add;
            // A tile without a delete icon must show ic_add art and no play icon. Anything else
            // returns a label that no assertion expects.
            return addArt && tile.ivPlayIcon.getVisibility() != View.VISIBLE ? "add" : "broken add tile";
        }
        return tile.ivPlayIcon.getVisibility() == View.VISIBLE ? "video" : "media";
    }

    private void delete(int position) {
        tile(position).ivDelete.performClick();
        assertEquals("count told to the RecyclerView", adapter.getItemCount(), notifiedCount);
        Screens.settle();
    }

    @Test
    public void composingPicksAddsAndDeletesMedia() {
        show(images(2));
        // Two images plus the add tile make three children.
        assertEquals(3, recyclerView.getChildCount());
        assertEquals("media", kind(0));
        assertEquals("add", kind(2));

        // Tapping the add tile reports onAddClick, and tapping a delete icon reports the removed
        // LocalMedia.
        tile(2).itemView.performClick();
        delete(0);

        assertEquals(List.of("add", "deleted /sdcard/DCIM/p0.jpg"), calls);
        assertEquals(2, recyclerView.getChildCount());
        assertEquals("media", kind(0));
        assertEquals("add", kind(1));
    }

    @Test
    public void setMediaListCopiesTheListAndNullEmptiesIt() {
        List<LocalMedia> media = images(2);
        show(media);
        // The adapter copied the list, so an item added to the caller's list later leaves 2 images
        // plus the add tile.
        media.add(new LocalMedia("/sdcard/DCIM/late.jpg", "image/jpeg"));
        assertEquals(3, adapter.getItemCount());

        adapter.setMediaList(null);
        Screens.settle();
        assertEquals(1, recyclerView.getChildCount());
        assertEquals("add", kind(0));
    }

    @Test
    public void aPictureStillLoadingDoesNotReplaceTheAddTile() throws InterruptedException {
        show(images(2));
        // A new list rebinds tile 0. layOut binds without idling the looper, so the Glide request
        // kept in the view's tag is still running.
        adapter.setMediaList(images(2));
        layOut(); // the first tile starts loading its picture again
        Request load = (Request) tile(0).ivMedia.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);

        adapter.setMediaList(null);
        layOut(); // the same tile becomes the add tile before the load ends
        // Waits up to 500 rounds of 10 ms for the old load to end. Each round idles the looper so
        // that its result is delivered before the add art is checked.
        for (int i = 0; i < 500 && load.isRunning(); i++) {
            Thread.sleep(10);
            Screens.settle();
        }
        assertEquals("add", kind(0));
    }

    /** A layout pass that runs nothing else posted to the main thread. */
    private void layOut() {
        // Measures and lays out at the current size only, unlike Screens.settle, which also runs
        // posted tasks such as image load results.
        int width = recyclerView.getWidth();
        int height = recyclerView.getHeight();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, width, height);
    }

    @Test
    public void addTileFollowsUntilNineAndNeverAfterAVideo() {
        show(images(3));
        assertEquals(4, adapter.getItemCount());
        assertEquals("add", kind(3));

        adapter.setMediaList(images(9));
        assertEquals(9, adapter.getItemCount());

        List<LocalMedia> videos = List.of(new LocalMedia("/sdcard/v.mp4", "video/mp4"),
                new LocalMedia("/sdcard/w.mp4", "video/mp4"));
        adapter.setMediaList(videos);
        Screens.settle();
        assertEquals(2, recyclerView.getChildCount());
        assertEquals("video", kind(0));

        adapter.setMediaList(null);
        Screens.settle();
        assertEquals("add", kind(0));
    }

    @Test
    public void deletingFromNineBringsTheAddTileBack() {
        show(images(9));
        delete(8);
        assertEquals(List.of("deleted /sdcard/DCIM/p8.jpg"), calls);
        // Deleting tile 8 leaves eight images and the add tile, which is still nine children.
        assertEquals(9, recyclerView.getChildCount());
        assertEquals("media", kind(7));
        assertEquals("add", kind(8));
    }

    @Test
    public void deletingTheOnlyVideoLeavesJustTheAddTile() {
        // A single video has no add tile. After it is deleted only the add tile remains, so the
        // count stays 1.
        show(List.of(new LocalMedia("/sdcard/DCIM/v.mp4", "video/mp4")));
        delete(0);
        assertEquals(List.of("deleted /sdcard/DCIM/v.mp4"), calls);
        assertEquals(1, recyclerView.getChildCount());
        assertEquals("add", kind(0));
    }
}
