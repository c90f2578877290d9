package com.jaldara.shivyogclp.datamodel;

/**
 * One item of the catalogue. lock is "0" while the item is locked; filetype is "Audio", "Video"
 * or "Pdf".
 */
public class MaterialDataModel {
    private String id, title, url, viewimage, lock, filetype;

    public MaterialDataModel(String id, String title, String url, String viewimage, String lock, String filetype) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.viewimage = viewimage;
        this.lock = lock;
        this.filetype = filetype;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViewimage() {
        return viewimage;
    }

    public String getLock() {
        return lock;
    }

    public String getFiletype() {
        return filetype;
    }
}
