/*
 * Tests the me tab's orders, the bills with their renewals, payment, and the column switches.
 * memberWithOrders seeds three orders through the API before the app opens: the trial, a paid
 * two-year order and an unpaid one. Later tests add more orders to force paging. Setting
 * ClientSDKActivity.paid and calling server.pay decide whether a payment succeeds. Several tests
 * point API.ROOT_URL_SETTING at a failing address and back again, so that one request fails, and
 * then check that the paging stays in step. Some checks read server state through API calls after
 * acting in the UI.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.bean.FeedReadBean;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.MyOrderDetailsFragment;
import com.zalnolia.todayprice.fragment.MyOrderFragment;
import com.zalnolia.todayprice.fragment.OderPayFragment;
import com.zalnolia.todayprice.fragment.PayFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.pay_sdk.ClientSDKActivity;
import com.zalnolia.todayprice.utils.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My orders, bills and renewal, subscription switches. */
public class OrderTest extends AppTest {

    /**
     * Reads the text of the view found under the id; an id with a #n suffix, as used below, reads
     * another row's view of that id.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** A member with the trial on 松香 and 酒精, a paid two-year order for 酒精 and an unpaid one for 糠醛. */
    private void memberWithOrders() {
        triedMember("13800000001", "pw1");
        // creatOrder returns the new order; passing its id to server.pay makes this two-year order
        // paid before the app loads it.
        server.pay(API.creatOrder(0, Arrays.asList(4), 2).data.getId());
        API.creatOrder(0, Arrays.asList(5), 1);
        openLoggedIn("13800000001", "pw1");
        host.click("nav_me");
    }

    @Test
    public void myOrdersDetailsAndPayingAnUnpaidOne() {
        memberWithOrders();
        host.click("myorder");
        // Three orders plus two extra rows; the newest, the unpaid 糠醛 order, comes first, and the
        // paid 酒精 order is second at 1600.0.
        assertEquals(3 + 2, ((ListView) host.find("xlistview_myorder_f")).getCount());
        assertEquals("糠醛　", text("item_order_name"));
        assertEquals("待付款", text("item_oder_state"));
        assertEquals("1600.0", text("item_oder_money#2"));
        assertEquals("已完成", text("item_oder_state#2"));
        // Clicks by the shown text; the name ends in a full-width space, as the list prints it.
        host.click("酒精　");
        assertTrue(current() instanceof MyOrderDetailsFragment);
        assertEquals("已支付", text("order_details_state"));
        assertEquals("2", text("order_details_year"));
        assertEquals("1600.0", text("order_details_amount"));
        host.back();
        // The first row's state belongs to the unpaid order, so clicking it opens PayFragment.
        host.click("item_oder_state");
        assertTrue(current() instanceof PayFragment);
        // ClientSDKActivity.paid is still false, so the WeChat payment does not succeed and the
        // pay layout stays; the offline choice then leads to a screen with a home button.
        host.click("wechatCheck");
        host.click("pay_btn");
        assertTrue("the pay service answers unpaid", host.find("pay_layout").isShown());
        host.click("underLineCheck");
        host.click("pay_btn");
        host.click("pay_offline_home");
        assertTrue(current() instanceof MainFragment);
        assertTrue("the new home shows its news", host.find("msg_lv").isShown());
        host.click("nav_price");
        assertEquals(10 + 2, ((ListView) host.find("xlistview_buy_f")).getCount());
        // Three more orders are created after the app has loaded its list, so reopening My orders
        // shows six and the list can scroll.
        for (int i = 0; i < 3; i++) {
            API.creatOrder(0, Arrays.asList(5), 1);
        }
        host.click("nav_me");
        host.click("myorder");
        ListView orders = (ListView) host.find("xlistview_myorder_f");
        // After the scroll some row views are reused for other orders; clicking 已完成 must still
        // open details, so a reused row takes the paid order's state and click.
        orders.scrollListBy(orders.getHeight()); // a swipe up: the rows scrolled off are reused below
        host.settle();
        host.click("已完成");
        assertTrue("a paid row shown in a view an unpaid one had", current() instanceof MyOrderDetailsFragment);
    }

    /**
     * Renewal is refused for the unpaid order and allowed for the paid order and for the trial,
     * each priced by its own years.
     */
    @Test
    public void billsShowDaysLeftAndRenewOnlyPaidOrders() {
        memberWithOrders();
        host.click("billmanage");
        assertEquals("提醒：还有30天到期，请及时续费", text("bill_red_remaind#3"));
        host.click("续费#1");
        assertEquals("the unpaid order", "当前订单未完成支付！", ShadowToast.getTextOfLatestToast());
        host.click("续费#2");
        assertTrue("the paid order", current() instanceof OderPayFragment);
        assertEquals("total of the order's two years", "1600.0", text("item_price#2"));
        host.click("oder_pay_btn");
        assertTrue(current() instanceof PayFragment);
        // The renewal order is the newest, so it is first in the order list, at 1600.
        assertEquals(1600f, API.getOrderList(0, 1, 10).data.get(0).getPrice(), 0.01);
        // After the renewal the list holds the renewal, 糠醛, 酒精 and the trial, so index 2 is the
        // paid 酒精 order; a second renewal of it must fail.
        assertFalse("renewed once", API.creatRenewalOrder(0, API.getOrderList(0, 1, 10).data.get(2).getId(), 1).isSuccess);
        host.back();
        host.click("续费#3");
        assertEquals("the trial renews for one year", "1400.0", text("item_price#3"));
        host.click("oder_pay_btn");
        assertEquals(1400f, API.getOrderList(0, 1, 10).data.get(0).getPrice(), 0.01);
        host.back();
        // After a reload the renewed orders show 已续费; #2 checks that the second such label is
        // shown.
        host.pullDown("listview_bill");
        host.scrollToEnd("listview_bill");
        assertTrue("the paid order and the trial", host.find("已续费#2").isShown());
    }

    @Test
    public void leavingThePayScreenBeforeThePushTagsArrive() throws InterruptedException {
        memberWithOrders();
        host.click("myorder");
        host.click("item_oder_state");
        final PayFragment pay = (PayFragment) current();
        host.click("wechatCheck");
        ClientSDKActivity.paid = true;
        server.pay(API.getOrderList(0, 1, 1).data.get(0).getId());
        beforeTheNextAnswer(() -> {
            new Handler(Looper.getMainLooper()).post(() -> host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            // Waits up to 3000 × 10 ms, 30 seconds, for the pay fragment to detach before the held
            // answer is let go.
            for (int i = 0; i < 3000 && pay.getActivity() != null; i++) {
                LockSupport.parkNanos(10000000L);
            }
        });
        host.click("pay_btn");
        assertTrue(current() instanceof MyOrderFragment);
        assertEquals(3, BaseApplication.getString("JPush_Tags").split(",").length);
    }

    /** Pays the newest order from the pay screen and goes back from the result. */
    private void payNewestOrder() {
        host.click("wechatCheck");
        // paid set to true and server.pay on the newest order make the payment succeed, so the
        // result screen appears and pay_result_back leaves it.
        ClientSDKActivity.paid = true;
        server.pay(API.getOrderList(0, 1, 1).data.get(0).getId());
        host.click("pay_btn");
        host.click("pay_result_back");
    }

    /** Loads the next page while the server cannot be reached, then again once it can. */
    private void loadMoreFailingOnce(String list) {
        // Requests to this address fail, so the first 查看更多 fails; restoring the URL lets the
        // second click ask for the same page again.
        System.setProperty(API.ROOT_URL_SETTING, "http://127.0.0.1:1/");
        host.scrollToEnd(list);
        host.click("查看更多");
        System.setProperty(API.ROOT_URL_SETTING, server.url());
        host.click("查看更多");
    }

    /**
     * Checks that the next page requested stays right after a failed load-more, a failed refresh
     * and a reload after paying.
     */
    @Test
    public void myOrdersPagesStayInStepAfterFailuresAndReloads() {
        memberWithOrders();
        // Nine more orders make twelve: a first page of ten and a second page of two.
        for (int i = 0; i < 9; i++) {
            API.creatOrder(0, Arrays.asList(5), 1);
        }
        host.click("myorder");
        ListView list = (ListView) host.find("xlistview_myorder_f");
        loadMoreFailingOnce("xlistview_myorder_f");
        // 12 + 2 shows that the failed second page was asked for again, not skipped.
        assertEquals("the failed page asked for again", 12 + 2, list.getCount());

        // A refresh that fails must not move the page count: the next load-more still ends at
        // twelve, with no page shown twice.
        System.setProperty(API.ROOT_URL_SETTING, "http://127.0.0.1:1/");
        list.setSelection(0);
        host.settle();
        host.pullDown("xlistview_myorder_f");
        System.setProperty(API.ROOT_URL_SETTING, server.url());
        host.scrollToEnd("xlistview_myorder_f");
        host.click("查看更多");
        assertEquals("no page shown twice", 12 + 2, list.getCount());

        list.setSelection(0);
        host.settle();
        // Paying the newest order and coming back reloads the first page (10); the next load-more
        // then gives page 2 (12).
        host.click("item_oder_state");
        payNewestOrder();
        host.back();
        assertEquals("reloaded", 10 + 2, list.getCount());
        host.scrollToEnd("xlistview_myorder_f");
        host.click("查看更多");
        assertEquals("page 2 after the reload", 12 + 2, list.getCount());
    }

    /**
     * Seven orders; the bills show five at first, and the second page brings the rest.
     */
    @Test
    public void billsPagesStayInStepAfterAFailureAndARenewal() {
        memberWithOrders();
        for (int i = 0; i < 4; i++) {
            API.creatOrder(0, Arrays.asList(5), 1);
        }
        host.click("billmanage");
        ListView list = (ListView) host.find("listview_bill");
        loadMoreFailingOnce("listview_bill");
        // 7 + 2 means the second page, which failed once, was loaded on the retry.
        assertEquals("the failed page asked for again", 7 + 2, list.getCount());

        host.scrollToEnd("listview_bill");
        host.click("续费#2");
        host.click("oder_pay_btn");
        payNewestOrder();
        // Renewing adds an order and reloads the first five; the next load-more gives eight.
        assertEquals("reloaded", 5 + 2, list.getCount());
        host.scrollToEnd("listview_bill");
        host.click("查看更多");
        assertEquals("page 2 after the reload", 8 + 2, list.getCount());
    }

    /**
     * Switching columns off in the UI must change the server's feed states, the news it gives for
     * today, and the push tags.
     */
    @Test
    public void switchesDecideWhichColumnsNewsAndTagsAreGiven() {
        memberWithOrders();
        host.click("ordermanage");
        assertEquals(2, ((ListView) host.find("lv_order_manager")).getCount());
        // Switches off the first of the trial's two columns; today's news must then hold no title
        // that starts with that column's name, and the plus tags keep only category_4.
        host.click("item_feed_tb");
        List<FeedReadBean> feeds = API.getFeedList(0).data;
        assertTrue(feeds.get(0).isOff());
        assertFalse(feeds.get(1).isOff());
        // today is written in ExchangedFormat, the form the getMsgList calls here take the day in.
        String today = DateUtils.dateFormatString(new Date(), DateUtils.ExchangedFormat);
        for (MsgListBean news : API.getMsgList(0, today, 1, 10).data) {
            assertFalse(news.getTitle().startsWith(feeds.get(0).getCategory_Name()));
        }
        assertEquals(Arrays.asList("category_4"), Arrays.asList(API.getPushBeanAPIResult(0).data.getPlusTags()));

        // close_all switches off every column and today's news becomes empty; open_all switches
        // them all on again, and six items come back.
        host.click("close_all");
        for (FeedReadBean feed : API.getFeedList(0).data) {
            assertTrue(feed.isOff());
        }
        assertTrue(API.getMsgList(0, today, 1, 10).data.isEmpty());
        host.click("open_all");
        for (FeedReadBean feed : API.getFeedList(0).data) {
            assertFalse(feed.isOff());
        }
        assertEquals(6, API.getMsgList(0, today, 1, 10).data.size());
    }
}
