/*
 * Checked exception carrying a ResultCode; its message is the code's toString(), or
 * toString(message) when detail text is given.
 */
package cn.com.torromex.mobile.shield.sdk.ex;

public class SCCAException extends Exception
{
  private ResultCode rc;
  
  public SCCAException(ResultCode resultCode)
  {
    super(resultCode.toString());
    this.rc = resultCode;
  }
  
  public SCCAException(ResultCode resultCode, String message)
  {
    super(resultCode.toString(message));
    this.rc = resultCode;
  }
  
  // Skips capturing the stack trace
  public synchronized Throwable fillInStackTrace()
  {
    return this;
  }
}
