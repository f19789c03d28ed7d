package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import com.cylalix.eschoolbag.mobclass.R;

public class HonorHead {

    /** The head shown for a group (and for the "all" row). */
    public static int getGroupHead() {
        return R.drawable.honor_head_group;
    }
}
