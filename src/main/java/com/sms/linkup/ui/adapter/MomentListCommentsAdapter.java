/*
 * Renders the comments of one moment as single lines of styled text and reports taps on a line. A
 * comment with a non-zero parent id is shown as "commenter 回复 replied-to：content" with both
 * nicknames colored. Any other comment is shown as "commenter：content" with only the commenter
 * colored. The moment list adapter supplies the list through setData and listens through
 * OnItemClickListener.
 */
package com.sms.linkup.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sms.linkup.R;
import com.sms.linkup.model.MomentResponse;

import java.util.ArrayList;
import java.util.List;

public class MomentListCommentsAdapter extends RecyclerView.Adapter<MomentListCommentsAdapter.CommentViewHolder>{
    private List<MomentResponse.Comment> commentList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public MomentListCommentsAdapter() {
    }

    /**
     * Keeps the given list object itself and rebinds every row.
     */
    public void setData(List<MomentResponse.Comment> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }



    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_moment_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        MomentResponse.Comment comment = commentList.get(position);
        // The same color is applied to every highlighted nickname in the row.
        int nicknameColor = holder.itemView.getContext().getResources().getColor(R.color.moment_nickname);

        // A parent id of zero marks a top-level comment and sends it to the plain format below.
        if (comment.getParentId() != 0) {
            String nickname = comment.getNickname();
            String replyNickname = comment.getReplyUserNickname();
            String content = comment.getContent();

            SpannableStringBuilder spannable = new SpannableStringBuilder();

            // 评论人昵称（高亮）
            SpannableString nicknameSpan = new SpannableString(nickname);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended right
            // after the nickname, such as " 回复 ".
            nicknameSpan.setSpan(new ForegroundColorSpan(nicknameColor), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(nicknameSpan);

            spannable.append(" 回复 ");

            // 被回复人昵称（高亮）
            SpannableString replySpan = new SpannableString(replyNickname);
            replySpan.setSpan(new ForegroundColorSpan(nicknameColor), 0, replyNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(replySpan);

            spannable.append("：").append(content);

            holder.tvComment.setText(spannable);

        } else {
            // 仅第一个昵称高亮
            String fullText = String.format("%s：%s", comment.getNickname(), comment.getContent());
            SpannableString spannable = new SpannableString(fullText);
            // The span covers exactly the nickname's characters: nickname "ab" with content "hi"
            // gives "ab：hi" with color on indices 0 and 1 only.
            spannable.setSpan(new ForegroundColorSpan(nicknameColor), 0, comment.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvComment.setText(spannable);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still applies; with none
            // set the tap is ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(comment);
            }
        });
    }



    @Override
    public int getItemCount() {
        return commentList.size();
    }

    /**
     * The whole line, nicknames included, is written into tvComment.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickname;
        TextView tvComment;

        CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvComment = itemView.findViewById(R.id.tv_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MomentResponse.Comment comment);
    }
}
