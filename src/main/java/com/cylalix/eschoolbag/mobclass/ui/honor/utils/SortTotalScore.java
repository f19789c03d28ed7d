/*
 * Orders HonorBean by total score, highest first, and breaks ties by name.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;

import java.util.Comparator;

public class SortTotalScore implements Comparator<HonorBean> {
    @Override
    public int compare(HonorBean honorBeanL, HonorBean honorBeanR) {
        return sortByTotalScoreDown(honorBeanL, honorBeanR);
    }

    private int sortByTotalScoreDown (HonorBean honorBeanL, HonorBean honorBeanR) {
        int num;
        // Left 10 and right 7 give -1, so the 10 ranks first.
        if(honorBeanL.getTotalScore() > honorBeanR.getTotalScore()) {
            num = -1;
        } else if (honorBeanL.getTotalScore() < honorBeanR.getTotalScore()){
            num = 1;
        } else {
            // Equal totals fall back to ascending name order with case ignored.
            String left = honorBeanL.getFormatName().toLowerCase();
            String right = honorBeanR.getFormatName().toLowerCase();
            num = left.compareTo(right);
        }
        return num;
    }
}
