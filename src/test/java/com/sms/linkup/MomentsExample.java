/*
 * Renders a moment feed and the media composer in a phone-sized Activity and prints what every row
 * and tile shows. The feed is read from a JSON file or the bundled moments.json and shown through
 * MomentListAdapter in one column. The picked media come from a property and are shown through
 * MomentMediaAdapter in three columns. Each position is brought into view with scrollTo before it
 * is read.
 */
package com.sms.linkup;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.sms.linkup.model.MomentResponse;
import com.sms.linkup.ui.adapter.MomentListAdapter;
import com.sms.linkup.ui.adapter.MomentMediaAdapter;
import com.sms.linkup.ui.adapter.Screens;

import io.rong.imkit.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's example, kept out of the default test run. It plays the host app: an Activity at a
 * phone's size with a RecyclerView around the real adapters, printing what each row and tile shows.
 * mvn -q test -Dtest=MomentsExample [-Dmoments=FILE.json] [-Dmedia=PATH=MIME,PATH=MIME,...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MomentsExample {

    /**
     * VISIBLE prints "shown"; INVISIBLE and GONE both print "gone".
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "gone";
    }

    /**
     * Quotes the text of textId and reports the visibility of partId, which may be an enclosing
     * container, as with the likes text inside ll_likes.
     */
    private static String text(View row, int textId, int partId) {
        return "\"" + ((TextView) row.findViewById(textId)).getText() + "\" " + shown(row.findViewById(partId));
    }

    /**
     * Scrolling and then idling the main looper lets the RecyclerView lay out and bind the row.
     * Without that, findViewHolderForAdapterPosition returns null for an off-screen position.
     */
    private static View scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedAndComposer() throws Exception {
        // With no moments property set, the JSON is read as UTF-8 from the /moments.json test
        // resource.
        String file = System.getProperty("moments");
        try (Reader json = file == null
                ? new InputStreamReader(getClass().getResourceAsStream("/moments.json"), StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get(file))) {
            MomentListAdapter feedAdapter = new MomentListAdapter();
            // The TypeToken subclass keeps the List's element type, so Gson builds MomentDetail
            // objects.
            feedAdapter.setData(Screens.GSON.fromJson(json, new TypeToken<List<MomentResponse.MomentDetail>>() { }.getType()));
            RecyclerView feed = Screens.show(feedAdapter, 1);
            for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                View row = scrollTo(feed, i);
                RecyclerView media = row.findViewById(R.id.rv_media);
                RecyclerView comments = row.findViewById(R.id.rv_comments);
                List<String> lines = new ArrayList<>();
                // Only comment rows that the inner RecyclerView has laid out are its children, so
                // this lists what is on screen.
                for (int c = 0; c < comments.getChildCount(); c++) {
                    lines.add(((TextView) comments.getChildAt(c).findViewById(R.id.tv_content)).getText().toString());
                }
                System.out.println("moment " + (i + 1) + ": nickname " + text(row, R.id.tv_nickname, R.id.tv_nickname)
                        + ", time " + text(row, R.id.tv_time, R.id.tv_time) + ", text " + text(row, R.id.tv_content, R.id.tv_content)
                        + ", media tiles " + media.getChildCount() + " " + shown(media)
                        + ", likes " + text(row, R.id.tv_likes, R.id.ll_likes)
                        + ", comments " + lines + " " + shown(row.findViewById(R.id.ll_comments)));
            }
        }

        List<LocalMedia> picked = new ArrayList<>();
        // Each item is PATH=MIME and is cut at its last '=', so a path may itself contain '='.
        // With no property set, a single JPEG is picked.
        for (String item : System.getProperty("media", "/sdcard/DCIM/a.jpg=image/jpeg").split(",")) {
            int split = item.lastIndexOf('=');
            picked.add(new LocalMedia(item.substring(0, split), item.substring(split + 1)));
        }
        MomentMediaAdapter composerAdapter = new MomentMediaAdapter(RuntimeEnvironment.getApplication());
        composerAdapter.setMediaList(picked);
        RecyclerView composer = Screens.show(composerAdapter, 3);
        for (int i = 0; i < composerAdapter.getItemCount(); i++) {
            ViewGroup tile = (ViewGroup) scrollTo(composer, i);
            ImageView image = tile.findViewById(R.id.iv_media);
            // The add tile is recognised by its image having been created from R.drawable.ic_add.
            // It comes after the picked media, so picked.get(i) is read only for indexes inside
            // the list.
            boolean add = image.getDrawable() != null
                    && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_add;
            System.out.println("tile " + (i + 1) + ": " + (add ? "add tile" : picked.get(i).getPath())
                    + ", play icon " + shown(tile.findViewById(R.id.iv_play_icon))
                    + ", delete icon " + shown(tile.findViewById(R.id.iv_delete)));
        }
    }
}
