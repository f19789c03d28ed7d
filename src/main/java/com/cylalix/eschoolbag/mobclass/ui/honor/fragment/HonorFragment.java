package com.cylalix.eschoolbag.mobclass.ui.honor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.cylalix.eschoolbag.mobclass.AppData;
import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.mobclass.ui.fragment.JFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorStudentAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.IHonorListener;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorGroupBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.HonorHead;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.SortAddScore;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.SortName;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.SortSubScore;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.SortTotalScore;
import com.cylalix.eschoolbag.mobclass.util.CCToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The student board: an "all" row, then the class's students in the chosen order (HonorSortAdapter's
 * index 0-3). A long press starts selecting; a tap outside selecting chooses one student for a
 * comment, or, on the "all" row, selects them all. HonorGroupFragment reuses it with the group adapter.
 */
public class HonorFragment extends JFragment implements IHonorListener {
    /** The sort choices, by HonorSortAdapter's index. */
    public static final Comparator[] SORTS = {new SortName(), new SortTotalScore(), new SortAddScore(), new SortSubScore()};

    protected GridView rvHonor;
    protected HonorAdapter mAdapter;
    private List<HonorBean> mStudents = new ArrayList<>();
    private int sortIndex = 1;
    private String chosenId;

    public static HonorFragment newInstance() {
        HonorFragment fragment = new HonorFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int initRootView() {
        return R.layout.fragment_honor;
    }

    public HonorAdapter getAdapter() {
        return new HonorStudentAdapter(mInstance);
    }

    /** Every student of the class gets the default head (0), the "all" row the group head. */
    public void initHeadId() {
        Map<String, Integer> headId = new HashMap<>();
        headId.put(HonorAdapter.ALL_ID, HonorHead.getGroupHead());
        for (ClassHeartBeatStudentBean student : AppData.getData().getCurrentClassStudents()) {
            headId.put(student.getId(), 0);
        }
        setHeadID(headId);
    }

    @Override
    public void bindWidget(View view) {
        rvHonor = view.findViewById(R.id.rv_honor);
        mAdapter = getAdapter();
        mAdapter.setListener(this);
        rvHonor.setAdapter(mAdapter);
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void initData() {
        initHeadId();
    }

    public void setHeadID(Map<String, Integer> headId) {
        mAdapter.setHeadId(headId);
    }

    public void setGroup(List<HonorGroupBean> data) {
        mAdapter.setGroup(data);
    }

    public HonorAdapter getHonorAdapter() {
        return mAdapter;
    }

    /** The board's students, after an "all" row, in the current order. */
    public void setStudent(List<HonorBean> students) {
        HonorBean all = new HonorBean();
        all.setId(HonorAdapter.ALL_ID);
        all.setName(getString(R.string.honor_all));
        mStudents.clear();
        mStudents.add(all);
        mStudents.addAll(students);
        mAdapter.setStudent(mStudents);
        sort(sortIndex);
    }

    /** Orders the students by SORTS[index]; only the total-score order shows ranks and medals. */
    public void sort(int index) {
        sortIndex = index;
        mAdapter.setShowTotalScore(index == 1);
        mAdapter.sortData(SORTS[index]);
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /** The students a comment goes to: those selected, or else the one tapped. */
    public List<String> getSelectIds() {
        if (mAdapter.isCheck()) {
            return mAdapter.getSelect();
        }
        return chosenId == null ? new ArrayList<String>() : Collections.singletonList(chosenId);
    }

    @Override
    public void onLongClick() {
        mAdapter.setCheck(true);
    }

    @Override
    public void onClick(String id) {
        if (HonorAdapter.ALL_ID.equals(id)) {
            onLongClick();
            mAdapter.selectAll();
            return;
        }
        chosenId = id;
        for (HonorBean student : mStudents) {
            if (student.getId().equals(id)) {
                CCToast.toast(getString(R.string.honor_chosen, student.getName()));
            }
        }
    }
}
