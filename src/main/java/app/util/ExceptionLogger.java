/*
 * Uniform exception output: each method prints the given exception's stack trace to standard error
 * and does nothing else.
 */
package app.util;

import android.content.Context;

import com.obsanex.shinecloudapp.MyApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Description:统一log输出
 */
public class ExceptionLogger {
    static Context context = MyApplication.getInstance();

    /**
     * Accepts any Exception; the two typed variants below behave the same way.
     */
    public static void printException(Exception e) {
        e.printStackTrace();
    }

    public static void printJsonException(JSONException e) {
        e.printStackTrace();
    }

    public static void printEncodingException(UnsupportedEncodingException e) {
        e.printStackTrace();
    }
}
