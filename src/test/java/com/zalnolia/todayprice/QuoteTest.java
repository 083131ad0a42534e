/*
 * Tests the price tab: the buy and sell lists with their paging, the filters, swiping between
 * pages, publishing a quote, and a member's own quotes. rows pulls the PriceBean items out of a
 * list, so header and footer rows are not counted. swipe plays a drag gesture into a view.
 * openQuotes seeds a trial member and opens the price tab. Most checks compare the quotes the stub
 * server gives with the filters, tabs or members used.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.fragment.PriceContentFragment;
import com.zalnolia.todayprice.fragment.ReleaseFragment;
import com.zalnolia.todayprice.fragment.ReleaseResultFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browsing quotes, publishing a quote, my quotes. */
public class QuoteTest extends AppTest {

    /**
     * Reads the text of the TextView found under the id.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The quotes the list with that id shows, without its header and footer rows. */
    private List<PriceBean> rows(String id) {
        // getItemAtPosition walks every position, headers and footers included; only PriceBean
        // items are kept.
        ListView list = (ListView) host.find(id);
        List<PriceBean> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PriceBean) {
                rows.add((PriceBean) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    /** A finger drawn across the middle of the pager with that id, from right to left or left to right. */
    private void swipe(String id, boolean toTheLeft) {
        View pager = host.find(id);
        long start = SystemClock.uptimeMillis();
        // A left swipe goes from 90 % to 10 % of the width, a right swipe the other way, at half
        // height; with a width of 1000, a left swipe starts at 900.
        float from = pager.getWidth() * (toTheLeft ? 0.9f : 0.1f), to = pager.getWidth() * (toTheLeft ? 0.1f : 0.9f), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten MOVE events 20 ms apart, each a tenth of the way; for the 900 → 100 swipe, i = 1
        // gives 900 + (−800)·1/10 = 820, and i = 10 reaches 100.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // UP at 220 ms ends the drag, and settle lets the page change finish.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, to, y, 0));
        host.settle();
    }

    private void openQuotes() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.click("nav_price");
    }

    /**
     * The buy tab shows ten type 1 quotes and then three more on page two; the next load-more
     * shows the no-more-data toast, and the sell tab shows type 2 quotes.
     */
    @Test
    public void buyAndSellTabsPageAndOpenAQuote() {
        openQuotes();
        assertEquals(10, rows("xlistview_buy_f").size());
        for (PriceBean quote : rows("xlistview_buy_f")) {
            assertEquals(1, quote.getType());
        }
        assertEquals(R.drawable.buy_type_icon, shadowOf(((ImageView) host.find("item_price_icon")).getDrawable()).getCreatedFromResId());
        host.scrollToEnd("xlistview_buy_f");
        host.click("xlistview_footer_hint");
        assertEquals(13, rows("xlistview_buy_f").size());
        host.scrollToEnd("xlistview_buy_f");
        host.click("xlistview_footer_hint");
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());

        // The sell tab shows its quotes in the same list id, xlistview_buy_f.
        host.click("sell_rb");
        List<PriceBean> sell = rows("xlistview_buy_f");
        assertEquals(10, sell.size());
        for (PriceBean quote : sell) {
            assertEquals(2, quote.getType());
        }
        assertEquals(R.drawable.sell_type_icon, shadowOf(((ImageView) host.find("item_price_icon")).getDrawable()).getCreatedFromResId());
        // Position 1 is the first quote, since sell.get(0) is the one whose name is shown.
        host.clickItem("xlistview_buy_f", 1);
        assertTrue(current() instanceof PriceContentFragment);
        assertEquals(sell.get(0).getProduct_Name(), text("product_name"));
        assertEquals("南方林化有限公司", text("product_company"));
        host.click("product_contact");
        // The call intent is recorded in outsideIntents; the latest one is the last entry.
        Intent call = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    @Test
    public void swipingThePagesMovesTheTabs() {
        // A left swipe on the price pager checks the sell tab; a right swipe on the main
        // container, made from the me tab, checks the price tab.
        openQuotes();
        swipe("price_container_vp", true);
        assertTrue(((RadioButton) host.find("sell_rb")).isChecked());
        host.click("nav_me");
        swipe("main_fragment_container", false);
        assertTrue(((RadioButton) host.find("nav_price")).isChecked());
    }

    /**
     * Area and price filters each reload the list from the server; a pull-down clears them, and a
     * load-more keeps them.
     */
    @Test
    public void filtersReloadFromTheServerAndRefreshClearsThem() {
        openQuotes();
        host.click("parent_textview");
        host.click("地区：请选择");
        // Choice 0 of the area list is 广东, and three buy quotes are left; a maximum price of 6100
        // leaves one.
        host.choose(0);
        assertEquals("地点：广东", text("second_textview"));
        List<PriceBean> inArea = rows("xlistview_buy_f");
        assertEquals(3, inArea.size());
        for (PriceBean quote : inArea) {
            assertEquals("广东", quote.getArea_Name());
        }
        host.type("price_item_child2", "6100");
        List<PriceBean> cheap = rows("xlistview_buy_f");
        assertEquals(1, cheap.size());
        assertTrue(cheap.get(0).getPrice() <= 6100);
        host.click("时间：请选择");
        // button1 confirms the date dialog, and only quotes released today remain.
        host.click("button1");
        for (PriceBean quote : rows("xlistview_buy_f")) {
            assertEquals(DateUtils.dateFormatString(new Date(), DateUtils.ShortFormat), DateUtils.dateFormatString(quote.getReleaseDate(), DateUtils.ShortFormat));
        }

        // The pull-down brings back ten unfiltered quotes and resets the area label.
        host.pullDown("xlistview_buy_f");
        assertEquals(10, rows("xlistview_buy_f").size());
        assertEquals("地点：请选择", text("second_textview"));

        host.click("sell_rb");
        host.click("parent_textview");
        // The second parent_textview click closes the filter panel again before the list is paged.
        host.type("price_item_child2", "9200");
        host.click("parent_textview");
        host.scrollToEnd("xlistview_buy_f");
        host.click("xlistview_footer_hint");
        List<PriceBean> sellCheap = rows("xlistview_buy_f");
        // Eleven sell quotes, all at 9200 or less, across two pages, so page two was asked for
        // with the same filter.
        assertEquals("the next page keeps the filter", 11, sellCheap.size());
        for (PriceBean quote : sellCheap) {
            assertTrue(quote.getType() == 2 && quote.getPrice() <= 9200);
        }
    }

    /**
     * Publishing checks price, then quantity, then the choices; once all are filled, the sell
     * quote is first in the sell list after a refresh and is the only one in My quotes.
     */
    @Test
    public void publishAQuoteThenSeeItInTheListAndInMyQuotes() {
        openQuotes();
        host.click("price_release_btn");
        host.click("release_btn_release");
        assertEquals("请输入价格！", ShadowToast.getTextOfLatestToast());
        host.type("release_tv_price", "7300");
        host.click("release_btn_release");
        assertEquals("请输入数量！", ShadowToast.getTextOfLatestToast());
        host.type("release_tv_quantity", "25");
        host.click("release_btn_release");
        assertEquals("nothing is sent without product, area and days", "请选择完相应的选项！", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ReleaseFragment);
        host.click("release_tv_product");
        // Choices 1 and 2 give 酒精 and 江西, as checked below; choice 4 sets the days.
        host.choose(1);
        host.click("release_tv_location");
        host.choose(2);
        host.click("release_tv_date");
        host.choose(4);
        host.click("release_rb_sale");
        host.click("release_btn_release");
        assertTrue(current() instanceof ReleaseResultFragment);
        host.click("result_btn_back");
        host.click("sell_rb");
        host.pullDown("xlistview_buy_f");
        PriceBean first = rows("xlistview_buy_f").get(0);
        assertEquals("酒精", first.getProduct_Name());
        assertEquals("江西", first.getArea_Name());
        assertEquals(7300f, first.getPrice(), 0.01);

        host.click("nav_me");
        host.click("myprice");
        List<PriceBean> mine = rows("xlistview_myprice_f");
        assertEquals(1, mine.size());
        assertEquals(25f, mine.get(0).getQuantity(), 0.01);
    }

    /**
     * A member without quotes sees the empty view; a member with quotes pages through them, and a
     * load made without a session fails and is retried.
     */
    @Test
    public void myQuotesAreOnlyTheMembersOwnPaged() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.click("nav_me");
        host.click("myprice");
        assertTrue(host.find("my_price_none").isShown());
        // The first host is ended here because openLoggedIn replaces host, and stopAll only ends
        // the last one.
        host.controller.pause().stop().destroy();

        openLoggedIn("13900000000", "123456");
        host.click("button2");
        host.click("nav_me");
        host.click("myprice");
        assertEquals(10, rows("xlistview_myprice_f").size());
        int firstId = rows("xlistview_myprice_f").get(0).getId();
        // Ending the session on the server makes the next load-more fail and keeps ten rows; after
        // logging in again, the same footer click loads page two, giving twenty.
        API.memberLogout(0);
        host.scrollToEnd("xlistview_myprice_f");
        host.click("xlistview_footer_hint");
        assertEquals("the load fails without a session", 10, rows("xlistview_myprice_f").size());
        API.login("13900000000", "123456");
        host.click("xlistview_footer_hint");
        List<PriceBean> mine = rows("xlistview_myprice_f");
        assertEquals("the failed page is loaded again", 20, mine.size());
        for (PriceBean quote : mine) {
            assertEquals("南方林化有限公司", quote.getMember_CompanyName());
        }
        // After two pull-downs the first page is back, with the same first quote as before.
        host.pullDown("xlistview_myprice_f");
        host.pullDown("xlistview_myprice_f");
        assertEquals("a refresh loads the first page again", 10, rows("xlistview_myprice_f").size());
        assertEquals(firstId, rows("xlistview_myprice_f").get(0).getId());
    }
}
