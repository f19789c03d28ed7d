package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A folder of images on the device ("-1" is the gallery's all-images album). */
public class Album implements Serializable {
    private String id;
    private String name;
    private boolean check;
    private final ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void addImage(List<ImageItem> items) {
        images.addAll(items);
    }

    /** The album's own list: changes to it change the album. */
    public ArrayList<ImageItem> getImages() {
        return images;
    }

    /** The path of the album's first image, null for an empty album. */
    public String getThumbPath() {
        return images.isEmpty() ? null : images.get(0).getPath();
    }
}
