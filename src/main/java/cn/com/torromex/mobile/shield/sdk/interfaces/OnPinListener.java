/*
 * Receives a PIN entry result: success flag, message, old and new PIN.
 */
package cn.com.torromex.mobile.shield.sdk.interfaces;

public abstract interface OnPinListener
{
  public abstract void OnPinCallBack(boolean success, String message, String oldPin, String newPin);
}
