/*
 * Holds the size, thumbnail and URL of one attached media file, plus int codes for the media type
 * and the attach status; the class itself never reads those codes.
 */
package com.symerix.chat;

public class AttachedFileDefinition {

    /**
     * Type codes are 0 for image and 1 for video; the status codes run from 0 (pending) through 1
     * (transferring) and 2 (ready) to 3 (failed).
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 0;

    public static final int STATUS_ATTACH_FAILED = 3;
    public static final int STATUS_ATTACH_READY = 2;
    public static final int STATUS_ATTACH_TRANSFERING = 1;
    public static final int STATUS_ATTACH_PENDING = 0;

    private int media_size;
    private String media_thumb;
    private String media_url;

    public int getMedia_size() {
        return media_size;
    }

    public String getMedia_thumb() {
        return media_thumb;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_size(int media_size) {
        this.media_size = media_size;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb = media_thumb;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }
}
