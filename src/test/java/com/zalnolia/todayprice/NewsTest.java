/*
 * Drives the app's news features under Robolectric the way a user would: the home list with its
 * unread badge, the day-by-day news list with its paging and day skipping, news search with its
 * history, and push actions given at launch or to a running activity. Most tests first build
 * server state through direct API calls (register, login, trial order, column switches, searches),
 * and only then open the screens with openLoggedIn, so the screens load what was seeded. The
 * checks read widgets by id through text and test which fragment is current. Expected dates come
 * from day, which uses the device clock, so they follow the day the test runs.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.todayprice.bean.FeedSetoffBean;
import com.zalnolia.todayprice.fragment.MSGSubContentFragment;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.MsgItemContentFragment;
import com.zalnolia.todayprice.fragment.MsgItemContentWebViewFragment;
import com.zalnolia.todayprice.fragment.SearchFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.stubserver.AppHost;
import com.zalnolia.todayprice.utils.DateUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Today's news, searching news, push actions. */
public class NewsTest extends AppTest {

    /**
     * Reads the text of the view that host.find returns for the id; the cast fails if that view is
     * not a TextView.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Formats the date daysBack days before now in the app's ShortFormat, so it matches what the
     * screens print; 0 gives today and 1 gives yesterday, and Calendar.add carries across month
     * and year ends.
     */
    private static String day(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
        return DateUtils.dateFormatString(calendar.getTime(), DateUtils.ShortFormat);
    }

    /**
     * The trial member opens the home screen, reads one item and comes back; the badge falls by
     * one, so opening an item marks it read.
     */
    @Test
    public void readTodaysNewsAndTheUnreadCountGoesDown() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        // Six news rows and one more row; the badge counts only the six.
        assertEquals(6 + 1, ((ListView) host.find("msg_lv")).getCount());
        assertEquals("6", text("badgeview_tv"));
        // Position 1 is the row that is then shown as today's 酒精 price news.
        host.clickItem("msg_lv", 1);
        assertTrue(current() instanceof MsgItemContentFragment);
        assertTrue(text("msg_content_title").startsWith("酒精价格行情"));
        assertEquals(day(0), text("msg_content_date"));
        assertTrue(text("msg_content_content").contains("主流成交价"));
        host.back();
        assertTrue(current() instanceof MainFragment);
        // The count drops from 6 to 5 after the single item was opened.
        assertEquals("5", text("badgeview_tv"));
    }

    /**
     * Walks the day list through paging, refreshing and moving between days, checking that each
     * change starts paging over.
     */
    @Test
    public void dayListMovesToTheNearestDaysWithNewsAndPages() {
        register("13800000001", "pw1");
        API.login("13800000001", "pw1");
        // The trial covers five columns instead of triedMember's two, so that one day has enough
        // news to need more than one page.
        API.creatTryOrder(0, java.util.Arrays.asList(1, 2, 3, 4, 5));
        openLoggedIn("13800000001", "pw1");
        host.click("header_more");
        assertTrue(current() instanceof MSGSubContentFragment);
        assertEquals(day(0), text("day_curr"));
        // Ten news rows plus two extra list rows; the first load-more adds five (17), and the
        // second adds none, so the count stays at 17.
        assertEquals(10 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());
        host.scrollToEnd("xListview_sub_msg");
        host.click("xlistview_footer_hint");
        assertEquals(15 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());
        host.scrollToEnd("xListview_sub_msg");
        host.click("xlistview_footer_hint");
        assertEquals("no more pages", 15 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());

        // Today has no later day, so the toast shows and the day does not change.
        host.click("day_after");
        assertEquals("后一天已无数据！", ShadowToast.getTextOfLatestToast());
        host.click("day_before");
        assertEquals(day(1), text("day_curr"));
        host.scrollToEnd("xListview_sub_msg");
        host.click("xlistview_footer_hint");
        assertEquals("another day pages from its start", 15 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());
        // After the two pull-downs the list is back to its first ten rows, and the next load-more
        // again reaches 15, so a refresh restarts the paging.
        host.pullDown("xListview_sub_msg");
        host.pullDown("xListview_sub_msg");
        assertEquals(10 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());
        host.scrollToEnd("xListview_sub_msg");
        host.click("xlistview_footer_hint");
        assertEquals("a refresh pages from the start", 15 + 2, ((ListView) host.find("xListview_sub_msg")).getCount());
        host.click("day_before");
        assertEquals(day(2), text("day_curr"));
        // Going back from day(2) lands on day(4), so the server has no news for day(3); day_after
        // from day(4) skips it as well and returns to day(2).
        host.click("day_before");
        assertEquals("the day without news is skipped", day(4), text("day_curr"));
        host.click("day_after");
        assertEquals(day(2), text("day_curr"));
    }

    /**
     * Grid position 8 opens the day list on day(8); five day_before steps reach day(13), and one
     * more shows the toast, so day(13) is the oldest day with news.
     */
    @Test
    public void gridDayOpensThatDayAndTheOldestDayHasNoEarlierOne() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.clickItem("msg_gridview", 8);
        assertEquals(day(8), text("day_curr"));
        for (int back = 9; back <= 13; back++) {
            host.click("day_before");
        }
        assertEquals(day(13), text("day_curr"));
        host.click("day_before");
        assertEquals("前一天已无数据！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With both trial columns switched off through setFeedListStates, no earlier day has news for
     * this member, so day_before shows the toast.
     */
    @Test
    public void dayListWithAllColumnsSwitchedOffStaysOnTheDay() {
        triedMember("13800000001", "pw1");
        API.setFeedListStates(0, Arrays.asList(new FeedSetoffBean(1, true), new FeedSetoffBean(4, true)));
        openLoggedIn("13800000001", "pw1");
        host.click("header_more");
        assertEquals(day(0), text("day_curr"));
        host.click("day_before");
        assertEquals("前一天已无数据！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers hot words, the empty keyword, a keyword without results, opening a result, the
     * history list and a search while the server is down.
     */
    @Test
    public void searchNewsKeepsAHistory() {
        triedMember("13800000001", "pw1");
        // Four API searches for 活性炭 before the app opens make it the hot word shown on the search
        // screen.
        for (int i = 0; i < 4; i++) {
            API.getHotSearchContent(0, "活性炭", 1, 10);
        }
        openLoggedIn("13800000001", "pw1");
        host.click("msg_search_tv");
        assertTrue(current() instanceof SearchFragment);
        assertEquals("hot words are counted from searches", "活性炭", text("hot_search_name"));
        host.click("search_tv");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        host.type("search_tv_comm", "糠醛");
        host.click("search_tv");
        // 糠醛 is not among the trial's columns, so the no-result view shows.
        assertTrue("not subscribed to 糠醛", host.find("search_result_none_tv").isShown());
        host.type("search_tv_comm", "酒精");
        host.click("search_tv");
        host.clickItem("search_result_lv", 0);
        assertTrue(current() instanceof MsgItemContentFragment);
        assertTrue(text("msg_content_title").startsWith("酒精"));
        host.back();
        host.back();
        // After two backs and reopening search, the history holds two entries with 酒精 first;
        // closing one leaves one, and that count survives reopening the screen.
        host.click("msg_search_tv");
        ListView history = (ListView) host.find("listview_history");
        assertEquals(2, history.getCount());
        assertEquals("酒精", text("item_his_name_lv"));
        host.click("item_hist_close_tv");
        assertEquals(1, history.getCount());
        host.back();
        host.click("msg_search_tv");
        assertEquals(1, ((ListView) host.find("listview_history")).getCount());
        // Stopping the server makes the next search fail with the network-failure toast.
        server.stop();
        host.type("search_tv_comm", "松香");
        host.click("search_tv");
        assertEquals("搜索失败，网络请求失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Link/Web push extra given at launch opens the web fragment, which loads the URL from the
     * JSON; no login comes first.
     */
    @Test
    public void pushActionOpensTheWebScreen() {
        Bundle extras = new Bundle();
        extras.putString(ActionProcessor.ACTION_EXTRA, "{\"Action\":\"Link\",\"LinkType\":\"Web\",\"Url\":\"" + server.url() + "img/banner/1.png\"}");
        host = AppHost.launch(extras);
        assertTrue(current() instanceof MsgItemContentWebViewFragment);
        WebView webView = (WebView) host.find("webview_msgitem_content");
        assertEquals(server.url() + "img/banner/1.png", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pushActionGivenToTheRunningAppOpensThatNews() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        // newIntent hands the extra to the running activity, and settle lets the work it starts
        // finish before the fragment is checked; the Info link with Id 1 opens the 松香 item dated
        // day(13).
        host.controller.newIntent(new Intent().putExtra(ActionProcessor.ACTION_EXTRA, "{\"Action\":\"Link\",\"LinkType\":\"Info\",\"Id\":1}"));
        host.settle();
        assertTrue(current() instanceof MsgItemContentFragment);
        assertEquals(day(13), text("msg_content_date"));
        assertTrue(text("msg_content_title").startsWith("松香"));
    }
}
