/*
 * Holds an id and its rank, read through getters.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.bean;

/**
 * @description 荣耀榜-排名
 */

public class SortBean {

    private String id;
    private int sort;           //排名

    public String getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }
}
