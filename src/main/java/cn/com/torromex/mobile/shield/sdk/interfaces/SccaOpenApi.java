/*
 * Starts certificate apply, makeup and update flows from an Activity, each reporting a CertResult
 * or an error message through an SccaCallBack.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

import android.app.Activity;

import cn.com.torromex.mobile.shield.sdk.entity.CertResult;

public abstract interface SccaOpenApi
{
  public abstract void applyCertWithController(Activity activity, SccaCallBack<CertResult> callBack);
  
  public abstract void makeUpCertWithController(Activity activity, SccaCallBack<CertResult> callBack);
  
  public abstract void updateCertWithController(Activity activity, String username, SccaCallBack<CertResult> callBack);
}
