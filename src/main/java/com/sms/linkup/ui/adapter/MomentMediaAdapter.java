/*
 * Backs the picker grid used while composing a moment: tiles for the chosen local media, each with
 * a delete button, followed by an add tile while more may be chosen. Images are capped at nine,
 * and a selection whose first item is a video shows no add tile. setMediaList loads a selection
 * and sets video mode from the first item's MIME type. Deleting a tile updates the list in place,
 * restores the add tile when needed and reports the removed item through OnItemClickListener. Both
 * kinds of tile share one layout and holder, and the position alone decides which kind is bound.
 */
package com.sms.linkup.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sms.linkup.R;

import io.rong.imkit.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class MomentMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;
    private static final int MAX_MEDIA_COUNT = 9;
    /**
     * Owned by the adapter: setMediaList copies entries into it, so deletions here leave the
     * caller's list unchanged.
     */
    private List<LocalMedia> mediaList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * True only while the list holds items and its first item has a video MIME type; while true,
     * no add tile is counted.
     */
    private boolean isVideo = false;

    public MomentMediaAdapter(Context context) {
        this.context = context;
        this.mediaList = new ArrayList<>();
    }

    public void setMediaList(List<LocalMedia> mediaList) {
        // Clearing before adding means a null argument empties the grid and ends video mode.
        this.mediaList.clear();
        isVideo = false;
        if (mediaList != null) {
            this.mediaList.addAll(mediaList);
            if (mediaList.size() > 0) {
                isVideo = mediaList.get(0).getMimeType().startsWith("video");
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_moment_media, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        
        // The same holder may be used for media or for the add tile, so each branch resets the
        // play icon, the delete icon and the click listener.
        if (position < mediaList.size()) {
            // Positions below the list size are media tiles and the position equal to the size is
            // the add tile: with 3 items, positions 0 to 2 are media and 3 is add.
            LocalMedia media = mediaList.get(position);
            String path = media.getPath();
            String mimeType = media.getMimeType();
            // The image branch loads the path as parsed, without adding a file scheme.
            Uri targetUri = Uri.parse(path);
            
            // 根据 MIME 类型加载缩略图并设置播放图标
            if (mimeType.startsWith("image")) {
                Glide.with(context)
                    .load(targetUri)
                    .into(mediaHolder.ivMedia);
                mediaHolder.ivPlayIcon.setVisibility(View.GONE);
            } else if (mimeType.startsWith("video")) {
                Uri videoUri = Uri.parse(media.getPath());
                if (TextUtils.isEmpty(videoUri.getScheme())) {
                    // 路径没有 scheme 时补上 file://
                    videoUri = Uri.parse("file://" + media.getPath());
                }
                Glide.with(context)
                        .load(videoUri)
                        .into(mediaHolder.ivMedia);
                mediaHolder.ivPlayIcon.setVisibility(View.VISIBLE);  // 显示播放图标
            }

            mediaHolder.ivDelete.setVisibility(View.VISIBLE);
            mediaHolder.ivDelete.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time, because
                // earlier deletions shift items and the bound position may be stale.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    // The count before removal is compared below to tell whether the add tile has
                    // to reappear.
                    int oldCount = getItemCount();
                    LocalMedia removedMedia = mediaList.remove(currentPosition);
                    if (mediaList.isEmpty()){
                        // Emptying the list ends video mode, so an add tile is counted again.
                        isVideo = false;
                    }
                    notifyItemRemoved(currentPosition);
                    // The add tile comes back when the count stays: after one of nine, or after
                    // the only video.
                    if (getItemCount() == oldCount) {
                        notifyItemInserted(mediaList.size());
                    }
                    // Rebinds from the removed position onward so later holders get their new
                    // positions.
                    notifyItemRangeChanged(currentPosition, getItemCount());
                    if (onItemClickListener != null){
                        onItemClickListener.onItemDeleted(removedMedia);
                    }
                }
            });

            // A tap on a media tile itself does nothing; clearing the listener stops a holder that
            // earlier showed the add tile from still opening the picker.
            mediaHolder.itemView.setOnClickListener(null);
        } else {
            // 添加按钮; cancels a load started while this holder showed media, which would replace the art.
            Glide.with(context).clear(mediaHolder.ivMedia);
            mediaHolder.ivMedia.setImageResource(R.drawable.ic_add);
            mediaHolder.ivPlayIcon.setVisibility(View.GONE);
            mediaHolder.ivDelete.setVisibility(View.GONE);
            mediaHolder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onAddClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The media count plus one add tile, unless in video mode or full: 4 images give 5 items,
        // 9 images give 9, one video gives 1, and an empty list gives 1 (the add tile only).
        return (isVideo || mediaList.size() >= MAX_MEDIA_COUNT) ? mediaList.size() : mediaList.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onAddClick();
        void onItemDeleted(LocalMedia media);
    }

    /**
     * Holds the thumbnail, play marker and delete button shared by media tiles and the add tile.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMedia;
        ImageView ivPlayIcon;
        ImageView ivDelete;

        MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMedia = itemView.findViewById(R.id.iv_media);
            ivPlayIcon = itemView.findViewById(R.id.iv_play_icon);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
