/*
 * Ranks class groups in the shared HonorFragment grid, two per row. initHeadId walks the current
 * class's students to give each group one head image and a member count. setData then merges those
 * counts and the sort values into the group beans before handing them to the superclass, so it
 * relies on initHeadId having run for the same class.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.fragment;

import android.os.Bundle;
import android.view.View;

import com.cylalix.eschoolbag.mobclass.AppData;
import com.cylalix.eschoolbag.mobclass.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorGroupAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.IHonorListener;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorGroupBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.SortBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.HonorHead;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HonorGroupFragment extends HonorFragment implements IHonorListener {

    public static HonorGroupFragment newInstance(){
        HonorGroupFragment fragment = new HonorGroupFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public HonorAdapter getAdapter() {
        return new HonorGroupAdapter(mInstance);
    }


    /**
     * Head image per group id, set once from the first student seen in that group.
     */
    private Map<String, Integer> mHeadId = new HashMap<>();
    /**
     * Member count per group id; students in groups A, A and B give A=2 and B=1.
     */
    private Map<String, Integer> mNum = new HashMap<>();
    @Override
    public void initHeadId() {
        List<ClassHeartBeatStudentBean> students = AppData.getData().getCurrentClassStudents();
        for(int i = 0; i < students.size(); i++){
            String groupId = students.get(i).getgId();
            // Only the first student of a group draws a head, so getGroupHead is called once per
            // distinct group.
            if(mHeadId.get(groupId) == null){
                mHeadId.put(groupId, HonorHead.getGroupHead());
            }

            if(mNum.get(groupId) == null){
                mNum.put(groupId, 1);
            } else {
                mNum.put(groupId, mNum.get(groupId) + 1);
            }
        }

        super.setHeadID(mHeadId);
    }

    @Override
    public void bindWidget(View view) {
        // Runs first so that rvHonor is set up before its columns, margins and spacing change.
        super.bindWidget(view);

        rvHonor.setNumColumns(2);
        ViewUtil.margins(mInstance, 30, 10, 30, 0, rvHonor);
        rvHonor.setHorizontalSpacing(ViewUtil.x(mInstance, 30));
    }

        private List<HonorGroupBean> mData = new ArrayList<>();

    /**
     * Pairs the two lists by position, so the group at i takes the sort value at i. sortBeanList
     * must therefore be in the same order and hold at least as many entries. Each member count is
     * looked up in mNum by the group's id.
     */
    public void setData(List<HonorGroupBean> honorGroupBeanList, List<SortBean> sortBeanList) {
        for(int i = 0; i < honorGroupBeanList.size(); i++){
            honorGroupBeanList.get(i).setSort(sortBeanList.get(i).getSort());
            honorGroupBeanList.get(i).setNum(mNum.get(honorGroupBeanList.get(i).getId()));
        }
        // Clearing first drops the groups left over from an earlier call.
        mData.clear();
        mData.addAll(honorGroupBeanList);
        super.setGroup(mData);
    }


}
