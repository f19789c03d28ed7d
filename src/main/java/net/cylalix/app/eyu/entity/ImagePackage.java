/*
 * Serializes its paths as a concrete ArrayList, so the whole object can go into an Intent extra.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组图片路径，放进Intent交给预览界面
 */
public class ImagePackage implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> urls = new ArrayList<String>();

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        // Copies the argument, so later changes to the caller's list do not reach this package;
        // getUrls, by contrast, hands out the stored list itself.
        this.urls = new ArrayList<String>(urls);
    }
}
