package com.cylalix.eschoolbag.mobclass.ui.honor.bean;

import com.cylalix.eschoolbag.mobclass.ui.honor.utils.CommentType;

/**
 * A comment chosen on comment page pageIndex (0 plus, 1 minus), posted on the EventBus.
 */
public class EventHonorComment {
    private int pageIndex;
    private CommentType type;

    public EventHonorComment(int pageIndex, CommentType type) {
        this.pageIndex = pageIndex;
        this.type = type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public CommentType getType() {
        return type;
    }
}
