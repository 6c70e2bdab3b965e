/*
 * Generic async callback, one result or an error message; extends Serializable.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

import java.io.Serializable;

public abstract interface SccaCallBack<T>
  extends Serializable
{
  public abstract void onSuccess(T result);
  
  public abstract void onError(String message);
}
