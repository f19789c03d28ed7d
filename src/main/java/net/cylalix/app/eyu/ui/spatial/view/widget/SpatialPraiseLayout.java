/*
 * Shows the names of people who liked a post as one comma-separated line. Names are appended
 * through addPraiseName or cleared through removeAllName, and each call rebuilds the whole text
 * from mList through refreshView.
 */
package net.cylalix.app.eyu.ui.spatial.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;

public class SpatialPraiseLayout extends RelativeLayout {

    private Context mContext = null;
    private TextView mPraiseNamesTv;
    private ArrayList<String> mList = new ArrayList<String>();

    public SpatialPraiseLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SpatialPraiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SpatialPraiseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.spatial_praise_layout, this);
        mPraiseNamesTv = (TextView) findViewById(R.id.tv_praise_names);
    }

    public void addPraiseName(String name) {
        // There is no duplicate check, so adding the same name twice shows it twice.
        mList.add(name);

        refreshView();
    }

    public void removeAllName() {
        mList.clear();
        refreshView();
    }

    /**
     * Joins the names with a full-width comma and puts none after the last, so names A, B and C
     * give A，B，C; an empty list sets empty text so earlier names don't remain.
     */
    private void refreshView() {
        if (!mList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                String str = mList.get(i);
                if (i == mList.size()-1) {
                    sb.append(str);     //最后一个元素，不再添加","了
                } else {
                    sb.append(str).append("，");
                }
            }

            mPraiseNamesTv.setText(sb.toString());
        } else {
            mPraiseNamesTv.setText("");
        }
    }
}
