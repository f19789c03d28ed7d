/*
 * Walks the school app's main screens under Robolectric as a printed tour rather than a check:
 * sign-in, space home, the first post's detail and its content, then the teacher controller's
 * honor board. Each step clicks in the current screen, builds the screen that click started with
 * open, waits with await until it has loaded, then prints its texts with show. The SchoolServer is
 * stopped in a finally block before the ClassroomPc starts, so each half runs against its own
 * server.
 */
package net.cylalix.app.eyu;

import static net.cylalix.app.eyu.ui.spatial.SpaceRig.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cylalix.eschoolbag.mobclass.AppData;
import com.cylalix.eschoolbag.mobclass.ui.honor.HonorActivity;
import com.cylalix.eschoolbag.mobclass.ui.honor.fragment.HonorFragment;

import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.login.LoginActivity;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.ui.spatial.view.SpatialHomeActivity;
import net.cylalix.app.eyu.ui.spatial.view.SpatialPostContentActivity;
import net.cylalix.app.eyu.ui.spatial.view.SpatialPostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import classroom.ClassroomPc;
import schoolserver.SchoolServer;

/**
 * The start (README): starts the server stand-in, runs the school app from its launcher under Robolectric, signs in
 * with the seeded teacher and prints what each screen it reaches shows; then opens the teacher controller's honor
 * board against the classroom PC stand-in. Not a test of the normal run (not *Test):
 * mvn -q test -Dtest=StartTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(SpaceRig.texts(activity.getWindow().getDecorView()));
    }

    /**
     * The intent is taken off the queue of activities the given screen started, so each open has
     * to follow the click that started that screen; setup runs the new activity through create,
     * start and resume.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tour() throws Exception {
        SchoolServer server = SpaceRig.server();
        try {
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_account)).setText("teacher");
            ((EditText) login.findViewById(R.id.et_password)).setText("123456");
            show("登录: teacher / 123456", login);
            login.findViewById(R.id.btn_login).performClick();
            // The login screen finishing is the sign of a sign-in that went through and started
            // the home screen.
            await(login::isFinishing);

            final SpatialHomeActivity home = open(login, SpatialHomeActivity.class);
            await(() -> !home.getLoadData().isEmpty());
            show("空间首页", home);

            ListView list = ((ArchivesPullToRefreshAutoLoadListView) home.findViewById(R.id.listView)).getRefreshableView();
            // The first post row comes after the list's header rows, so its position is the header
            // count; clicking its title starts the detail screen.
            list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_post_title).performClick();
            final SpatialPostDetailActivity detail = open(home, SpatialPostDetailActivity.class);
            await(() -> detail.findViewById(R.id.tv_title).isShown());
            show("文章详情", detail);

            detail.findViewById(R.id.tv_content).performClick();
            show("文章内容", open(detail, SpatialPostContentActivity.class));
        } finally {
            server.stop();
        }

        // the teacher controller's launcher, with the classroom PC stand-in
        ClassroomPc pc = new ClassroomPc(0).start();
        // pc.port() gives the port ClassroomPc listens on, and AppData.pcPort is set before the
        // honor screen is built so that the screen uses it.
        AppData.pcPort = pc.port();
        try {
            final HonorActivity honor = Robolectric.buildActivity(HonorActivity.class).setup().get();
            // The wait ends once a visible HonorFragment's grid has an adapter with at least one
            // entry; no visible board keeps it going.
            await(() -> {
                for (android.app.Fragment board : honor.getFragmentManager().getFragments()) {
                    if (board instanceof HonorFragment && board.isVisible()) {
                        GridView grid = board.getView().findViewById(com.cylalix.eschoolbag.mobclass.R.id.rv_honor);
                        return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
                    }
                }
                return false;
            });
            show("光荣榜", honor);
        } finally {
            pc.stop();
        }
    }
}
