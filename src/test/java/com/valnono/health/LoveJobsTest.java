/*
 * Robolectric tests that log in as seeded users, go from the main screen through Mine to the
 * love-value screens, and check what those screens show against the server's data. The records
 * test pages through the list, makes one page request fail to check that scrolling asks again, and
 * checks that the row amounts add up to the displayed total. The ranking test switches between
 * national, province and city scope and checks the podium names and order. The two helpers read
 * the three podium names and check that the list below starts at rank four with values no higher
 * than the podium's.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valnono.health.activity.LovePriceActivity;
import com.valnono.health.activity.LoveRankActivity;
import com.valnono.health.activity.LoveRuleActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Love value: its records and rules, and the ranking nationally, in the province and in the city. */
@RunWith(RobolectricTestRunner.class)
public class LoveJobsTest {

    /**
     * Uses seed account 13800000001, which has more than ten love records, so a second page
     * exists.
     */
    @Test
    public void loveRecordsComePageByPageAndAddUpToTheLoveValue() {
        MainActivity main = Screens.logIn("13800000001", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.aixinzhi);
        LovePriceActivity love = Screens.next(mine, LovePriceActivity.class);
        RecyclerView list = love.findViewById(R.id.recylerview);
        // The first page holds exactly ten rows, the page size the later "> 10" check builds on.
        Screens.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // the server refuses the second page once; scrolling on asks for it again
        int log = Screens.serverLogSize();
        // The mark taken just before this lets the later log wait look only at entries written
        // after it.
        Screens.refuseNext("user/lovenum_list");
        // The scroll sits inside the polled condition because the first request for page two is
        // refused, and only a later scroll makes the screen ask again.
        Screens.waitFor("the second page", () -> {
            DoctorJobsTest.scrollToEnd(love, list);
            return list.getAdapter().getItemCount() > 10;
        });
        Screens.waitForServerLog(log, "FAIL user/lovenum_list ");
        // The log entry for this endpoint must carry page=2, which shows that the retried request
        // was for the second page and not the first.
        assertTrue(Screens.serverLog("REQ POST www.api-server.example/index.php/api/user/lovenum_list/ ").contains("page=2,"));
        List<String> rows = Screens.rows(love, list, R.id.des, R.id.num);
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        int sum = 0;
        for (String row : rows) {
            // Each row joins the description and the amount, so the number is whatever follows "
            // +"; for example "每日签到 +5" adds 5.
            sum += Integer.parseInt(row.substring(row.indexOf(" +") + 2));
        }
        assertEquals(Screens.text(love, R.id.lovenum), String.valueOf(sum));
        // The first word of the first row, up to its first space, is the newest record's
        // description.
        assertEquals("每日签到", rows.get(0).substring(0, rows.get(0).indexOf(' ')));

        Screens.tap(love, R.id.guize);
        LoveRuleActivity rule = Screens.next(love, LoveRuleActivity.class);
        Spanned text = (Spanned) ((TextView) rule.findViewById(R.id.text1)).getText();
        // Only the first colour span is checked, and the text it covers must be exactly the
        // highlighted term.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("爱心值", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    /**
     * Uses seed account 13800000005, whose user 陈静 is checked at each scope.
     */
    @Test
    public void theRankingShowsTheTopThreeOnThePodiumAndTheRestFromFourth() {
        MainActivity main = Screens.logIn("13800000005", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.aixinrank);
        LoveRankActivity rank = Screens.next(mine, LoveRankActivity.class);
        RecyclerView list = rank.findViewById(R.id.recylerview);

        // nationally 陈静 is 4th among the seed users; users other tests registered ("用户...") rank too
        Screens.waitFor("the national ranking", () -> !Screens.text(rank, R.id.ranktext).isEmpty());
        List<String> all = new ArrayList<>(Arrays.asList(podium(rank).split(" ")));
        all.addAll(Screens.rows(rank, list, R.id.name));
        // ranktext is 1-based, so it equals the position of 陈静 in the podium names followed by the
        // list names, plus one.
        assertEquals(String.valueOf(all.indexOf("陈静") + 1), Screens.text(rank, R.id.ranktext));
        // Users registered by other tests are dropped before the order of the seed users is
        // compared.
        all.removeIf(name -> name.startsWith("用户"));
        assertEquals(Arrays.asList("Lucy", "张伟", "李娜", "陈静"), all.subList(0, 4));

        // in 广东省
        Screens.tap(rank, R.id.sheng_rel);
        assertEquals("省", Screens.text(rank, R.id.address));
        // The rank changing to "3" shows that the province data has replaced the national data.
        Screens.waitFor("the province's ranking", () -> Screens.text(rank, R.id.ranktext).equals("3"));
        assertEquals("张伟 李娜 陈静", podium(rank));
        assertFourth(rank, list, "4 冯涛 ");

        // in 广州市
        Screens.tap(rank, R.id.shi_rel);
        assertEquals("市", Screens.text(rank, R.id.address));
        Screens.waitFor("the city's ranking", () -> Screens.text(rank, R.id.ranktext).equals("2"));
        assertEquals("张伟 陈静 孙悦", podium(rank));
        assertFourth(rank, list, "4 马超 ");
    }

    /** The list starts with the 4th, and the love values shown go down from the 1st to the 4th. */
    private static void assertFourth(LoveRankActivity rank, RecyclerView list, String fourth) {
        // The first row joins rank, name and love value, for example "4 冯涛 120", so the value is
        // the text after the expected prefix.
        String row = Screens.rows(rank, list, R.id.rank, R.id.name, R.id.sum).get(0);
        assertTrue(row, row.startsWith(fourth));
        int[] sums = {Integer.parseInt(Screens.text(rank, R.id.rank1)), Integer.parseInt(Screens.text(rank, R.id.rank2)),
                Integer.parseInt(Screens.text(rank, R.id.rank3)), Integer.parseInt(row.substring(fourth.length()))};
        // Each value must be at least the next one, so ties are allowed and a larger value later
        // fails.
        for (int i = 1; i < sums.length; i++) {
            assertTrue(sums[i - 1] >= sums[i]);
        }
    }

    private static String podium(LoveRankActivity rank) {
        return Screens.text(rank, R.id.name1) + " " + Screens.text(rank, R.id.name2) + " "
                + Screens.text(rank, R.id.name3);
    }
}
