package com.belsato.hapseemate.device;

import java.io.Serializable;
import java.util.List;

/**
 * One topic of a person's home page: its title, time and images; the page marks where a new month
 * starts.
 */
public class TopicItem implements Serializable {

    /** One image of a topic. */
    public static class ImageItem implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private String title;
    private String content;
    private String createTime;
    private List<ImageItem> imageList;
    private boolean showHeader;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
