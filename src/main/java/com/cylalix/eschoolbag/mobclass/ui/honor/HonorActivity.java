/*
 * Runs the honor board screen. onCreate sets up the two comment pages and the SendService link,
 * then asks for the board. Each answer comes through onRecieve, is moved to the UI thread and
 * drawn by showBoard, which creates the student and group boards only on the first answer. A
 * comment event is sent with the chosen student ids and then ends selecting. Clicks switch the
 * comment page or the board, or open the sort dialog, and a null student board means no answer has
 * come yet.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.cylalix.eschoolbag.mobclass.AppData;
import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.EventHonor;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.EventHonorComment;
import com.cylalix.eschoolbag.mobclass.ui.honor.dialog.HonorCommentDialog;
import com.cylalix.eschoolbag.mobclass.ui.honor.dialog.HonorSortAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorCommentFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorGroupFragment;
import com.cylalix.eschoolbag.mobclass.ui.mark.service.SendService;
import com.cylalix.eschoolbag.mobclass.util.CCToast;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The teacher controller's honor board. It asks the classroom PC (AppData.pcIp:pcPort, through
 * SendService) for the board with {"cmd":"honor"}; the answer holds the class's students
 * ("Students": id, name, gId) and EventHonor's fields. A comment chosen on a comment page goes back
 * as {"cmd":"comment","comment":type,"ids":[...]}, and the PC answers with the new board.
 */
public class HonorActivity extends Activity implements SendService.OnServiceListener, View.OnClickListener {
    /**
     * One Gson instance serves every answer and every outgoing message.
     */
    private final Gson gson = new Gson();
    /**
     * Stays null until the first answer; other methods check this field to tell whether the boards
     * exist.
     */
    private HonorFragment mStudentFragment;
    private HonorGroupFragment mGroupFragment;
    /**
     * Index 0 is the plus page and 1 the minus page, matching EventHonorComment's pageIndex.
     */
    private Fragment[] mCommentPages;
    private HonorSortAdapter mSortAdapter;
    private Dialog mSortDialog;
    private HonorCommentDialog mCommentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor);
        CCToast.init(this);
        // Heights are given in 1280-high design pixels and scaled to the screen height, so on a
        // 1920-pixel-high screen 90 becomes 135.
        ViewUtil.size_y(this, 0, 90, findViewById(R.id.layout_tab));
        ViewUtil.size_y(this, 0, 80, findViewById(R.id.layout_comment_tab));
        ViewUtil.size_y(this, 0, 420, findViewById(R.id.layout_comment_page));
        for (int id : new int[]{R.id.tv_tab_student, R.id.tv_tab_group, R.id.tv_sort_choice, R.id.tv_tab_plus, R.id.tv_tab_minus}) {
            findViewById(id).setOnClickListener(this);
        }
        // Both pages are added once and afterwards only shown or hidden, so each keeps its state
        // across tab changes.
        mCommentPages = new Fragment[]{HonorCommentFragment.newInstance(0), HonorCommentFragment.newInstance(1)};
        getFragmentManager().beginTransaction().add(R.id.layout_comment_page, mCommentPages[0])
                .add(R.id.layout_comment_page, mCommentPages[1]).commit();
        // Must follow the adds, since showPage reads mCommentPages; the plus page is shown first.
        showPage(R.id.tv_tab_plus);
        // Lets onEvent receive comments posted from the comment pages; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The listener is set before receive and send, so the first answer already has somewhere
        // to go.
        SendService service = SendService.getServices();
        service.init(AppData.pcIp, AppData.pcPort);
        service.setOnServiceListener(this);
        service.receive();
        send("{\"cmd\":\"honor\"}");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clearing the listener keeps any later answer from reaching a finished activity.
        SendService.getServices().setOnServiceListener(null);
        SendService.getServices().stopReceive();
        super.onDestroy();
    }

    private void send(String message) {
        // The message text is turned into UTF-8 bytes before it goes to the PC.
        SendService.getServices().send(message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onRecieve(final String data) {
        // showBoard changes views and fragments, which must happen on the UI thread. runOnUiThread
        // queues it there, or runs it at once when the caller is already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoard(data);
            }
        });
    }

    /** The classroom PC's answer: the students go to AppData, the rest (EventHonor) to the boards. */
    private void showBoard(String data) {
        // The answer is parsed once as a tree, so the same object feeds both the student list and
        // EventHonor.
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        List<ClassHeartBeatStudentBean> students = gson.fromJson(json.get("Students"),
                new TypeToken<List<ClassHeartBeatStudentBean>>() {}.getType());
        // Stored before the boards are created below, because their initData builds the head map
        // from AppData.
        AppData.getData().setCurrentClassStudents(students);
        EventHonor honor = gson.fromJson(json, EventHonor.class);
        if (mStudentFragment == null) {
            // The boards count heads and members from AppData when they are made: after the first answer.
            findViewById(R.id.tv_status).setVisibility(View.GONE);
            mStudentFragment = HonorFragment.newInstance();
            mGroupFragment = HonorGroupFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.layout_board, mStudentFragment)
                    .add(R.id.layout_board, mGroupFragment).hide(mGroupFragment).commit();
            // Runs the adds now so that both fragments' onCreateView has made its adapter. Without
            // this, the sort and setStudent calls below would reach a null adapter.
            getFragmentManager().executePendingTransactions();
            findViewById(R.id.tv_tab_student).setSelected(true);
            // The PC's sort type is the starting order. It indexes HonorFragment.SORTS, so it must
            // be 0 to 3.
            mStudentFragment.sort(honor.getSortType());
        }
        // Every answer refills both boards. setStudent re-sorts by the current order, so a later
        // answer keeps the order the teacher chose.
        mStudentFragment.setStudent(honor.getStudentData());
        mGroupFragment.setData(honor.getGroupData(), honor.getGroupSort());
    }

    @Subscribe
    public void onEvent(EventHonorComment event) {
        // With nothing selected and nothing tapped, the method only shows a toast: no dialog opens
        // and nothing is sent.
        List<String> ids = mStudentFragment == null ? null : mStudentFragment.getSelectIds();
        if (ids == null || ids.isEmpty()) {
            CCToast.toast(getString(R.string.honor_choose_student));
            return;
        }
        if (mCommentDialog == null) {
            // Built once and reused for later comments.
            mCommentDialog = new HonorCommentDialog(this);
        }
        mCommentDialog.setData(event.getPageIndex(), event.getType());
        mCommentDialog.show();
        JsonObject message = new JsonObject();
        message.addProperty("cmd", "comment");
        message.addProperty("comment", event.getType().getType());
        // The ids go out as a JSON array, for example ["s1","s2"] for two selected students.
        message.add("ids", gson.toJsonTree(ids));
        send(message.toString());
        // Selecting ends only after the message is sent, and setCheck(false) also empties the
        // selection for the next comment.
        mStudentFragment.getHonorAdapter().setCheck(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_plus || id == R.id.tv_tab_minus) {
            showPage(id);
        } else if (id == R.id.tv_sort_choice) {
            showSortDialog();
        } else if (mStudentFragment != null) {
            boolean student = id == R.id.tv_tab_student;
            findViewById(R.id.tv_tab_student).setSelected(student);
            findViewById(R.id.tv_tab_group).setSelected(!student);
            getFragmentManager().beginTransaction().show(student ? mStudentFragment : mGroupFragment)
                    .hide(student ? mGroupFragment : mStudentFragment).commit();
        }
    }

    private void showPage(int tabId) {
        // Any id other than the plus tab shows the minus page.
        boolean plus = tabId == R.id.tv_tab_plus;
        findViewById(R.id.tv_tab_plus).setSelected(plus);
        findViewById(R.id.tv_tab_minus).setSelected(!plus);
        getFragmentManager().beginTransaction().show(mCommentPages[plus ? 0 : 1])
                .hide(mCommentPages[plus ? 1 : 0]).commit();
    }

    private void showSortDialog() {
        if (mStudentFragment == null) {
            return;
        }
        // The dialog and its adapter are built on the first call and reused after that.
        if (mSortDialog == null) {
            mSortAdapter = new HonorSortAdapter(this);
            mSortAdapter.setListener(new HonorSortAdapter.IHonorSortListener() {
                @Override
                public void onSortIndex(int index) {
                    // Picking an order re-sorts the student board and closes the dialog.
                    mStudentFragment.sort(index);
                    mSortDialog.dismiss();
                }
            });
            ListView list = new ListView(this);
            list.setBackgroundResource(R.color.honor_bg);
            list.setAdapter(mSortAdapter);
            mSortDialog = new Dialog(this);
            mSortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSortDialog.setContentView(list);
        }
        // Each time the dialog opens, it marks the order currently used, which showBoard may have
        // set from the PC's answer.
        mSortAdapter.setSelectPosition(mStudentFragment.getSortIndex());
        mSortAdapter.notifyDataSetChanged();
        mSortDialog.show();
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only ends selecting; a second press closes the screen.
        if (mStudentFragment != null && mStudentFragment.getHonorAdapter().isCheck()) {
            mStudentFragment.getHonorAdapter().setCheck(false);
        } else {
            super.onBackPressed();
        }
    }
}
