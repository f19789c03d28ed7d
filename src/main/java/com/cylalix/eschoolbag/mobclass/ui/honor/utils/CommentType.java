/*
 * Lists the ten comment kinds, each tying a numeric type to a drawable and a score label. Types 1
 * to 6 carry "1分" and types 7 to 10 carry "-1分", and HonorComment splits them into its two pages
 * along that line.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.R;

public enum  CommentType {
    comment1(1, R.drawable.honor_comment1,"1分"),
    comment2(2, R.drawable.honor_comment2,"1分"),
    comment3(3, R.drawable.honor_comment3,"1分"),
    comment4(4, R.drawable.honor_comment4,"1分"),
    comment5(5, R.drawable.honor_comment5,"1分"),
    comment6(6, R.drawable.honor_comment6,"1分"),
    comment7(7, R.drawable.honor_comment7,"-1分"),
    comment8(8, R.drawable.honor_comment8,"-1分"),
    comment9(9, R.drawable.honor_comment9,"-1分"),
    comment10(10, R.drawable.honor_comment10,"-1分");
    /**
     * The setters are public and change the single shared constant, so every user of that constant
     * sees the change.
     */
    private int type;
    private int headId;
    private String tips;
    /**
     * The order of the setter calls has no effect, because each one sets only its own field.
     */
    CommentType(int type, int headId, String tips){
        this.setTips(tips);
        this.setType(type);
        this.setHeadId(headId);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
