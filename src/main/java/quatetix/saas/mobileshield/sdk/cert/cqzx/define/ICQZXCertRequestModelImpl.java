/*
 * Carries certificate operations out through CertRequestPresenter and reports each result to an
 * ICQZXCertBaseListener on the thread that started the call. Each working operation checks the
 * request and listener types, wraps the listener in a new ICertHandler, and starts the presenter
 * request with an anonymous SocketResponseListener. It then stores a further handler through
 * backListenCertListener. The socket callbacks turn the parsed CQZXCertResponseForm into a
 * CODE_SUCCESS or CODE_ERROR Message, and ICertHandler turns that Message into onReqSuccess or
 * onReqError. generateCert, updateCert and doOtherThings throw, and recoverCertThird returns
 * without acting.
 */
package quatetix.saas.mobileshield.sdk.cert.cqzx.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.define.ICertRequestModel;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.ExtendCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.GenerateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertUserInfoRequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.request.UpdateCertWithP10RequestData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.cqzx.bean.response.CQZXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.cqzx.listener.ICQZXCertBaseListener;

public class ICQZXCertRequestModelImpl implements ICertRequestModel{
    /**
     * These are the only two Message.what values that handleMessage acts on, so they must stay
     * distinct. Any other value is ignored.
     */
    private static final int CODE_SUCCESS = 0xBE;
    private static final int CODE_ERROR = 0xBF;
    /**
     * The same context goes to every presenter and every handler, and the handler keeps only a
     * weak reference to it.
     */
    private final Context mContext;
    /**
     * Holds only the most recent call's handler. Callbacks send through the handler of their own
     * call, so a second call made before the first one answers does not redirect its response.
     */
    private ICertHandler mICertHandler = null ;

    public ICQZXCertRequestModelImpl(Context context) {
        mContext = context;
    }

    /**
     * This method always throws without calling the listener, so certificates can only be created
     * here through generateCertWithP10.
     */
    @Override
    public void generateCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * This method returns at once and never calls the listener, so a caller waiting for a callback
     * from it gets none.
     */
    @Override
    public void recoverCertThird(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        return;
    }

    @Override
    public void generateCertWithP10(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {

        // Both type checks run before anything is sent. A mismatch throws a plain Exception to the
        // caller, no request starts, and the listener is never called.
        if (!(baseRequestData instanceof GenerateCertWithP10RequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        // The handler is built on the calling thread and takes that thread's Looper. That thread
        // must therefore have a Looper, and the listener callbacks later run on it.
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        // A fresh presenter serves each call. Passing CQZXCertResponseForm.class tells it which
        // type to parse the reply into, and onSuccess casts the reply to that type.
        new CertRequestPresenter(mContext).generateCertWithP10(mMSInfo, (GenerateCertWithP10RequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                // A null form or null Data becomes an error with result "0x00b20000" and no
                // message. Otherwise, getResponseCert's value is sent as success even if it is
                // null, and handleMessage then turns a null into the "0x00b10000" error.
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                // Result and msg are copied from the socket error data, which is dereferenced
                // without a null check.
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        // The callbacks send through certHandler, which is made for this call before the
        // request is started.
        backListenCertListener((ICQZXCertBaseListener) listener);
    }

    /**
     * This method always throws, so certificate updates here go only through updateCertWithP10.
     */
    @Override
    public void updateCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Follows the same flow as generateCertWithP10, but it requires UpdateCertWithP10RequestData
     * and calls the presenter's updateCertWithP10.
     */
    @Override
    public void updateCertWithP10(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {


        if (!(baseRequestData instanceof UpdateCertWithP10RequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).updateCertWithP10(mMSInfo, (UpdateCertWithP10RequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        // After the request has started, mICertHandler is replaced with a new handler for this
        // listener. The callbacks above keep using certHandler.
        backListenCertListener((ICQZXCertBaseListener) listener);

    }

    /**
     * Freezing takes UpdateCertStatusRequestData, the same type that thawCert and revokeCert use.
     * certType is not filled in here, so it goes out as the caller set it.
     */
    @Override
    public void freezeCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {


        if (!(baseRequestData instanceof UpdateCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).freezeCert(mMSInfo, (UpdateCertStatusRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        backListenCertListener((ICQZXCertBaseListener) listener);

    }

    /**
     * Differs from freezeCert only in the presenter method it calls. The type checks and the
     * callback handling are the same.
     */
    @Override
    public void thawCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {


        if (!(baseRequestData instanceof UpdateCertStatusRequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).thawCert(mMSInfo, (UpdateCertStatusRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        backListenCertListener((ICQZXCertBaseListener) listener);

    }
/*
* 吊销证书
* */
    @Override
    public void revokeCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {
        // Unlike the other operations, nothing checks the types first. A wrong listener type
        // throws ClassCastException when its handler is made, and a wrong request type throws
        // ClassCastException at the presenter call.
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).revokeCert(mMSInfo, (UpdateCertStatusRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        // As in the other operations, the stored handler is replaced only after the presenter call
        // returns. If the cast at that call fails, the replacement never happens.
        backListenCertListener((ICQZXCertBaseListener) listener);
    }

    /**
     * Extending validity requires ExtendCertDateRequestData, and its dates reach the presenter
     * unchanged.
     */
    @Override
    public void delayCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {

        if (!(baseRequestData instanceof ExtendCertDateRequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).delayCert(mMSInfo, (ExtendCertDateRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        backListenCertListener((ICQZXCertBaseListener) listener);
    }
/*
* 重签发
* */
    @Override
    public void reissueCert(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {
        // Reissuing takes UpdateCertUserInfoRequestData, the same type changeCertUserInfo takes.
        // The two methods differ only in the presenter method they call.
        if (!(baseRequestData instanceof UpdateCertUserInfoRequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).reissueCert(mMSInfo, (UpdateCertUserInfoRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        backListenCertListener((ICQZXCertBaseListener) listener);
    }

    /**
     * Sends UpdateCertUserInfoRequestData through the presenter's changeCertUserInfo, with the
     * same checks and reply handling as reissueCert.
     */
    @Override
    public void changeCertUserInfo(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, final ICertBaseListener listener) throws Exception {

        if (!(baseRequestData instanceof UpdateCertUserInfoRequestData)) {
            throw new Exception("Please enter the correct request parameters." );
        }

        if (!(listener instanceof ICQZXCertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        final ICertHandler certHandler = new ICertHandler(mContext, (ICQZXCertBaseListener) listener);
        new CertRequestPresenter(mContext).changeCertUserInfo(mMSInfo, (UpdateCertUserInfoRequestData) baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CQZXCertResponseForm cqzxCertResponseForm = (CQZXCertResponseForm)o;
                if(cqzxCertResponseForm != null && cqzxCertResponseForm.Data != null){
                    sendMessage(certHandler, CODE_SUCCESS, cqzxCertResponseForm.Data.getResponseCert());
                }else {
                    CertResponse response = new CertResponse();
                    response.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, response);
                }

            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                CertResponse response = new CertResponse();
                response.setResult(socketResponseData.result);
                response.setMsg(socketResponseData.msg);
                sendMessage(certHandler, CODE_ERROR, response);
            }
        },CQZXCertResponseForm.class);

        backListenCertListener((ICQZXCertBaseListener) listener);
    }


    /**
     * This method always throws, and the listener is not called.
     */
    @Override
    public void doOtherThings(BaseMSInfo mMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * This is the only writer of mICertHandler. Each call overwrites the previous handler, so only
     * the listener of the latest call made through backListenCertListener is kept.
     */
    private void setCertHandler(ICertHandler mICertHandler) {
        this.mICertHandler = mICertHandler;
    }
    /**
     * Builds a new handler on the current thread for the listener. This is a separate object from
     * the per-call handler the callbacks send through.
     */
    private void backListenCertListener(ICQZXCertBaseListener listener) {
        setCertHandler(new ICertHandler(mContext, listener));
    }

    /**
     * Sends through the stored handler and silently drops the message when no handler has been
     * stored yet.
     */
    private void sendMessage(int type, Object obj){
        if(mICertHandler != null){
            Message message = new Message();
            message.what = type;
            message.obj = obj;
            mICertHandler.sendMessage(message);
        }
    }

    /**
     * handler is dereferenced without a check. Every caller passes the final certHandler that its
     * operation built before starting the request, so it is never null there.
     */
    private static void sendMessage(ICertHandler handler, int type, Object obj){
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Because the class is static and holds the context only weakly, a queued message does not
     * keep the context alive. The listener, however, is held strongly until the handler is
     * released.
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final ICQZXCertBaseListener listener;
        ICertHandler(Context context, ICQZXCertBaseListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context has been collected by the time the message is handled, the message is
            // dropped and the listener never hears about the call.
            Context context = mContextWeakReference.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case CODE_SUCCESS:
                    CQZXCertResponseData certResponseData = null;
                    // A ClassCastException from a payload of another type is swallowed here.
                    // certResponseData then stays null and the request is reported as the
                    // conversion error below.
                    try {
                        certResponseData = (CQZXCertResponseData) msg.obj;
                    } catch (Exception e) {

                    }
                    if (certResponseData != null) {
                        listener.onReqSuccess(certResponseData);
                    } else {
                        // Both a null payload and a payload of the wrong type end here, and they
                        // reach the listener as an error with result "0x00b10000" rather than as a
                        // success.
                        CertResponse response = new CertResponse();
                        response.setResult("0x00b10000");
                        response.setMsg("cert data conversion exception.");
                        listener.onReqError(response);
                    }
                    break;
                case CODE_ERROR:
                    // Every CODE_ERROR message built in this class carries a CertResponse, so this
                    // cast relies on those senders. A null obj would be passed to onReqError as
                    // null.
                    CertResponse response = (CertResponse) msg.obj;
                    listener.onReqError(response);
                    break;
                // Messages with any other what value are ignored, and no listener method runs for
                // them.
                default:
                    break;
            }
        }
    }
}
