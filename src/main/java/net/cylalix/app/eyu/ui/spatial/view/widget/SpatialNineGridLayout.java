/*
 * Lays out a post's photos in a grid of one, two or three columns and opens a full preview when a
 * photo is tapped. It keeps two parallel lists: thumbnail URLs, which set the cell count and what
 * each cell shows, and full URLs, passed with the tapped index to SpatialImagePreviewActivity. The
 * photo setters copy the given lists, recompute cell size through setGridColum and then notify the
 * inner MyGridAdapter, whose getView applies mItemWidth and mItemHeight to every cell.
 * setGridWidth and setOffset change stored values, but cell sizes follow them only after the next
 * setPhoto or setPhotoAndGridColumn call.
 */
package net.cylalix.app.eyu.ui.spatial.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.MGridView;
import net.cylalix.app.eyu.ui.spatial.view.SpatialImagePreviewActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class SpatialNineGridLayout extends RelativeLayout {

    private Context mContext = null;
    private MGridView mGridView;
    /**
     * Gap between cells in dp. It is converted to pixels in initDefaultParams during construction
     * and again in setOffset.
     */
    private float mOffsetDP = 2;
    /**
     * Pixel form of mOffsetDP, used in the cell width formulas and, after setOffset, as the grid
     * spacing.
     */
    private float mOffsetPX;
    private ArrayList<String> mThumbUrlList = new ArrayList<String>();
    private ArrayList<String> mUrlList = new ArrayList<String>();
    /**
     * Width available to the grid in pixels; defaults to the screen width and can be replaced
     * through setGridWidth.
     */
    private int mGridWidth;
    private int mItemWidth;
    private int mItemHeight;
    private MyGridAdapter mAdapter;

    public SpatialNineGridLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SpatialNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SpatialNineGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Every constructor runs this, so mGridView and mAdapter are set before any public method can
     * be called.
     */
    private void init() {
        initDefaultParams();
        LayoutInflater.from(mContext).inflate(R.layout.spatial_nine_grid_layout, this);
        mGridView = (MGridView) findViewById(R.id.grid);
        mAdapter = new MyGridAdapter(mContext);
        mGridView.setAdapter(mAdapter);
    }

    private void initDefaultParams() {
        // 初始化GridView以及图片的默认参数
        mGridWidth = DisplayUtil.getScreenWidth(mContext);
        mOffsetPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mOffsetDP, mContext.getResources().getDisplayMetrics());
        // Default three-column width: for example, at 1080px width and density 3 the 2dp offset is
        // 6px, giving (1080 - 12) / 3 = 356px per square cell.
        mItemWidth = (int) ((mGridWidth - mOffsetPX * 2) / 3);
        mItemHeight = mItemWidth;
    }

    /**
     * A single photo fills the whole width at a 4:3 ratio, two photos share a row with one gap,
     * and any other count, including zero, uses three square columns. With the 1080px and 6px
     * example, one photo is 1080 by 810 and two photos are 537 wide each.
     */
    private void setGridColum(int length) {
        //根据图片个数设置GridView的相关参数
        if (length == 1) {
            mGridView.setNumColumns(1);
            mItemWidth = mGridWidth;
            mItemHeight = (int) (mGridWidth * 3f / 4f);
        } else if (length == 2) {
            mGridView.setNumColumns(2);
            mItemWidth = (int) ((mGridWidth - mOffsetPX * 1) / 2);
            mItemHeight = mItemWidth;
        } else {
            mGridView.setNumColumns(3);
            mItemWidth = (int) ((mGridWidth - mOffsetPX * 2) / 3);
            mItemHeight = mItemWidth;
        }
    }

    /**
     * 设置GridView的最大宽度
     * 
     * @param gridWidth
     *            the grid width
     */
    public void setGridWidth(int gridWidth) {
        // Only stores the width; column sizes are not recomputed until setPhoto or
        // setPhotoAndGridColumn runs, so call this first.
        mGridWidth = gridWidth;
    }

    /**
     * 设置GridView中图片直接的便宜距离,单位是dp
     * 
     * @param offsetDP
     *            the offset dp
     */
    public void setOffset(float offsetDP) {
        mOffsetDP = offsetDP;
        // Grid spacing updates at once, but cell widths keep the old offset until a photo setter
        // calls setGridColum again.
        mOffsetPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mOffsetDP, mContext.getResources().getDisplayMetrics());
        mGridView.setHorizontalSpacing((int) mOffsetPX);
        mGridView.setVerticalSpacing((int) mOffsetPX);
    }

    public void setPhoto(ArrayList<String> thumbUrlList, ArrayList<String> urlList) {
        // Always uses three-column sizing, whatever the photo count, unlike setPhotoAndGridColumn.
        setGridColum(3);
        this.mThumbUrlList.clear();
        // The lists are copied, so later changes to the caller's lists don't reach the grid until
        // the photos are set again.
        this.mThumbUrlList.addAll(thumbUrlList);
        this.mUrlList.clear();
        this.mUrlList.addAll(urlList);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setPhotoAndGridColumn(ArrayList<String> thumbUrlList, ArrayList<String> urlList) {
        // Column choice follows the thumbnail count; urlList must line up with thumbUrlList index
        // for index, because a tap passes the thumbnail's position into the full URL list.
        setGridColum(thumbUrlList.size());
        this.mThumbUrlList.clear();
        this.mThumbUrlList.addAll(thumbUrlList);
        this.mUrlList.clear();
        this.mUrlList.addAll(urlList);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists so getCount returns 0; column count and cell sizes are left as they were.
     */
    public void clearPhoto() {
        this.mThumbUrlList.clear();
        this.mUrlList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class MyGridAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;

        public MyGridAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return mThumbUrlList.size();
        }

        public Object getItem(int position)
        {
            return mThumbUrlList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spatial_nine_grid_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Size is applied again on every bind, including recycled cells, so a cell reused
            // after a column change gets the current mItemWidth and mItemHeight.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mItemWidth, mItemHeight);
            holder.imageView.setLayoutParams(lp);

            Glide.with(mContext).load(mThumbUrlList.get(position)).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //加载大图用urllist集合
                    Log.e("devlog","onClick-----> position = "+position);
                    // Passes the full-size URL list, not the thumbnails, together with the tapped
                    // position.
                    SpatialImagePreviewActivity.launch(context, mUrlList, position);
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            ImageView imageView;
        }
    }
}
