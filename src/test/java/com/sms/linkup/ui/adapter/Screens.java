package com.sms.linkup.ui.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;

/**
 * Puts an adapter into a RecyclerView of a real Activity, as the app's screens do, and lays it
 * out.
 */
public final class Screens {
    public static final Gson GSON = new Gson();

    public static RecyclerView show(RecyclerView.Adapter<?> adapter, int columns) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        settle();
        return recyclerView;
    }

    /** Runs what is posted to the main thread, layout passes included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
