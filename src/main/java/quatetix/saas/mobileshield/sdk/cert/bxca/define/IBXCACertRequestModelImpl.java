package quatetix.saas.mobileshield.sdk.cert.bxca.define;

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
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.GenerateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.request.UpdateCertsRequest;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.bxca.listener.IBXCACertBaseListener;

/**
 * Implements ICertRequestModel for this CA. Each call's request and listener are type-checked, the
 * request goes to a fresh CertRequestPresenter, and its socket callbacks become Android messages.
 * Six operations (generateCert, updateCert, revokeCert, delayCert, recoverCertThird,
 * changeCertUserInfo) share one shape: build and store an ICertHandler around the
 * IBXCACertBaseListener, send CODE_SUCCESS or CODE_ERROR to it from the presenter callback, and
 * let handleMessage call onReqSuccess or onReqError. The other six throw at once. The handler is
 * created inside the call, so the listener runs on the calling thread's Looper.
 */
public class IBXCACertRequestModelImpl implements ICertRequestModel {
    /**
     * Message what codes read only by ICertHandler.handleMessage; they just need to differ from
     * each other, and a message with any other what is ignored there.
     */
    private final static int CODE_SUCCESS = 0xBE;//成功
    private final static int CODE_ERROR = 0xBF;//错误

    /**
     * Given to every presenter and wrapped weakly by every handler; once a handler's weak copy is
     * cleared, that handler drops results without calling the listener.
     */
    private final Context mContext;
    /**
     * Null until the first accepted call and replaced by each accepted call; rejected calls throw
     * before touching it.
     */
    private ICertHandler mICertHandler = null;

    public IBXCACertRequestModelImpl(Context context) {
        mContext = context;
    }

    /**
     * Throws before any request work and leaves mICertHandler unchanged; generateCert below still
     * reaches the presenter's method of the same name.
     */
    @Override
    // 未实现，请使用generateCert
    public void generateCertWithP10(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Network outcomes reach the listener later through the handler, not through this method's
     * return; only the type checks can throw from here.
     */
    @Override
    public void generateCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        // Both checks must pass. When both fail, the request message wins because the request is
        // tested first. Example: a GenerateCertRequest with a listener that is not an
        // IBXCACertBaseListener throws the listener message.
        if (requestForm instanceof GenerateCertRequest
                && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            // Read back right after backListenCertListener set it, into a final local that the
            // anonymous callbacks can capture, so this call's results go to this call's listener.
            final ICertHandler certHandler = mICertHandler;
            // A new presenter for each call; nothing from it is kept on this instance.
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            // BXCACertResponseForm.class tells the presenter what type to produce, and the cast in
            // onSuccess relies on it.
            mCertRequestPresenter.generateCertWithP10(serviceInfo, ((GenerateCertRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    // The success payload is Data.getResponseCert(), which the handler casts to
                    // BXCACertResponseData. A null form or null Data becomes an error with the
                    // fixed result 0x00b20000 and no message, so the listener still gets an
                    // answer.
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    // Copies the socket layer's result and msg unchanged into a CertResponse, so
                    // the listener sees the same codes the presenter reported.
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof GenerateCertRequest)) {
                // Thrown synchronously before any handler is built, so the handler stored by an
                // earlier call stays in place.
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Throws at once; updateCert below uses the presenter's updateCertWithP10 instead.
     */
    @Override
    // 未实现，请使用updateCert
    public void updateCertWithP10(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Same flow as generateCert, except that it takes UpdateCertsRequest and calls the presenter's
     * updateCertWithP10.
     */
    @Override
    public void updateCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        // UpdateCertsRequest is also the only request accepted by delayCert, recoverCertThird and
        // changeCertUserInfo; these four methods differ only in which presenter method they call.
        if (requestForm instanceof UpdateCertsRequest && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            final ICertHandler certHandler = mICertHandler;
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            mCertRequestPresenter.updateCertWithP10(serviceInfo, ((UpdateCertsRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof UpdateCertsRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Throws at once; no handler is set and the listener is never called.
     */
    @Override
    // 未实现
    public void freezeCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    @Override
    // 未实现
    public void thawCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Only operation that takes RevokeCertRequest; its success and error handling match
     * generateCert, including result 0x00b20000 for an empty response.
     */
    @Override
    // 已实现
    public void revokeCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        if (requestForm instanceof RevokeCertRequest
                && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            final ICertHandler certHandler = mICertHandler;
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            mCertRequestPresenter.revokeCert(serviceInfo, ((RevokeCertRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof RevokeCertRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Passes the UpdateCertsRequest to the presenter's delayCert as it is; this class checks only
     * the request's type, not fields such as endTime.
     */
    @Override
    // 已实现
    public void delayCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        if (requestForm instanceof UpdateCertsRequest && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            final ICertHandler certHandler = mICertHandler;
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            mCertRequestPresenter.delayCert(serviceInfo, ((UpdateCertsRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof UpdateCertsRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Same UpdateCertsRequest flow as updateCert, routed to the presenter's recoverCertThird.
     */
    @Override
    // 已实现
    public void recoverCertThird(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        if (requestForm instanceof UpdateCertsRequest && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            final ICertHandler certHandler = mICertHandler;
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            mCertRequestPresenter.recoverCertThird(serviceInfo, ((UpdateCertsRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof UpdateCertsRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Throws at once without building a handler, like freezeCert and thawCert.
     */
    @Override
    // 未实现
    public void reissueCert(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Same UpdateCertsRequest flow as updateCert, routed to the presenter's changeCertUserInfo.
     */
    @Override
    // 已实现
    public void changeCertUserInfo(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        if (requestForm instanceof UpdateCertsRequest && listener instanceof IBXCACertBaseListener) {
            // 参数正确，执行方法
            backListenCertListener((IBXCACertBaseListener) listener);
            final ICertHandler certHandler = mICertHandler;
            CertRequestPresenter mCertRequestPresenter = new CertRequestPresenter(mContext);
            mCertRequestPresenter.changeCertUserInfo(serviceInfo, ((UpdateCertsRequest) requestForm), new SocketResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    BXCACertResponseForm responseForm = ((BXCACertResponseForm) data);
                    if (responseForm != null && responseForm.Data != null) {
                        // 数据正确，返回结果
                        sendMessage(certHandler, CODE_SUCCESS, responseForm.Data.getResponseCert());
                    } else {
                        // 解析异常
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b20000");
                        sendMessage(certHandler, CODE_ERROR, mCertResponse);
                    }
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData error) {
                    CertResponse mCertResponse = new CertResponse();
                    mCertResponse.setResult(error.result);
                    mCertResponse.setMsg(error.msg);
                    sendMessage(certHandler, CODE_ERROR, mCertResponse);
                }
            }, BXCACertResponseForm.class);
        } else {
            // 参数错误，返回错误信息
            if (!(requestForm instanceof UpdateCertsRequest)) {
                throw new Exception("Please enter the correct request parameters.");
            }
            throw new Exception("Please enter the correct request listener.");
        }
    }

    /**
     * Throws at once; this model supports no extra operation through this entry point.
     */
    @Override
    public void doOtherThings(BaseMSInfo serviceInfo, BaseRequestData requestForm, ICertBaseListener listener) throws Exception {
        throw new Exception("Not implemented.");
    }

    /**
     * Holds the latest call's handler; each call's callbacks send through the handler made for
     * that call, so overlapping calls on the same instance each answer their own listener.
     */
    private void setCertHandler(ICertHandler mHandler) {
        this.mICertHandler = mHandler;
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so operations must
     * be called from a thread that has one, such as the main thread, and the listener runs there.
     */
    private void backListenCertListener(IBXCACertBaseListener listener) {
        setCertHandler(new ICertHandler(mContext, listener));
    }

    /**
     * Sends to the handler captured by the call rather than to mICertHandler, so a later call
     * cannot redirect this result; a new Message is built for each send.
     */
    private void sendMessage(ICertHandler handler, int msg, Object obj) {
        Message mMessage = new Message();
        mMessage.what = msg;
        mMessage.obj = obj;
        handler.sendMessage(mMessage);
    }

    /**
     * Uses the latest stored handler instead of a captured one, and drops the message when no
     * accepted call has set a handler yet.
     */
    private void sendMessage(int msg, Object obj) {
        if (mICertHandler != null) {
            Message mMessage = new Message();
            mMessage.what = msg;
            mMessage.obj = obj;
            mICertHandler.sendMessage(mMessage);
        }
    }

    /**
     * Static, so it holds no reference to the outer model; it keeps the listener strongly and the
     * Context only weakly.
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final IBXCACertBaseListener listener;

        ICertHandler(Context context, IBXCACertBaseListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been collected, the message is dropped and neither listener
            // method runs.
            final Context mContext = mContextWeakReference.get();
            if (mContext == null) {
                return;
            }
            // Any what other than the two codes matches no case and calls nothing.
            switch (msg.what) {
                case CODE_SUCCESS:
                    BXCACertResponseData certResponseData = null;
                    // The cast sits in a try so that a payload of another type becomes null
                    // instead of escaping handleMessage. That null, like a null payload, then
                    // reports 0x00b10000 with the conversion message.
                    try {
                        certResponseData = ((BXCACertResponseData) msg.obj);
                    } catch (Exception ignored) {
                    }
                    if (certResponseData != null)
                        listener.onReqSuccess(certResponseData);
                    else {
                        CertResponse mCertResponse = new CertResponse();
                        mCertResponse.setResult("0x00b10000");
                        mCertResponse.setMsg("cert data conversion exception.");
                        listener.onReqError(mCertResponse);
                    }
                    break;
                case CODE_ERROR:
                    // Every CODE_ERROR message sent by this class's operations carries a
                    // CertResponse built here, so the cast matches what is sent.
                    listener.onReqError(((CertResponse) msg.obj));
                    break;
            }
        }
    }
}
