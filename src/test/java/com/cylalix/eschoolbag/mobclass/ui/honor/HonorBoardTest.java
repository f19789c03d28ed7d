/*
 * Robolectric tests of the honor board, its group board, the student adapter's selection rules and
 * the comment dialog. Before each test a ClassroomPc is started and its port written to
 * AppData.pcPort, and it is stopped after the test. The tests that build HonorActivity then read
 * the data it serves. waitFor polls a condition while running the main looper, so that work posted
 * to the main thread during the test can finish. The helpers build fresh row views from adapters
 * and join row ids into strings so that whole orderings can be compared in one assertion.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.AppData;
import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.HonorStudentAdapter;
import com.cylalix.eschoolbag.mobclass.ui.honor.adapter.IHonorListener;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorGroupBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.SortBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.dialog.HonorCommentDialog;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorGroupFragment;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.CommentType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import classroom.ClassroomPc;

@RunWith(RobolectricTestRunner.class)
public class HonorBoardTest {
    /**
     * A new instance for each test.
     */
    private ClassroomPc pc;

    @Before
    public void startClassroomPc() throws Exception {
        pc = new ClassroomPc(0).start();
        AppData.pcPort = pc.port();
    }

    @After
    public void stopClassroomPc() {
        pc.stop();
    }

    /**
     * Checks up to about 5 s, every 10 ms, idling the main looper between checks; fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Matches the exact class, not subclasses; null while the fragment is not added yet.
     */
    private static <T extends Fragment> T board(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The board fragment may not be present when setup() returns, so this waits until it is.
     */
    private static HonorFragment openBoard(HonorActivity activity) throws InterruptedException {
        waitFor(() -> board(activity, HonorFragment.class) != null);
        return board(activity, HonorFragment.class);
    }

    /**
     * Builds a new view with no convertView, so it reflects the adapter's current data at that
     * position.
     */
    private static View row(HonorFragment board, int position) {
        GridView grid = board.getView().findViewById(R.id.rv_honor);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Space-joined ids in adapter order, e.g. "all 103 101".
     */
    private static String ids(HonorAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(adapter.getId(i)).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * -1 when the id is not present.
     */
    private static int rowOf(HonorAdapter adapter, String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getId(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row 0 is the all row. The default order equals the one the second sort choice gives in the
     * next test.
     */
    @Test
    public void boardShowsTheClassAndACommentChangesTheChosenStudentsScores() throws Exception {
        HonorActivity activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        HonorFragment board = openBoard(activity);
        HonorAdapter adapter = board.getHonorAdapter();
        assertEquals("all 103 101 102 105 106 104 107", ids(adapter));
        View first = row(board, 1);
        assertEquals("张伟", text(first, R.id.tv_name));
        assertEquals("1", text(first, R.id.tv_sort));
        assertEquals("5", text(first, R.id.tv_score));
        // Plus and minus counts show beside a total of 5 = 6 + (-1).
        assertEquals("6", text(first, R.id.tv_addscore));
        assertEquals("-1", text(first, R.id.tv_subscore));
        assertTrue(((ImageView) first.findViewById(R.id.iv_head)).getDrawable() != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_score).getVisibility());
        assertEquals(View.VISIBLE, row(board, 3).findViewById(R.id.iv_score).getVisibility());
        assertEquals(View.INVISIBLE, row(board, 4).findViewById(R.id.iv_score).getVisibility());

        // A long click enters selection mode; the two clicks that follow select rows 3 and 6.
        row(board, 3).performLongClick();
        assertTrue(adapter.isCheck());
        row(board, 3).performClick();
        row(board, 6).performClick();
        // The first child of the comment pager is the plus page, whose first child is the comment
        // grid; clicking position 1 applies that comment to the selected students.
        ViewGroup plusPage = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_comment_page)).getChildAt(0);
        GridView comments = (GridView) plusPage.getChildAt(0);
        comments.performItemClick(null, 1, 1);

        // The dialog shows the score, and selection mode has ended.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HonorCommentDialog && dialog.isShowing());
        assertEquals("1分", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertFalse(adapter.isCheck());
        // Waits for the new score to reach the rows.
        waitFor(() -> text(row(board, rowOf(adapter, "102")), R.id.tv_addscore).equals("4"));
        // 102 and 104 move up; 102 and 101 both show rank 2, so equal scores share a rank.
        assertEquals("all 103 102 101 105 104 106 107", ids(adapter));
        assertEquals("2", text(row(board, rowOf(adapter, "102")), R.id.tv_sort));
        assertEquals("2", text(row(board, rowOf(adapter, "101")), R.id.tv_sort));
        assertEquals("3", text(row(board, rowOf(adapter, "104")), R.id.tv_addscore));
        assertEquals("1", text(row(board, rowOf(adapter, "104")), R.id.tv_score));
        // The dialog closes itself within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachSortChoiceOrdersTheStudentsUnderTheAllRow() throws Exception {
        HonorActivity activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        HonorFragment board = openBoard(activity);
        // orders[i] is the expected order after choosing labels[i]; only choice 1 shows total
        // scores.
        String[] orders = {"all 104 103 102 106 101 107 105", "all 103 101 102 105 106 104 107",
                "all 103 101 105 102 104 106 107", "all 104 107 105 103 101 102 106"};
        int[] labels = {R.string.sort_name, R.string.sort_totalscore, R.string.sort_add_score, R.string.sort_subscore};
        int[] icons = {R.drawable.honor_sort_name, R.drawable.honor_sort_score, R.drawable.honor_sort_happy,
                R.drawable.honor_sort_sad};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.tv_sort_choice).performClick();
            // The sort dialog's content is a ListView of choices, and choice i is built fresh.
            ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            View choice = list.getAdapter().getView(i, null, list);
            assertEquals(activity.getString(labels[i]), text(choice, R.id.tv_name));
            ImageView icon = choice.findViewById(R.id.iv_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Clicking a choice applies it and closes the dialog.
            choice.findViewById(R.id.layout_root).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(orders[i], ids(board.getHonorAdapter()));
            assertEquals(i == 1, board.getHonorAdapter().isShowTotalScore());
        }
    }

    @Test
    public void groupBoardShowsEachGroupOnceWithItsMemberCount() throws Exception {
        HonorActivity activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        openBoard(activity);
        // Switching tabs hides the student board and shows the group board.
        activity.findViewById(R.id.tv_tab_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HonorGroupFragment groups = board(activity, HonorGroupFragment.class);
        assertFalse(groups.isHidden());
        assertTrue(board(activity, HonorFragment.class).isHidden());
        GridView grid = groups.getView().findViewById(R.id.rv_honor);
        assertEquals(3, grid.getAdapter().getCount());
        String[] counts = {"2人", "3人", "2人"};
        for (int i = 0; i < 3; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals("第" + (i + 1) + "组", text(row, R.id.tv_name));
            assertEquals(counts[i], text(row, R.id.tv_num));
            assertEquals(R.drawable.honor_head_group,
                    shadowOf(((ImageView) row.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId());
        }
        // Group 1 keeps its two members, and group 9 matches no students, so it shows 0人.
        Gson gson = new Gson();
        List<HonorGroupBean> data = gson.fromJson("[{\"id\":\"1\",\"name\":\"第1组\"},{\"id\":\"9\",\"name\":\"第9组\"}]",
                new TypeToken<List<HonorGroupBean>>() {}.getType());
        List<SortBean> sorts = gson.fromJson("[{\"id\":\"1\",\"sort\":1},{\"id\":\"9\",\"sort\":2}]",
                new TypeToken<List<SortBean>>() {}.getType());
        groups.setData(data, sorts);
        assertEquals("2人", text(grid.getAdapter().getView(0, null, grid), R.id.tv_num));
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("0人", text(second, R.id.tv_num));
        // the rank that setData gives is shown, a rank of 0 is hidden
        assertEquals("2", text(second, R.id.tv_sort));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_sort).getVisibility());
        // A rank changed on the bean after setData shows in the next view built.
        data.get(1).setSort(0);
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_sort).getVisibility());
    }

    private static HonorBean student(String id, String name, int plus, int sub) {
        HonorBean bean = new HonorBean();
        bean.setId(id);
        bean.setName(name);
        bean.setPlusScore(plus);
        bean.setSubScore(sub);
        return bean;
    }

    @Test
    public void rowsSelectAndUnselectAndTheAllRowSelectsAllOrNone() {
        HonorStudentAdapter adapter = new HonorStudentAdapter(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        adapter.setListener(new IHonorListener() {
            public void onLongClick() {
                calls.add("long");
            }

            public void onClick(String id) {
                calls.add(id);
            }
        });
        Map<String, Integer> heads = new HashMap<>();
        // Every id, the all row included, gets head resource 0.
        for (String id : new String[]{HonorAdapter.ALL_ID, "a", "b", "c"}) {
            heads.put(id, 0);
        }
        adapter.setHeadId(heads);
        adapter.setStudent(new ArrayList<>(Arrays.asList(student(HonorAdapter.ALL_ID, "全部", 0, 0),
                student("a", "a", 1, -5), student("b", "b", 0, -3), student("c", "c", 2, 0))));
        // Totals are c 2, b -3 and a 1 - 5 = -4, giving c b a under the all row.
        adapter.sortData(HonorFragment.SORTS[1]);
        assertEquals("all c b a", ids(adapter));
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = adapter.getView(i, null, grid).findViewById(R.id.layout_root);
        }
        // Outside selection mode a click reports its id and a long click reports "long".
        rows[1].performClick();
        rows[2].performLongClick();
        assertEquals(Arrays.asList("c", "long"), calls);

        // In selection mode clicks toggle selection and reach the listener no more, so calls stays
        // at 2.
        adapter.setCheck(true);
        rows[2].performLongClick();
        rows[1].performClick();
        rows[2].performClick();
        assertEquals(2, calls.size());
        assertTrue(adapter.isSelect("c") && adapter.isSelect("b") && !adapter.isSelect(HonorAdapter.ALL_ID));
        // Rebinding with the old view as convertView shows the check state.
        View bound = adapter.getView(1, rows[1], grid);
        assertTrue(bound.findViewById(R.id.iv_check).isSelected());
        // Selecting a, the last unselected student, selects all and the all row; clicking a again
        // deselects both.
        rows[3].performClick();
        assertTrue(adapter.isSelectAll() && adapter.isSelect(HonorAdapter.ALL_ID));
        rows[3].performClick();
        assertFalse(adapter.isSelect("a") || adapter.isSelectAll());
        // The all row selects every student in display order, and a second click clears them.
        rows[0].performClick();
        assertEquals(Arrays.asList("c", "b", "a"), adapter.getSelect());
        rows[0].performClick();
        assertTrue(adapter.getSelect().isEmpty());
        rows[2].performClick();
        // Leaving selection mode clears the selection.
        adapter.setCheck(false);
        assertTrue(adapter.getSelect().isEmpty());
        adapter.setListener(null);
        // With no listener a long click is still consumed.
        assertTrue(rows[2].performLongClick());
    }

    @Test
    public void commentDialogTakesItsPagesColoursAndClosesByButtonOrAfterTwoSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HonorCommentDialog dialog = new HonorCommentDialog(activity);
        // Each page entry holds the page index, comment type, header background, tips colour and
        // tips text.
        Object[][] pages = {{0, CommentType.comment2, R.drawable.honor_comment_bg0, 0xffe15353, "1分"},
                {1, CommentType.comment8, R.drawable.honor_comment_bg1, 0xff36cdff, "-1分"}};
        for (Object[] page : pages) {
            CommentType type = (CommentType) page[1];
            dialog.setData((Integer) page[0], type);
            dialog.show();
            assertTrue(dialog.isShowing());
            assertEquals(page[2], shadowOf(dialog.findViewById(R.id.layout_head).getBackground()).getCreatedFromResId());
            assertEquals(type.getHeadId(), shadowOf(dialog.findViewById(R.id.iv_head).getBackground()).getCreatedFromResId());
            TextView tips = dialog.findViewById(R.id.tv_tips);
            assertEquals(page[3], ((GradientDrawable) tips.getBackground()).getColor().getDefaultColor());
            assertEquals(page[4], tips.getText().toString());
        }
        // Still showing at 1.9 s and closed by 2.1 s; the close button shuts it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
