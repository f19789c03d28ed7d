/*
 * Lists a post's comments, one row each with the commenter, the content and the date. Rows are
 * reused through convertView.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;

/**
 * 文章详情的评论列表
 */
public class SpatialDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SpatialCommentBean> mList;

    public SpatialDetailAdapter(Context context, List<SpatialCommentBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * The list is held by reference, not copied, so changes to it show after notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SpatialCommentBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spatial_detail_comment_item, parent, false);
        }
        // Each bind sets all three fields, so a reused row keeps nothing from before. A pubDate of
        // 0 or less leaves the date empty. A positive pubDate in seconds is multiplied by 1000
        // before formatting as yyyy-MM-dd HH:mm.
        SpatialCommentBean bean = mList.get(position);
        String name = bean.userName;
        // A comment with a reply target reads "A 回复 B". Without one, only the commenter's name
        // shows.
        if (!TextUtils.isEmpty(bean.pIdUserName)) {
            name = name + " 回复 " + bean.pIdUserName;
        }
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.content);
        // PUBDATE is in seconds, like the post's update time
        ((TextView) convertView.findViewById(R.id.tv_date))
                .setText(bean.pubDate > 0 ? WorkDateUtil.formatDate(bean.pubDate * 1000L, WorkDateUtil.format5) : "");
        return convertView;
    }
}
