/*
 * Lays out the media of one moment inside a feed row. A single item gets fixed sizes from
 * dimension resources; several items become square cells in a three-column grid, with sizes and
 * margins computed from the RecyclerView's width. That width is read when the first holder is
 * created and then cached. If it is zero, the parent's width at bind time is tried, then the
 * screen width, then a fixed dimension resource. Each bind also loads the media URL with center
 * crop and forwards taps to OnMediaClickListener.
 */
package com.sms.linkup.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sms.linkup.R;
import com.sms.linkup.model.MomentResponse;

import java.util.List;

public class MomentMediaGridAdapter extends RecyclerView.Adapter<MomentMediaGridAdapter.MediaViewHolder> {
    /**
     * The list passed to the constructor is kept by reference; this adapter only reads it.
     */
    private List<MomentResponse.Media> mediaList;
    private OnMediaClickListener onMediaClickListener;
    /**
     * Zero means not yet measured; the first non-zero value is kept for the life of this adapter.
     */
    private int recyclerViewWidth = 0;

    public interface OnMediaClickListener {
        void onMediaClick(MomentResponse.Media media);
    }

    public MomentMediaGridAdapter(List<MomentResponse.Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.onMediaClickListener = listener;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moment_detail_media, parent, false);
        // 获取RecyclerView宽度
        if (recyclerViewWidth == 0) {
            // Before the parent is laid out its width is zero, so the screen width is used
            // instead.
            recyclerViewWidth = parent.getWidth();
            if (recyclerViewWidth == 0) {
                recyclerViewWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            }
        }
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // 根据是否单张图片调整宽高并设置边距
        MomentResponse.Media media = mediaList.get(position);
        ViewGroup.LayoutParams ivParams = holder.ivMedia.getLayoutParams();
        ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();

        // Only the single-item layout can show the play marker, and it follows the media type;
        // grid cells always hide it.
        if (mediaList.size() == 1) {
            // 单张图片时使用单独的宽高
            int singleImageWidth = holder.itemView.getResources()
                    .getDimensionPixelSize(R.dimen.moment_single_media_width);
            int singleImageHeight = holder.itemView.getResources()
                    .getDimensionPixelSize(R.dimen.moment_single_media_height);
            ivParams.width = singleImageWidth;
            ivParams.height = singleImageHeight;
            itemParams.width = singleImageWidth;
            itemParams.height = singleImageHeight;

            // 类型为 1 时显示播放标识
            holder.ivPlayIcon.setVisibility(media.getType() == 1 ? View.VISIBLE : View.GONE);
        } else {
            // 多张图片时按网格计算
            // 从资源文件中获取间隔
            int spacing = holder.itemView.getResources()
                    .getDimensionPixelSize(R.dimen.moment_grid_spacing);
            
            // 如果recyclerViewWidth还是0，尝试重新获取
            if (recyclerViewWidth == 0) {
                // The parent can be null before the holder is attached, in which case the width
                // stays zero and the size falls back to the dimension resource.
                ViewGroup parent = (ViewGroup) holder.itemView.getParent();
                if (parent != null) {
                    recyclerViewWidth = parent.getWidth();
                    if (recyclerViewWidth == 0) {
                        recyclerViewWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
                    }
                }
            }
            
            // 如果还是0，使用默认值
            int size;
            if (recyclerViewWidth > 0) {
                // 根据RecyclerView宽度计算图片大小
                size = (recyclerViewWidth - 4 * spacing) / 3;
            } else {
                // 使用资源文件中的默认大小
                size = holder.itemView.getResources()
                        .getDimensionPixelSize(R.dimen.moment_grid_media_size);
            }
            
            // 设置图片大小
            ivParams.width = size;
            ivParams.height = size;
            itemParams.width = size;
            itemParams.height = size;

            // 设置不同的左右边距和上下边距
            if (itemParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) itemParams;
                // The margins add up to the four spacings removed above. For three columns with
                // spacing 8 they are 8+4, 4+4 and 4+8, totaling 32, so a row of 349 px cells fills
                // 1079 of 1080 px. Two items take 8+4 and 4+8 and leave the third column empty.
                if (mediaList.size() == 2) {
                    if (position == 0) {
                        marginParams.leftMargin = spacing;        // 左边距一个间隔
                        marginParams.rightMargin = spacing / 2;   // 右边距半个间隔
                    } else{
                        marginParams.leftMargin = spacing / 2;    // 左边距半个间隔
                        marginParams.rightMargin = spacing;       // 右边距一个间隔
                    }
                } else {
                    // 3张及以上图片的情况
                    int column = position % 3;
                    if (column == 0) {
                        marginParams.leftMargin = spacing;        // 左边距一个间隔
                        marginParams.rightMargin = spacing / 2;   // 右边距半个间隔
                    } else if (column == 1) {
                        marginParams.leftMargin = spacing / 2;    // 左边距半个间隔
                        marginParams.rightMargin = spacing / 2;   // 右边距半个间隔
                    } else {
                        marginParams.leftMargin = spacing / 2;    // 左边距半个间隔
                        marginParams.rightMargin = spacing;       // 右边距一个间隔
                    }
                }

                // 设置上下边距
                marginParams.topMargin = spacing;
                marginParams.bottomMargin = spacing;
            }
            holder.itemView.setLayoutParams(itemParams);
            holder.ivMedia.setLayoutParams(ivParams);
            holder.ivPlayIcon.setVisibility(View.GONE);  // 多张图片时不需要视频标识
        }

        // 应用布局参数
        holder.ivMedia.setLayoutParams(ivParams);
        holder.itemView.setLayoutParams(itemParams);

        // 加载图片
        Glide.with(holder.itemView.getContext())
                .load(media.getUrl())
                .centerCrop()
                .into(holder.ivMedia);

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onMediaClickListener != null) {
                onMediaClickListener.onMediaClick(media);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * dp转px
     */
    private int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Holds the image and the play marker shown over a single media item.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMedia;
        ImageView ivPlayIcon;

        MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMedia = itemView.findViewById(R.id.iv_media);
            ivPlayIcon = itemView.findViewById(R.id.iv_play_icon);
        }
    }
}
