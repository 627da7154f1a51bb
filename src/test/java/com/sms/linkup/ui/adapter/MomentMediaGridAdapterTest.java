/*
 * Checks MomentMediaGridAdapter, the read-only grid of a posted moment's media. It covers the tile
 * count, taps handing back the tapped Media, and the single-item size and play icon. It also
 * covers the margins that space the tiles in three columns. shape turns one tile's image size,
 * margins and play icon into a string, so each case is a single comparison.
 */
package com.sms.linkup.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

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
public class MomentMediaGridAdapterTest {
    private final List<MomentResponse.Media> tapped = new ArrayList<>();
    private List<MomentResponse.Media> media;
    private RecyclerView grid;

    /**
     * Each call parses fresh media and builds a new adapter in a new Activity, so a test may call
     * show twice.
     */
    private void show(String json) {
        media = Screens.GSON.fromJson(json, new TypeToken<List<MomentResponse.Media>>() { }.getType());
        MomentMediaGridAdapter adapter = new MomentMediaGridAdapter(media);
        adapter.setOnMediaClickListener(tapped::add);
        grid = Screens.show(adapter, 3);
    }

    private MomentMediaGridAdapter.MediaViewHolder tile(int position) {
        return (MomentMediaGridAdapter.MediaViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    private static int dimen(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(id);
    }

    /** "width x height, left|right|top|bottom margins, play icon shown". */
    private String shape(int position) {
        MomentMediaGridAdapter.MediaViewHolder tile = tile(position);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tile.itemView.getLayoutParams();
        return tile.ivMedia.getWidth() + "x" + tile.ivMedia.getHeight() + " " + params.leftMargin + "|"
                + params.rightMargin + "|" + params.topMargin + "|" + params.bottomMargin + " "
                + (tile.ivPlayIcon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void gridShowsTilesAndHandsOnTaps() {
        show("[{url:'/sdcard/a.jpg',type:0},{url:'/sdcard/b.jpg',type:0},{url:'/sdcard/c.jpg',type:0}]");

        assertEquals(3, grid.getChildCount());
        tile(2).itemView.performClick();
        assertEquals(List.of(media.get(2)), tapped);
    }

    @Test
    public void singleItemTakesTheSingleSizeAndShowsPlayOnlyForVideo() {
        // A single item takes the moment_single_media dimensions with no margins, and it shows the
        // play icon only for type 1.
        String single = dimen(R.dimen.moment_single_media_width) + "x" + dimen(R.dimen.moment_single_media_height);
        show("[{url:'/sdcard/v.mp4',type:1}]");
        assertEquals(single + " 0|0|0|0 true", shape(0));
        show("[{url:'/sdcard/a.jpg',type:0}]");
        assertEquals(single + " 0|0|0|0 false", shape(0));
    }

    @Test
    public void twoItemsShareOneSpacingBetweenThem() {
        // With two items the play icon stays hidden, even for type 1.
        show("[{url:'/sdcard/a.jpg',type:1},{url:'/sdcard/b.jpg',type:1}]");
        int s = dimen(R.dimen.moment_grid_spacing);
        // Three columns share the width less four spacings: an outer s on each side and an s
        // between columns made of s/2 on each neighbour. For example, a 1080-pixel grid with s of
        // 12 gives (1080 - 48) / 3 = 344.
        int size = (grid.getWidth() - 4 * s) / 3;
        assertEquals(size + "x" + size + " " + s + "|" + s / 2 + "|" + s + "|" + s + " false", shape(0));
        assertEquals(size + "x" + size + " " + s / 2 + "|" + s + "|" + s + "|" + s + " false", shape(1));
    }

    @Test
    public void moreItemsFillThreeColumnsWithoutPlayIcons() {
        show("[{url:'/a',type:1},{url:'/b',type:1},{url:'/c',type:1},{url:'/d',type:1},{url:'/e',type:1}]");
        int s = dimen(R.dimen.moment_grid_spacing);
        int size = (grid.getWidth() - 4 * s) / 3;
        String tile = size + "x" + size + " ";
        String rest = "|" + s + "|" + s + " false";
        assertEquals(5, grid.getChildCount());
        // Column 0 has s on the left, the middle column s/2 on both sides and column 2 s on the
        // right. The fourth item wraps back to column 0, and top and bottom are s throughout.
        assertEquals(tile + s + "|" + s / 2 + rest, shape(0));
        assertEquals(tile + s / 2 + "|" + s / 2 + rest, shape(1));
        assertEquals(tile + s / 2 + "|" + s + rest, shape(2));
        assertEquals(tile + s + "|" + s / 2 + rest, shape(3));
    }
}
