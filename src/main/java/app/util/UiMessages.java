/*
 * Shows user-facing messages. A static table maps server error codes to Chinese text for toasts,
 * and formatDuration turns a millisecond count into a day/hour/minute/second/millisecond string.
 * showUpdateDialog shows an alert whose buttons open a download URL. Toasts use the application
 * context captured at class load, while the dialog uses the caller's context.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;

import java.util.HashMap;
import java.util.Map;

public class UiMessages {
    static Context context = MyApplication.getInstance();
    /**
     * Filled once by the static block below; several codes share text, such as 20012 and 20018.
     */
    private static Map<Integer, String> messages = new HashMap<>();

    static {
        messages.put(201, "失败");
        //系统错误
        messages.put(10000, "系统错误");
        messages.put(10001, "版本过低，请升级最新版本");
        messages.put(10002, "系统忙，请稍后再试");
        messages.put(10003, "系统正在升级，请稍后再试");

        //用户错误
        messages.put(20000, "用户名或密码错误");
        messages.put(20010, "非法用户名，不符合规则");
        messages.put(20011, "用户名已注册");
        messages.put(20012, "手机号已注册");
        messages.put(20013, "手机号不正确");
        messages.put(20014, "验证码不正确");
        messages.put(20015, "请求过于频繁，请稍后再试");
        messages.put(20016, "用户名和手机号不匹配");
        messages.put(20018, "手机号已注册");

        //客户端token错误
        messages.put(20200, "无效token,请重新登录一下");

        //账号错误
        messages.put(20500, "账户已欠费");

        messages.put(20600, "代金券未找到");
        messages.put(20601, "代金券已绑定");
        messages.put(20602, "根目录必须存在且必须为绝对路径");
        messages.put(20603, "文件名错误");
        messages.put(20604, "优惠券状态错误");
        messages.put(20605, "广告客户端uuid错误");
        messages.put(20606, "广告客类型错误");
        messages.put(20607, "客户端uuid或类型错误");
        messages.put(20608, "客户端uuid或类型错误");
        messages.put(20609, "优惠券类型错误类型错误");
        messages.put(20610, "优惠券未上线");
        messages.put(20611, "优惠券当前不可领取");
        messages.put(20612, "优惠券领取达到上限");

        //充值错误码
        messages.put(20700, "金额过低");
        messages.put(20701, "充值指定金额记录未找到");
        messages.put(20800, "活动未开始或已结束");
        messages.put(20801, "限购一次");
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(String ms) {
        // Unit sizes in ms are 1000, 60000, 3600000 and 86400000, all small enough for int.
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        // Non-numeric input throws NumberFormatException here.
        Long msl = Long.valueOf(ms);
        // Each unit takes what the larger units leave; for example, 90061001 ms gives 1 day, 1
        // hour, 1 minute, 1 second and 1 millisecond.
        Long day = msl / dd;
        Long hour = (msl - day * dd) / hh;
        Long minute = (msl - day * dd - hour * hh) / mi;
        Long second = (msl - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = msl - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        // Zero parts are skipped, so 3600000 gives just 1小时, and 0 or any negative input gives an
        // empty string, since no part is then above zero.
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        if (second > 0) {
            sb.append(second + "秒");
        }
        if (milliSecond > 0) {
            sb.append(milliSecond + "毫秒");
        }
        return sb.toString();
    }


    public static void showSlowNetworkToast() {
        Toast toast = Toast.makeText(context, "网速不给力啊，努力加载中", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 统一的错误代码显示toast
     */
    public static void showErrorCode(int errorCode) {
        // A code missing from the table shows "errorCode：" followed by the number.
        if (messages.get(errorCode) != null) {
            showToast(messages.get(errorCode));
        } else {
            showToast("errorCode：" + errorCode);
        }
    }

    /**
     * 统一的toast
     */
    public static void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 更新提示
     */
    public static void showUpdateDialog(final Context context, final String url) {
        // show() comes before setContentView so the custom layout goes onto the created window;
        // the lookups below expect btnP, alterTitle, alterContent and btnN in that layout.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialogalert);
        window.setGravity(Gravity.CENTER);
        Button btnP = (Button) window.findViewById(R.id.btnP);
        btnP.setText("更新");
        TextView title = (TextView) window.findViewById(R.id.alterTitle);
        title.setText("更新版本");
        TextView content = (TextView) window.findViewById(R.id.alterContent);
        content.setText("版本过低，请下载最新版本");
        // Opens the URL in whatever app handles ACTION_VIEW for it, through the caller's context,
        // then dismisses the dialog.
        btnP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        Button btnN = (Button) window.findViewById(R.id.btnN);
        btnN.setText("更新");
        // Same action as btnP, but it closes with cancel, which would also fire a cancel listener;
        // none is set here.
        btnN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                dialog.cancel();
            }
        });
    }
}
