/*
 * Turns certificate operations and two JSON posts into listener callbacks delivered through
 * Android Handlers. Each certificate method checks its argument types, builds a CertHandler around
 * the caller's listener and starts an SXCACertApi request. That request's ResponseListener turns
 * the outcome into a Message and posts it to the handler: CODE_SUCCESS carries the response Data,
 * CODE_ERROR carries a CertResponse. The handler then calls the listener on its own Looper thread.
 * login and eseal post a JSON body through HttpRequest with a LoginHandler. Checked exceptions
 * raised during setup reach the caller unchanged through sneakyThrow.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.ResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.core.api.cert.SXCACertApi;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.common.util.CommonUtils;
import quatetix.saas.mobileshield.sdk.common.util.HttpRequest;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

/**
 * Description : ESeal接口层
 */
public class EsealModelimpl implements EsealModel {

    /**
     * Used as Message.what values between the response listeners and CertHandler, whose switch
     * matches on exactly these two.
     */
    private static final int CODE_SUCCESS = 0xbe;
    private static final int CODE_ERROR = 0xbf;
    private final Context mContext;
    private final String packageName;
    /**
     * Replaced by the constructor argument; login and eseal each build their own local map instead
     * of reading it.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Shared handler read only by the two-argument sendMessage, which sends nothing while it is
     * null; set through setCertHandler.
     */
    private CertHandler mICertHandler = null;

    /**
     * The context is kept for the object's lifetime and handed to every SXCACertApi, HttpRequest
     * and handler created here.
     */
    public EsealModelimpl(Context context, Map<String, String> headers) {
        mContext = context;
        packageName = CommonUtils.getPackageName(mContext);
        this.headers = headers;
    }

    /**
     * 获取服务器随机数
     */
    @Override
    public void SXCAGetServerRandom(ICertBaseListener mCallBack) {
        // Each request gets its own handler, created before the request is started.
        final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
        // This method has no instanceof check, so a listener that is not an SXCACertBaseListener
        // fails with ClassCastException at the cast above, before any request starts.
        SXCACertApi bs = new SXCACertApi(mContext);
        bs.getServerRandom(new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                // Only the form is checked here. A form with null Data is still posted as success,
                // and CertHandler then reports it as a conversion error.
                if (res_data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                } else {
                    CertResponse certResponse = new CertResponse();
                    // A null form is reported as an error with a fixed result code and no message.
                    certResponse.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                CertResponse certResponse = new CertResponse();
                // The server's own result and msg are copied, so the listener sees the failure
                // code as received.
                certResponse.setResult(sendData.result);
                certResponse.setMsg(sendData.msg);
                sendMessage(certHandler, CODE_ERROR, certResponse);
            }
        }, SXCACertResponseForm.class);
    }

    /**
     * 获取业务数据
     */
    @Override
    public void SXCAGetBusinessData(SXCACertResponseCert cert, ICertBaseListener mCallBack) {
        final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
        SXCACertApi bs = new SXCACertApi(mContext);
        bs.getBusinessData(cert, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                // Unlike SXCAGetServerRandom, both the form and its Data must be non-null;
                // otherwise the same fixed error code as for a null form is posted.
                if (res_data != null && res_data.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(sendData.result);
                certResponse.setMsg(sendData.msg);
                sendMessage(certHandler, CODE_ERROR, certResponse);
            }
        }, SXCACertResponseForm.class);
    }


    /**
     * 用户证书变更
     *
     * @param certChange：请求参数
     * @param mCallBack:请求服务器返回数据
     */
    @Override
    public void SXCAchangeCert(BaseMSInfo msInfo, BaseRequestData certChange, ICertBaseListener mCallBack) {
        // The type checks run before any handler or request is created, so a wrong argument fails
        // synchronously and the listener is never called.
        try {
            if (!(certChange instanceof SXCACertRequestData))
                throw new Exception("Please enter the correct request parameters.");
            if (!(mCallBack instanceof SXCACertBaseListener))
                throw new Exception("Please enter the correct request listener.");
            // Each request keeps its own handler, so overlapping requests answer their own listeners.
            final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
            SXCACertApi bs = new SXCACertApi(mContext);
            bs.changeCert(msInfo, (SXCACertRequestData) certChange, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                    if (res_data != null && res_data.Data != null) {
                        sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(sendData.result);
                    certResponse.setMsg(sendData.msg);
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }, SXCACertResponseForm.class);
        } catch (Exception e) {
            // The checked Exception from the type checks, or anything thrown while starting the
            // request, propagates unchanged even though the method declares no throws.
            throw sneakyThrow(e);
        }
    }

    /**
     * 用户证书延期
     */
    @Override
    public void SXCAdelayCert(BaseMSInfo msInfo, BaseRequestData certPostpone, ICertBaseListener mCallBack) {
        try {
            // Same validation, handler setup and response mapping as SXCAchangeCert; only the
            // SXCACertApi call differs.
            if (!(certPostpone instanceof SXCACertRequestData))
                throw new Exception("Please enter the correct request parameters.");
            if (!(mCallBack instanceof SXCACertBaseListener))
                throw new Exception("Please enter the correct request listener.");
            SXCACertRequestData data = (SXCACertRequestData) certPostpone;
            final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
            SXCACertApi bs = new SXCACertApi(mContext);
            bs.delayCert(msInfo, data, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                    if (res_data != null && res_data.Data != null) {
                        sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(sendData.result);
                    certResponse.setMsg(sendData.msg);
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }, SXCACertResponseForm.class);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 获取新数字证书
     */
    @Override
    public void SXCAgenerateCert(BaseMSInfo msInfo, BaseRequestData certDigits, ICertBaseListener mCallBack) {
        try {
            // Same validation and mapping as the other certificate calls, ending in generateCert.
            if (!(certDigits instanceof SXCACertRequestData))
                throw new Exception("Please enter the correct request parameters.");
            if (!(mCallBack instanceof SXCACertBaseListener))
                throw new Exception("Please enter the correct request listener.");
            final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
            SXCACertApi bs = new SXCACertApi(mContext);
            bs.generateCert(msInfo, (SXCACertRequestData) certDigits, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                    if (res_data != null && res_data.Data != null) {
                        sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(sendData.result);
                    certResponse.setMsg(sendData.msg);
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }, SXCACertResponseForm.class);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * 用户证书吊销
     */
    @Override
    public void SXCArevokeCert(BaseMSInfo msInfo, BaseRequestData certRevocation, ICertBaseListener mCallBack) {
        try {
            // Same validation and mapping as the other certificate calls, ending in revokeCert.
            if (!(certRevocation instanceof SXCACertRequestData))
                throw new Exception("Please enter the correct request parameters.");
            if (!(mCallBack instanceof SXCACertBaseListener))
                throw new Exception("Please enter the correct request listener.");
            final CertHandler certHandler = new CertHandler(mContext, (SXCACertBaseListener) mCallBack);
            SXCACertApi bs = new SXCACertApi(mContext);
            bs.revokeCert(msInfo, (SXCACertRequestData) certRevocation, new ResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    SXCACertResponseForm res_data = (SXCACertResponseForm) result;
                    if (res_data != null && res_data.Data != null) {
                        sendMessage(certHandler, CODE_SUCCESS, res_data.Data);
                    } else {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }

                @Override
                public void onFailure(SocketResponseForm.SocketResponseData sendData) {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult(sendData.result);
                    certResponse.setMsg(sendData.msg);
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }, SXCACertResponseForm.class);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void login(String LoginUrl, LoginInfo loginInfo, LoginReturnListener mCallBack) {
        try {
            // When CommonUtils.isEmpty reports the URL as empty, this Exception reaches the caller
            // through sneakyThrow before any request is built.
            if (CommonUtils.isEmpty(LoginUrl)) throw new Exception("urlIsEmptyOrNull");

            // This local map shadows the headers field, so the request carries only the
            // Content-Type header set here.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String
                    Json =
                    new a.b.a.g()
                            .b()
                            .a()
                            .a(loginInfo);

            // The reply is parsed as SecretKeyReturnDataBean, and LoginHandler delivers the
            // outcome to the LoginReturnListener.
            HttpRequest request = new HttpRequest(mContext, "post", SecretKeyReturnDataBean.class);
            request.setUrl(LoginUrl)
                    .setHeaders(headers)
                    .setBody(Json)
                    .setHandler(new LoginHandler(mContext, mCallBack))
                    .setHeaders(headers)
                    .start();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void eseal(String url, SynchroInfo synchroInfo, String token,String publicKey, LoginReturnListener mCallBack) {
        try {
            // The token is checked before the URL, so when both are empty the message is
            // tokenIsEmptyOrNull.
            if (CommonUtils.isEmpty(token)) throw new Exception("tokenIsEmptyOrNull");
            if (CommonUtils.isEmpty(url)) throw new Exception("urlIsEmptyOrNull");
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The token travels in the X-AUTH-TOKEN header alongside Content-Type.
            headers.put("X-AUTH-TOKEN", token);

            String
                    Json =
                    new a.b.a.g()
                            .b()
                            .a()
                            .a(synchroInfo);

            // Uses the same response class and LoginHandler as login, so both calls report through
            // the same kind of listener.
            HttpRequest request = new HttpRequest(mContext, "post", SecretKeyReturnDataBean.class);
            request.setUrl(url)
                    .setHeaders(headers)
                    .setBody(Json)
                    .setHandler(new LoginHandler(mContext, mCallBack))
                    .setHeaders(headers)
                    .start();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    public boolean saveYMDATA(String fName, String pName, String pCode) {
        // Returns whatever BusinessLocalPublicUtils.saveYMDATA reports.
        return BusinessLocalPublicUtils.saveYMDATA(mContext, fName, pName, pCode);
    }

    @Override
    public String readYMDATA(String fName, String pName) {
        Map<String, Object> cm = BusinessLocalPublicUtils.readYMDATA(mContext, fName, pName);
        // The value is looked up under fName and pName joined with no separator, e.g. "cfg" and
        // "pin" give the key "cfgpin". An absent key yields null, and a non-String value makes the
        // cast throw ClassCastException.
        return (String) cm.get(fName + pName);
    }

    /**
     * 将受检异常原样抛出，不在方法签名中声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast checks nothing and the original Throwable is thrown as is. The
        // method never returns; its RuntimeException return type lets callers write throw
        // sneakyThrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * 异步返回线程，以供子线程调用刷新UI
     *
     * @param CODE 标识
     * @param data 数据
     */
    private void sendMessage(int CODE, Object data) {
        // With no shared handler set, the message is dropped and no listener hears of it.
        if (mICertHandler != null) {
            Message msg = new Message();
            msg.what = CODE;
            msg.obj = data;
            mICertHandler.sendMessage(msg);
        }
    }

    /**
     * 发送到指定请求自己的回调处理
     */
    private void sendMessage(CertHandler handler, int CODE, Object data) {
        // This may run on whatever thread calls the ResponseListener; the handler then delivers
        // handleMessage on its own Looper thread.
        Message msg = new Message();
        msg.what = CODE;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * 请求回传监听设置
     * @param mCallBack：监听
     */
    private void backListenCertListener(SXCACertBaseListener mCallBack) {
        // Builds a handler for this listener and stores it as the shared mICertHandler, replacing
        // any earlier one.
        CertHandler iCertHandler = new CertHandler(mContext, mCallBack);
        setCertHandler(iCertHandler);
    }

    /**
     * 证书请求结果回调处理
     */
    private static class CertHandler extends Handler {
        /**
         * Held weakly: once the context has been collected, handleMessage drops every message and
         * the listener is never called.
         */
        private final WeakReference<Context> mContext;
        private final SXCACertBaseListener mCallBack;

        /**
         * The no-argument Handler constructor binds to the constructing thread's Looper. The
         * certificate methods must therefore run on a thread that has a Looper, and listeners are
         * called on that thread.
         */
        CertHandler(Context context, SXCACertBaseListener callBack) {
            mContext = new WeakReference<>(context);
            this.mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = mContext.get();
            if (activity != null) {
                // Any what value other than the two codes is ignored.
                switch (msg.what) {
                    case CODE_SUCCESS:
                        SXCACertResponseStr outData = null;
                        try {
                            // A payload of another type throws ClassCastException, which is caught
                            // and leaves outData null; a null payload also ends here as null.
                            outData = (SXCACertResponseStr) msg.obj;
                        } catch (Exception e) {
                            // 转换失败时按空数据处理
                        }
                        if (outData != null) {
                            mCallBack.onReqSuccess(outData);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            // A null payload and an unconvertible one are both reported with this
                            // fixed code and message.
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            mCallBack.onReqError(certResponse);
                        }
                        break;
                    case CODE_ERROR:
                        // Every CODE_ERROR message sent in this class carries a CertResponse built
                        // by a response listener.
                        CertResponse sendCertData = (CertResponse) msg.obj;
                        mCallBack.onReqError(sendCertData);
                        break;
                }
            }
        }
    }

    /**
     * Applies the same weak-context rule as CertHandler to the login and eseal requests, acting
     * only on messages whose what is 100 or 102 and ignoring any other.
     */
    public static class LoginHandler extends Handler {
        private final WeakReference<Context>
                mContext;
        private final LoginReturnListener
                mCallBack;

        public LoginHandler(Context context, LoginReturnListener callBack) {
            mContext = new WeakReference<Context>(context);
            mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = mContext.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        String resultDataOne = null;
                        try {
                            // A null or non-String payload leads to onError with a fixed code
                            // instead of onSuccess.
                            resultDataOne = (String) msg.obj;
                        }catch (Exception e){
                            // 转换失败时按空数据处理
                        }
                        if (resultDataOne != null) {
                            mCallBack.onSuccess(resultDataOne);
                        }else{
                            mCallBack.onError("0X00520000");
                        }
                        break;
                    case 102:
                        // The payload must be a String or null; unlike case 100, this cast is not
                        // wrapped in a try.
                        mCallBack.onError((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Only backListenCertListener calls this.
     */
    private void setCertHandler(CertHandler iCertHandler) {
        mICertHandler = iCertHandler;
    }
}
