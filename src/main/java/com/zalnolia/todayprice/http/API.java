/*
 * Wraps each server endpoint in a static method that posts form fields to the root URL plus a path
 * and turns the JSON reply into an APIResult. Endpoint methods build parameters with pair and hand
 * them to post together with a TypeToken naming the reply type. post calls APIHttpClient and then
 * parse, and failResult turns any exception along the way into a failure result. changeMemberInfo
 * follows the same path by hand because it also sends a file list. getHttpBitmap stands apart: it
 * GETs an absolute URL and returns a Bitmap or null.
 */
package com.zalnolia.todayprice.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zalnolia.todayprice.bean.Categories;
import com.zalnolia.todayprice.bean.DictBean;
import com.zalnolia.todayprice.bean.FeedReadBean;
import com.zalnolia.todayprice.bean.FeedSetoffBean;
import com.zalnolia.todayprice.bean.GetPushBean;
import com.zalnolia.todayprice.bean.HotSearchBean;
import com.zalnolia.todayprice.bean.MemberMsgBean;
import com.zalnolia.todayprice.bean.MsgGroupList;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.bean.PostData;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.bean.RegBean;
import com.zalnolia.todayprice.bean.ReleaseBean;
import com.zalnolia.todayprice.bean.UnreadTagBean;
import com.zalnolia.todayprice.bean.UpdateBean;
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.bean.VerificationCode;
import com.zalnolia.todayprice.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 服务器接口：每个接口一个方法，返回服务器的 JSON 结果。请求失败（连不上、HTTP 错误、JSON 错误）
 * 时返回 isSuccess 为 false 的结果，不抛出异常。
 */
public class API {
    private static final String TAG = "API";
    /**
     * 服务器根地址的设置项（系统属性），没有设置时用正式服务器
     */
    public static final String ROOT_URL_SETTING = "todayprice.api";
    /**
     * Each endpoint path is appended to the root without a separator, as in root +
     * "api/member/login". So this value, and any override set in the property, must end with a
     * slash.
     */
    private static final String DEFAULT_ROOT_URL = "http://app.sample-host.example/";
    /**
     * 没有有效订阅时服务器拒绝短讯请求的错误码
     */
    public static final int ERROR_NOT_SUBSCRIBED = 1001;

    /**
     * Gson fills these fields from the server's JSON. On a local failure only isSuccess and
     * message are set, so errorCode stays 0 and data stays null. Callers must check isSuccess
     * before reading data.
     */
    public static class APIResult<T> {
        public boolean isSuccess;
        public String message;
        public int errorCode;
        public T data;
    }

    /**
     * Read on every request rather than cached, so setting the system property redirects all later
     * calls.
     */
    private static String getRootUrl() {
        return System.getProperty(ROOT_URL_SETTING, DEFAULT_ROOT_URL);
    }

    /**
     * Every parameter is sent even when absent: null becomes an empty field. Other values go
     * through String.valueOf, so 7 becomes "7", 12.5f becomes "12.5", 0f becomes "0.0" and true
     * becomes "true".
     */
    private static NameValuePair pair(String name, Object value) {
        return new BasicNameValuePair(name, value == null ? "" : String.valueOf(value));
    }

    /**
     * The anonymous TypeToken subclass made at each call site keeps the full generic type, such as
     * APIResult<List<PriceBean>>, which erasure would otherwise lose. The try covers both the
     * request and the parsing, so anything thrown by either comes back as a failure result.
     */
    private static <T> APIResult<T> post(String path, TypeToken<APIResult<T>> type, NameValuePair... pairs) {
        try {
            return parse(APIHttpClient.Post(getRootUrl() + path, pairs), type.getType());
        } catch (Exception e) {
            return failResult(e);
        }
    }

    /**
     * Gson returns null for an empty body instead of throwing, so this check turns an empty reply
     * into an exception that the caller's catch converts to a failure. Malformed JSON throws from
     * fromJson and takes the same route.
     */
    private static <T> APIResult<T> parse(String json, Type type) {
        APIResult<T> result = Utils.GetGson().fromJson(json, type);
        if (result == null) {
            throw new IllegalStateException("服务器没有返回数据");
        }
        return result;
    }

    /**
     * Logs the cause at warning level and returns a fixed user-facing message. The cause is not
     * kept in the result, so the log is the only place it appears.
     */
    private static <T> APIResult<T> failResult(Exception e) {
        Log.w(TAG, "request failed", e);
        APIResult<T> result = new APIResult<T>();
        result.isSuccess = false;
        result.message = "网络请求失败";
        return result;
    }

    public static APIResult<User> login(String mobile, String password) {
        return post("api/member/login", new TypeToken<APIResult<User>>() {
        }, pair("mobile", mobile), pair("password", password));
    }

    public static APIResult<VerificationCode> Get_VerificationCode(String mobile) {
        return post("api/sms/register", new TypeToken<APIResult<VerificationCode>>() {
        }, pair("mobile", mobile));
    }

    /**
     * Sends the mobile, password and code taken from regBean. The reply is parsed into a new
     * RegBean and is not written back into the one passed in.
     */
    public static APIResult<RegBean> memberRegister(RegBean regBean) {
        return post("api/member/register", new TypeToken<APIResult<RegBean>>() {
        }, pair("mobile", regBean.getMobile()), pair("password", regBean.getPassword()), pair("code", regBean.getCode()));
    }

    public static APIResult<VerificationCode> getRetrieve(String mobile) {
        return post("api/sms/retrieve", new TypeToken<APIResult<VerificationCode>>() {
        }, pair("mobile", mobile));
    }

    public static APIResult<User> retrieve(String mobile, String password, String code) {
        return post("api/member/retrieve", new TypeToken<APIResult<User>>() {
        }, pair("mobile", mobile), pair("password", password), pair("code", code));
    }

    /**
     * The reply's data is typed as Object, so Gson builds whatever plain maps or lists the JSON
     * holds.
     */
    public static APIResult<Object> memberLogout(int userId) {
        return post("api/member/logout", new TypeToken<APIResult<Object>>() {
        }, pair("userId", userId));
    }

    public static APIResult<MemberMsgBean> getMemberInfo(int userId) {
        return post("api/member/info", new TypeToken<APIResult<MemberMsgBean>>() {
        }, pair("userId", userId));
    }

    /**
     * 修改个人资料，headImgPath 不为空时一起上传头像
     */
    public static APIResult<Object> changeMemberInfo(int userId, PostData postData, String headImgPath) {
        // Text fields and the avatar go in two separate lists for the three-argument Post
        // overload, which post() cannot call because it takes a single varargs array.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(pair("userId", userId));
        pairs.add(pair("name", postData.getName()));
        pairs.add(pair("nickname", postData.getNickname()));
        pairs.add(pair("gender", postData.getGender()));
        pairs.add(pair("companyName", postData.getCompanyName()));
        pairs.add(pair("companyAddress", postData.getCompanyAddress()));
        List<NameValuePair> files = new ArrayList<NameValuePair>();
        // TextUtils.isEmpty covers both null and "", so in either case the files list stays empty
        // and only text fields are sent.
        if (!TextUtils.isEmpty(headImgPath)) {
            files.add(pair("headImg", headImgPath));
        }
        try {
            return parse(APIHttpClient.Post(getRootUrl() + "api/member/change", pairs, files),
                    new TypeToken<APIResult<Object>>() {
                    }.getType());
        } catch (Exception e) {
            return failResult(e);
        }
    }

    public static APIResult<UpdateBean> upDateCheck(int deviceType, int versionCode, String signMd5) {
        return post("api/app/version", new TypeToken<APIResult<UpdateBean>>() {
        }, pair("deviceType", deviceType), pair("versionCode", versionCode), pair("signMd5", signMd5));
    }

    /**
     * 报价列表，null 或 0 的条件不参与筛选；mine 为 true 时只查自己发布的报价
     */
    public static APIResult<List<PriceBean>> getPriceList(int userId, int pageNo, int pageSize, Integer type,
                                                          Integer areaId, Integer productId, String date,
                                                          int state, float price, boolean mine) {
        // The nullable filters are Integer so that null can be sent as an empty field. state,
        // price and mine are primitives and always carry a value; for example, price 0f goes out
        // as "0.0" and mine false as "false".
        return post("api/price/list", new TypeToken<APIResult<List<PriceBean>>>() {
        }, pair("userId", userId), pair("pageNo", pageNo), pair("pageSize", pageSize), pair("type", type),
                pair("areaId", areaId), pair("productId", productId), pair("date", date), pair("state", state),
                pair("price", price), pair("mine", mine));
    }

    public static APIResult<PriceBean> getPriceItem(int userId, int id) {
        return post("api/price/item", new TypeToken<APIResult<PriceBean>>() {
        }, pair("userId", userId), pair("id", id));
    }

    public static APIResult<List<DictBean>> getDistList(int userId, String category, String type, String parent) {
        return post("api/dict/list", new TypeToken<APIResult<List<DictBean>>>() {
        }, pair("userId", userId), pair("category", category), pair("type", type), pair("parent", parent));
    }

    /**
     * The token is sent alongside userId. Any releaseBean getter that returns null is sent as an
     * empty field.
     */
    public static APIResult<PriceBean> releasePrice(int userId, String token, ReleaseBean releaseBean) {
        return post("api/price/release", new TypeToken<APIResult<PriceBean>>() {
        }, pair("userId", userId), pair("token", token), pair("type", releaseBean.getType()),
                pair("productId", releaseBean.getProductId()), pair("areaId", releaseBean.getAreaId()),
                pair("price", releaseBean.getPrice()), pair("quantity", releaseBean.getQuantity()),
                pair("period", releaseBean.getPeriod()), pair("memo", releaseBean.getMemo()));
    }

    public static APIResult<List<MsgListBean>> getMsgList(int userId, String date, int pageNo, int pageSize) {
        return post("api/msg/list", new TypeToken<APIResult<List<MsgListBean>>>() {
        }, pair("userId", userId), pair("date", date), pair("pageNo", pageNo), pair("pageSize", pageSize));
    }

    /**
     * 前面最近一个有短讯的日期
     */
    public static APIResult<MsgListBean> getPreMsgList(int userId, String date) {
        return post("api/msg/pre", new TypeToken<APIResult<MsgListBean>>() {
        }, pair("userId", userId), pair("date", date));
    }

    /**
     * 后面最近一个有短讯的日期
     */
    public static APIResult<MsgListBean> getNextMsgList(int userId, String date) {
        return post("api/msg/next", new TypeToken<APIResult<MsgListBean>>() {
        }, pair("userId", userId), pair("date", date));
    }

    public static APIResult<MsgListBean> getMsgContent(int userId, int id) {
        return post("api/msg/content", new TypeToken<APIResult<MsgListBean>>() {
        }, pair("userId", userId), pair("id", id));
    }

    /**
     * 最近几天每天的未读短讯数
     */
    public static APIResult<List<UnreadTagBean>> getUnreadTagList(int userId) {
        return post("api/msg/unread", new TypeToken<APIResult<List<UnreadTagBean>>>() {
        }, pair("userId", userId));
    }

    /**
     * 幻灯片图片地址
     */
    public static APIResult<List<String>> getBannerList() {
        // post receives an empty varargs array here.
        return post("api/msg/banner", new TypeToken<APIResult<List<String>>>() {
        });
    }

    public static APIResult<List<HotSearchBean>> getHotSearchList(int pageNo, int pageSize) {
        return post("api/search/hot", new TypeToken<APIResult<List<HotSearchBean>>>() {
        }, pair("pageNo", pageNo), pair("pageSize", pageSize));
    }

    public static APIResult<List<MsgListBean>> getHotSearchContent(int userId, String key, int pageNo, int pageSize) {
        return post("api/search/content", new TypeToken<APIResult<List<MsgListBean>>>() {
        }, pair("userId", userId), pair("key", key), pair("pageNo", pageNo), pair("pageSize", pageSize));
    }

    public static APIResult<List<MsgGroupList>> getMsgGroupList() {
        return post("api/column/list", new TypeToken<APIResult<List<MsgGroupList>>>() {
        });
    }

    /**
     * ids is joined before post runs, outside its try, so a null list throws here instead of
     * yielding a failure result. [3, 7, 12] is sent as "3,7,12", and an empty list as an empty
     * field.
     */
    public static APIResult<List<Categories>> getReadList(List<Integer> ids) {
        return post("api/column/read", new TypeToken<APIResult<List<Categories>>>() {
        }, pair("ids", TextUtils.join(",", ids)));
    }

    public static APIResult<OrderBean> creatTryOrder(int userId, List<Integer> ids) {
        return post("api/order/try", new TypeToken<APIResult<OrderBean>>() {
        }, pair("userId", userId), pair("ids", TextUtils.join(",", ids)));
    }

    public static APIResult<OrderBean> creatOrder(int userId, List<Integer> ids, int period) {
        return post("api/order/create", new TypeToken<APIResult<OrderBean>>() {
        }, pair("userId", userId), pair("ids", TextUtils.join(",", ids)), pair("period", period));
    }

    public static APIResult<OrderBean> creatRenewalOrder(int userId, int orderId, int period) {
        return post("api/order/renew", new TypeToken<APIResult<OrderBean>>() {
        }, pair("userId", userId), pair("orderId", orderId), pair("period", period));
    }

    public static APIResult<List<OrderBean>> getOrderList(int userId, int pageNo, int pageSize) {
        return post("api/order/list", new TypeToken<APIResult<List<OrderBean>>>() {
        }, pair("userId", userId), pair("pageNo", pageNo), pair("pageSize", pageSize));
    }

    public static APIResult<OrderBean> getOrderDetails(int orderId) {
        return post("api/order/details", new TypeToken<APIResult<OrderBean>>() {
        }, pair("orderId", orderId));
    }

    public static APIResult<List<FeedReadBean>> getFeedList(int userId) {
        return post("api/feed/list", new TypeToken<APIResult<List<FeedReadBean>>>() {
        }, pair("userId", userId));
    }

    public static APIResult<Object> setFeedListStates(int userId, List<FeedSetoffBean> feeds) {
        // The feed settings travel as one JSON array string in a single form field. Serialization
        // happens before post, so post's failure handling does not cover it.
        return post("api/feed/set", new TypeToken<APIResult<Object>>() {
        }, pair("userId", userId), pair("feeds", Utils.GetGson().toJson(feeds)));
    }

    public static APIResult<GetPushBean> getPushBeanAPIResult(int userId) {
        return post("api/push/tags", new TypeToken<APIResult<GetPushBean>>() {
        }, pair("userId", userId));
    }

    /**
     * 下载图片，width 与 height 大于 0 时缩放到该尺寸；失败返回 null
     */
    public static Bitmap getHttpBitmap(String url, int width, int height) {
        try {
            // The URL is used as given, not joined to the root URL, and is sent as a GET through
            // the client from APIHttpClient.
            HttpResponse response = APIHttpClient.GetHttpClient().execute(new HttpGet(url));
            // Any status other than 200 returns null without reading the body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            byte[] bytes = EntityUtils.toByteArray(response.getEntity());
            // decodeByteArray returns null for bytes that are not an image, and that null is
            // returned unscaled.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Scaling ignores aspect ratio: a 400x300 image requested at 100x100 comes out
            // stretched to 100x100. A zero or negative width or height keeps the decoded size.
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (Exception e) {
            // Every exception, including an unreachable host, ends as null, the same as a bad
            // status, with the URL logged next to the cause.
            Log.w(TAG, "getHttpBitmap failed: " + url, e);
            return null;
        }
    }
}
