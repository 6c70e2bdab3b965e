/*
 * Runtime exception carrying a ResultCode, whose message is that code's JSON rendering with an
 * optional custom text.
 */
package cn.com.torromex.mobile.shield.sdk.ex;

public class SCCARuntimeException extends RuntimeException implements CustomizedEx {
    private ResultCode rc;
    private String msg;

    public SCCARuntimeException(ResultCode rc) {
        // msg stays null here, so getCustomizedMsg also returns the default text.
        super(rc.toString());
        this.rc = rc;
    }

    public SCCARuntimeException(ResultCode rc, String msg) {
        super(rc.toString(msg));
        this.msg = msg;
        this.rc = rc;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    @Override
    public ResultCode getResultCode() {
        return rc;
    }

    @Override
    public String getCustomizedMsg() {
        return rc.toString(msg);
    }
}
