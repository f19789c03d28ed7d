/*
 * Orders HonorBean by sub score, lowest first, and breaks ties by name.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;

import java.util.Comparator;

public class SortSubScore implements Comparator<HonorBean> {
    @Override
    public int compare(HonorBean honorBeanL, HonorBean honorBeanR) {
        return sortBySubScoreUp(honorBeanL, honorBeanR);
    }

    private int sortBySubScoreUp (HonorBean honorBeanL, HonorBean honorBeanR) {
        int num;
        // The signs are the reverse of the other score comparators: left 4 and right 2 give 1, so
        // the 2 sorts first.
        if(honorBeanL.getSubScore() > honorBeanR.getSubScore()) {
            num = 1;
        } else if (honorBeanL.getSubScore() < honorBeanR.getSubScore()){
            num = -1;
        } else {
            // Ties use ascending lowered names, the same order as SortName.
            String left = honorBeanL.getFormatName().toLowerCase();
            String right = honorBeanR.getFormatName().toLowerCase();
            num = left.compareTo(right);
        }
        return num;
    }
}
