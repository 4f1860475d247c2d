/*
 * Models a post with its images and comments as Serializable types. The whole post, lists
 * included, can go through Java serialization as long as any list set on it is serializable too.
 * Many fields are set through setters but cannot be read back here. The post and each comment
 * carry their own topicId, and the code never links the two.
 */
package com.belsato.hapseemate.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One "life circle" post: who wrote it, its text and images, its likes and its comments.
 */
public class LifeCircleBean implements Serializable {

    /** One image of a post: its address and its type ("1" a photo). */
    public static class LifeCircleImage implements Serializable {
        private String url;
        private String type;
        private String imageId;

        /**
         * imageId is copied from url, so two images with the same address share an id. type is
         * stored but has no getter here.
         */
        public LifeCircleImage(String url, String type) {
            this.url = url;
            this.type = type;
            this.imageId = url;
        }

        public String getUrl() {
            return url;
        }

        public String getImageId() {
            return imageId;
        }
    }

    /** One comment on a post, or a reply to another user's comment. */
    public static class CircleComment implements Serializable {
        /**
         * replyId has only a getter, so a comment built through these methods keeps 0. topicId,
         * toUserId and time can be set but not read here.
         */
        private int replyId;
        private int topicId;
        private int userId;
        private int toUserId;
        private String userName;
        private String toUserName;
        private String content;
        private String time;

        public int getReplyId() {
            return replyId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setToUserId(int toUserId) {
            this.toUserId = toUserId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getToUserName() {
            return toUserName;
        }

        public void setToUserName(String toUserName) {
            this.toUserName = toUserName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    private int topicId;
    private int userId;
    private String userName;
    private String title;
    private String content;
    private String createTime;
    /**
     * Both setZanCount and setLikeCount write zanCount, so the later call wins.
     */
    private int zanCount;
    /**
     * Has only a getter here.
     */
    private int zanId;
    private int commentCount;
    private int shareCount;
    private int viewCount;
    private int status;
    private String ip;
    private String latitude;
    private String longitude;
    private String platform;
    /**
     * Both lists start empty rather than null. A setter can replace either one, null included.
     */
    private List<LifeCircleImage> images = new ArrayList<>();
    private List<CircleComment> replyList = new ArrayList<>();

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * title has a getter but no setter here, so it stays null for posts built with these methods.
     */
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * createTime, and the counts, status, ip, location and platform below, can be written but not
     * read back through these methods.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public void setLikeCount(int likeCount) {
        this.zanCount = likeCount;
    }

    public int getZanId() {
        return zanId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the live list, so adding to it changes this post's images.
     */
    public List<LifeCircleImage> getImageList() {
        return images;
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to that list show in the post.
     */
    public void setImages(List<LifeCircleImage> images) {
        this.images = images;
    }

    public List<CircleComment> getReplyList() {
        return replyList;
    }

    /**
     * setReplyList and setComments write the same field, so whichever runs last decides the
     * comments.
     */
    public void setReplyList(List<CircleComment> replyList) {
        this.replyList = replyList;
    }

    public void setComments(List<CircleComment> comments) {
        this.replyList = comments;
    }
}
