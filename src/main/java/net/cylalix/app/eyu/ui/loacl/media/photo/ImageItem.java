package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.io.Serializable;

/**
 * One image or video on the device. Items are equal when their paths are, so a selection keeps
 * working across the copies an Intent extra makes.
 */
public class ImageItem implements Serializable {
    private int id;
    private String title;
    /** For gallery items, the time the file was taken or changed, in ms (the sort key). */
    private String subtitle;
    private String path;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
