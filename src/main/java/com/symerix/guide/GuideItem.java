package com.symerix.guide;

import java.io.Serializable;

/**
 * A guide topic: its title (what the lists show) and the static page it opens.
 */
class GuideItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String url;

    GuideItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return title;
    }
}
