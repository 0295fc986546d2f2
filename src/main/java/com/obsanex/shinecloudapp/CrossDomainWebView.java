/*
 * A WebView subclass adding two ways to register the http and https schemes as local, reaching
 * private WebView internals through reflection. enablecrossdomain reads mWebViewCore directly from
 * WebView. enablecrossdomain41 first reads mProvider, then takes mWebViewCore and mNativeClass
 * from that provider. Both catch every exception and only log it, so a missing field or method
 * leaves the view unchanged.
 */
package com.obsanex.shinecloudapp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CrossDomainWebView extends WebView
{
  public CrossDomainWebView(Context context) {
    super(context);
  }

  public CrossDomainWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CrossDomainWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  // Registers http and https as local schemes through the WebView's internal core via reflection
  public void enablecrossdomain() 
    {
      try
      {
        java.lang.reflect.Field field = WebView.class.getDeclaredField("mWebViewCore");
        field.setAccessible(true);
        Object webviewc = field.get(this);
        // The signature must match exactly, here a single String parameter; otherwise
        // getDeclaredMethod throws and the catch below logs it.
        java.lang.reflect.Method method = webviewc.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal", new Class[] { String.class });
        method.setAccessible(true);
        method.invoke(webviewc, new Object[]{"http"});
        method.invoke(webviewc, new Object[]{"https"});
      }
      catch (Exception e) {
        Log.d("custom webview", "enablecrossdomain error");
        e.printStackTrace();
      }
    }
  
  // Same registration, reached through the WebView's provider object
  public void enablecrossdomain41() 
  {
    Field debugField = null;
    Method debugMethod = null;
    try
    {
      // If this field is absent, debugField stays null and both later steps are skipped.
      debugField = WebView.class.getDeclaredField("mProvider");
      debugField.setAccessible(true);
    }
    catch (Exception e) {
      Log.e("custom webview", "enablecrossdomain error",e);
    }
    
    Object nativeClass = null;
    Object webviewc = null;
    Object provider = null;
    
    if (debugField != null) {
      try {
        provider= debugField.get(this);
        debugField = provider.getClass().getDeclaredField("mWebViewCore");
        debugField.setAccessible(true);
        webviewc = debugField.get(provider);

        // This value is passed as the first argument below, matching the int parameter of this
        // variant's method; invoke unboxes it.
        debugField = provider.getClass().getDeclaredField("mNativeClass");
        debugField.setAccessible(true);
        nativeClass = debugField.get(provider);

      } catch (Exception e) {
        Log.e("custom webview", "enablecrossdomain error",e);
      }
    }

    // Only nativeClass is checked, but it is read after webviewc in the same try, so a non-null
    // value means the mWebViewCore read completed without throwing.
    if (nativeClass != null) {
      
      try {	 
    	debugMethod = webviewc.getClass().getDeclaredMethod("nativeRegisterURLSchemeAsLocal", new Class[] { int.class,String.class });
    	debugMethod.setAccessible(true);
        debugMethod.invoke(webviewc, new Object[]{nativeClass,"http"});
        debugMethod.invoke(webviewc, new Object[]{nativeClass,"https"});
      } 
      catch (Exception e) {
        Log.e("custom webview", "enablecrossdomain error",e);
      }
    }
  }
}
