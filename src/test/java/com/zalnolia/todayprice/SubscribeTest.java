/*
 * Walks members through first-time info and a free trial, editing the profile with a head picture,
 * and buying a subscription online or offline. After each step the test checks the screen that
 * follows and reads back, through the app's API calls, what the server then holds. Taps and typing
 * go through AppHost by id name or shown text. Intents for outside apps (gallery, crop) are kept
 * by AppHost, and the test answers them by feeding results back to the activity. A payment only
 * completes once ClientSDKActivity.paid is set and the server marks the order paid.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.MyaccountFragment;
import com.zalnolia.todayprice.fragment.OderPayFragment;
import com.zalnolia.todayprice.fragment.OffLineResultFragment;
import com.zalnolia.todayprice.fragment.PayFragment;
import com.zalnolia.todayprice.fragment.PayResultFragment;
import com.zalnolia.todayprice.fragment.SelectMsgGroupFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.pay_sdk.ClientSDKActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Personal info, columns and trial, buying a subscription. */
public class SubscribeTest extends AppTest {

    /**
     * Finds the view by id name or shown text ("name#n" for the n-th) on the top window. It throws
     * if nothing matches, and the cast fails if the view is not a TextView.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void firstTimeInfoThenTrialWithPushTags() {
        register("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.type("user_name", "张三");
        host.type("user_company_name", "赣南松香厂");
        host.click("confirm_modify");
        assertTrue(current() instanceof SelectMsgGroupFragment);
        // The company typed on the form is read back from the server, not from the screen.
        assertEquals("赣南松香厂", API.getMemberInfo(0).data.getCompanyName());

        // With no column picked, submit keeps the selection screen.
        host.click("submit_btn");
        assertTrue("nothing chosen does nothing", current() instanceof SelectMsgGroupFragment);
        // Columns are tapped by their shown names; these two are expected back as the push tags
        // category_1 and category_5.
        host.click("松香");
        host.click("糠醛");
        host.click("submit_btn");
        assertTrue(current() instanceof PayResultFragment);
        assertTrue(text("tv_first").contains("30天"));
        // The phone number becomes the push alias and each chosen column a tag. The stored
        // comma-joined tags are sorted before comparing, so their order does not matter.
        assertEquals("13800000001", BaseApplication.getString("JPush_Alias"));
        assertEquals(Arrays.asList("category_1", "category_5"),
                Arrays.asList(BaseApplication.getString("JPush_Tags").split(",")).stream().sorted().collect(java.util.stream.Collectors.toList()));

        // A second trial order for the same member is refused by the server.
        assertFalse("one trial per member", API.creatTryOrder(0, Arrays.asList(2)).isSuccess);
        host.click("pay_result_home");
        assertTrue(current() instanceof MainFragment);
    }

    @Test
    public void editInfoWithHeadPictureShownFromTheServer() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.click("nav_me");
        host.click("account");
        assertTrue(current() instanceof MyaccountFragment);
        host.click("modify_info");
        host.type("user_name", "李四");
        host.type("nick_name", "小李");
        // Choosing the album sends ACTION_PICK to another app. AppHost keeps that intent in
        // outsideIntents rather than running it, so the test answers it with a content URI.
        host.click("head_img");
        host.click("photo_album");
        Intent pick = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        host.settle();
        // The picked image makes the app ask for a crop. Its result carries a 65x65 bitmap in the
        // data extra, and that size is checked again after reopening.
        Intent crop = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888);
        shadowOf(host.activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        host.settle();
        host.click("confirm_modify");
        assertEquals("修改个人资料成功！", ShadowToast.getTextOfLatestToast());
        host.click("back_tv");
        assertTrue(current() instanceof MyaccountFragment);
        assertEquals("李四", text("name"));
        assertEquals("小李", text("nick"));
        // The server now holds a picture URL for the member, so the head was uploaded.
        assertNotNull(API.getMemberInfo(0).data.getPhoneUrl());

        // After closing and reopening, the head on the me tab is 65 pixels wide, the same as the
        // bitmap sent with the crop result.
        host.controller.pause().stop().destroy();
        openLoggedIn("13800000001", "pw1");
        host.click("nav_me");
        Bitmap head = ((BitmapDrawable) ((ImageView) host.find("head")).getDrawable()).getBitmap();
        assertEquals(65, head.getWidth());
    }

    @Test
    public void buyFromTheNewsTabPaidOnlyWhenThePayServiceSaysSo() {
        openLoggedIn("13900000000", "123456");
        // AppHost looks up button1 among the app's ids first, then Android's.
        host.click("button1");
        assertTrue(current() instanceof SelectMsgGroupFragment);
        host.click("松香");
        host.click("酒精");
        host.click("submit_btn");
        assertTrue(current() instanceof OderPayFragment);
        assertFalse("the order screen covers the news tab", screen().contains("搜索短讯"));
        // item_price#3 is the third shown view with that id. It reads 1400.0 for the default term
        // and 4200.0 after picking 三年, three times as much.
        assertEquals("1400.0", text("item_price#3"));
        host.click("item_time_spinner");
        host.click("三年");
        assertEquals("4200.0", text("item_price#3"));
        host.click("oder_pay_btn");
        assertTrue(current() instanceof PayFragment);
        // The first order listed on the server carries the three-year price, 4200.
        assertEquals(4200f, API.getOrderList(0, 1, 10).data.get(0).getPrice(), 0.01);

        // With no pay method checked, the tap only shows a toast.
        host.click("pay_btn");
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        host.click("wechatCheck");
        host.click("pay_btn");
        // ClientSDKActivity answers success=false while paid is unset, so the pay layout stays up
        // and nothing is marked paid.
        assertEquals(View.VISIBLE, host.find("pay_layout").getVisibility());

        // The SDK answer and the server's paid mark are both set before the second tap. Only then
        // does the result layout show.
        ClientSDKActivity.paid = true;
        server.pay(API.getOrderList(0, 1, 10).data.get(0).getId());
        host.click("pay_btn");
        assertTrue(host.find("pay_result_layout").isShown());
        // The two columns bought, 松香 and 酒精, give two push tags.
        assertEquals(2, BaseApplication.getString("JPush_Tags").split(",").length);
        host.click("pay_result_back");
        assertTrue(current() instanceof MainFragment);
        assertTrue(host.find("item_lv_title").isShown());
    }

    @Test
    public void offlinePaymentLeavesTheOrderUnpaid() {
        openLoggedIn("13900000000", "123456");
        host.click("button1");
        host.click("活性炭");
        host.click("submit_btn");
        host.click("oder_pay_btn");
        host.click("underLineCheck");
        host.click("pay_btn");
        assertTrue(current() instanceof OffLineResultFragment);
        // Picking the offline method leaves the server's order unpaid.
        assertFalse(API.getOrderList(0, 1, 10).data.get(0).isPay());
        host.click("pay_offline_home");
        assertTrue(current() instanceof MainFragment);
        host.click("button2");
        host.click("nav_price");
        // Per AppHost.clickItem, row 1 counts list headers as rows.
        host.clickItem("xlistview_buy_f", 1);
        host.back();
        // After back, only the activity's window is shown, so no dialog or popup from the buy row
        // stays over the quotes tab.
        assertEquals("no subscribe offer over the quotes tab", 1, host.roots().size());
    }
}
