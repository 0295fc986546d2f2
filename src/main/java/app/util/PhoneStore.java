/*
 * Saves and reads three phone strings in the app-private preferences file named "date", under the
 * keys phone1, phone2 and phone3. Each setter writes asynchronously with apply, and each getter
 * returns null when its key was never saved.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description:将phone的值保存于手机
 */
public class PhoneStore {
    public static void setPhone1(String phone,Context context){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("phone1",phone);
        editor.apply();
    }
    public static void setPhone2(String phone,Context context){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("phone2",phone);
        editor.apply();
    }
    public static void setPhone3(String phone,Context context){
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("phone3",phone);
        editor.apply();
    }

    public static String getPhone1(Context context){
        return getPreferences(context).getString("phone1",null);
    }
    public static String getPhone2(Context context){
        return getPreferences(context).getString("phone2",null);
    }
    public static String getPhone3(Context context){
        return getPreferences(context).getString("phone3",null);
    }

    /**
     * Every method goes through this, so all three keys share one file; renaming it would make
     * values already stored unreachable.
     */
    public static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("date",Context.MODE_PRIVATE);
    }
}
