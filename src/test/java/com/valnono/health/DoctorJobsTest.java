/*
 * Drives the doctor and video screens under Robolectric against the backend replacement, with
 * Screens starting screens, waiting and moving the clock. Static helpers walk view trees, read
 * RecyclerView rows once they are bound, fake a load-more by scrolling to the end and fake a
 * pull-to-refresh with raw touch events. doctorHome, page and recommended wait for the tabs and
 * the first page of videos before they return, so tests call them before touching the lists.
 * Paging is checked both by row counts and by the page parameter recorded in the server log.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.valnono.health.activity.DoctorActivity;
import com.valnono.health.adapter.DoctorVideoAdapter;
import com.valnono.health.activity.DoctorDetailActivity;
import com.valnono.health.activity.FullScreenActivity;
import com.valnono.health.activity.HistoryActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.SearchActivity;
import com.valnono.health.activity.WebActivity;
import com.valnono.health.bean.DoctorVideoListBean;
import com.valnono.health.doctor.DoctorFragment;
import com.valnono.health.utils.JsonUtil;
import com.valnono.health.views.magic.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Doctors and videos: the doctor home, departments, doctor detail, watching, search and watch history. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

    /**
     * Walks depth-first in pre-order: the root, then each child's subtree in child order, so index
     * 0 is the outermost match. A root that is not a ViewGroup ends the loop at once, and
     * View.class returns every view in the tree.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    static List<String> texts(View root, Class<? extends TextView> type) {
        List<String> out = new ArrayList<>();
        // Keeps the order of all, so titles come out in child order, e.g. the tabs from left to
        // right in the indicator.
        for (TextView t : all(root, type)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    static View row(RecyclerView list, int position) {
        // Only bound rows have a holder, so callers lay the screen out first. A row that is off
        // screen or not yet laid out fails the assertion, which names its position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if
        // root does not contain the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of one view in each row. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Goes up to the adapter's count, so every row must be bound; a list longer than the
        // laid-out area fails in row.
        for (int i = 0; i < count(list); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    static int count(RecyclerView list) {
        // Counts adapter items rather than laid-out children, so the count includes a header row
        // and rows off screen. For example, the recommended list's 11 is one header plus 10
        // videos.
        return list.getAdapter().getItemCount();
    }

    /** Drags the list to its end, which asks for the next page. */
    static void scrollToEnd(Activity activity, RecyclerView list) {
        // Scrolling to the top and laying out first gives the list its size and children, so the
        // large scrollBy reaches the last row. pass(0) then runs the work that was posted, without
        // moving the clock.
        list.scrollToPosition(0);
        Screens.layOut(activity);
        list.scrollBy(0, 100000);
        Screens.pass(0);
    }

    /**
     * Scrolls to the end until the list stops growing: it must load page 2 of the endpoint and stop
     * there. Scrolls again while page 2 is missing, as a person would after a failed page.
     */
    static int loadMoreToTheEnd(Activity activity, RecyclerView list, String endpoint) {
        int first = count(list);
        // The lambda scrolls again on every poll, so a page the server refused is asked for again
        // until the count grows.
        Screens.waitFor("page 2", () -> {
            scrollToEnd(activity, list);
            return count(list) > first;
        });
        int all = count(list);
        // Scrolling again after page 2 must add no rows: the list stops at the server's last page.
        scrollToEnd(activity, list);
        Screens.pass(500);
        assertEquals(all, count(list));
        // The endpoint's logged request must carry page=2, which shows the growth came from the
        // second page and not from a reload.
        assertTrue(Screens.serverLog("REQ POST www.clinic.example/index.php/api/" + endpoint + " ").contains("page=2,"));
        return all;
    }

    /** A finger drags the list down from its top: pull-to-refresh. */
    static void pullDown(Activity activity, SwipeRefreshLayout refresh) {
        all(refresh, RecyclerView.class).get(0).scrollToPosition(0);
        Screens.layOut(activity);
        // All the events share one down time t. Each move is 50 px lower and 50 ms later, from y
        // 50 to 1000, and the up comes at t+1100, a 950 px drag.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 1000; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // pass(1000) lets the spinner settle before the check.
        Screens.pass(1000);
        assertTrue("the spinner shows", refresh.isRefreshing());
        // The refresh starts when the spinner's animation ends, which a drawn frame tells the spinner
        // view; nothing draws frames here, so tell it as the frame would.
        for (View child : all(refresh, View.class)) {
            // onAnimationEnd is protected on View, so it is called through reflection, and the
            // spinner view is matched by its class's simple name.
            if (child.getClass().getSimpleName().equals("CircleImageView")) {
                ReflectionHelpers.callInstanceMethod(View.class, child, "onAnimationEnd");
            }
        }
        Screens.pass(0);
    }

    /** The doctor home with its tabs loaded. */
    static DoctorActivity doctorHome(Activity from) {
        // With a null source the doctor home is started directly; otherwise it must be the
        // activity that the source just launched.
        DoctorActivity doctors = from == null ? Screens.start(DoctorActivity.class) : Screens.next(from, DoctorActivity.class);
        ViewPager pager = doctors.findViewById(R.id.viewpager);
        // The pager has no adapter until the tabs load; 5 is the recommended tab plus the four
        // departments that the first test lists.
        Screens.waitFor("the department tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        Screens.layOut(doctors);
        return doctors;
    }

    /** The tab's page, as the pager made it. */
    static View page(DoctorActivity doctors, int index) {
        for (Fragment fragment : doctors.getSupportFragmentManager().getFragments()) {
            // Pages are found by their index argument among the activity's fragments, because the
            // pager makes only some of them. If no fragment has that index, the method throws.
            if (fragment instanceof DoctorFragment && fragment.getArguments().getInt("index") == index) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The recommended tab's videos, first page loaded (the header and 10 rows). */
    static RecyclerView recommended(DoctorActivity doctors) {
        RecyclerView videos = page(doctors, 0).findViewById(R.id.recylerview);
        // 11 rows: the header plus the first 10 videos.
        Screens.waitFor("the recommended videos", () -> count(videos) == 11);
        Screens.layOut(doctors);
        return videos;
    }

    static void search(Activity search, String word) {
        Screens.type(search, R.id.edit_search, word);
        ((EditText) search.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void doctorHomeShowsDepartmentTabsBannerExpertsAndPagedVideos() {
        MainActivity main = Screens.logIn("13800000006", "123456");
        Screens.tap(main, R.id.alldoctor);
        DoctorActivity doctors = doctorHome(main);
        ViewPager pager = doctors.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("推荐", "内科", "外科", "儿科", "妇产科"),
                texts(doctors.findViewById(R.id.magic_indicator), SimplePagerTitleView.class));

        // the recommended tab: banner, expert strip, 10 of the 12 recommended videos
        View first = page(doctors, 0);
        RecyclerView videos = recommended(doctors);
        ViewPager banner = first.findViewById(R.id.doctor_viewpager);
        RecyclerView experts = first.findViewById(R.id.doctor_recyler);
        // 3 banner pages and 4 experts.
        Screens.waitFor("banner and experts", () -> banner.getAdapter().getCount() == 3 && count(experts) == 4);
        Screens.layOut(doctors);
        assertEquals("王建国 主任医师", text(row(experts, 0), R.id.des1));
        // Video rows start at position 1 because position 0 is the header.
        assertEquals("高血压患者的日常饮食", text(row(videos, 1), R.id.title));
        assertEquals("王建国", text(row(videos, 1), R.id.name));
        assertEquals("播放1.5w次", text(row(videos, 1), R.id.play_count));

        // load-more: page 2 holds the last 2, then no more requests; a page the server refuses
        // once is asked for again
        int log = Screens.serverLogSize();
        Screens.refuseNext("video/top");
        // Only the next video/top request is refused, and loadMoreToTheEnd keeps scrolling until
        // page 2 arrives. 13 is the header plus 10 plus the last 2 of the 12 videos.
        assertEquals(13, loadMoreToTheEnd(doctors, videos, "video/top/"));
        Screens.waitForServerLog(log, "FAIL video/top ");

        // pull-to-refresh: page 1 again
        pullDown(doctors, first.findViewById(R.id.refresh));
        // The refresh puts page 1 back, so the list drops from 13 rows to 11.
        Screens.waitFor("page 1 again", () -> count(videos) == 11);

        // the 外科 tab lists its department's videos
        all(doctors.findViewById(R.id.magic_indicator), SimplePagerTitleView.class).get(2).performClick();
        Screens.layOut(doctors);
        assertEquals(2, pager.getCurrentItem());
        RecyclerView surgery = page(doctors, 2).findViewById(R.id.recylerview);
        Screens.waitFor("the surgery videos", () -> count(surgery) == 3);

        // a banner opens its page
        Screens.layOut(doctors);
        banner.findViewById(R.id.image).performClick();
        WebActivity web = Screens.next(doctors, WebActivity.class);
        // The banner's image opens a WebActivity whose url extra is the banner's page.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://www.healthapp.example/h5/banner"));
    }

    @Test
    public void aVideoWithoutAPlayCountShowsNoPlays() {
        // Binds one row straight through the adapter, with no screen data. The bean has a title
        // and an empty expert but no play count, and the row must show zero plays.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DoctorVideoListBean.ListsBean> videos = new ArrayList<>(Arrays.asList(
                JsonUtil.fromJson("{\"v_title\":\"无播放数\",\"expert\":{}}", DoctorVideoListBean.ListsBean.class)));
        DoctorVideoAdapter adapter = new DoctorVideoAdapter(activity, videos);
        // A bare RecyclerView serves as the parent for inflating the row, with view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("播放0次", text(holder.itemView, R.id.play_count));
    }

    @Test
    public void departmentMapOpensASubDepartmentsVideos() {
        Screens.grantPermissions();
        DoctorActivity doctors = doctorHome(null);
        Screens.tap(doctors, R.id.more);
        // The more button opens the department map as a popup; the wait lasts until Robolectric
        // has recorded one.
        Screens.waitFor("the department map", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View map = popup.getContentView();
        RecyclerView left = map.findViewById(R.id.recylerviewleft);
        RecyclerView right = map.findViewById(R.id.recylerviewright);
        // pass(100) lets both columns fill before layOut binds their rows.
        Screens.pass(100);
        Screens.layOut(map);
        assertEquals(Arrays.asList("内科", "外科", "儿科", "妇产科"), column(left, R.id.text));
        // The left column lists the four departments, and the right one lists the first
        // department's sub-departments.
        assertEquals(Arrays.asList("心血管内科", "消化内科", "呼吸内科"), column(right, R.id.text));

        row(left, 1).performClick();
        Screens.layOut(map);
        // Choosing the second department shows its tips marker and swaps the right column for its
        // sub-departments.
        assertEquals(View.VISIBLE, row(left, 1).findViewById(R.id.tips).getVisibility());
        assertEquals(Arrays.asList("骨科", "普外科"), column(right, R.id.text));
        row(right, 1).performClick();
        DoctorDetailActivity detail = Screens.next(doctors, DoctorDetailActivity.class);
        assertEquals("普外科", Screens.text(detail, R.id.titletext));
        RecyclerView videos = detail.findViewById(R.id.recylerview);
        Screens.waitFor("the department's videos", () -> count(videos) == 1);
        Screens.layOut(detail);
        assertEquals("阑尾炎手术前后注意事项", text(row(videos, 0), R.id.title));
        // The bottom part of the row shows in a sub-department's list, but it is GONE in a
        // doctor's own list.
        assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.bottom).getVisibility());
        assertEquals("张明", text(row(videos, 0), R.id.name));

        // a sub-department without videos says so
        row(left, 2).performClick();
        Screens.layOut(map);
        row(right, 1).performClick();
        DoctorDetailActivity none = Screens.next(doctors, DoctorDetailActivity.class);
        assertEquals("新生儿科", Screens.text(none, R.id.titletext));
        // The empty message is found by its text among the TextViews shown anywhere in the window.
        Screens.waitFor("the empty list", () -> all(none.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals("暂无数据")));

        // Clicking the rel view dismisses the map.
        map.findViewById(R.id.rel).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void expertStripOpensTheDoctorWithHisPagedVideos() {
        Screens.grantPermissions();
        DoctorActivity doctors = doctorHome(null);
        recommended(doctors); // the list with its header row laid out
        RecyclerView experts = page(doctors, 0).findViewById(R.id.doctor_recyler);
        Screens.waitFor("the experts", () -> count(experts) == 4);
        Screens.layOut(doctors);
        row(experts, 0).performClick();
        DoctorDetailActivity detail = Screens.next(doctors, DoctorDetailActivity.class);
        assertEquals("名医详情", Screens.text(detail, R.id.titletext));
        RecyclerView videos = detail.findViewById(R.id.recylerview);
        // Waits both for 11 rows and for the header's des text, because the two may fill at
        // different times.
        Screens.waitFor("the doctor and his first 10 videos", () -> count(videos) == 11
                && !Screens.text(detail, R.id.des).isEmpty());
        Screens.layOut(detail);
        View header = row(videos, 0);
        assertEquals("王建国", text(header, R.id.name));
        assertEquals("主任医师", text(header, R.id.des));
        assertEquals("北京协和医院 心血管内科", text(header, R.id.doctordes));
        assertTrue(text(header, R.id.expandabletextview).startsWith("医生介绍从事心血管内科临床工作三十年"));
        assertEquals("高血压患者的日常饮食", text(row(videos, 1), R.id.title));
        assertEquals(View.GONE, row(videos, 1).findViewById(R.id.bottom).getVisibility());

        // 14 is the header plus 10 plus 3 on page 2.
        assertEquals(14, loadMoreToTheEnd(detail, videos, "video/lists/"));
    }

    @Test
    public void watchingAVideoPlaysItAndRecordsItInTheHistory() {
        MainActivity main = Screens.logIn("13800000010", "123456");
        Screens.tap(main, R.id.alldoctor);
        DoctorActivity doctors = doctorHome(main);
        RecyclerView videos = recommended(doctors);
        assertEquals("高血压患者的日常饮食", text(row(videos, 1), R.id.title));
        // The row's rel1 part starts playback full screen.
        row(videos, 1).findViewById(R.id.rel1).performClick();
        FullScreenActivity play = Screens.next(doctors, FullScreenActivity.class);
        StandardGSYVideoPlayer player = play.findViewById(R.id.videoView);
        assertEquals("高血压患者的日常饮食", player.getTitleTextView().getText().toString());
        // The player's url is read by reflection from its field.
        assertEquals("https://www.clinic.example/video/1.mp4", ReflectionHelpers.getField(player, "url"));
        // String.valueOf turns a missing log line into "null", so contains never throws while the
        // wait polls.
        Screens.waitFor("the watch to reach the server", () -> String.valueOf(
                Screens.serverLog("REQ POST www.clinic.example/index.php/api/video/row/ ")).contains("{id=1,"));
        player.getBackButton().performClick();
        // The player's back button finishes the full-screen screen.
        assertTrue(play.isFinishing());

        Screens.tap(doctors, R.id.history);
        HistoryActivity history = Screens.next(doctors, HistoryActivity.class);
        RecyclerView watched = history.findViewById(R.id.recylerview);
        Screens.waitFor("the watch history", () -> count(watched) > 0);
        Screens.layOut(history);
        // The history's first row is the video watched just before.
        assertEquals("高血压患者的日常饮食", text(row(watched, 0), R.id.title));
        assertEquals("王建国", text(row(watched, 0), R.id.name));
    }

    @Test
    public void searchPagesResultsAndKeepsTheSearchWords() {
        Screens.grantPermissions();
        DoctorActivity doctors = doctorHome(null);
        Screens.tap(doctors, R.id.search);
        SearchActivity search = Screens.next(doctors, SearchActivity.class);
        search(search, "");
        Screens.waitForToast("搜索词不能为空");

        search(search, "血压");
        RecyclerView results = search.findViewById(R.id.recylerview);
        // Page 1 holds 10 rows; 11 after load-more means page 2 held one.
        Screens.waitFor("page 1", () -> count(results) == 10);
        Screens.layOut(search);
        assertEquals("高血压患者的日常饮食", text(row(results, 0), R.id.title));
        assertEquals("王建国", text(row(results, 0), R.id.name));
        assertEquals(11, loadMoreToTheEnd(search, results, "video/lists/"));

        search(search, "颈椎");
        // A new search replaces the results rather than appending to them.
        Screens.waitFor("one result", () -> count(results) == 1);
        Screens.layOut(search);
        assertEquals("颈椎病的自我锻炼", text(row(results, 0), R.id.title));

        // the next visit offers the words, newest first; a tap searches again
        Screens.tap(doctors, R.id.search);
        SearchActivity again = Screens.next(doctors, SearchActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.hisseatch).getVisibility());
        // The words come newest first, so the last search is at the front.
        assertEquals(Arrays.asList("颈椎", "血压"), texts(again.findViewById(R.id.flowlayout), TextView.class));
        // Index 1 is the older word, and tapping it both fills the field and searches again.
        all(again.findViewById(R.id.flowlayout), TextView.class).get(1).performClick();
        RecyclerView found = again.findViewById(R.id.recylerview);
        Screens.waitFor("the results again", () -> count(found) == 10);
        assertEquals("血压", Screens.text(again, R.id.edit_search));

        // deleting the words forgets them, also after the next search
        Screens.tap(doctors, R.id.search);
        SearchActivity third = Screens.next(doctors, SearchActivity.class);
        // Searching the older word again moved it to the front.
        assertEquals(Arrays.asList("血压", "颈椎"), texts(third.findViewById(R.id.flowlayout), TextView.class));
        Screens.tap(third, R.id.word_delete);
        // Deleting hides the history block, and the later search must then be the only word
        // remembered.
        assertEquals(View.GONE, third.findViewById(R.id.hisseatch).getVisibility());
        search(third, "胃");
        RecyclerView stomach = third.findViewById(R.id.recylerview);
        Screens.waitFor("the results", () -> count(stomach) == 2);
        Screens.tap(doctors, R.id.search);
        SearchActivity fourth = Screens.next(doctors, SearchActivity.class);
        assertEquals(Arrays.asList("胃"), texts(fourth.findViewById(R.id.flowlayout), TextView.class));
    }

    @Test
    public void watchHistoryPagesAndReplaysOrOpensTheDoctor() {
        MainActivity main = Screens.logIn("13800000001", "123456");
        Screens.tap(main, R.id.alldoctor);
        DoctorActivity doctors = doctorHome(main);
        Screens.tap(doctors, R.id.history);
        HistoryActivity history = Screens.next(doctors, HistoryActivity.class);
        RecyclerView watched = history.findViewById(R.id.recylerview);
        Screens.waitFor("page 1", () -> count(watched) == 10);
        // The count is not used: only that page 2 loads and the list stops matters here.
        loadMoreToTheEnd(history, watched, "video/history/");

        // Returns to the top so that row 0 is bound again after the scroll to the end.
        watched.scrollToPosition(0);
        Screens.layOut(history);
        String title = text(row(watched, 0), R.id.title);
        String doctor = text(row(watched, 0), R.id.name);
        row(watched, 0).findViewById(R.id.play).performClick();
        FullScreenActivity play = Screens.next(history, FullScreenActivity.class);
        assertEquals(title, ((StandardGSYVideoPlayer) play.findViewById(R.id.videoView)).getTitleTextView().getText().toString());
        // Robolectric only records the player start, so the same history row is still there to
        // tap; its ll part opens the doctor.
        row(watched, 0).findViewById(R.id.ll).performClick();
        DoctorDetailActivity detail = Screens.next(history, DoctorDetailActivity.class);
        RecyclerView videos = detail.findViewById(R.id.recylerview);
        Screens.waitFor("the doctor", () -> count(videos) > 1 && !Screens.text(detail, R.id.des).isEmpty());
        Screens.layOut(detail);
        assertEquals(doctor, text(row(videos, 0), R.id.name));
    }
}
