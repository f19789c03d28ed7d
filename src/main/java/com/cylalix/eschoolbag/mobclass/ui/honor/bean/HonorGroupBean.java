/*
 * Holds one group's row on the group board: its id and name, points added and taken, its rank and
 * its member count. Rank and count can be set afterwards.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.bean;

/**
 * @description 荣耀榜-小组
 */

public class HonorGroupBean {

    private String id;
    private String name;
    private int plusScore;      //加分
    private int subScore;       //减分
    private int sort;           //排名
    private int num;            //人数

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPlusScore() {
        return plusScore;
    }

    public int getSubScore() {
        return subScore;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getNum() {
        return num;
    }

    public void setNum(Integer num) {
        // A null count becomes 0.
        this.num = num == null ? 0 : num;
    }
}
