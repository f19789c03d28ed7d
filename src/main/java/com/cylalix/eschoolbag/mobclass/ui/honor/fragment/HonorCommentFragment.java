/*
 * Shows one page of comment icons in a two-column grid and posts the tapped icon on the EventBus.
 * The page number comes in through the arguments bundle and is read in initData, where it picks
 * the CommentType list from HonorComment.getHead. The same number goes out with every
 * EventHonorComment, so the receiver can tell which page a tap came from.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.fragment.JFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorCommentAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.EventHonorComment;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.CommentType;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.HonorComment;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HonorCommentFragment extends JFragment {
    /**
     * Page number from the "index" argument; it stays 0 until initData reads it.
     */
    private int index = 0;
    private List<CommentType> mData = new ArrayList<>();

    /**
     * Stores the page under the "index" key that initData reads back, so the two keys must match.
     */
    public static HonorCommentFragment newInstance(int index){
        HonorCommentFragment fragment = new HonorCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int initRootView() {
        return R.layout.fragment_honor;
    }

    protected GridView mGridView;
    protected HonorCommentAdapter honorAdapter;
    @Override
    public void bindWidget(View view) {
        mGridView = (GridView) view.findViewById(R.id.rv_honor);
        // The adapter has to exist before initData runs, because initData hands it the list.
        honorAdapter = new HonorCommentAdapter(mInstance);
        mGridView.setAdapter(honorAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the index field at tap time and sends the CommentType at the tapped
                // position.
                EventBus.getDefault().post(new EventHonorComment(index, honorAdapter.getItem(position)));
            }
        });
    }

    @Override
    public void initWidget() {
        mGridView.setNumColumns(2);

        ViewUtil.size_x(mInstance, 620, 0, mGridView);

        mGridView.setVerticalSpacing(ViewUtil.y(mInstance, 30));
    }

    @Override
    public void initData() {
        index = getArguments().getInt("index");
        // Index 0 yields comment1 to comment6; any other value yields comment7 to comment10.
        mData.addAll(HonorComment.getHead(index));
        honorAdapter.setData(mData);
    }
}
