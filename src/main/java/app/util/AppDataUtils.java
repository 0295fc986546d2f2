/*
 * Static lookup tables and helpers that turn server codes and timestamps into display text. There
 * are validation regex strings, HashMaps from app, transaction, payment, income and notification
 * codes to labels or drawable resource ids, a joiner for comma-separated app codes, and four
 * timestamp formatters. All maps are public, mutable and shared. They are filled once by static
 * initializers when the class is initialized, before any static method here runs. Only mapAppNames
 * reads one of the maps; the formatters keep no state.
 */
package app.util;

import com.obsanex.shinecloudapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: every field and method is static, so callers use the class name
 * directly.
 */
public class AppDataUtils {
    //用户名验证规则  字母开头，6到18位字母、数字或下划线
    public static String usernamePattern = "[a-zA-Z]{1}[a-zA-Z0-9_]{5,17}$";
    //验证码验证规则 6位数字
    public static String verifyCodePattern = "[0-9]{6}";
    //数字验证规则 6-11位数字
    public static String digitsPattern="[0-9]{6,11}";
    //手机号码验证
    public static String mobilePhonePattern = "[1]{1}[0-9]{10}";
    //密码强度校验  6到16位字符，由字母数字或符号三种中两种组合。
    public static String passwordPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)(?!([^(0-9a-zA-Z)]|[\\(\\)])+$)([^(0-9a-zA-Z)]|[\\(\\)]|[a-zA-Z]|[0-9]){6,16}$";


    /**
     * Maps an app code to a drawable resource id, and several codes share one drawable. An unknown
     * code makes get return null, and unboxing that null into an int throws NullPointerException.
     */
    public static Map<String, Integer> appIconMap=new HashMap<>();
    static {
        // Runs once at class initialization, so the map is complete before any caller reads it.
        appIconMap.put("APP_3DSMAX",R.drawable._autodesk3dsmax);
        appIconMap.put("APP_IMAPVIEWER",R.drawable._autodesk3dsmax);
        appIconMap.put("APP_3DSCMD",R.drawable._3dscmd);
        appIconMap.put("APP_MAYACMD",R.drawable._autodeskmaya);
        appIconMap.put("APP_BLENDER",R.drawable._blender);
        appIconMap.put("APP_CLARISSE",R.drawable._clarisse);
        appIconMap.put("APP_AFTEREFFECTS",R.drawable._aftereffects);
        appIconMap.put("APP_CINEMA4D",R.drawable._cinema4d);
        appIconMap.put("APP_FRAMEFIXER",R.drawable._framefixer);
        appIconMap.put("APP_FUSIONCMD",R.drawable._fusioncmd);
        appIconMap.put("APP_HOUDINI",R.drawable._houdini);
        appIconMap.put("APP_LUXRENDER",R.drawable._luxrender);
        appIconMap.put("APP_MENCODER",R.drawable._mayacmd);
        appIconMap.put("APP_MENTALRAY",R.drawable._mentalray);
        appIconMap.put("APP_NUKE",R.drawable._nuke);
        appIconMap.put("APP_OCTANERENDER",R.drawable._octanerender);
        appIconMap.put("APP_PARTICLEILLUSION",R.drawable._particleillusion);
        appIconMap.put("APP_REALFLOW",R.drawable._realflow);
        appIconMap.put("APP_RIB",R.drawable._rib);
        appIconMap.put("APP_SHAKE",R.drawable._shake);
        appIconMap.put("APP_TERRAGEN",R.drawable._terragen);
        appIconMap.put("APP_VRAY",R.drawable._vray);
        appIconMap.put("APP_VUE",R.drawable._vue);
        appIconMap.put("APP_XSI",R.drawable._xsi);
        appIconMap.put("APP_ARNOLD",R.drawable._xwtranscode);
        appIconMap.put("APP_KEYSHOT",R.drawable._keyshot);
        // The empty-string key lets a blank app code still resolve to an icon.
        appIconMap.put("",R.drawable._autodesk3dsmax);
    }

    /**
     * Keys here carry a variant suffix (DEFAULT, STILL, ANIMATION, GPU and others), unlike most
     * appIconMap keys. A code is therefore looked up in each map under a different key. This map
     * feeds mapAppNames.
     */
    public static Map<String, String> appNameMap=new HashMap<>();
    static {
        appNameMap.put("APP_3DSMAX", "3dsMax");
        appNameMap.put("APP_3DSCMD_ANIMATION", "3dsMax");
        appNameMap.put("APP_3DSCMD_STILL", "3dsMax效果图");
        appNameMap.put("APP_3DSMAX_STILL", "3dsMax效果图");
        appNameMap.put("APP_3DSCMD_GI", "MAX光子");
        appNameMap.put("APP_3DSMAX_GI", "MAX光子");
        appNameMap.put("APP_3DSMAX_ANIMATION", "MAX动画");
        appNameMap.put("APP_MAYACMD_DEFAULT", "Maya");
        appNameMap.put("APP_BLENDER_DEFAULT", "Blender");
        appNameMap.put("APP_AFTEREFFECTS_DEFAULT", "AE");
        appNameMap.put("APP_CINEMA4D_DEFAULT", "Cinema4D");
        appNameMap.put("APP_FRAMEFIXER_DEFAULT", "FrameFixer");
        appNameMap.put("APP_FUSIONCMD_DEFAULT", "Fusion");
        appNameMap.put("APP_HOUDINI_DEFAULT", "Houdini");
        appNameMap.put("APP_LUXRENDER_DEFAULT", "Lux");
        appNameMap.put("APP_MENTALRAY_DEFAULT", "MentralRay");
        appNameMap.put("APP_NUKE_DEFAULT", "Nuke");
        appNameMap.put("APP_OCTANERENDER_DEFAULT", "OctaneRender");
        appNameMap.put("APP_PARTICLEILLUSION_DEFAULT", "ParticleIllusion");
        appNameMap.put("APP_REALFLOW_DEFAULT", "RealFlow");
        appNameMap.put("APP_RIB_DEFAULT", "Rib");
        appNameMap.put("APP_SHAKE_DEFAULT", "Shake");
        appNameMap.put("APP_TERRAGEN_DEFAULT", "Terragen");
        appNameMap.put("APP_VRAY_DEFAULT", "Vray");
        appNameMap.put("APP_VRAY_STILL", "Vray效果图");
        appNameMap.put("APP_VRAY_ANIMATION", "Vray动画");
        appNameMap.put("APP_VUE_DEFAULT", "Vue");
        appNameMap.put("APP_XSI_DEFAULT", "Xsi");
        appNameMap.put("APP_ARNOLD_DEFAULT", "Arnold");
        appNameMap.put("APP_KEYSHOT_DEFAULT", "KeyShot");
        appNameMap.put("APP_KEYSHOT_STILL", "KeyShot效果图");
        appNameMap.put("APP_KEYSHOT_ANIMATION", "KeyShot动画");
        // This entry maps to an empty label, so mapAppNames emits an empty segment. Example:
        // "APP_IMAPVIEWER_DEFAULT,APP_NUKE_DEFAULT" becomes "，Nuke".
        appNameMap.put("APP_IMAPVIEWER_DEFAULT", "");
        appNameMap.put("APP_IMAGEMAGICK_DEFAULT", "imagemagick");
        appNameMap.put("APP_3DSMAX_STILL_PREPAID", "3dsMax按参数计费");
        appNameMap.put("APP_MAYACMD_GPU", "仅maya GPU渲染");
        appNameMap.put("APP_3DSMAX_ANIMATION_GPU", "仅3DMax GPU动画");
        appNameMap.put("APP_CINEMA4D_GPU", "仅Cinema4D GPU渲染");
        appNameMap.put("APP_3DSMAX_STILL_GPU", "仅3DMax GPU效果图");
        appNameMap.put("APP_IMAGEMAGICK_DEFULT","imagemagick");
        appNameMap.put("APP_CLARISSE","Clarisse");
        appNameMap.put("APP_CLARISSE_ANIMATION","Clarisse动画");
        appNameMap.put("APP_CLARISSE_ANIMATION_GPU","Clarisse GPU动画");
        appNameMap.put("APP_CLARISSE_STILL","Clarisse效果图");
        appNameMap.put("APP_CLARISSE_STILL_GPU","Clarisse GPU效果图");
        appNameMap.put("APP_KATANA","Katana");
        appNameMap.put("APP_KATANA_ANIMATION","Katana动画");
        appNameMap.put("APP_KATANA_ANIMATION_GPU","Katana GPU动画");
        appNameMap.put("APP_KATANA_STILL","Katana效果图");
        appNameMap.put("APP_KATANA_STILL_GPU","Katana GPU效果图");
        appNameMap.put("APP_3DSMAX_STILL_LOW_PERF", "3dsMax效果图特惠");
        appNameMap.put("APP_3DSMAX_STILL_MAIN_STREAM_PERF", "3dsMax效果图主流");
        appNameMap.put("APP_3DSMAX_STILL_HIGH_PERF", "3dsMax效果图高配");
        appNameMap.put("APP_UNREALENGINE", "Unreal Engine");
        appNameMap.put("APP_3DSMAX_STILL_YOUXIANG_PERF", "3dsMax效果图优享");
        // Blank tokens map to a blank label instead of falling through as raw codes.
        appNameMap.put("", "");
    }

    /**
     * Transaction type codes mapped to their display labels.
     */
    public static Map<String, String> transactionTypeMap=new HashMap<>();
    static {
        transactionTypeMap.put("TRANS_RECHARGE","充值");
        transactionTypeMap.put("TRANS_GIFT","赠送");
        transactionTypeMap.put("TRANS_BORROW","借款");
        transactionTypeMap.put("TRANS_TAX","扣税");
        transactionTypeMap.put("TRANS_COST","消费");
        transactionTypeMap.put("TRANS_TRANSFER","转账");
        transactionTypeMap.put("TRANS_REFUND","返款");
        transactionTypeMap.put("TRANS_ROYALTY","提成");
    }

    /**
     * The keys are strings, not numbers, so a lookup must pass "3" rather than an Integer 3. An
     * Integer key never equals a String key, so get returns null.
     */
    public static Map<String, String> paymentStatusMap=new HashMap<>();
    static {
        paymentStatusMap.put("1","待审核");
        paymentStatusMap.put("2","审核未通过");
        paymentStatusMap.put("3","待打款");
        paymentStatusMap.put("4","已打款");
        paymentStatusMap.put("5","打款失败");
    }

    /**
     * Uses string keys "1" to "7" in the same way as paymentStatusMap.
     */
    public static Map<String, String> incomeTypeMap=new HashMap<>();
    static {
        incomeTypeMap.put("1","提现");
        incomeTypeMap.put("2","收益分成");
        incomeTypeMap.put("3","转账");
        incomeTypeMap.put("4","云课堂收益");
        incomeTypeMap.put("5","设计圈收益");
        incomeTypeMap.put("6","收益奖励");
        incomeTypeMap.put("7","模型审核自动发放");
    }

//    类型：
//    INFORM_BALANCE_NOTENOUGH    ：余额不足提醒
//    INFORM_VIP_EXPIRE  ：Vip到期提醒
//    INFORM_COUPON      ：领券提醒
//    INFORM_RENDERJOB_STATE   ：渲染任务状态变更通知
//    INFORM_MODEL_CHECK       ：模型审核通知
//    INFORM_EARNINGS          ：模型收益到账通知
//    INFORM_WITHDRAW_STATE    ：模型提现状态变更通知
//    MODEL_CORRECTION     ：模型纠错回复
//    MODEL_USER_FEEDBACK  ：用户反馈回复
//    TRAIN_FEEDBACK       ：云课堂反馈回复
//    INFORM_UPLOAD_PERMISSIONS   ：上传权限变更通知
//    INFORM_MODEL_COUPON_DOWN    ：模型免费下载券到账通知
//    INFORM_MODEL_VIP_OPEN       ：云模型VIP开通通知
//    INFORM_COUPON_TIMEOUT        ：优惠券到期提醒
    public static Map<String, String> informTitleMap=new HashMap<>();
    static {
        // Values are the notification titles. informIconMap uses the same fourteen keys, so a new
        // notification type needs an entry in both maps.
        informTitleMap.put("INFORM_BALANCE_NOTENOUGH","余额不足提醒");
        informTitleMap.put("INFORM_VIP_EXPIRE","Vip到期提醒");
        informTitleMap.put("INFORM_COUPON","领券提醒");
        informTitleMap.put("INFORM_RENDERJOB_STATE","渲染任务状态变更通知");
        informTitleMap.put("INFORM_MODEL_CHECK","模型审核通知");
        informTitleMap.put("INFORM_EARNINGS","模型收益到账通知");
        informTitleMap.put("INFORM_WITHDRAW_STATE","模型提现状态变更通知");
        informTitleMap.put("MODEL_CORRECTION","模型纠错回复");
        informTitleMap.put("MODEL_USER_FEEDBACK","用户反馈回复");
        informTitleMap.put("TRAIN_FEEDBACK","云课堂反馈回复");
        informTitleMap.put("INFORM_UPLOAD_PERMISSIONS","上传权限变更通知");
        informTitleMap.put("INFORM_MODEL_COUPON_DOWN","模型免费下载券到账通知");
        informTitleMap.put("INFORM_MODEL_VIP_OPEN","云模型VIP开通通知");
        informTitleMap.put("INFORM_COUPON_TIMEOUT","优惠券到期提醒");
    }

    /**
     * Uses the same key set as informTitleMap. Some types share a drawable, for example
     * INFORM_COUPON and INFORM_MODEL_VIP_OPEN.
     */
    public static Map<String, Integer> informIconMap=new HashMap<>();
    static {
        informIconMap.put("INFORM_BALANCE_NOTENOUGH",R.drawable.balancenotenough);
        informIconMap.put("INFORM_VIP_EXPIRE",R.drawable.vipexpire);
        informIconMap.put("INFORM_COUPON",R.drawable.vipnotice);
        informIconMap.put("INFORM_RENDERJOB_STATE",R.drawable.renderimg);
        informIconMap.put("INFORM_MODEL_CHECK",R.drawable.modelcheck);
        informIconMap.put("INFORM_EARNINGS",R.drawable.earning);
        informIconMap.put("INFORM_WITHDRAW_STATE",R.drawable.withdrawstatus);
        informIconMap.put("MODEL_CORRECTION",R.drawable.modelcorrection);
        informIconMap.put("MODEL_USER_FEEDBACK",R.drawable.userfeedback);
        informIconMap.put("TRAIN_FEEDBACK",R.drawable.trainfeedback);
        informIconMap.put("INFORM_UPLOAD_PERMISSIONS",R.drawable.uploadpermissions);
        informIconMap.put("INFORM_MODEL_COUPON_DOWN",R.drawable.modeldown);
        informIconMap.put("INFORM_MODEL_VIP_OPEN",R.drawable.vipnotice);
        informIconMap.put("INFORM_COUPON_TIMEOUT",R.drawable.modeldown);
    }

    /**
     * Splits on the ASCII comma, replaces each code with its appNameMap label and joins with the
     * full-width comma "，". Tokens are not trimmed, so " APP_NUKE_DEFAULT" with a leading space
     * stays unmapped. A null argument throws NullPointerException at split. Example:
     * "APP_VRAY_STILL,APP_FOO" becomes "Vray效果图，APP_FOO".
     */
    public static String mapAppNames(String appNames) {
        List<String> appNameList = new ArrayList<>();
        // String.split drops trailing empty strings. "a,,b" keeps its middle empty token, which
        // maps through the "" key to "". Input "," yields an empty array.
        String[] appNameArray = appNames.split(",");
        for (int i = 0; i < appNameArray.length; i++) {
            String appName = appNameMap.get(appNameArray[i]);
            // Codes with no entry are kept verbatim, so new server codes still show something.
            if (appName == null) {
                appNameList.add(appNameArray[i]);
            } else {
                appNameList.add(appName);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The list is empty only when split returns no elements, for example for input ",", and
        // the method then returns "". Input "" splits into one empty token and also returns "".
        if (appNameList.size() > 0) {
            for (int i = 0; i < appNameList.size(); i++) {
                // The separator goes only between items, so the result never ends with a comma.
                if (i < appNameList.size() - 1) {
                    stringBuilder.append(appNameList.get(i) + "，");
                } else {
                    stringBuilder.append(appNameList.get(i));
                }

            }
        }
        return stringBuilder.toString();
    }

    /**
     * 时间戳转化为日期时间
     * @param myTime 毫秒时间戳
     * @return 格式化后的字符串
     */
    public static String formatDateTime(long myTime){
        // A new formatter is built on each call, so threads share no SimpleDateFormat instance. It
        // uses the device's default time zone and locale; HH is the 24-hour clock.
        DateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(myTime);
        String time = sdf.format(date);
        return time;
    }
    /**
     * 时间戳转化为日期
     * @param myTime 毫秒时间戳
     * @return 格式化后的字符串
     */
    public static String formatDate(long myTime){
        // Keeps only year, month and day; the time of day is dropped, not rounded.
        DateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(myTime);
        String time = sdf.format(date);
        return time;
    }

    /**
     * 时间戳转化为日期时间（斜杠）
     * @param myTime 毫秒时间戳
     * @return 格式化后的字符串
     */
    public static String formatDateTimeSlash(long myTime){
        // Gives the same fields as formatDateTime but with slashes between the date parts.
        DateFormat sdf= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(myTime);
        String time = sdf.format(date);
        return time;
    }

    /**
     * 时间戳转化为日期时间到分（.）
     * @param myTime 毫秒时间戳
     * @return 格式化后的字符串
     */
    public static String formatDateMinute(long myTime){
        // Shows minutes only and truncates the seconds; for example, a time of 12:34:59 prints as
        // 12:34.
        DateFormat sdf= new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(myTime);
        String time = sdf.format(date);
        return time;
    }

}
