/*
 * Builds one styled line of text for one comment. addComment builds a span string from the
 * commenter name, an optional reply target and the content, then replaces the TextView's text.
 * Each call replaces the text rather than adding to it, so one layout shows one comment.
 */
package net.cylalix.app.eyu.ui.spatial.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialCommentBean;

/**
 * One comment under a feed entry: "name: content", or "name 回复 name: content" for a reply to another
 * comment, with the names in blue.
 */
public class SpatialCommentLayout extends LinearLayout {

    private static final int NAME_COLOR = Color.rgb(0x3B, 0x5B, 0x9A);

    private final TextView mTextView;

    public SpatialCommentLayout(Context context) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        mTextView.setPadding(0, 4, 0, 4);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addComment(SpatialCommentBean bean) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        appendName(text, bean.userName);
        // The reply part shows only when the target has a name and pId is set and is not "0". A
        // top-level comment that carries a target name still reads "name: content".
        if (!TextUtils.isEmpty(bean.pIdUserName) && !TextUtils.isEmpty(bean.pId) && !"0".equals(bean.pId)) {
            text.append(" 回复 ");
            appendName(text, bean.pIdUserName);
        }
        text.append(": ").append(bean.content == null ? "" : bean.content);
        mTextView.setText(text);
    }

    private static void appendName(SpannableStringBuilder text, String name) {
        // The span covers exactly the appended characters. EXCLUSIVE_EXCLUSIVE keeps text appended
        // later uncolored, and an empty name gives a zero-length span.
        int start = text.length();
        text.append(name == null ? "" : name);
        text.setSpan(new ForegroundColorSpan(NAME_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
