/*
 * Fetches a categorized news feed from a remote HTTP service, mixes the returned ads into it, and
 * reports ad shows and clicks back to the service. parseNews first obtains an access token, either
 * registered once per process through getAccessToken or read back from the "jrttStream"
 * preferences, and then getStream posts a form-encoded request for the channel chosen by
 * setNewsInfo. The JSON reply passes through parseResponseToJrttStreamNewBean and
 * convertToStreamInfoBeanList before it reaches the NewsCallBackChild. The resulting list is kept
 * in currentChannelStreanInfoList, which expouseView, clickView and isAd index by adapter
 * position. All network calls run on new threads, and only post delivers its results back through
 * mHandler.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibelor.multiaid.support.WebActivity;
import com.mibelor.multiaid.support.util.DeviceUtils;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.bean.JrttStreamNewBean;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one feed screen: channel, token, callback and item list are per instance,
 * while the registered-token flag is static and shared by every instance in the process.
 */
public class TouTiaoStreamAdNew extends StreamAd {
    private static final String TAG = "TouTiaoStreamAdNew";
    /**
     * Endpoints for device token registration, feed retrieval and event logging; each is sent as a
     * form-encoded POST through post().
     */
    public static final String ACCESS_DEVICE_URL = "http://open.snssdk.com/access_token/register/device/v2/";
    public static final String ACCESS_STREAM_URL = "http://open.snssdk.com/data/stream/v3/";
    public static final String UPLOAD_NEWS_CLICK_URL = "http://open.snssdk.com/log/app_log_for_partner/v3/";

    /**
     * 推荐
     */
    public static final String CHANNEL_TUI_JIAN = "__all__";
    /**
     * 热点
     */
    public static final String CHANNEL_RE_DIAN = "news_hot";
    /**
     * 本地
     */
    public static final String CHANNEL_BEN_DI = "news_local";
    /**
     * 社会
     */
    public static final String CHANNEL_SHE_HUI = "news_society";
    /**
     * 娱乐
     */
    public static final String CHANNEL_YU_LE = "news_entertainment";
    /**
     * 科技
     */
    public static final String CHANNEL_KE_JI = "news_tech";
    /**
     * 汽车
     */
    public static final String CHANNEL_QI_CHE = "news_car";
    /**
     * 财经
     */
    public static final String CHANNEL_CAI_JING = "news_finance";
    /**
     * 军事
     */
    public static final String CHANNEL_JUN_SHI = "news_military";
    /**
     * 体育
     */
    public static final String CHANNEL_TI_YU = "news_sports";
    /**
     * 宠物
     */
    public static final String CHANNEL_CHONG_WU = "news_pet";
    /**
     * 人文
     */
    public static final String CHANNEL_REN_WEN = "news_culture";
    /**
     * 国际
     */
    public static final String CHANNEL_GUO_JI = "news_world";
    /**
     * 时尚
     */
    public static final String CHANNEL_SHI_SHANG = "news_fashion";
    /**
     * 游戏
     */
    public static final String CHANNEL_YOU_XI = "news_game";
    /**
     * 旅游
     */
    public static final String CHANNEL_LU_YOU = "news_travel";
    /**
     * 历史
     */
    public static final String CHANNEL_LI_SHI = "news_history";
    /**
     * 探索
     */
    public static final String CHANNEL_TAN_SUO = "news_discovery";
    /**
     * 美食
     */
    public static final String CHANNEL_MEI_SHI = "news_food";
    /**
     * 养生
     */
    public static final String CHANNEL_YANG_SHENG = "news_regimen";
    /**
     * 健康
     */
    public static final String CHANNEL_JIAN_KANG = "news_health";
    /**
     * 育儿
     */
    public static final String CHANNEL_YU_ER = "news_baby";
    /**
     * 故事
     */
    public static final String CHANNEL_GU_SHI = "news_story";
    /**
     * 美文
     */
    public static final String CHANNEL_MEI_WEN = "news_essay";
    /**
     * 教育
     */
    public static final String CHANNEL_JIAO_YU = "news_edu";
    /**
     * 房产
     */
    public static final String CHANNEL_FANG_CHAN = "news_house";
    /**
     * 职场
     */
    public static final String CHANNEL_ZHI_CHANG = "news_career";
    /**
     * 摄影
     */
    public static final String CHANNEL_SHE_YING = "news_photography";
    /**
     * 动漫
     */
    public static final String CHANNEL_DONG_MAN = "news_comic";
    /**
     * 星座
     */
    public static final String CHANNEL_XING_ZUO = "news_astrology";
    /**
     * 微头条
     */
    public static final String CHANNEL_WEI_TOU_TIAO = "weitoutiao";
    /**
     * 视频
     */
    public static final String CHANNEL_SHI_PIN = "video";


    /**
     * Set only by destroy(); response handlers and getStreamRequestContent check it so that work
     * stops after teardown.
     */
    private boolean mDestroyed = false;
    /**
     * Token sent with every feed request; filled from the registration reply or from the
     * "access_token" preference key.
     */
    private String mAccess_token;

    private boolean mHas_more;
    /**
     * Assigned only when the callback passed to parseNews is a NewsCallBackChild; every
     * notification is guarded by a null check, so a plain NewsCallBack receives nothing.
     */
    private NewsCallBackChild mOnNewsCallback;
    private Context mContext;
    /**
     * Numeric channel code from setNewsInfo, turned into a category string by getChannelInfo at
     * request time (101 to 132; anything else means the recommended feed).
     */
    private int channelId;
    /**
     * Items in the order they were handed to the callback, so adapter positions map directly onto
     * it. A fresh load replaces it, and a load-more appends to it.
     */
    List<StreamInfoBean> currentChannelStreanInfoList = new ArrayList();
    List<JrttStreamNewBean.DataBean> JrttStreamBeanList = new ArrayList();

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object. post() uses it to run its callbacks on that thread; the thread therefore
     * needs a looper, normally the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };
    private List<GetNewsListener> mGetNewsListenerList = new ArrayList<>();
    /**
     * Chooses the result route in getStream's callbacks (onLoadMore/onLoadMoreFailed versus
     * onGetNews/onError). It is read when the response arrives, not when the request starts.
     */
    private boolean loadMoreInfo;
    /**
     * Static, so after one successful registration every later instance in the process skips
     * getAccessToken and reads the token from preferences.
     */
    private static boolean hasAccessToken = false;

    public TouTiaoStreamAdNew(Context context) {
        mContext = context;
    }

    /**
     * Appends without a duplicate check, so adding the same listener twice stores it twice.
     */
    public void setGetNewsListener(GetNewsListener listener) {
        mGetNewsListenerList.add(listener);
    }

    @Override
    public void setNewsInfo(Context context) {
    }

    @Override
    public void setNewsInfo(Context context, int channelId) {
        // Only stores the code; call this before applyStreamAd or parseNews, because getStream
        // reads channelId when it builds the request.
        this.channelId = channelId;
    }

    @Override
    public void applyStreamAd(final Context context, final NewsCallBack callBack) {
        // Delegates to parseNews; a fresh load always replaces the current list rather than
        // appending to it.
        parseNews(context, callBack);
    }

    /**
     * Starts a fresh load: clears the load-more flag, picks up the callback, then either registers
     * a token first or reuses the stored one before requesting the feed.
     */
    public void parseNews(final Context context, final NewsCallBack back) {
        mContext = context;
        loadMoreInfo = false;
        if (back instanceof NewsCallBackChild) {
            mOnNewsCallback = (NewsCallBackChild) back;
        }
        // On API 11 and above MODE_MULTI_PROCESS makes the preferences file be reloaded, so a
        // token saved by another process is seen here; below that the plain private mode is used.
        SharedPreferences preferences = mContext.getSharedPreferences("jrttStream",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // When the process has not registered yet, the feed request is deferred until
        // getAccessToken's reply supplies the token.
        if (!hasAccessToken) {
            getAccessToken();
        } else {
            // Falls back to the current field value if the key is missing, so an instance that
            // already holds a token keeps it.
            mAccess_token = preferences.getString("access_token", mAccess_token);
            getStream();
        }
    }

    @Override
    public void loadMoreInfo() {
        super.loadMoreInfo();
        // Setting the flag before getStream makes a successful reply append to
        // currentChannelStreanInfoList and go to onLoadMore. The request reuses mAccess_token, so
        // a prior parseNews must have supplied it.
        loadMoreInfo = true;
        getStream();
    }

    public void destroy() {
        // Clearing mContext means any later call that uses the context needs a new parseNews
        // (which reassigns it) before it runs.
        mDestroyed = true;
        mContext = null;
    }

    private void getAccessToken() {
        String content = getTokenRequestContent();
        // The callback runs on the looper thread through mHandler, so it may touch callbacks and
        // preferences directly.
        post(ACCESS_DEVICE_URL, content, new NetCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "getAccessToken  response received");
                // A reply that arrives after destroy() is dropped silently, with no error sent to
                // the callback.
                if (mDestroyed) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // optString returns an empty string when the key is absent. An empty token
                        // skips both the feed request and the cache, and the callback is not
                        // notified either.
                        mAccess_token = dataObject.optString("access_token");
                        if (!TextUtils.isEmpty(mAccess_token)) {
                            // The feed request starts before the token is persisted; getStream
                            // uses the field, not the preference, so this order still sends a
                            // valid token.
                            getStream();
                            //将access_token保存起来
                            int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                            mContext.getSharedPreferences("jrttStream", mode).edit().putString("access_token", mAccess_token).commit();
                            // Set only after a non-empty token has been written, so later
                            // instances find a usable preference value.
                            hasAccessToken = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed registration goes to onError even when loadMoreInfo is set, because
                // registration only happens on a fresh load.
                Log.v(TAG, "getAccessToken  error>>>" + error);
                if (mOnNewsCallback != null) {
                    mOnNewsCallback.onError(TouTiaoStreamAdNew.this, error);
                }
            }
        });
    }

    /**
     * 获取新闻
     */
    private void getStream() {
        // Channel and token are resolved when the request is built, so a setNewsInfo call between
        // requests takes effect on the next one.
        String channel = getChannelInfo(channelId);
        // If the object is destroyed, the body is an empty string, which is still posted; the
        // reply is then ignored by the mDestroyed check.
        String content = getStreamRequestContent(mAccess_token, channel);
        Log.d(TAG, "content length = " + content.length());
        // Asynchronous: this returns at once and the anonymous callback runs later on mHandler's
        // thread.
        post(ACCESS_STREAM_URL, content, new NetCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onSuccess = " + response);
                if (mDestroyed) {
                    return;
                }
                // Returns null on malformed JSON, and a bean with empty data when the "data" array
                // is missing or empty; both count as failure below.
                JrttStreamNewBean jrttStreamNewBean = parseResponseToJrttStreamNewBean(response);
                // Success needs at least one parsed entry; an empty page is handled like an error.
                boolean isSuc = (jrttStreamNewBean != null && jrttStreamNewBean.getData() != null && jrttStreamNewBean.getData().size() > 0);
                if (isSuc) {
                    List streamInfoBeanList = convertToStreamInfoBeanList(jrttStreamNewBean);
                    if (mOnNewsCallback != null) {
                        // On load-more the new items are appended so that positions already shown
                        // stay valid, and only the new page is passed to onLoadMore.
                        if (loadMoreInfo) {
                            currentChannelStreanInfoList.addAll(streamInfoBeanList);
                            mOnNewsCallback.onLoadMore(streamInfoBeanList);
                        } else {
                            // A fresh load discards previous positions before storing the new
                            // page, so expouseView and clickView index the new content.
                            currentChannelStreanInfoList.clear();
                            currentChannelStreanInfoList.addAll(streamInfoBeanList);
                            mOnNewsCallback.onGetNews(streamInfoBeanList, TouTiaoStreamAdNew.this);//得到新闻
                        }
                    }
                } else {
                    if (mOnNewsCallback != null) {
                        if (loadMoreInfo) {
                            mOnNewsCallback.onLoadMoreFailed();
                        } else {
                            // An empty or unparseable first page is reported with the fixed error
                            // string "1" instead of a server message.
                            mOnNewsCallback.onError(TouTiaoStreamAdNew.this, String.valueOf(1));
                        }
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                Log.v(TAG, "getStream  error>>>" + error);
                // Transport failures follow the same split as empty replies: load-more gets
                // onLoadMoreFailed, a fresh load gets onError with the message built by post().
                if (loadMoreInfo) {
                    if (mOnNewsCallback != null) {
                        mOnNewsCallback.onLoadMoreFailed();
                    }
                } else {
                    if (mOnNewsCallback != null) {
                        mOnNewsCallback.onError(TouTiaoStreamAdNew.this, error);
                    }
                }
            }
        });
        // Runs right after the request is queued, before any reply, so listeners learn about the
        // request even if it later fails.
        if (mOnNewsCallback != null) {
            mOnNewsCallback.onStreamRequest(plat, channelId);
        }


    }

    /**
     * 将JrttStreamNewBean转换成StreamInfoBean集合
     *
     * @param jrttStreamNewBean
     * @return
     */
    private List<StreamInfoBean> convertToStreamInfoBeanList(JrttStreamNewBean jrttStreamNewBean) {
        // Builds one StreamInfoBean per entry, splits them into ad and news queues, then merges
        // the queues so that ads take every fourth slot starting at index 1.
        List<StreamInfoBean> streamInfoBeanList = new ArrayList();
        List<StreamInfoBean> adStreamInfoBeanList = new ArrayList();
        List<StreamInfoBean> newsStreamInfoBeanList = new ArrayList();
        for (int i = 0; i < jrttStreamNewBean.getData().size(); i++) {
            StreamInfoBean streamInfoBean = new StreamInfoBean();
            JrttStreamNewBean.DataBean dataBean = jrttStreamNewBean.getData().get(i);
            long ad_id = dataBean.getAd_id();
            String label = dataBean.getLabel();
            streamInfoBean.setAd_id(ad_id);
            streamInfoBean.setLabel(label);
            streamInfoBean.setGroup_id(dataBean.getGroup_id());
            streamInfoBean.setLog_extra(dataBean.getLog_extra());
            streamInfoBean.setShow_url(dataBean.getShow_url());
            streamInfoBean.setClick_url(dataBean.getClick_url());
            List<JrttStreamNewBean.DataBean.CoverImageListBean> images = dataBean.getCover_image_list();
            // With exactly one cover image and cover mode 1 the item is marked as a big picture;
            // the URL set here matches the single-image case below.
            if (images.size() == 1 && dataBean.getCover_mode() == 1) {
                String img = images.get(0).getUrl();
                streamInfoBean.setImgUrl(img);
                streamInfoBean.setBigPic(true);
            }
            // All cover URLs are copied in response order; StreamInfoBean's image list is assumed
            // to be initialised by its own constructor.
            for (int j = 0; j < images.size(); j++) {
                JrttStreamNewBean.DataBean.CoverImageListBean coverImageListBean = images.get(j);
                streamInfoBean.getImages().add(coverImageListBean.getUrl());
            }
            // Any item with exactly one image gets it as imgUrl, whatever its cover mode; items
            // with none or several leave imgUrl unset.
            if (streamInfoBean.getImages().size() == 1) {
                streamInfoBean.setImgUrl(streamInfoBean.getImages().get(0));
            }
            streamInfoBean.setDetailUrl(dataBean.getArticle_url());
            streamInfoBean.setCommentNum(dataBean.getComment_count());
            streamInfoBean.setTitle(dataBean.getTitle());
            streamInfoBean.setSource(dataBean.getSource());

            // An entry counts as an ad only when it has a positive ad_id and its label equals the
            // ad label text exactly; either alone makes it news.
            if (ad_id > 0 && TextUtils.equals(label, "广告")) {
                streamInfoBean.setAd(true);
                adStreamInfoBeanList.add(streamInfoBean);//将广告数据暂时放到广告集合中
            } else {
                streamInfoBean.setAd(false);
                newsStreamInfoBeanList.add(streamInfoBean);//将新闻暂时放到新闻集合中
            }
            Log.d(TAG, "streamInfoBean = " + streamInfoBean);
        }
        // The loop runs once per item in total. Index i takes an ad when i % 4 == 1 and ads
        // remain, otherwise it takes the next news item. For example, 2 ads and 5 news give N A N
        // N N A N. With 3 ads and 1 news only N A is produced, because slots that are not ad slots
        // stay empty once the news queue runs out, so the other two ads are not added.
        for (int i = 0; i < adStreamInfoBeanList.size() + newsStreamInfoBeanList.size(); i++) {//间隔三个插入一个广告
            if (i % 4 == 1 && adStreamInfoBeanList.size() > 0) {
                streamInfoBeanList.add(adStreamInfoBeanList.get(0));
                adStreamInfoBeanList.remove(0);
            } else {
                if (newsStreamInfoBeanList.size() > 0) {
                    streamInfoBeanList.add(newsStreamInfoBeanList.get(0));
                    newsStreamInfoBeanList.remove(0);
                }
            }
        }
        Log.d(TAG, "streamInfoBean list size = " + streamInfoBeanList.size());
        return streamInfoBeanList;
    }

    /**
     * Maps the reply onto JrttStreamNewBean field by field with opt* getters, so missing keys
     * become 0, false or empty strings instead of throwing. Any exception, such as an array entry
     * that is not an object, makes the whole method return null.
     */
    private JrttStreamNewBean parseResponseToJrttStreamNewBean(String response) {
        try {
            JrttStreamNewBean jrttStreamNewBean = new JrttStreamNewBean();
            JSONObject jsonObject = new JSONObject(response);
            jrttStreamNewBean.setRet(jsonObject.optInt("ret"));
            jrttStreamNewBean.setMsg(jsonObject.optString("msg"));
            jrttStreamNewBean.setHas_more(jsonObject.optBoolean("has_more"));
            jrttStreamNewBean.setReq_id(jsonObject.optString("req_id"));
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // An early return here yields a bean whose data list is empty, which getStream treats
            // as a failed load.
            if (dataArray == null || dataArray.length() == 0) {
                Log.d(TAG, "no Data");
                return jrttStreamNewBean;
            }
            for (int i = 0; i < dataArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object; the following
                // opt calls would then throw into the catch, and no partial result is returned.
                JSONObject dataObject = dataArray.optJSONObject(i);
                JrttStreamNewBean.DataBean dataBean = new JrttStreamNewBean.DataBean();
                dataBean.setAbstract(dataObject.optString("abstract"));
                dataBean.setAd_id(dataObject.optLong("ad_id"));
                dataBean.setArticle_type(dataObject.optInt("article_type"));
                dataBean.setArticle_url(dataObject.optString("article_url"));
                dataBean.setBan_comment(dataObject.optInt("ban_comment"));
                dataBean.setBehot_time(dataObject.optInt("behot_time"));
                dataBean.setBury_count(dataObject.optInt("bury_count"));
                dataBean.setCell_type(dataObject.optInt("cell_type"));
                dataBean.setComment_count(dataObject.optInt("comment_count"));
                JSONArray cover_image_listArray = dataObject.optJSONArray("cover_image_list");
                if (cover_image_listArray != null) {
                    // Clears any existing cover list before filling it, so each DataBean holds
                    // only the images from this entry.
                    if (dataBean.getCover_image_list() != null) {
                        dataBean.getCover_image_list().clear();
                    }
                    for (int j = 0; j < cover_image_listArray.length(); j++) {
                        JrttStreamNewBean.DataBean.CoverImageListBean cover_image_listBean = new JrttStreamNewBean.DataBean.CoverImageListBean();
                        JSONObject object = cover_image_listArray.optJSONObject(j);
                        cover_image_listBean.setHeight(object.optInt("height"));
                        cover_image_listBean.setWidth(object.optInt("width"));
                        cover_image_listBean.setUri(object.optString("uri"));
                        cover_image_listBean.setUrl(object.optString("url"));
                        JSONArray url_listArray = object.optJSONArray("url_list");
                        // The nested url_list is filled only when both the bean's list and the
                        // JSON array exist; otherwise only url, uri, width and height are kept.
                        if (cover_image_listBean.getUrl_list() != null && url_listArray != null) {
                            cover_image_listBean.getUrl_list().clear();
                            for (int k = 0; k < url_listArray.length(); k++) {
                                JrttStreamNewBean.DataBean.CoverImageListBean.UrlListBeanX urlListBeanX = new JrttStreamNewBean.DataBean.CoverImageListBean.UrlListBeanX();
                                urlListBeanX.setUrl(url_listArray.optJSONObject(k).optString("url"));
                                cover_image_listBean.getUrl_list().add(urlListBeanX);
                            }
                        }
                        dataBean.getCover_image_list().add(cover_image_listBean);
                    }
                }
                // Set after the image list, but convertToStreamInfoBeanList reads both together,
                // so the order among these setters does not matter.
                dataBean.setCover_mode(dataObject.optInt("cover_mode"));
                dataBean.setDigg_count(dataObject.optInt("digg_count"));
                dataBean.setGroup_id(dataObject.optLong("group_id"));
                dataBean.setGroup_source(dataObject.optInt("group_source"));
                dataBean.setHas_gallery(dataObject.optBoolean("has_gallery"));
                dataBean.setHas_video(dataObject.optBoolean("has_video"));
                dataBean.setLabel(dataObject.optString("label"));
                dataBean.setItem_id(dataObject.optLong("item_id"));
                dataBean.setKeywords(dataObject.optString("keywords"));
                dataBean.setPublish_time(dataObject.optInt("publish_time"));
                dataBean.setShare_url(dataObject.optString("share_url"));
                dataBean.setLog_extra(dataObject.optString("log_extra"));
                JSONArray show_urlArray = dataObject.optJSONArray("show_url");
                if (show_urlArray != null) {
                    for (int j = 0; j < show_urlArray.length(); j++) {
                        dataBean.getShow_url().add(show_urlArray.optString(j));
                    }
                }
                JSONArray click_urlArray = dataObject.optJSONArray("click_url");
                if (click_urlArray != null) {
                    for (int j = 0; j < click_urlArray.length(); j++) {
                        dataBean.getClick_url().add(click_urlArray.optString(j));
                    }
                }
                dataBean.setSource(dataObject.optString("source"));
                dataBean.setTag(dataObject.optString("tag"));
                dataBean.setTip(dataObject.optInt("tip"));
                dataBean.setTitle(dataObject.optString("title"));
                dataBean.setUrl(dataObject.optString("url"));
                JrttStreamNewBean.DataBean.UserInfoBean userInfoBean = new JrttStreamNewBean.DataBean.UserInfoBean();
                JSONObject user_infoObject = dataObject.optJSONObject("user_info");
                // user_info is attached only when present; otherwise the DataBean keeps whatever
                // default its own class gives it.
                if (user_infoObject != null) {
                    userInfoBean.setDescription(user_infoObject.optString("description"));
                    userInfoBean.setFollower_count(user_infoObject.optInt("follower_count"));
                    userInfoBean.setHome_page(user_infoObject.optString("home_page"));
                    dataBean.setUser_info(userInfoBean);
                }
                dataBean.setVideo_watch_count(dataObject.optInt("video_watch_count"));
                jrttStreamNewBean.getData().add(dataBean);
            }
            Log.d(TAG, "dataBeanList size = " + jrttStreamNewBean.getData().size());
            return jrttStreamNewBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the feed request body as key=value pairs joined with '&'. Values are concatenated
     * without URL encoding, so none of them may contain '&' or '='.
     */
    private String getStreamRequestContent(String accessToken, String category) {
        if (mDestroyed) {
            return "";
        }
        // Nonce, timestamp and signature are fetched separately from the helper and placed first
        // in the body.
        String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
        String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
        String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
        String jrttSource = "&partner=YOUR_PARTNER_ID";
        // A null token would be sent as the literal text "null", since string concatenation
        // converts it.
        String token = "&access_token=" + accessToken;
        String jrttCategory = "&category=" + category;
        String imei = "&imei=" + TouTiaoStreamUtil.getUdid(mContext);
        String dt = "&dt=" + TouTiaoStreamUtil.getDeviceModel();
        String language = "&language=" + TouTiaoStreamUtil.getLanguage();
        String ac = "&ac=" + TouTiaoStreamUtil.getAc(mContext);
        String openudid = "&openudid=" + TouTiaoStreamUtil.getOpenudid(mContext);
        String imsi = "&imsi=" + DeviceUtils.getImsi(mContext);
        String response_format = "&type=1";
        String os = "&os=" + TouTiaoStreamUtil.getOs();
        String os_version = "&os_version=" + TouTiaoStreamUtil.getOsVersion();
        String device_brand = "&device_brand=" + DeviceUtils.getDeviceBrand();
        String device_model = "&device_model=" + TouTiaoStreamUtil.getDeviceModel();

        String resolution = "&resolution=" + TouTiaoStreamUtil.getResolution(mContext);
        String min_behot_time = "&min_behot_time=" + TouTiaoStreamUtil.getMinBehotTime(mContext);
        String max_behot_time = "&max_behot_time=" + TouTiaoStreamUtil.getMaxBehotTime(mContext);
        String city = "&city=" + TouTiaoStreamUtil.getCity();
        String recent_apps = "&recent_apps=";

        // "&callback=" is followed directly by the "&city=" pair, so callback goes out with an
        // empty value, and recent_apps likewise ends with an empty value.
        String content = nonce + timestamp + signature + jrttSource + token
                + jrttCategory + imei + dt + language + ac + openudid + imsi + response_format + os + os_version
                + device_brand + device_model
                + resolution
                + min_behot_time + max_behot_time
                + "&callback=" + city
                + recent_apps;
        return content;
    }

    /**
     * Builds the registration body with the same nonce, timestamp, signature and partner prefix as
     * the feed request, plus device identifiers; no token is included, since this call obtains
     * one.
     */
    private String getTokenRequestContent() {
        String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
        String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
        String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
        String jrttSource = "&partner=YOUR_PARTNER_ID";
        String udid = "&udid=" + TouTiaoStreamUtil.getUdid(mContext);
        String openudid = "&openudid=" + TouTiaoStreamUtil.getOpenudid(mContext);
        String os = "&os=" + TouTiaoStreamUtil.getOs();
        String os_version = "&os_version=" + TouTiaoStreamUtil.getOsVersion();
        String device_model = "&device_model=" + TouTiaoStreamUtil.getDeviceModel();

        // Pairs are joined in a fixed order: nonce first without '&', and every later piece
        // carries its own leading '&'.
        String contet =
                nonce +
                        timestamp +
                        signature +
                        jrttSource +
                        udid +
                        openudid +
                        os +
                        os_version +
                        device_model;
        return contet;
    }

    /**
     * Sends a GET used to hit tracking URLs. Unlike post(), both callbacks run on the worker
     * thread and not through mHandler, so they must not touch UI.
     */
    public void get(final String address, final NetCallBack callBack) {
        Log.d(TAG, "get start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Short timeouts (5 s read, 10 s connect) keep tracking pings from holding
                    // threads for long.
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    Log.d(TAG, "getResponseCode before");
                    int responseCode = connection.getResponseCode();
                    Log.d("NetUtils", "responseCode:_" + responseCode);
                    // Only status 200 counts as success; any other code is passed to onFailed as
                    // its number in text form.
                    if (responseCode == 200) {
                        Log.d("NetUtils", "responseCode:_" + "responseCode:_" + responseCode);
                        InputStream is = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder();
                        String line = "";
                        // readLine drops line terminators, so a multi-line body arrives joined
                        // with no separators.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        line = builder.toString();
                        Log.d(TAG, "response:_" + line);
                        if (callBack != null) {
                            callBack.onSuccess(line);
                        }
                    } else {
                        Log.d(TAG, "responseCode:_" + responseCode);
                        if (callBack != null) {
                            callBack.onFailed(String.valueOf(responseCode));
                        }
                    }
                } catch (Throwable e) {
                    Log.d("NetUtils", "异常" + e);
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailed(e.getMessage());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 给定一个url与体参数来post数据，注意params要与key=value&key=value的格式
     *
     * @param address
     * @param params
     * @param callBack
     */
    public void post(final String address, final String params, final NetCallBack callBack) {
        // Runs the request on a new thread and hands the outcome to mHandler, so callBack must be
        // non-null, and its methods run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // 30-second connect and read timeouts; a request can therefore take up to
                    // about a minute before onFailed is posted.
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    //将参数写入到请求里面
                    OutputStream os = connection.getOutputStream();
                    // getBytes() uses the platform default charset, and the body is written before
                    // the status is read, as HttpURLConnection requires for a POST.
                    os.write(params.getBytes());
                    os.flush();
                    os.close();
                    // Reading the status sends the request and waits for the reply; only 200 leads
                    // to onSuccess.
                    final int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {//http status:OK
                        InputStream is = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        line = builder.toString();
                        final String respose = line;
                        // The response string is captured in a final local so the posted Runnable
                        // can deliver it after this thread has moved on.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (respose != null) {
                                    callBack.onSuccess(respose);
                                } else {
                                    callBack.onFailed("respons is null");
                                }
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed("error:response code is " + responseCode);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed("error:" + e.getMessage());
                        }
                    });
                } finally {
                    // Reader and connection are released whatever the outcome; a close failure is
                    // only printed.
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (null != connection) {
                        connection.disconnect(); // 关闭连接
                    }
                }
            }
        }).start();
    }

    @Override
    public void expouseView(final View v, final int position) {
        Log.d(TAG, "expouseView " + v + ", position = " + position);
        // Does nothing when no child callback was set or the position is past the stored list.
        if (mOnNewsCallback == null || position >= currentChannelStreanInfoList.size()) {
            return;
        }
        StreamInfoBean streamInfoBean = currentChannelStreanInfoList.get(position);
        if (streamInfoBean == null) {
            return;
        }
        // The timestamp is stored for news too, although only ads send tracking requests here.
        streamInfoBean.setShowTime(System.currentTimeMillis());
        if (streamInfoBean.isAd()) {//不是新闻
            List<String> show_url = streamInfoBean.getShow_url();
            if (show_url != null) {
                for (int i = 0; i < show_url.size(); i++) {
                    get(show_url.get(i), new NetCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "show get onSuccess response = " + response + ", postion = " + position +
                                    ", channel = " + getChannelInfo(channelId));
                        }

                        @Override
                        public void onFailed(String error) {
                            Log.d(TAG, "show get onFailed = " + error + ", position = " + position + ", " +
                                    "channel = " + getChannelInfo(channelId));
                        }
                    });
                }
            }
        } else {
            Log.d(TAG, "show is news");
        }
    }

    @Override
    public void clickView(View v, final int position) {
        Log.d(TAG, "clickView " + v + ", position = " + position);
        if (mOnNewsCallback == null || position >= currentChannelStreanInfoList.size()) {
            return;
        }
        StreamInfoBean streamInfoBean = currentChannelStreanInfoList.get(position);
        // Only ads trigger onClick and the click-URL pings; news goes straight to the page launch
        // below.
        if (streamInfoBean != null && streamInfoBean.isAd()) {//isAd
            mOnNewsCallback.onClick(streamInfoBean.isAd());
            if (streamInfoBean.getClick_url() != null) {
                for (int i = 0; i < streamInfoBean.getClick_url().size(); i++) {
                    get(streamInfoBean.getClick_url().get(i), new NetCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d(TAG, "click get onSuccess response = " + response + ", postion = " + position +
                                    ", channel = " + getChannelInfo(channelId));
                        }

                        @Override
                        public void onFailed(String error) {
                            Log.d(TAG, "click get onFailed = " + error + ", postion = " + position +
                                    ", channel = " + getChannelInfo(channelId));
                        }
                    });
                }
            }
        } else {
            Log.d(TAG, "click is news");
        }
        // Uses the context stored by the constructor or by parseNews. The extras pass the detail
        // URL under "click_url" plus a boolean flag to WebActivity.
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("click_url", streamInfoBean.getDetailUrl());
        intent.putExtra("isRedPocketPage", true);
        mContext.startActivity(intent);
    }

    /**
     * Maps channel codes 101 to 132 onto category strings; for example 110 gives "news_sports".
     * Any other code, including 0 when setNewsInfo was never called, falls back to "__all__".
     */
    public String getChannelInfo(int channel) {
        String channelInfo = CHANNEL_TUI_JIAN;
        switch (channel) {
            case 101:
                channelInfo = CHANNEL_TUI_JIAN;
                break;
            case 102:
                channelInfo = CHANNEL_RE_DIAN;
                break;
            case 103:
                channelInfo = CHANNEL_BEN_DI;
                break;
            case 104:
                channelInfo = CHANNEL_SHE_HUI;
                break;
            case 105:
                channelInfo = CHANNEL_YU_LE;
                break;
            case 106:
                channelInfo = CHANNEL_KE_JI;
                break;
            case 107:
                channelInfo = CHANNEL_QI_CHE;
                break;
            case 108:
                channelInfo = CHANNEL_CAI_JING;
                break;
            case 109:
                channelInfo = CHANNEL_JUN_SHI;
                break;
            case 110:
                channelInfo = CHANNEL_TI_YU;
                break;
            case 111:
                channelInfo = CHANNEL_CHONG_WU;
                break;
            case 112:
                channelInfo = CHANNEL_REN_WEN;
                break;
            case 113:
                channelInfo = CHANNEL_GUO_JI;
                break;
            case 114:
                channelInfo = CHANNEL_SHI_SHANG;
                break;
            case 115:
                channelInfo = CHANNEL_YOU_XI;
                break;
            case 116:
                channelInfo = CHANNEL_LU_YOU;
                break;
            case 117:
                channelInfo = CHANNEL_LI_SHI;
                break;
            case 118:
                channelInfo = CHANNEL_TAN_SUO;
                break;
            case 119:
                channelInfo = CHANNEL_MEI_SHI;
                break;
            case 120:
                channelInfo = CHANNEL_YANG_SHENG;
                break;
            case 121:
                channelInfo = CHANNEL_JIAN_KANG;
                break;
            case 122:
                channelInfo = CHANNEL_YU_ER;
                break;
            case 123:
                channelInfo = CHANNEL_GU_SHI;
                break;
            case 124:
                channelInfo = CHANNEL_MEI_WEN;
                break;
            case 125:
                channelInfo = CHANNEL_JIAO_YU;
                break;
            case 126:
                channelInfo = CHANNEL_FANG_CHAN;
                break;
            case 127:
                channelInfo = CHANNEL_ZHI_CHANG;
                break;
            case 128:
                channelInfo = CHANNEL_SHE_YING;
                break;
            case 129:
                channelInfo = CHANNEL_DONG_MAN;
                break;
            case 130:
                channelInfo = CHANNEL_XING_ZUO;
                break;
            case 131:
                channelInfo = CHANNEL_WEI_TOU_TIAO;
                break;
            case 132:
                channelInfo = CHANNEL_SHI_PIN;
                break;
        }
        return channelInfo;
    }

    public boolean isHas_more() {
        return mHas_more;
    }

    @Override
    public boolean isAd(int position) {
        if (currentChannelStreanInfoList != null && position < currentChannelStreanInfoList.size()) {
            return currentChannelStreanInfoList.get(position).isAd();
        }
        // Out-of-range positions are left to the parent class.
        return super.isAd(position);
    }

    /**
     * 上报广告展示(type 0)或点击(type 1)事件
     */
    public void uploadAdShowEventToJrtt(Context context, StreamInfoBean streamInfoBean, int type) {
        Log.v(TAG, "uploadAdShowEventToJrtt " + streamInfoBean);
        if (streamInfoBean == null) {
            return;
        }
        // An empty stored token, meaning no registration has succeeded yet, skips the upload
        // entirely.
        String accessToken = context.getSharedPreferences("jrttStream",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("access_token", "");
        if (!TextUtils.isEmpty(accessToken)) {
            StringBuilder builder = new StringBuilder();
            builder.append("nonce=" + TouTiaoStreamUtil.getNonce());
            builder.append("&timestamp=" + TouTiaoStreamUtil.getTimeStamp());
            builder.append("&signature=" + TouTiaoStreamUtil.getSignature());
            builder.append("&partner=YOUR_PARTNER_ID");
            builder.append("&access_token=" + accessToken);
            builder.append("&group_id=" + streamInfoBean.getGroup_id());
            builder.append("&type=ad");
            // client_at is in whole seconds; for example 1,700,000,000,123 ms becomes 1700000000.
            builder.append("&client_at=" + System.currentTimeMillis() / 1000L);
            builder.append("&nt=" + TouTiaoStreamUtil.getNt(context));
            // For clicks, show_time is the elapsed milliseconds since expouseView stamped the
            // item. The absolute value keeps it non-negative, and an item never stamped yields the
            // distance from its default show time.
            if (type == 1) {
                builder.append("&show_time=" + Math.abs(System.currentTimeMillis() - streamInfoBean.getShowTime()));
            }
            builder.append("&client_ip=" + TouTiaoStreamUtil.getIp());
            builder.append("&ua=" + TouTiaoStreamUtil.getUserAgent(context));
            // Any type other than 0 or 1 sends the event without a label pair.
            if (type == 0) {
                builder.append("&label=show");
            } else if (type == 1) {
                builder.append("&label=click");
            }
            // pdid reuses the same udid helper as the registration request, tying the event to
            // that device.
            builder.append("&pdid=" + TouTiaoStreamUtil.getUdid(context)).append("&device_type=android")
                    .append("&log_extra=" + streamInfoBean.getLog_extra()).append("&ad_id=" + streamInfoBean.getAd_id());
            // Fire-and-forget: the result is only logged, and nothing reaches the news callback.
            post(UPLOAD_NEWS_CLICK_URL, builder.toString(), new NetCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.v(TAG, "Upload ad show response>>>" + response.toString());
                }

                @Override
                public void onFailed(String error) {
                    Log.v(TAG, "Upload ad show error>>>" + error);
                }
            });
        }
    }

    /**
     * Callback type for receiving parsed items; instances are collected by setGetNewsListener.
     */
    public interface GetNewsListener {
        void onGetNewsListener(List<JrttStreamBean.DataBean> getNewsData);
    }

    /**
     * Result callback for get() and post(). Exactly one method is called per request, on the
     * handler's thread for post() and on the worker thread for get().
     */
    public interface NetCallBack {
        void onSuccess(String response);

        void onFailed(String error);
    }

}
