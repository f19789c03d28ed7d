package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.eyu.widget.GridViewForScrollView;

/**
 * A grid that takes the height of all its rows, so it can sit inside a list row without scrolling.
 */
public class MGridView extends GridViewForScrollView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
