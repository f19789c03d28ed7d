/*
 * Orders HonorBean by plus score, highest first, and breaks ties by name.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;

import java.util.Comparator;

public class SortAddScore implements Comparator<HonorBean> {
    @Override
    public int compare(HonorBean honorBeanL, HonorBean honorBeanR) {
        return sortByAddScoreDown(honorBeanL, honorBeanR);
    }

    private int sortByAddScoreDown (HonorBean honorBeanL, HonorBean honorBeanR) {
        int num;
        // A larger left value returns -1 so it sorts first: plus scores 5 and 3 put the 5 ahead.
        if(honorBeanL.getPlusScore() > honorBeanR.getPlusScore()) {
            num = -1;
        } else if (honorBeanL.getPlusScore() < honorBeanR.getPlusScore()){
            num = 1;
        } else {
            // Equal scores fall back to ascending name order with both names lowered, so "a" comes
            // before "B".
            String left = honorBeanL.getFormatName().toLowerCase();
            String right = honorBeanR.getFormatName().toLowerCase();
            num = left.compareTo(right);
        }
        return num;
    }
}
