/*
 * Sends every cloud-service request as a form POST to the configured base address plus the request
 * name, and hands the reply to the caller's AsyncHttpResponseHandler without reading it. One
 * shared instance, built by getInstance, loads the saved session from the "userInfo" preferences.
 * While a session is held, post adds its token to each request. The static userName, photoDirName
 * and objectKeyPrefix are set together by reloadUserInfo and cleared together by clearInstance,
 * which also drops the shared instance so the next getInstance reads the preferences again. All
 * requests go through one AsyncHttpClient whose per-request HttpContext keeps concurrent calls
 * apart.
 */
package com.obsanex.shinecloudapp.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 云服务接口：每个请求方法向服务发送一个请求，结果交给调用者的AsyncHttpResponseHandler。
 * 会话（TOKEN、USER_NAME）保存在"userInfo"中，登录后每个请求都带上token。
 * 请求名就是方法名，参数以同名的表单字段发送；同名方法的第二种形式另有请求名，见其注释。
 */
public class CloudApiClient {
    /**
     * 当前登录的账号名。userName和photoDirName是同一个值，objectKeyPrefix是渲染结果在云存储中的目录前缀。
     */
    public static String userName = "";
    /**
     * photoDirName and objectKeyPrefix are public statics like userName, so any class can read or
     * write them. In this class only reloadUserInfo and clearInstance set them, and always all
     * three at once.
     */
    public static String photoDirName = "";
    public static String objectKeyPrefix = "";

    /**
     * Set by getInstance and reset to null by clearInstance; callers that kept the old object keep
     * using it, with its cleared token.
     */
    private static CloudApiClient instance;

    /**
     * One client serves every request, so all requests share its connection pool and its base
     * HttpContext.
     */
    private final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * 每个请求用自己的HttpContext（继承共享的cookie）：同时发出的请求共用一个context时，会拿到别的请求已释放的连接
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
            // The child BasicHttpContext reads through to httpContext for anything it lacks, such
            // as a shared cookie store. Attributes written during this request stay in the child
            // and never reach the shared context.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType,
                    handler, context);
        }
    };
    /**
     * Read once in the constructor; neither setContext nor a later reload changes it.
     */
    private final String baseUrl;
    /**
     * An empty string means no session. It is never null, because the preference lookup defaults
     * to "" and clearInstance assigns "".
     */
    private String token = "";
    /**
     * Starts as the application context and changes only through setContext.
     */
    private Context context;

    private CloudApiClient() {
        context = MyApplication.getInstance();
        // api_base_url is read only here, so a changed resource value needs a new instance, which
        // clearInstance followed by getInstance provides.
        baseUrl = context.getString(R.string.api_base_url);
        // Loading the session here means the first getInstance call already returns a client that
        // sends the saved token.
        reloadUserInfo();
    }

    public static synchronized CloudApiClient getInstance() {
        // Synchronized lazy creation: the first caller builds the instance, and later callers
        // share it until clearInstance drops it.
        if (instance == null) {
            instance = new CloudApiClient();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Only the token decides this. userName can be non-empty while the token is empty, and
        // post then sends requests without a token.
        return !token.equals("");
    }

    /**
     * 重新读取保存的会话
     */
    public void reloadUserInfo() {
        // Always reads through MyApplication, not the context field, so setContext never changes
        // which preferences are used. Missing keys give empty strings, which leaves isLoggedIn
        // false.
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        token = prefs.getString("TOKEN", "");
        userName = prefs.getString("USER_NAME", "");
        // After a reload the three statics hold the same value: a saved name "demo" sets userName,
        // photoDirName and objectKeyPrefix all to "demo".
        photoDirName = userName;
        objectKeyPrefix = userName;
    }

    /**
     * 忘记会话，下次getInstance()重新读取
     */
    public void clearInstance() {
        // The instance's token is cleared along with the statics. A caller that still holds this
        // object keeps a working client, but it sends requests without a token.
        token = "";
        userName = "";
        photoDirName = "";
        objectKeyPrefix = "";
        // Dropping the reference is what makes the next getInstance reread the preferences. This
        // method never touches the stored values, so whatever TOKEN is still saved comes back on
        // that reload.
        instance = null;
    }

    public void setContext(Context context) {
        // Only replaces the stored field. baseUrl and the session were already read from other
        // sources, and post passes no context to the client.
        this.context = context;
    }

    /**
     * 透明状态栏
     */
    public void setTransparentStatusBar(Activity activity) {
        // Below API 21 the method does nothing, since setStatusBarColor exists only from that
        // level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar overrides a custom bar color, so that flag is cleared
            // before the color is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // These flags lay the activity's content out from the top of the screen, beneath the
            // status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Without this flag the window does not draw the bar background, and the color set
            // next has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar lets the window content show through where the status bar sits.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 登录：账号密码（loginMode为"ACCOUNT"）或手机验证码（"CODE"）
     */
    public void loginAccount(String account, String password, String loginMode, String phone, String smsCode,
            AsyncHttpResponseHandler h) {
        // Both credential pairs are sent whatever loginMode is, so a caller in ACCOUNT mode still
        // supplies phone and smsCode arguments, and the reverse. Each value goes out as text in
        // its own form field.
        post("loginAccount", new RequestParams("account", account, "password", password, "loginMode", loginMode,
                "phone", phone, "smsCode", smsCode), h);
    }

    /**
     * 查询发送登录验证码前是否需要图形验证
     */
    public void getImageCheckSwitch(String platform, String appVersion, AsyncHttpResponseHandler h) {
        // Comes before checkSmsCode: its reply tells the caller whether it must first obtain the
        // captcha ticket and randstr.
        post("getImageCheckSwitch", new RequestParams("platform", platform, "appVersion", appVersion), h);
    }

    /**
     * 发送登录验证码（带图形验证的ticket和randstr）
     */
    public void checkSmsCode(String phone, String captchaTicket, String captchaRandstr, AsyncHttpResponseHandler h) {
        post("checkSmsCode", new RequestParams("phone", phone, "captchaTicket", captchaTicket,
                "captchaRandstr", captchaRandstr), h);
    }

    /**
     * 发送注册验证码
     */
    public void sendRegisterCode(String phone, AsyncHttpResponseHandler h) {
        // The registration flow sends this code first. The smsCode the user types then goes back
        // through register, and reportClientStatus(2) follows.
        post("sendRegisterCode", new RequestParams("phone", phone), h);
    }

    /**
     * 注册账号
     */
    public void register(String username, String password, String phone, String smsCode, AsyncHttpResponseHandler h) {
        post("register", new RequestParams("username", username, "password", password, "phone", phone,
                "smsCode", smsCode), h);
    }

    /**
     * 上报客户端状态（2为刚注册）
     */
    public void reportClientStatus(int status, AsyncHttpResponseHandler h) {
        post("reportClientStatus", new RequestParams("status", status), h);
    }

    /**
     * 发送找回密码验证码
     */
    public void sendLostPasswordCode(String phone, AsyncHttpResponseHandler h) {
        post("sendLostPasswordCode", new RequestParams("phone", phone), h);
    }

    /**
     * 校验用户名、手机号和验证码，得到重置码
     */
    public void retrievePassword(String username, String phone, String smsCode, AsyncHttpResponseHandler h) {
        // Second step of password recovery, after sendLostPasswordCode; the reset code from this
        // reply is what resetPassword takes.
        post("retrievePassword", new RequestParams("username", username, "phone", phone, "smsCode", smsCode), h);
    }

    /**
     * 用重置码设置新密码
     */
    public void resetPassword(String newPassword, String resetCode, String username, AsyncHttpResponseHandler h) {
        // Argument order is newPassword, resetCode, username. All three are Strings, so a swap
        // still compiles and sends the wrong value in each field.
        post("resetPassword", new RequestParams("newPassword", newPassword, "resetCode", resetCode,
                "username", username), h);
    }

    /**
     * 修改当前用户的密码
     */
    public void modifyPassword(String newPassword, AsyncHttpResponseHandler h) {
        // No user field is sent, so this request relies only on the session token that post adds.
        post("modifyPassword", new RequestParams("newPassword", newPassword), h);
    }

    /**
     * 验证码登录的新用户设置用户名和密码
     */
    public void updateUidPassword(String userName, String password, AsyncHttpResponseHandler h) {
        // The parameter userName shadows the static field of the same name. Only the argument is
        // sent, and the static stays unchanged.
        post("updateUidPassword", new RequestParams("userName", userName, "password", password), h);
    }

    /**
     * 退出登录
     */
    public void logout(AsyncHttpResponseHandler h) {
        // Only sends the request. The local token and user fields stay until clearInstance is
        // called.
        post("logout", new RequestParams(), h);
    }

    /**
     * 申请注销账号
     */
    public void cancelUserAccount(AsyncHttpResponseHandler h) {
        post("cancelUserAccount", new RequestParams(), h);
    }

    /**
     * 记录APP启动（type为1）
     */
    public void saveRegistration(int type, AsyncHttpResponseHandler h) {
        // type goes out as text: 1 is sent as "1", as with every numeric field in this class.
        post("saveRegistration", new RequestParams("type", type), h);
    }

    /**
     * 检查新版本
     */
    public void checkAppVersion(AsyncHttpResponseHandler h) {
        // No app version is sent here; the form holds only the token, when one exists.
        post("checkAppVersion", new RequestParams(), h);
    }

    /**
     * 当前用户的账户信息（渲染费余额）
     */
    public void getUserInfo(AsyncHttpResponseHandler h) {
        // ChargeService.getUserBalance reads its balance from this reply.
        post("getUserInfo", new RequestParams(), h);
    }

    /**
     * 当前用户的模型网昵称
     */
    public void getModelUser(AsyncHttpResponseHandler h) {
        post("getModelUser", new RequestParams(), h);
    }

    /**
     * 下载当前用户的头像（base64）
     */
    public void getJobHeadPortrait(AsyncHttpResponseHandler h) {
        // The portrait travels as base64 text both ways. updateJobHeadPortrait puts the whole
        // image into one form field, so a large image makes a large request body.
        post("getJobHeadPortrait", new RequestParams(), h);
    }

    /**
     * 上传新头像（base64）
     */
    public void updateJobHeadPortrait(String base64Png, AsyncHttpResponseHandler h) {
        post("updateJobHeadPortrait", new RequestParams("base64Png", base64Png), h);
    }

    /**
     * 黄金会员状态
     */
    public void getMemberInfo(AsyncHttpResponseHandler h) {
        post("getMemberInfo", new RequestParams(), h);
    }

    /**
     * 用炫豆开通或续费黄金会员
     */
    public void openGoldMembership(AsyncHttpResponseHandler h) {
        post("openGoldMembership", new RequestParams(), h);
    }

    /**
     * 作者的主页信息，以及是否已关注
     */
    public void getUserProfile(String userName, AsyncHttpResponseHandler h) {
        // The overload is chosen by argument list: getUserProfile(name, h) sends getUserProfile,
        // while the one-argument form below sends getMyProfile.
        post("getUserProfile", new RequestParams("userName", userName), h);
    }

    /**
     * 我的推广链接
     */
    public void getUserProfile(AsyncHttpResponseHandler h) {
        // 与上面同名，但PopularLinkActivity要的是另一个请求：getMyProfile
        post("getMyProfile", new RequestParams(), h);
    }

    /**
     * 作者的联系方式
     */
    public void getContactInfo(String userName, AsyncHttpResponseHandler h) {
        post("getContactInfo", new RequestParams("userName", userName), h);
    }

    /**
     * 关注作者
     */
    public void followUser(String userName, AsyncHttpResponseHandler h) {
        // Following and unfollowing are separate requests, not one toggle, so the caller picks one
        // by the follow state from getUserProfile.
        post("followUser", new RequestParams("userName", userName), h);
    }

    /**
     * 取消关注作者
     */
    public void unfollowUser(String userName, AsyncHttpResponseHandler h) {
        post("unfollowUser", new RequestParams("userName", userName), h);
    }

    /**
     * 按条件搜索模型
     */
    public void selectModels(String keyword, int page, String style, long kindId, long valueId, long thirdId,
            int formatId, int freeFlag, int chargeFlag, int vipFlag, int exclusiveFlag, int panoFlag,
            int multispaceFlag, String software, String renderer, String sortKey, AsyncHttpResponseHandler h) {
        // Takes the same sixteen filters as getModelList and sends them under the same field
        // names; only the request name differs.
        post("selectModels", new RequestParams("keyword", keyword, "page", page, "style", style, "kindId", kindId,
                "valueId", valueId, "thirdId", thirdId, "formatId", formatId, "freeFlag", freeFlag,
                "chargeFlag", chargeFlag, "vipFlag", vipFlag, "exclusiveFlag", exclusiveFlag, "panoFlag", panoFlag,
                "multispaceFlag", multispaceFlag, "software", software, "renderer", renderer, "sortKey", sortKey), h);
    }

    /**
     * 模型列表
     */
    public void getModelList(String keyword, int page, String style, long kindId, long valueId, long thirdId,
            int formatId, int freeFlag, int chargeFlag, int vipFlag, int exclusiveFlag, int panoFlag,
            int multispaceFlag, String software, String renderer, String sortKey, AsyncHttpResponseHandler h) {
        // page is not checked here. Whatever the caller passes, including 0 or a negative number,
        // is sent as it is.
        post("getModelList", new RequestParams("keyword", keyword, "page", page, "style", style, "kindId", kindId,
                "valueId", valueId, "thirdId", thirdId, "formatId", formatId, "freeFlag", freeFlag,
                "chargeFlag", chargeFlag, "vipFlag", vipFlag, "exclusiveFlag", exclusiveFlag, "panoFlag", panoFlag,
                "multispaceFlag", multispaceFlag, "software", software, "renderer", renderer, "sortKey", sortKey), h);
    }

    /**
     * 模型分类和风格
     */
    public void getModelCategories(AsyncHttpResponseHandler h) {
        post("getModelCategories", new RequestParams(), h);
    }

    /**
     * 模型详情
     */
    public void getModelDetail(String modelUuid, AsyncHttpResponseHandler h) {
        post("getModelDetail", new RequestParams("modelUuid", modelUuid), h);
    }

    /**
     * 相似模型
     */
    public void listSameModels(long modelId, AsyncHttpResponseHandler h) {
        // Beware of the overloads. listSameModels(5, h) with an int 5 picks the int form below and
        // sends listLearnedCourses with page 5, so a model id must be a long, such as 5L, to reach
        // this request.
        post("listSameModels", new RequestParams("modelId", modelId), h);
    }

    /**
     * 我在学的课程
     */
    public void listSameModels(int page, AsyncHttpResponseHandler h) {
        // 与上面同名，但LearnCourseActivity要的是另一个请求：listLearnedCourses
        post("listLearnedCourses", new RequestParams("page", page), h);
    }

    /**
     * 模型是否已收藏
     */
    public void getFavorById(long modelId, AsyncHttpResponseHandler h) {
        post("getFavorById", new RequestParams("modelId", modelId), h);
    }

    /**
     * 我的模型收藏夹（选择收藏夹用）
     */
    public void getWebFavorites(long modelId, AsyncHttpResponseHandler h) {
        post("getWebFavorites", new RequestParams("modelId", modelId), h);
    }

    /**
     * 把模型加入收藏夹
     */
    public void saveModelFavorite(long modelId, String folderId, AsyncHttpResponseHandler h) {
        post("saveModelFavorite", new RequestParams("modelId", modelId, "folderId", folderId), h);
    }

    /**
     * 取消收藏模型
     */
    public void cancelModelFavorite(long modelId, AsyncHttpResponseHandler h) {
        // Sends only the model id, with no folder, unlike deleteFavorModels, which names a folder.
        post("cancelModelFavorite", new RequestParams("modelId", modelId), h);
    }

    /**
     * 新建收藏夹并收藏模型
     */
    public void createFavoriteFolder(String folderName, long modelId, AsyncHttpResponseHandler h) {
        post("createFavoriteFolder", new RequestParams("folderName", folderName, "modelId", modelId), h);
    }

    /**
     * 某种文件类型的模型收藏夹
     */
    public void listMyFavorites(int fileType, AsyncHttpResponseHandler h) {
        // ChargeService.getModelFavorites calls this with fileType 1.
        post("listMyFavorites", new RequestParams("fileType", fileType), h);
    }

    /**
     * 收藏夹里的模型
     */
    public void listFavorModels(int page, String folderId, AsyncHttpResponseHandler h) {
        post("listFavorModels", new RequestParams("page", page, "folderId", folderId), h);
    }

    /**
     * 从收藏夹删除选中的模型
     */
    public void deleteFavorModels(String modelIdsCsv, String folderId, AsyncHttpResponseHandler h) {
        // All the ids travel in one field, so the caller joins them into a single string before
        // calling.
        post("deleteFavorModels", new RequestParams("modelIdsCsv", modelIdsCsv, "folderId", folderId), h);
    }

    /**
     * 删除整个收藏夹
     */
    public void deleteAllFavorites(String folderId, AsyncHttpResponseHandler h) {
        post("deleteAllFavorites", new RequestParams("folderId", folderId), h);
    }

    /**
     * 重命名收藏夹
     */
    public void updateFavorites(String folderId, int category, String newName, AsyncHttpResponseHandler h) {
        // Three arguments select this overload. The two-argument form with a long first argument
        // sends updateVtClassify instead.
        post("updateFavorites", new RequestParams("folderId", folderId, "category", category, "newName", newName), h);
    }

    /**
     * 把全景作品移到分类
     */
    public void updateFavorites(long vtourId, String classifyId, AsyncHttpResponseHandler h) {
        // 与上面同名，但PanoAdapter要的是另一个请求：updateVtClassify
        post("updateVtClassify", new RequestParams("vtourId", vtourId, "classifyId", classifyId), h);
    }

    /**
     * 作者发布的模型
     */
    public void listUserModels(int page, String authorName, AsyncHttpResponseHandler h) {
        post("listUserModels", new RequestParams("page", page, "authorName", authorName), h);
    }

    /**
     * 线上课程列表
     */
    public void listOnlineCourses(int page, AsyncHttpResponseHandler h) {
        post("listOnlineCourses", new RequestParams("page", page), h);
    }

    /**
     * 按条件搜索课程
     */
    public void searchCourses(int page, String keyword, String subId, String softwareId, String level,
            String classify, String type, boolean freeOnly, boolean chargeOnly, boolean saleOnly, int sortType,
            AsyncHttpResponseHandler h) {
        // The three booleans go out as the text true or false, and page and sortType as their
        // decimal text.
        post("searchCourses", new RequestParams("page", page, "keyword", keyword, "subId", subId,
                "softwareId", softwareId, "level", level, "classify", classify, "type", type, "freeOnly", freeOnly,
                "chargeOnly", chargeOnly, "saleOnly", saleOnly, "sortType", sortType), h);
    }

    /**
     * 课程筛选条件
     */
    public void listCourseClassify(AsyncHttpResponseHandler h) {
        post("listCourseClassify", new RequestParams(), h);
    }

    /**
     * 课程访问计数
     */
    public void addCourseAccessCount(String courseId, AsyncHttpResponseHandler h) {
        // Only counts an access; the course data itself comes from getOnlineCourseByCid or
        // getOfflineCourseByCid.
        post("addCourseAccessCount", new RequestParams("courseId", courseId), h);
    }

    /**
     * 线上课程详情
     */
    public void getOnlineCourseByCid(String courseId, AsyncHttpResponseHandler h) {
        // Online and offline details are separate requests with the same single courseId field, so
        // the caller must already know which kind the course is.
        post("getOnlineCourseByCid", new RequestParams("courseId", courseId), h);
    }

    /**
     * 线下课程详情
     */
    public void getOfflineCourseByCid(String courseId, AsyncHttpResponseHandler h) {
        post("getOfflineCourseByCid", new RequestParams("courseId", courseId), h);
    }

    /**
     * 课程是否已购买
     */
    public void checkCourseBought(String courseId, AsyncHttpResponseHandler h) {
        post("checkCourseBought", new RequestParams("courseId", courseId), h);
    }

    /**
     * 课程是否已收藏
     */
    public void checkCourseCollected(String courseId, AsyncHttpResponseHandler h) {
        post("checkCourseCollected", new RequestParams("courseId", courseId), h);
    }

    /**
     * 课程当前价格和折扣
     */
    public void checkCourseDiscount(String courseId, AsyncHttpResponseHandler h) {
        post("checkCourseDiscount", new RequestParams("courseId", courseId), h);
    }

    /**
     * 课程的封面图片
     */
    public void listCartCourses(String courseId, AsyncHttpResponseHandler h) {
        post("listCartCourses", new RequestParams("courseId", courseId), h);
    }

    /**
     * 课程目录
     */
    public void listCourseCatalog(String courseId, AsyncHttpResponseHandler h) {
        post("listCourseCatalog", new RequestParams("courseId", courseId), h);
    }

    /**
     * 用炫豆购买线上课程
     */
    public void buyOnlineCourse(String courseId, AsyncHttpResponseHandler h) {
        // Buying and enrolling send only the course id. No price, such as one shown from
        // checkCourseDiscount, is sent back.
        post("buyOnlineCourse", new RequestParams("courseId", courseId), h);
    }

    /**
     * 报名线下课程
     */
    public void buyOfflineCourse(String courseId, AsyncHttpResponseHandler h) {
        post("buyOfflineCourse", new RequestParams("courseId", courseId), h);
    }

    /**
     * 收藏课程
     */
    public void addCourseToFavorites(String courseId, AsyncHttpResponseHandler h) {
        post("addCourseToFavorites", new RequestParams("courseId", courseId), h);
    }

    /**
     * 取消收藏课程
     */
    public void removeCourseFromFavorites(String courseId, AsyncHttpResponseHandler h) {
        post("removeCourseFromFavorites", new RequestParams("courseId", courseId), h);
    }

    /**
     * 批量取消收藏课程
     */
    public void removeCoursesFromFavorites(String courseIds, AsyncHttpResponseHandler h) {
        // The plural form: courseIds holds several ids in one string, while
        // removeCourseFromFavorites sends a single id.
        post("removeCoursesFromFavorites", new RequestParams("courseIds", courseIds), h);
    }

    /**
     * 我收藏的课程
     */
    public void listFavoriteCourses(int mode, int page, AsyncHttpResponseHandler h) {
        // mode comes before page, and both are ints, so swapped arguments still compile.
        // listDesignFavors and listArticleEnshrines have the same shape.
        post("listFavoriteCourses", new RequestParams("mode", mode, "page", page), h);
    }

    /**
     * 课程视频的播放凭证
     */
    public void getVideoPlayAuth(String videoId, String courseId, AsyncHttpResponseHandler h) {
        post("getVideoPlayAuth", new RequestParams("videoId", videoId, "courseId", courseId), h);
    }

    /**
     * 保存观看进度
     */
    public void updateCourseLookRecord(int finished, String videoId, long positionMs, AsyncHttpResponseHandler h) {
        // finished comes first, then videoId, then the position in milliseconds as a long; a point
        // 90 seconds into the video is sent as 90000.
        post("updateCourseLookRecord", new RequestParams("finished", finished, "videoId", videoId,
                "positionMs", positionMs), h);
    }

    /**
     * 我的课程订单
     */
    public void listAllCourseOrders(int page, AsyncHttpResponseHandler h) {
        post("listAllCourseOrders", new RequestParams("page", page), h);
    }

    /**
     * 作者发布的课程
     */
    public void listUserCourses(int page, String authorName, AsyncHttpResponseHandler h) {
        post("listUserCourses", new RequestParams("page", page, "authorName", authorName), h);
    }

    /**
     * 设计案例列表
     */
    public void getDesignList(int page, AsyncHttpResponseHandler h) {
        post("getDesignList", new RequestParams("page", page), h);
    }

    /**
     * 素材页的设计案例列表
     */
    public void listArticles(int page, AsyncHttpResponseHandler h) {
        post("listArticles", new RequestParams("page", page), h);
    }

    /**
     * 设计案例详情
     */
    public void getArticleDetail(String articleUuid, AsyncHttpResponseHandler h) {
        post("getArticleDetail", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 收藏设计案例
     */
    public void favorArticle(String articleUuid, AsyncHttpResponseHandler h) {
        post("favorArticle", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 取消收藏设计案例
     */
    public void unfavorArticle(String articleUuid, AsyncHttpResponseHandler h) {
        post("unfavorArticle", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 我收藏的设计案例
     */
    public void listDesignFavors(int mode, int page, AsyncHttpResponseHandler h) {
        post("listDesignFavors", new RequestParams("mode", mode, "page", page), h);
    }

    /**
     * 批量取消收藏设计案例
     */
    public void deleteFavorsBatch(String designUuidsCsv, AsyncHttpResponseHandler h) {
        post("deleteFavorsBatch", new RequestParams("designUuidsCsv", designUuidsCsv), h);
    }

    /**
     * 作者发布的设计案例
     */
    public void listAuthorWorks(int page, String authorName, AsyncHttpResponseHandler h) {
        post("listAuthorWorks", new RequestParams("page", page, "authorName", authorName), h);
    }

    /**
     * 搜索技术文章
     */
    public void searchArticles(String labelIdsCsv, String keyword, int page, int sortType, int flag,
            AsyncHttpResponseHandler h) {
        // labelIdsCsv carries every selected label in one field. sortType and flag are passed
        // through unchecked.
        post("searchArticles", new RequestParams("labelIdsCsv", labelIdsCsv, "keyword", keyword, "page", page,
                "sortType", sortType, "flag", flag), h);
    }

    /**
     * 文章标签
     */
    public void listLabels(AsyncHttpResponseHandler h) {
        post("listLabels", new RequestParams(), h);
    }

    /**
     * 文章浏览计数
     */
    public void incrementArticleViewCount(String articleUuid, AsyncHttpResponseHandler h) {
        post("incrementArticleViewCount", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 技术文章详情
     */
    public void selectSingleArticle(String articleUuid, AsyncHttpResponseHandler h) {
        post("selectSingleArticle", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 收藏技术文章
     */
    public void saveArticleEnshrine(String articleUuid, AsyncHttpResponseHandler h) {
        post("saveArticleEnshrine", new RequestParams("articleUuid", articleUuid), h);
    }

    /**
     * 取消收藏一篇或多篇技术文章
     */
    public void deleteArticleEnshrines(String articleUuids, AsyncHttpResponseHandler h) {
        post("deleteArticleEnshrines", new RequestParams("articleUuids", articleUuids), h);
    }

    /**
     * 我收藏的技术文章
     */
    public void listArticleEnshrines(int mode, int page, AsyncHttpResponseHandler h) {
        post("listArticleEnshrines", new RequestParams("mode", mode, "page", page), h);
    }

    /**
     * 问题及其全部回答、评论和回复
     */
    public void listIssueAnswers(String issueId, AsyncHttpResponseHandler h) {
        post("listIssueAnswers", new RequestParams("issueId", issueId), h);
    }

    /**
     * 收藏问题
     */
    public void saveIssueEnshrine(String issueId, AsyncHttpResponseHandler h) {
        post("saveIssueEnshrine", new RequestParams("issueId", issueId), h);
    }

    /**
     * 取消收藏问题
     */
    public void deleteIssueEnshrine(String issueId, AsyncHttpResponseHandler h) {
        post("deleteIssueEnshrine", new RequestParams("issueId", issueId), h);
    }

    /**
     * 点赞问题
     */
    public void saveIssueLike(String issueId, AsyncHttpResponseHandler h) {
        post("saveIssueLike", new RequestParams("issueId", issueId), h);
    }

    /**
     * 取消点赞问题
     */
    public void deleteIssueLike(String issueId, AsyncHttpResponseHandler h) {
        post("deleteIssueLike", new RequestParams("issueId", issueId), h);
    }

    /**
     * 回答问题
     */
    public void saveHeaderAnswer(String issueId, String text, AsyncHttpResponseHandler h) {
        // The answer text goes in a form field of the POST body, so a long answer does not
        // lengthen the request address.
        post("saveHeaderAnswer", new RequestParams("issueId", issueId, "text", text), h);
    }

    /**
     * 点赞回答
     */
    public void saveAnswerLike(int answerId, AsyncHttpResponseHandler h) {
        // Answer and comment ids are ints here, while issue ids are Strings.
        post("saveAnswerLike", new RequestParams("answerId", answerId), h);
    }

    /**
     * 取消点赞回答
     */
    public void deleteAnswerLike(int answerId, AsyncHttpResponseHandler h) {
        post("deleteAnswerLike", new RequestParams("answerId", answerId), h);
    }

    /**
     * 点赞评论
     */
    public void saveCommentLike(int commentId, AsyncHttpResponseHandler h) {
        post("saveCommentLike", new RequestParams("commentId", commentId), h);
    }

    /**
     * 取消点赞评论
     */
    public void deleteCommentLike(int commentId, AsyncHttpResponseHandler h) {
        post("deleteCommentLike", new RequestParams("commentId", commentId), h);
    }

    /**
     * 我的全景作品
     */
    public void listVtours(int page, AsyncHttpResponseHandler h) {
        post("listVtours", new RequestParams("page", page), h);
    }

    /**
     * 按分类和标题筛选我的全景作品
     */
    public void listVtoursByTitleKeyword(String classifyId, String keyword, int page, AsyncHttpResponseHandler h) {
        // Argument order is classifyId, keyword, page. The two Strings can be swapped without a
        // compile error.
        post("listVtoursByTitleKeyword", new RequestParams("classifyId", classifyId, "keyword", keyword,
                "page", page), h);
    }

    /**
     * 我的全景分类
     */
    public void getPanoClassify(AsyncHttpResponseHandler h) {
        post("getPanoClassify", new RequestParams(), h);
    }

    /**
     * 子账号的全景操作权限
     */
    public void getVtUserPermissions(AsyncHttpResponseHandler h) {
        post("getVtUserPermissions", new RequestParams(), h);
    }

    /**
     * 上传微信二维码图片（base64）
     */
    public void uploadWechatQrCode(String base64Png, AsyncHttpResponseHandler h) {
        // The image travels as base64 text in an ordinary form field, not as a file part like
        // uploadInvoiceProof.
        post("uploadWechatQrCode", new RequestParams("base64Png", base64Png), h);
    }

    /**
     * 上传全景logo图片（base64）
     */
    public void uploadPanoLogo(String base64Png, AsyncHttpResponseHandler h) {
        post("uploadPanoLogo", new RequestParams("base64Png", base64Png), h);
    }

    /**
     * 全景作品的显示设置
     */
    public void startVtEditInfo(long vtourId, AsyncHttpResponseHandler h) {
        // Each display setting of a work has its own request keyed by the long vtourId, so a
        // settings screen makes several of these calls.
        post("startVtEditInfo", new RequestParams("vtourId", vtourId), h);
    }

    /**
     * 全景作品的作者联系信息和标题
     */
    public void getVtAuthor(long vtourId, AsyncHttpResponseHandler h) {
        post("getVtAuthor", new RequestParams("vtourId", vtourId), h);
    }

    /**
     * 全景作品显示哪些按钮
     */
    public void getVtButtonVisibility(long vtourId, AsyncHttpResponseHandler h) {
        post("getVtButtonVisibility", new RequestParams("vtourId", vtourId), h);
    }

    /**
     * 全景作品的地图导航
     */
    public void getMapNavigation(long vtourId, AsyncHttpResponseHandler h) {
        post("getMapNavigation", new RequestParams("vtourId", vtourId), h);
    }

    /**
     * 设置全景作品公开或私密
     */
    public void updateVtPublicity(long vtourId, int mode, AsyncHttpResponseHandler h) {
        post("updateVtPublicity", new RequestParams("vtourId", vtourId, "mode", mode), h);
    }

    /**
     * 设置或取消全景作品密码
     */
    public void updateVtPassword(long vtourId, int mode, String password, AsyncHttpResponseHandler h) {
        // The password field is sent whatever mode is, so the caller passes a value in either
        // case.
        post("updateVtPassword", new RequestParams("vtourId", vtourId, "mode", mode, "password", password), h);
    }

    /**
     * 保存全景显示开关
     */
    public void updateVtourPano(long vtourId, int state, AsyncHttpResponseHandler h) {
        // state is an int switch, and nothing here limits it to particular values.
        post("updateVtourPano", new RequestParams("vtourId", vtourId, "state", state), h);
    }

    /**
     * 保存小行星开场开关
     */
    public void updateLittlePlanet(long vtourId, int state, AsyncHttpResponseHandler h) {
        post("updateLittlePlanet", new RequestParams("vtourId", vtourId, "state", state), h);
    }

    /**
     * 保存自动旋转设置
     */
    public void updateAutoRotate(long vtourId, int autoRotate, int speed, int waitTime, int next,
            AsyncHttpResponseHandler h) {
        // All four rotation settings go out together in one request, so a caller that changes one
        // still passes values for the other three.
        post("updateAutoRotate", new RequestParams("vtourId", vtourId, "autoRotate", autoRotate, "speed", speed,
                "waitTime", waitTime, "next", next), h);
    }

    /**
     * 保存全景作品的按钮显示
     */
    public void updateVtButtonVisibility(long vtourId, int works, int qrcode, int homepage, int vr, int fullscreen,
            int usehelp, int title, int gyroscope, int clear, int audit, int map, int viewcount, int author,
            int phone, int wechat, int logo, int qq, AsyncHttpResponseHandler h) {
        // Seventeen int flags follow vtourId in a fixed order. Since all are ints, an argument
        // shifted by one place compiles and saves the wrong button.
        post("updateVtButtonVisibility", new RequestParams("vtourId", vtourId, "works", works, "qrcode", qrcode,
                "homepage", homepage, "vr", vr, "fullscreen", fullscreen, "usehelp", usehelp, "title", title,
                "gyroscope", gyroscope, "clear", clear, "audit", audit, "map", map, "viewcount", viewcount,
                "author", author, "phone", phone, "wechat", wechat, "logo", logo, "qq", qq), h);
    }

    /**
     * 保存全景作品的标题、描述和联系方式
     */
    public void updateVtWorksInfo(long vtourId, String title, String description, String contactName,
            String contactPhone, String contactQq, int weChatQrId, int logoId, AsyncHttpResponseHandler h) {
        post("updateVtWorksInfo", new RequestParams("vtourId", vtourId, "title", title, "description", description,
                "contactName", contactName, "contactPhone", contactPhone, "contactQq", contactQq,
                "weChatQrId", weChatQrId, "logoId", logoId), h);
    }

    /**
     * 销毁分享过的链接
     */
    public void destroyVtUrl(long vtourId, String shareUrl, AsyncHttpResponseHandler h) {
        post("destroyVtUrl", new RequestParams("vtourId", vtourId, "shareUrl", shareUrl), h);
    }

    /**
     * 生成永久分享码
     */
    public void getAlwaysUrl(String content, AsyncHttpResponseHandler h) {
        post("getAlwaysUrl", new RequestParams("content", content), h);
    }

    /**
     * 生成阅后即焚分享码
     */
    public void createBurnAfterReadingUrl(String content, String notice, AsyncHttpResponseHandler h) {
        // The three share-code requests take the same content string and differ in their extra
        // field: none, a notice, or a number of minutes.
        post("createBurnAfterReadingUrl", new RequestParams("content", content, "notice", notice), h);
    }

    /**
     * 生成限时分享码
     */
    public void setUrlTimeLimit(String content, int minutes, AsyncHttpResponseHandler h) {
        // minutes is an int count sent as text; a one-day limit is 1440.
        post("setUrlTimeLimit", new RequestParams("content", content, "minutes", minutes), h);
    }

    /**
     * 作者公开的全景作品
     */
    public void listPublicPanos(int page, String authorName, AsyncHttpResponseHandler h) {
        post("listPublicPanos", new RequestParams("page", page, "authorName", authorName), h);
    }

    /**
     * 时间段内可开票的订单
     */
    public void listInvoiceOrders(long startTimeMs, long endTimeMs, String tradeType, String state, int page,
            AsyncHttpResponseHandler h) {
        // Both bounds are long millisecond values, so a one-day window has endTimeMs minus
        // startTimeMs equal to 86400000.
        post("listInvoiceOrders", new RequestParams("startTimeMs", startTimeMs, "endTimeMs", endTimeMs,
                "tradeType", tradeType, "state", state, "page", page), h);
    }

    /**
     * 必须一起开票的订单
     */
    public void listMustInvoiceOrders(AsyncHttpResponseHandler h) {
        post("listMustInvoiceOrders", new RequestParams(), h);
    }

    /**
     * 我的开票申请记录
     */
    public void listInvoiceApplications(int page, AsyncHttpResponseHandler h) {
        post("listInvoiceApplications", new RequestParams("page", page), h);
    }

    /**
     * 撤回开票申请
     */
    public void applyInvoiceRefund(String invoiceId, AsyncHttpResponseHandler h) {
        post("applyInvoiceRefund", new RequestParams("invoiceId", invoiceId), h);
    }

    /**
     * 新增发票抬头
     */
    public void addInvoiceDetail(int invoiceType, String title, String taxpayerNo, String regAddress, String regPhone,
            String bank, String bankAccount, AsyncHttpResponseHandler h) {
        // Adding uses invoiceType, while updateInvoiceDetail and deleteInvoiceDetail use isPaper
        // and a headId.
        post("addInvoiceDetail", new RequestParams("invoiceType", invoiceType, "title", title,
                "taxpayerNo", taxpayerNo, "regAddress", regAddress, "regPhone", regPhone, "bank", bank,
                "bankAccount", bankAccount), h);
    }

    /**
     * 修改发票抬头
     */
    public void updateInvoiceDetail(int headId, int isPaper, String title, String taxpayerNo, String regAddress,
            String regPhone, String bank, String bankAccount, AsyncHttpResponseHandler h) {
        post("updateInvoiceDetail", new RequestParams("headId", headId, "isPaper", isPaper, "title", title,
                "taxpayerNo", taxpayerNo, "regAddress", regAddress, "regPhone", regPhone, "bank", bank,
                "bankAccount", bankAccount), h);
    }

    /**
     * 删除发票抬头
     */
    public void deleteInvoiceDetail(int isPaper, int headId, AsyncHttpResponseHandler h) {
        // isPaper comes before headId here, the reverse of updateInvoiceDetail. Both are ints, so
        // a swap compiles without any warning.
        post("deleteInvoiceDetail", new RequestParams("isPaper", isPaper, "headId", headId), h);
    }

    /**
     * 我保存的全部发票抬头
     */
    public void listAllInvoiceDetails(AsyncHttpResponseHandler h) {
        post("listAllInvoiceDetails", new RequestParams(), h);
    }

    /**
     * 开票时选择的发票抬头
     */
    public void getInvoiceDetails(AsyncHttpResponseHandler h) {
        post("getInvoiceDetails", new RequestParams(), h);
    }

    /**
     * 发票收件人
     */
    public void getInvoiceRecipient(AsyncHttpResponseHandler h) {
        post("getInvoiceRecipient", new RequestParams(), h);
    }

    /**
     * 删除发票收件人
     */
    public void deleteInvoiceRecipient(int recipientId, AsyncHttpResponseHandler h) {
        post("deleteInvoiceRecipient", new RequestParams("recipientId", recipientId), h);
    }

    /**
     * 提交开票申请
     */
    public void applyInvoice(String orderIdCsv, double totalAmount, double invoiceAmount, String title,
            String taxpayerNo, String regAddress, String regPhone, String bank, String bankAccount, String email,
            String recipientName, String recipientPhone, String orderIds, String extraOne, String extraTwo,
            String description, int invoiceType, int sendFlag, String invoiceData, int invoiceMode, int headFlag,
            int contactFlag, AsyncHttpResponseHandler h) {
        // Twenty-two values go out as one form. orderIdCsv and orderIds are separate fields and
        // both are sent, and the two amounts are doubles, so 100 goes out as "100.0".
        post("applyInvoice", new RequestParams("orderIdCsv", orderIdCsv, "totalAmount", totalAmount,
                "invoiceAmount", invoiceAmount, "title", title, "taxpayerNo", taxpayerNo, "regAddress", regAddress,
                "regPhone", regPhone, "bank", bank, "bankAccount", bankAccount, "email", email,
                "recipientName", recipientName, "recipientPhone", recipientPhone, "orderIds", orderIds,
                "extraOne", extraOne, "extraTwo", extraTwo, "description", description, "invoiceType", invoiceType,
                "sendFlag", sendFlag, "invoiceData", invoiceData, "invoiceMode", invoiceMode, "headFlag", headFlag,
                "contactFlag", contactFlag), h);
    }

    /**
     * 开票前获取订单的开票信息
     */
    public void getInvoiceQrCode(String orderIds, int invoiceType, AsyncHttpResponseHandler h) {
        post("getInvoiceQrCode", new RequestParams("orderIds", orderIds, "invoiceType", invoiceType), h);
    }

    /**
     * 上次的专票信息和证明图片地址
     */
    public void getInvoiceProofDownloadUrl(AsyncHttpResponseHandler h) {
        post("getInvoiceProofDownloadUrl", new RequestParams(), h);
    }

    /**
     * 上传专票申请证明照片
     */
    public void uploadInvoiceProof(File image, AsyncHttpResponseHandler h) {
        RequestParams params = new RequestParams();
        try {
            // put with a File checks the file before any network work, so a missing photo is
            // caught here rather than during the upload.
            params.put("image", image);
        } catch (FileNotFoundException e) {
            // 照片不存在：不发请求，作为请求失败交给调用者
            h.sendFailureMessage(0, null, null, e);
            // Returning skips post, so no request is sent. The handler's failure callback receives
            // status 0, no headers and no body.
            return;
        }
        post("uploadInvoiceProof", params, h);
    }

    /**
     * 发送邮箱验证码
     */
    public void sendInvoiceEmailCode(String email, AsyncHttpResponseHandler h) {
        // sendInvoiceEmailCode comes first; validateEmailCode then sends the same email with the
        // code the user received.
        post("sendInvoiceEmailCode", new RequestParams("email", email), h);
    }

    /**
     * 校验邮箱验证码
     */
    public void validateEmailCode(String email, String code, AsyncHttpResponseHandler h) {
        post("validateEmailCode", new RequestParams("email", email, "code", code), h);
    }

    /**
     * 我的模型下载券
     */
    public void listTickets(int status, int page, AsyncHttpResponseHandler h) {
        post("listTickets", new RequestParams("status", status, "page", page), h);
    }

    /**
     * 使用中的渲染代金券
     */
    public void listActiveCoupons(int page, AsyncHttpResponseHandler h) {
        post("listActiveCoupons", new RequestParams("page", page), h);
    }

    /**
     * 已用完或已过期的渲染代金券
     */
    public void listPastCoupons(int page, AsyncHttpResponseHandler h) {
        post("listPastCoupons", new RequestParams("page", page), h);
    }

    /**
     * 待使用的优惠券
     */
    public void listUsableCoupons(int page, AsyncHttpResponseHandler h) {
        // Each coupon list is its own request that takes only a page, with no status argument to
        // switch between the lists.
        post("listUsableCoupons", new RequestParams("page", page), h);
    }

    /**
     * 已过期的优惠券
     */
    public void listExpiredCoupons(int page, AsyncHttpResponseHandler h) {
        post("listExpiredCoupons", new RequestParams("page", page), h);
    }

    /**
     * 已使用的优惠券
     */
    public void listUsedCoupons(int page, AsyncHttpResponseHandler h) {
        post("listUsedCoupons", new RequestParams("page", page), h);
    }

    /**
     * 现在可领取的优惠券
     */
    public void listReceivableCoupons(AsyncHttpResponseHandler h) {
        // listReceivableCoupons has no paging, while the form below also takes a page and a
        // classification number.
        post("listReceivableCoupons", new RequestParams(), h);
    }

    /**
     * 领券中心的可领取优惠券
     */
    public void listReceivableCouponsByClassification(int page, int classification, AsyncHttpResponseHandler h) {
        post("listReceivableCouponsByClassification", new RequestParams("page", page,
                "classification", classification), h);
    }

    /**
     * 一键领取全部优惠券
     */
    public void receiveAllCoupons(AsyncHttpResponseHandler h) {
        post("receiveAllCoupons", new RequestParams(), h);
    }

    /**
     * 领取优惠券
     */
    public void saveCouponReceiveRecord(String couponUuid, AsyncHttpResponseHandler h) {
        // Receiving a coupon takes its couponUuid, while bindCoupon takes userCouponUuid. Both are
        // Strings, so passing one for the other still compiles.
        post("saveCouponReceiveRecord", new RequestParams("couponUuid", couponUuid), h);
    }

    /**
     * 使用领到的优惠券
     */
    public void bindCoupon(String userCouponUuid, AsyncHttpResponseHandler h) {
        post("bindCoupon", new RequestParams("userCouponUuid", userCouponUuid), h);
    }

    /**
     * 代金券的使用记录
     */
    public void getTaskCoupon(int page, String voucherId, AsyncHttpResponseHandler h) {
        post("getTaskCoupon", new RequestParams("page", page, "voucherId", voucherId), h);
    }

    /**
     * 炫豆余额
     */
    public void queryAccountDou(AsyncHttpResponseHandler h) {
        post("queryAccountDou", new RequestParams(), h);
    }

    /**
     * 下载点余额
     */
    public void getDownDotBalance(AsyncHttpResponseHandler h) {
        // getDownDotBalance and getDowndotBalance differ only in the case of one letter and send
        // two distinct request names. A rename that merged them would change which request goes
        // out.
        post("getDownDotBalance", new RequestParams(), h);
    }

    /**
     * 下载点余额
     */
    public void getDowndotBalance(AsyncHttpResponseHandler h) {
        post("getDowndotBalance", new RequestParams(), h);
    }

    /**
     * 下载点余额（我的页面）
     */
    public void getObsanexBeanBalance(AsyncHttpResponseHandler h) {
        post("getObsanexBeanBalance", new RequestParams(), h);
    }

    /**
     * 渲染费余额
     */
    public void getRenderAccount(AsyncHttpResponseHandler h) {
        // A separate request from getUserInfo, which is the one ChargeService reads the balance
        // from.
        post("getRenderAccount", new RequestParams(), h);
    }

    /**
     * 渲染费交易记录
     */
    public void getRenderTradeRecords(int page, AsyncHttpResponseHandler h) {
        post("getRenderTradeRecords", new RequestParams("page", page), h);
    }

    /**
     * 收益交易记录
     */
    public void listMoneyTransactions(int page, AsyncHttpResponseHandler h) {
        post("listMoneyTransactions", new RequestParams("page", page), h);
    }

    /**
     * 炫豆记录
     */
    public void getBeanRecords(int page, AsyncHttpResponseHandler h) {
        post("getBeanRecords", new RequestParams("page", page), h);
    }

    /**
     * 下载点记录
     */
    public void getDownCoinRecords(int page, AsyncHttpResponseHandler h) {
        post("getDownCoinRecords", new RequestParams("page", page), h);
    }

    /**
     * 我的收益和支付宝账号
     */
    public void getUserPrice(AsyncHttpResponseHandler h) {
        post("getUserPrice", new RequestParams(), h);
    }

    /**
     * 收益转换成渲染点
     */
    public void transferBeanToMoney(double amount, AsyncHttpResponseHandler h) {
        // amount is a double, so 10 goes out as "10.0"; transferMoney and withdrawMoney send it
        // the same way.
        post("transferBeanToMoney", new RequestParams("amount", amount), h);
    }

    /**
     * 收益转换成下载点
     */
    public void transferMoney(double amount, AsyncHttpResponseHandler h) {
        post("transferMoney", new RequestParams("amount", amount), h);
    }

    /**
     * 收益提现到支付宝
     */
    public void withdrawMoney(double amount, AsyncHttpResponseHandler h) {
        post("withdrawMoney", new RequestParams("amount", amount), h);
    }

    /**
     * 渲染费充值档位
     */
    public void listRechargeDiscounts(AsyncHttpResponseHandler h) {
        post("listRechargeDiscounts", new RequestParams(), h);
    }

    /**
     * 支付宝充值渲染费下单
     */
    public void createAlipayOrder(double amount, double payAmount, long tierId, AsyncHttpResponseHandler h) {
        // amount and payAmount are separate fields. ChargeService.alipayCharge passes one value
        // for both, with tierId 0.
        post("createAlipayOrder", new RequestParams("amount", amount, "payAmount", payAmount, "tierId", tierId), h);
    }

    /**
     * 微信充值渲染费下单
     */
    public void createWxPayOrder(double amount, double payAmount, long tierId, AsyncHttpResponseHandler h) {
        post("createWxPayOrder", new RequestParams("amount", amount, "payAmount", payAmount, "tierId", tierId), h);
    }

    /**
     * 支付宝购买炫豆下单
     */
    public void createAlipayDouOrder(double amountYuan, AsyncHttpResponseHandler h) {
        // Bean orders through Alipay take yuan as a double, but createWxDouOrder takes cents as an
        // int.
        post("createAlipayDouOrder", new RequestParams("amountYuan", amountYuan), h);
    }

    /**
     * 微信购买炫豆下单（金额单位为分）
     */
    public void createWxDouOrder(int amountCents, AsyncHttpResponseHandler h) {
        // Cents, not yuan: 12.50 yuan must be passed as 1250.
        post("createWxDouOrder", new RequestParams("amountCents", amountCents), h);
    }

    /**
     * 支付宝购买下载点下单
     */
    public void createAlipayModelOrder(double amountYuan, AsyncHttpResponseHandler h) {
        // Download-point orders take yuan as a double for both payment methods, unlike the bean
        // orders.
        post("createAlipayModelOrder", new RequestParams("amountYuan", amountYuan), h);
    }

    /**
     * 微信购买下载点下单
     */
    public void createWxModelOrder(double amountYuan, AsyncHttpResponseHandler h) {
        post("createWxModelOrder", new RequestParams("amountYuan", amountYuan), h);
    }

    /**
     * 微信购买优惠券下单
     */
    public void createWxCouponOrder(String userCouponUuid, AsyncHttpResponseHandler h) {
        // Only the coupon id is sent, so no price goes from the app in this request.
        post("createWxCouponOrder", new RequestParams("userCouponUuid", userCouponUuid), h);
    }

    /**
     * 支付宝购买优惠券下单
     */
    public void createAlipayCouponOrder(String userCouponUuid, AsyncHttpResponseHandler h) {
        post("createAlipayCouponOrder", new RequestParams("userCouponUuid", userCouponUuid), h);
    }

    /**
     * 用充值券微信充值下单
     */
    public void createWxCouponOrderWithFee(String userCouponUuid, double amount, AsyncHttpResponseHandler h) {
        post("createWxCouponOrderWithFee", new RequestParams("userCouponUuid", userCouponUuid, "amount", amount), h);
    }

    /**
     * 用充值券支付宝充值下单
     */
    public void createAlipayCouponOrderWithFee(String userCouponUuid, double amount, AsyncHttpResponseHandler h) {
        post("createAlipayCouponOrderWithFee", new RequestParams("userCouponUuid", userCouponUuid,
                "amount", amount), h);
    }

    /**
     * 获取afterId之后的通知
     */
    public void pollNotifications(int afterId, AsyncHttpResponseHandler h) {
        // afterId is sent as text, and nothing in this class remembers it, so the caller keeps
        // track of which id to pass on the next poll.
        post("pollNotifications", new RequestParams("afterId", afterId), h);
    }

    /**
     * 获取afterId之后的消息
     */
    public void pollMessages(int afterId, AsyncHttpResponseHandler h) {
        post("pollMessages", new RequestParams("afterId", afterId), h);
    }

    /**
     * 获取afterId之后的聊天消息
     */
    public void pollChatMessages(int afterId, AsyncHttpResponseHandler h) {
        post("pollChatMessages", new RequestParams("afterId", afterId), h);
    }

    /**
     * 资讯列表
     */
    public void listNews(int type, int page, AsyncHttpResponseHandler h) {
        post("listNews", new RequestParams("type", type, "page", page), h);
    }

    /**
     * 未读通知数
     */
    public void getNoticeCount(AsyncHttpResponseHandler h) {
        post("getNoticeCount", new RequestParams(), h);
    }

    /**
     * 启动时弹出的未读系统消息和反馈回复
     */
    public void getPublicMessages(AsyncHttpResponseHandler h) {
        post("getPublicMessages", new RequestParams(), h);
    }

    /**
     * 是否弹出下载会员升级提示
     */
    public void getDownPopup(AsyncHttpResponseHandler h) {
        post("getDownPopup", new RequestParams(), h);
    }

    /**
     * 推广弹窗列表
     */
    public void selectMessages(AsyncHttpResponseHandler h) {
        post("selectMessages", new RequestParams(), h);
    }

    /**
     * 记录用户对推广弹窗的操作
     */
    public void saveOperationRecord(String materialUuid, int action, AsyncHttpResponseHandler h) {
        post("saveOperationRecord", new RequestParams("materialUuid", materialUuid, "action", action), h);
    }

    /**
     * 系统消息
     */
    public void listSystemMessages(int page, AsyncHttpResponseHandler h) {
        post("listSystemMessages", new RequestParams("page", page), h);
    }

    /**
     * 系统消息全部标为已读
     */
    public void markSystemInfoRead(AsyncHttpResponseHandler h) {
        // Marks every system message at once, so no ids are sent.
        post("markSystemInfoRead", new RequestParams(), h);
    }

    /**
     * 删除选中的系统消息
     */
    public void deleteSystemMessages(String idsCsv, AsyncHttpResponseHandler h) {
        post("deleteSystemMessages", new RequestParams("idsCsv", idsCsv), h);
    }

    /**
     * 我的反馈及回复
     */
    public void listFeedback(int page, AsyncHttpResponseHandler h) {
        post("listFeedback", new RequestParams("page", page), h);
    }

    /**
     * 反馈回复标为已读
     */
    public void markFeedbackRead(AsyncHttpResponseHandler h) {
        post("markFeedbackRead", new RequestParams(), h);
    }

    /**
     * 删除选中的反馈
     */
    public void deleteFeedback(String idsCsv, AsyncHttpResponseHandler h) {
        post("deleteFeedback", new RequestParams("idsCsv", idsCsv), h);
    }

    /**
     * 提交反馈
     */
    public void submitFeedback(String text, String contact, AsyncHttpResponseHandler h) {
        post("submitFeedback", new RequestParams("text", text, "contact", contact), h);
    }

    /**
     * 最近1个或3个月的渲染任务，按marker分页
     */
    public void listJobsByMonths(long marker, int months, AsyncHttpResponseHandler h) {
        // months is sent as given; nothing here limits it to 1 or 3.
        post("listJobsByMonths", new RequestParams("marker", marker, "months", months), h);
    }

    /**
     * 全部渲染任务中marker之后的一页
     */
    public void listJobsByMarker(long marker, AsyncHttpResponseHandler h) {
        post("listJobsByMarker", new RequestParams("marker", marker), h);
    }

    /**
     * 全部渲染任务的第一页
     */
    public void listAllJobsPaged(AsyncHttpResponseHandler h) {
        // No marker is sent, so this returns the first page; later pages come through
        // listJobsByMarker.
        post("listAllJobsPaged", new RequestParams(), h);
    }

    /**
     * 首页的最近渲染任务
     */
    public void listAllJobs(AsyncHttpResponseHandler h) {
        // A separate request from listAllJobsPaged, with no paging field at all.
        post("listAllJobs", new RequestParams(), h);
    }

    /**
     * 按月份和名称搜索渲染任务
     */
    public void listJobsByName(int year, int month, String keyword, int page, AsyncHttpResponseHandler h) {
        post("listJobsByName", new RequestParams("year", year, "month", month, "keyword", keyword, "page", page), h);
    }

    /**
     * 刷新任务的状态、进度和费用
     */
    public void updateJob(String jobId, String taskId, AsyncHttpResponseHandler h) {
        // jobId comes before taskId here, while listSubtasks starts with taskId. All are Strings,
        // so a swap compiles.
        post("updateJob", new RequestParams("jobId", jobId, "taskId", taskId), h);
    }

    /**
     * 停止任务
     */
    public void stopJob(String jobId, AsyncHttpResponseHandler h) {
        post("stopJob", new RequestParams("jobId", jobId), h);
    }

    /**
     * 重新开始任务
     */
    public void requeueJob(String jobId, AsyncHttpResponseHandler h) {
        post("requeueJob", new RequestParams("jobId", jobId), h);
    }

    /**
     * 渲染中任务的实时截图
     */
    public void requestJobScreenshot(String jobId, AsyncHttpResponseHandler h) {
        post("requestJobScreenshot", new RequestParams("jobId", jobId), h);
    }

    /**
     * 把渲染结果发到邮箱
     */
    public void sendResultEmail(String email, String jobId, AsyncHttpResponseHandler h) {
        // email comes before jobId in this request and in sendIncompleteResultEmail; the two
        // differ only by request name.
        post("sendResultEmail", new RequestParams("email", email, "jobId", jobId), h);
    }

    /**
     * 把未完成任务的当前结果发到邮箱
     */
    public void sendIncompleteResultEmail(String email, String jobId, AsyncHttpResponseHandler h) {
        post("sendIncompleteResultEmail", new RequestParams("email", email, "jobId", jobId), h);
    }

    /**
     * 把原场景发到邮箱
     */
    public void sendSceneEmail(String email, String projectId, String jobId, AsyncHttpResponseHandler h) {
        post("sendSceneEmail", new RequestParams("email", email, "projectId", projectId, "jobId", jobId), h);
    }

    /**
     * 任务的分帧子任务
     */
    public void listSubtasks(String taskId, String jobId, int page, AsyncHttpResponseHandler h) {
        post("listSubtasks", new RequestParams("taskId", taskId, "jobId", jobId, "page", page), h);
    }

    /**
     * 云存储里任务的结果文件
     */
    public void listRenderResults(String jobId, String projectId, String path, String marker, String submitTime,
            AsyncHttpResponseHandler h) {
        // marker is a String here, unlike the long marker of listJobsByMarker and
        // listJobsByMonths.
        post("listRenderResults", new RequestParams("jobId", jobId, "projectId", projectId, "path", path,
                "marker", marker, "submitTime", submitTime), h);
    }

    /**
     * 下载结果文件的临时凭证
     */
    public void getRenderResultSts(String jobId, String projectId, String ossEndpoint, String ossType,
            String ossBucket, AsyncHttpResponseHandler h) {
        // The storage endpoint, type and bucket come from the caller and are sent as given.
        post("getRenderResultSts", new RequestParams("jobId", jobId, "projectId", projectId,
                "ossEndpoint", ossEndpoint, "ossType", ossType, "ossBucket", ossBucket), h);
    }

    /**
     * 最近的中奖名单
     */
    public void listLotteryWinners(AsyncHttpResponseHandler h) {
        post("listLotteryWinners", new RequestParams(), h);
    }

    /**
     * 今天剩余的抽奖次数
     */
    public void listTodayLotteryChances(AsyncHttpResponseHandler h) {
        post("listTodayLotteryChances", new RequestParams(), h);
    }

    /**
     * 抽奖
     */
    public void drawLottery(AsyncHttpResponseHandler h) {
        post("drawLottery", new RequestParams(), h);
    }

    /**
     * 我的中奖记录
     */
    public void listLotteryRecords(AsyncHttpResponseHandler h) {
        post("listLotteryRecords", new RequestParams(), h);
    }

    /**
     * 抽奖次数支付成功后记录
     */
    public void saveLotteryRecharge(int businessType, AsyncHttpResponseHandler h) {
        post("saveLotteryRecharge", new RequestParams("businessType", businessType), h);
    }

    /**
     * 启动页广告
     */
    public void listStartupAdvertisements(AsyncHttpResponseHandler h) {
        post("listStartupAdvertisements", new RequestParams(), h);
    }

    /**
     * 记录启动广告的跳过或点击
     */
    public void saveAdStatistics(int adId, String skipped, String clicked, AsyncHttpResponseHandler h)
            throws JSONException {
        // skipped and clicked are Strings, so the caller chooses their text; adId is an int.
        post("saveAdStatistics", new RequestParams("adId", adId, "skipped", skipped, "clicked", clicked), h);
    }

    /**
     * 首页轮播广告
     */
    public void listHomeAdvertisements(AsyncHttpResponseHandler h) {
        post("listHomeAdvertisements", new RequestParams(), h);
    }

    /**
     * 发送一个请求：服务地址加上请求名，登录后带上token
     */
    private void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        // The token is added to the caller's params only while a session exists, so requests made
        // before login go out without a token field.
        if (isLoggedIn()) {
            params.put("token", token);
        }
        // The request name is appended with no separator, so api_base_url must already end with
        // any slash it needs; a base ending in "/api/" plus "logout" gives a path ending in
        // "/api/logout". client.post returns at once, and the handler's callbacks run later.
        client.post(baseUrl + path, params, handler);
    }
}
