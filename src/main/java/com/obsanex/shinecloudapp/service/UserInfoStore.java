/*
 * Keeps the client ID in the private "userInfo" preferences file. saveClientId writes it and
 * getClientId reads it back.
 */
package com.obsanex.shinecloudapp.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsanex.shinecloudapp.MyApplication;

public class UserInfoStore {

    /**
     * Set once when the class loads, so the application instance must already exist before first
     * use.
     */
    static Context appContext = MyApplication.getInstance();

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public UserInfoStore(){
        prefs = appContext.getSharedPreferences("userInfo", appContext.MODE_PRIVATE);
        editor = prefs.edit();
    }

    //保存客户端ID
    public void saveClientId(String clientId) {
        editor.putString("C_ID", clientId);
        editor.commit();
    }

    public String getClientId(){
        // Returns an empty string if no ID was saved.
        String clientId = prefs.getString("C_ID","").toString();
        return clientId;
    }

}
