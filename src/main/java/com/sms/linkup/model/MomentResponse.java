/*
 * Holds a moment feed as the server describes it. Each MomentDetail carries its author, time and
 * text, plus lists of Media, Like and Comment, and all of them are read only through getters. The
 * fields are private and have no setters or constructors, so Gson fills them by reflection. A key
 * missing from the JSON leaves its field at Java's default: null for strings and lists, 0 for
 * numbers and false for liked.
 */
package com.sms.linkup.model;

import java.util.List;

/**
 * Moments as the server sends them. The fields are filled from the response's JSON, whose keys are
 * the field names.
 */
public class MomentResponse {

    /**
     * One post. The adapter tests show createdAt feeding the row's relative time and liked
     * choosing the filled like icon in the row's popup.
     */
    public static class MomentDetail {
        private int userId;
        private String portraitUri;
        private String nickname;
        /** Epoch milliseconds. */
        private long createdAt;
        private String content;
        private List<Media> medias;
        private List<Like> likes;
        private List<Comment> comments;
        private boolean liked;

        public int getUserId() {
            return userId;
        }

        public String getPortraitUri() {
            return portraitUri;
        }

        public String getNickname() {
            return nickname;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getContent() {
            return content;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public List<Like> getLikes() {
            return likes;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public boolean isLiked() {
            return liked;
        }
    }

    public static class Media {
        private String url;
        /** 1 is a video. */
        private int type;

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }

    public static class Like {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    /**
     * One line under a moment. With a non-zero parentId the feed shows it as nickname 回复
     * replyUserNickname before the content; otherwise it shows the nickname and content alone.
     */
    public static class Comment {
        /** 0 when the comment replies to no other. */
        private int parentId;
        private String nickname;
        private String replyUserNickname;
        private String content;

        public int getParentId() {
            return parentId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReplyUserNickname() {
            return replyUserNickname;
        }

        public String getContent() {
            return content;
        }
    }
}
