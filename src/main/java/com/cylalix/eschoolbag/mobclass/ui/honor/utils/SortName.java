/*
 * Orders HonorBean by name, ascending and ignoring case.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;

import java.util.Comparator;

public class SortName implements Comparator<HonorBean> {
    @Override
    public int compare(HonorBean honorBeanL, HonorBean honorBeanR) {
        return sortByNameUp(honorBeanL, honorBeanR);
    }

    private int sortByNameUp (HonorBean honorBeanL, HonorBean honorBeanR) {
        String left = honorBeanL.getFormatName().toLowerCase();
        String right = honorBeanR.getFormatName().toLowerCase();
        // String.compareTo returns a difference, not just -1, 0 or 1 ("a" against "c" gives -2),
        // so callers should test only the sign.
        return left.compareTo(right);
    }
}
