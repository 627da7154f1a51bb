/*
 * Displays a feed of moments in a RecyclerView. Each row shows an avatar, nickname, relative time,
 * text, a three-column media grid, the names of those who liked it and a nested comment list.
 * setData replaces the rows and addData appends a page; both notify the RecyclerView so rows
 * rebind. onBindViewHolder fills the simple views, then hands the nested lists to
 * setupMediaContent and setupLikesAndComments, which build fresh child adapters on every bind.
 * Taps on the avatar, a media item or a comment, and the like or comment action chosen from a
 * popup opened by the operate icon, all go to one OnMomentInteractionListener; while it is null
 * those taps do nothing.
 */
package com.sms.linkup.ui.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sms.linkup.R;
import com.sms.linkup.model.MomentResponse;
import com.sms.linkup.utils.TimeUtils;

import io.rong.imkit.widget.refresh.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

public class MomentListAdapter extends RecyclerView.Adapter<MomentListAdapter.MomentViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; after setData it is the
     * caller's own list object, not a copy.
     */
    private List<MomentResponse.MomentDetail> momentList = new ArrayList<>();
    private OnMomentInteractionListener listener;

    public void setOnMomentInteractionListener(OnMomentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is ignored and the current rows stay; an empty list clears them. Because the
     * list is kept by reference, a later addData appends into the list the caller passed in.
     */
    public void setData(List<MomentResponse.MomentDetail> data) {
        if (data != null) {
            this.momentList = data;
            notifyDataSetChanged();
        }
    }

    public void addData(List<MomentResponse.MomentDetail> data) {
        if (data != null && !data.isEmpty()) {
            // The new rows start at the old size: with 10 rows shown and 5 added,
            // notifyItemRangeInserted(10, 5) covers positions 10 to 14 without rebinding the first
            // ten.
            int startPosition = momentList.size();
            momentList.addAll(data);
            notifyItemRangeInserted(startPosition, data.size());
        }
    }

    /**
     * Returns the live backing list, so changes made through it do not notify the RecyclerView.
     */
    public List<MomentResponse.MomentDetail> getMomentList() {
        return momentList;
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_list, parent, false);
        return new MomentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, int position) {
        // The click lambdas below capture this moment object, so a tap reports the moment bound
        // here rather than looking it up again by position.
        MomentResponse.MomentDetail moment = momentList.get(position);
        
        // 设置头像
        Glide.with(holder.ivAvatar.getContext())
                .load(moment.getPortraitUri())
                .circleCrop()
                .into(holder.ivAvatar);
        holder.tvNickname.setText(moment.getNickname());
        // 设置时间（如：1小时前）
        String timeAgo = TimeUtils.formatTimeAgo(moment.getCreatedAt());
        holder.tvTime.setText(timeAgo);
        // 设置文字内容
        holder.tvContent.setText(moment.getContent());
        // Hides the text view for null as well as empty content, so a recycled row does not keep
        // an empty gap.
        holder.tvContent.setVisibility(TextUtils.isEmpty(moment.getContent()) ? View.GONE : View.VISIBLE);
        setupMediaContent(holder, moment);
        setupLikesAndComments(holder, moment);
        holder.ivAvatar.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClicked(moment.getUserId());
            }
        });
        holder.operateIm.setOnClickListener(v -> {
            // The popup is built anew on each tap, so its like icon reflects isLiked at the time
            // it opens.
            showOperatePopup(holder.operateIm, moment);
        });
    }

    /**
     * 设置媒体内容（九宫格）
     */
    private void setupMediaContent(@NonNull MomentViewHolder holder, 
                                   @NonNull MomentResponse.MomentDetail moment) {
        // Both branches set the grid's visibility, so a recycled row that showed media loses it
        // when the new moment has none.
        List<MomentResponse.Media> mediaList = moment.getMedias();
        
        // 如果没有媒体内容，隐藏 RecyclerView
        if (mediaList == null || mediaList.isEmpty()) {
            holder.rvMedia.setVisibility(View.GONE);
            return;
        }

        holder.rvMedia.setVisibility(View.VISIBLE);

        // A new three-column layout manager and grid adapter are set on every bind; the grid
        // adapter keeps the moment's own media list.
        GridLayoutManager layoutManager = new GridLayoutManager(holder.rvMedia.getContext(), 3);
        holder.rvMedia.setLayoutManager(layoutManager);

        MomentMediaGridAdapter mediaGridAdapter = new MomentMediaGridAdapter(mediaList);
        mediaGridAdapter.setOnMediaClickListener(media -> {
            if (listener != null) {
                // The whole list is passed along with the tapped item so the receiver can place it
                // among its siblings.
                listener.onMediaClicked(media, mediaList);
            }
        });
        holder.rvMedia.setAdapter(mediaGridAdapter);
    }

    /**
     * 显示操作弹窗
     * @param anchorView 锚点视图
     * @param moment 动态详情
     */
    private void showOperatePopup(View anchorView, MomentResponse.MomentDetail moment) {
        // 1. 创建布局视图
        View popupView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popup_moment_operate, null);
        // The icon is chosen only when the popup opens; tapping like reports the moment through
        // onLikeClicked and does not change the icon here.
        ImageView ivLikeIcon = popupView.findViewById(R.id.iv_like);
        if (moment.isLiked()) {
            ivLikeIcon.setImageResource(R.drawable.ic_like_sec);  // 已点赞状态
        } else {
            ivLikeIcon.setImageResource(R.drawable.ic_like);    // 默认状态
        }
        // 2. 创建PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                SmartUtil.dp2px(144),
                SmartUtil.dp2px(32),
                true
        );

        // 3. 设置点击事件
        View likeLayout = popupView.findViewById(R.id.ll_like);
        likeLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLikeClicked(moment);
            }
            // Dismissing after the callback closes the popup after either action, whether or not a
            // listener is set.
            popupWindow.dismiss();
        });
        View commentLayout = popupView.findViewById(R.id.ll_comment);
        commentLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCommentClicked(moment);
            }
            popupWindow.dismiss();
        });

        // 4. 设置PopupWindow属性
        popupWindow.setBackgroundDrawable(null);  // 不设置背景
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);  // 添加动画

        // 5. 计算弹窗位置（向左弹出）
        int popupHeight = popupWindow.getHeight();
        
        // 获取控件在屏幕中的位置
        int[] location = new int[2];
        // With 3 px per dp the popup is 432 by 96 px; an anchor 72 px tall at screen (900, 500)
        // gives x = 900 - 432 - 24 = 444 and y = 500 - (96 - 72) / 2 = 488. The popup then ends
        // 8dp left of the icon and shares its vertical center.
        anchorView.getLocationOnScreen(location);
        
        // 弹窗在按钮左侧
        popupWindow.showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY,
                location[0] - SmartUtil.dp2px(144) - SmartUtil.dp2px(8), // x坐标：控件左侧减去弹窗宽度和间距
                location[1] - (popupHeight - anchorView.getHeight()) / 2 // y坐标：与控件垂直居中
        );
    }

    /**
     * 设置点赞和评论列表
     */
    private void setupLikesAndComments(@NonNull MomentViewHolder holder, 
                                       @NonNull MomentResponse.MomentDetail moment) {
        // 设置点赞列表
        List<MomentResponse.Like> likes = moment.getLikes();
        // Likers are joined in list order with a full-width comma and no trailing separator:
        // nicknames A, B, C become "A，B，C".
        if (likes != null && !likes.isEmpty()) {
            holder.llLikes.setVisibility(View.VISIBLE);
            StringBuilder likesName = new StringBuilder();
            for (int i = 0; i < likes.size(); i++) {
                if (i > 0) {
                    likesName.append("，");
                }
                likesName.append(likes.get(i).getNickname());
            }
            holder.tvLikes.setText(likesName.toString());
        } else {
            holder.llLikes.setVisibility(View.GONE);
        }

        // 设置评论列表
        List<MomentResponse.Comment> comments = moment.getComments();
        if (comments != null && !comments.isEmpty()) {
            holder.llComments.setVisibility(View.VISIBLE);
            // A new comments adapter is built per bind. Its listener is read when a comment is
            // tapped, so setting it before or after setData makes no difference.
            MomentListCommentsAdapter commentsAdapter = new MomentListCommentsAdapter();
            holder.rvComments.setLayoutManager(new LinearLayoutManager(holder.rvComments.getContext()));
            holder.rvComments.setAdapter(commentsAdapter);
            commentsAdapter.setOnItemClickListener(comment -> {
                if (listener != null) {
                    listener.onCommentReplyClicked(comment);
                }
            });
            // The comments adapter keeps this list object rather than a copy.
            commentsAdapter.setData(comments);
        } else {
            holder.llComments.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return momentList.size();
    }

    /**
     * Looks up the row's child views once per holder so binding does not repeat findViewById.
     */
    static class MomentViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvNickname;
        TextView tvTime;
        TextView tvContent;
        ImageView operateIm;
        RecyclerView rvMedia;
        LinearLayout llLikes;
        TextView tvLikes;
        LinearLayout llComments;
        RecyclerView rvComments;

        MomentViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);
            rvMedia = itemView.findViewById(R.id.rv_media);
            operateIm= itemView.findViewById(R.id.operate_im);
            llLikes = itemView.findViewById(R.id.ll_likes);
            tvLikes = itemView.findViewById(R.id.tv_likes);
            llComments = itemView.findViewById(R.id.ll_comments);
            rvComments = itemView.findViewById(R.id.rv_comments);
        }
    }

    /**
     * One callback per user action in a row; the adapter checks for a null listener before each
     * call and otherwise does nothing.
     */
    public interface OnMomentInteractionListener {
        void onAvatarClicked(int userId);
        void onMediaClicked(MomentResponse.Media media, List<MomentResponse.Media> mediaList);
        void onCommentReplyClicked(MomentResponse.Comment comment);
        void onLikeClicked(MomentResponse.MomentDetail moment);
        void onCommentClicked(MomentResponse.MomentDetail moment);
    }
}
