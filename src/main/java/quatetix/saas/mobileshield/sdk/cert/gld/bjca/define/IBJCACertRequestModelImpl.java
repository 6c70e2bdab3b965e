/*
 * Sends certificate business requests and delivers their outcomes to a listener through an Android
 * Handler. Each public method checks that the request object and listener have the expected types,
 * then calls startRequest with its fixed business code. startRequest installs a new ICertHandler
 * for that listener in the shared mICertHandler field, sends the data through a new
 * CertRequestPresenter, and has the response callbacks post a success or error Message to that
 * handler. ICertHandler turns each Message into onReqSuccess or onReqError on the thread whose
 * Looper it is bound to. Only the most recent call's handler is kept in the field.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ExceptionHandlingRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RecoverKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.RevokeCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.SearchInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StopBusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.StoreBaseInfoRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UnlockCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UpdateBusStatusRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadAttachmentRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.DamageReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.InfoChangeRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.LostReplaceRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.UpdateCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;

public class IBJCACertRequestModelImpl {

    // 业务编码
    private static final String NEW_CERT_COMMAND = "NEW_CERT";// 新办证书请求
    /**
     * Each command string is the busCode that one public method passes to outData; the constant
     * names pair one to one with those methods.
     */
    private static final String UPDATE_CERT_COMMAND = "UPDATE_CERT";// 证书更新请求
    private static final String LOST_REPLACE_COMMAND = "LOST_REPLACE";// 补办证书请求(证书丢失、损坏的补办)
    private static final String DAMAGE_REPLACE_COMMAND = "DAMAGE_REPLACE";// 证书损坏补办请求
    private static final String INFO_CHANGE_COMMAND = "INFO_CHANGE";// 证书信息变更请求
    private static final String UPLOAD_KEY_COMMAND = "UPLOAD_KEY";// 上传旧证书公钥请求
    private static final String OBTAIN_CERT_COMMAND = "OBTAIN_CERT";// 获取证书返回结果
    private static final String EXCEPTION_HANDLING_COMMAND = "EXCEPTION_HANDLING";// 自助办证异常处理请求
    private static final String REVOKE_CERT_COMMAND = "REVOKE_CERT";// 证书吊销
    private static final String UNLOCK_CERT_COMMAND = "UNLOCK_CERT";// 证书解锁
    private static final String SEARCH_INFO_COMMAND = "SEARCH_INFO";// 申请信息查询
    private static final String STORE_BASE_INFO_COMMAND = "STORE_BASE_INFO";// 存储桌面基本信息
    private static final String UPDATE_BUS_STATUS_COMMAND = "UPDATE_BUS_STATUS";// 更新业务申请状态
    private static final String STOP_BUS_COMMAND = "STOP_BUS";// 中断一笔业务
    private static final String UPLOAD_ATTACHMENT_COMMAND = "UPLOAD_ATTACHMENT";// 上传附件
    private static final String RECOVER_KEY_COMMAND = "RECOVER_KEY";
    // 消息类型
    private static final int CODE_SUCCESS = 190;
    /**
     * These are the Message.what values the response callbacks post and that handleMessage
     * switches on; handleMessage ignores any other value.
     */
    private static final int CODE_ERROR = 191;
    /**
     * Held strongly here, but each ICertHandler holds it only weakly.
     */
    private final Context mContext;
    /**
     * Null until the first request; each startRequest replaces it with a handler for that
     * request's listener.
     */
    private ICertHandler mICertHandler = null;

    /**
     * Only stores the context; no handler exists until a request is started.
     */
    public IBJCACertRequestModelImpl(Context context) {
        mContext = context;
    }

    /**
     * Every public request method follows this pattern: request type check, listener type check,
     * then startRequest with that method's command constant.
     */
    public void newCert(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData,
            ICertBaseListener listener) throws Exception {
        // instanceof is false for null, so a null request also throws here; subclasses of
        // NewCertRequest are accepted.
        if (!(baseRequestData instanceof NewCertRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        // Checked after the request, so when both arguments are wrong the parameters message is
        // thrown. Either throw happens before startRequest, so the current handler is left
        // unchanged.
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, NEW_CERT_COMMAND,
                (NewCertRequest) baseRequestData, listener);
    }

    /**
     * Accepts only an UpdateCertRequest and an IBJCACertBaseListener, and sends under UPDATE_CERT.
     */
    public void updateCert(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof UpdateCertRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, UPDATE_CERT_COMMAND,
                (UpdateCertRequest) baseRequestData, listener);
    }

    /**
     * Sends a LostReplaceRequest under LOST_REPLACE; a wrong or null request or listener throws
     * before anything is sent.
     */
    public void lostReplace(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof LostReplaceRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, LOST_REPLACE_COMMAND,
                (LostReplaceRequest) baseRequestData, listener);
    }

    /**
     * Sends a DamageReplaceRequest under DAMAGE_REPLACE, using the same two type checks as the
     * other methods.
     */
    public void damageReplace(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof DamageReplaceRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, DAMAGE_REPLACE_COMMAND,
                (DamageReplaceRequest) baseRequestData, listener);
    }

    /**
     * Sends an InfoChangeRequest under INFO_CHANGE; its public fields are sent as set by the
     * caller.
     */
    public void infoChange(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof InfoChangeRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, INFO_CHANGE_COMMAND,
                (InfoChangeRequest) baseRequestData, listener);
    }

    /**
     * Sends an UploadKeyRequest under UPLOAD_KEY after the type checks.
     */
    public void uploadKey(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof UploadKeyRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, UPLOAD_KEY_COMMAND,
                (UploadKeyRequest) baseRequestData, listener);
    }

    /**
     * Sends an ObtainCertRequest under OBTAIN_CERT; a success reaches the listener as the
     * response's certificate data.
     */
    public void obtainCert(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof ObtainCertRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, OBTAIN_CERT_COMMAND,
                (ObtainCertRequest) baseRequestData, listener);
    }

    /**
     * Sends an ExceptionHandlingRequest under EXCEPTION_HANDLING after the same checks.
     */
    public void exceptionHandling(BaseMSInfo baseMSInfo,
            BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        if (!(baseRequestData instanceof ExceptionHandlingRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, EXCEPTION_HANDLING_COMMAND,
                (ExceptionHandlingRequest) baseRequestData, listener);
    }


    /**
     * Sends a RevokeCertRequest under REVOKE_CERT; a null request throws the parameters exception.
     */
    public void revokeCert(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        if (!(baseRequestData instanceof RevokeCertRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, REVOKE_CERT_COMMAND,
                (RevokeCertRequest) baseRequestData, listener);
    }
    /**
     * Sends an UnlockCertRequest under UNLOCK_CERT after the type checks.
     */
    public void unlockCert(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        if (!(baseRequestData instanceof UnlockCertRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, UNLOCK_CERT_COMMAND,
                (UnlockCertRequest) baseRequestData, listener);
    }

    /**
     * Sends a SearchInfoRequest under SEARCH_INFO; results arrive through the same success and
     * error path as the others.
     */
    public void searchInfo(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception{
        if (!(baseRequestData instanceof SearchInfoRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, SEARCH_INFO_COMMAND,
                (SearchInfoRequest) baseRequestData, listener);
    }

    /**
     * Sends a StoreBaseInfoRequest under STORE_BASE_INFO after the type checks.
     */
    public void storeBaseInfo(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof StoreBaseInfoRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, STORE_BASE_INFO_COMMAND,
                (StoreBaseInfoRequest) baseRequestData, listener);
    }

    /**
     * Sends an UpdateBusStatusRequest under UPDATE_BUS_STATUS; the request's Ext fields go along
     * as set.
     */
    public void updateBusStatus(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof UpdateBusStatusRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, UPDATE_BUS_STATUS_COMMAND,
                (UpdateBusStatusRequest) baseRequestData, listener);
    }

    /**
     * Sends a StopBusRequest under STOP_BUS after the same two checks.
     */
    public void stopBus(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof StopBusRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, STOP_BUS_COMMAND,
                (StopBusRequest) baseRequestData, listener);
    }

    /**
     * Sends an UploadAttachmentRequest under UPLOAD_ATTACHMENT after the type checks.
     */
    public void uploadAttachment(BaseMSInfo baseMSInfo,  BaseRequestData baseRequestData, ICertBaseListener listener)
            throws Exception {
        if (!(baseRequestData instanceof UploadAttachmentRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, UPLOAD_ATTACHMENT_COMMAND,
                (UploadAttachmentRequest) baseRequestData, listener);
    }

    /**
     * Sends a RecoverKeyRequest under RECOVER_KEY after the type checks.
     */
    public void recoverKey(BaseMSInfo baseMSInfo, BaseRequestData baseRequestData, ICertBaseListener listener) throws Exception {
        if (!(baseRequestData instanceof RecoverKeyRequest)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof IBJCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        startRequest(baseMSInfo, RECOVER_KEY_COMMAND,
                (RecoverKeyRequest) baseRequestData, listener);
    }

    /**
     * Installs the handler for the listener, then sends the request. The callbacks send through
     * this call's handler, so a response delivered inside outData or after a later call still
     * reaches this listener.
     */
    private void startRequest(BaseMSInfo baseMSInfo, String busCode,
                              BaseRequestData baseRequestData, ICertBaseListener listener) {
        // Must run before the field is read on the next line; otherwise the previous call's
        // handler, or null on the first call, would be captured. The cast cannot fail, because
        // every caller has already checked the listener type.
        backListenCertListener((IBJCACertBaseListener) listener);
        final ICertHandler certHandler = mICertHandler;
        // A new presenter is made per call. The command and the response form class are passed
        // along, and onSuccess casts its argument to that class.
        new CertRequestPresenter(mContext).outData(baseMSInfo, busCode, baseRequestData, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                BJCACertResponseForm form = (BJCACertResponseForm) object;
                // A null form or a form with no Data is reported as an error instead of a success.
                if (form != null && form.Data != null) {
                    // getResponseCert's result goes straight into the message; if it is null or
                    // not a BJCACertResponseData, handleMessage turns it into a conversion error.
                    certHandler.obtainMessage(CODE_SUCCESS, form.Data.getResponseCert()).sendToTarget();
                } else {
                    CertResponse certResponse = new CertResponse();
                    // Only the result code is set here; unlike onError, no message text is filled
                    // in.
                    certResponse.setResult("0x00b20000");
                    certHandler.obtainMessage(CODE_ERROR, certResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData form) {
                // Copies the server's result and msg into a CertResponse so that both error paths
                // hand the listener the same type.
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(form.result);
                certResponse.setMsg(form.msg);
                certHandler.obtainMessage(CODE_ERROR, certResponse).sendToTarget();
            }
        }, BJCACertResponseForm.class);
    }

    /**
     * The only place the field changes; startRequest reaches it through backListenCertListener.
     */
    private void setCertHandler(ICertHandler mICertHandler) {
        this.mICertHandler = mICertHandler;
    }

    private void backListenCertListener(IBJCACertBaseListener listener) {
        // ICertHandler uses Handler's no-argument constructor, so it binds to the Looper of the
        // thread calling the public method, and listener callbacks run there. A thread without a
        // Looper makes this throw.
        setCertHandler(new ICertHandler(mContext, listener));
    }

    /**
     * Posts to whichever handler the latest request installed; before any request the field is
     * null and nothing is sent.
     */
    private void sendMessage(int type, Object object) {
        if (mICertHandler != null) {
            Message message = new Message();
            message.what = type;
            message.obj = object;
            mICertHandler.sendMessage(message);
        }
    }

    /**
     * Static, so it keeps no reference to the outer instance. The context is held weakly, while
     * the listener is held strongly until the handler is released.
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final IBJCACertBaseListener listener;

        ICertHandler(Context context, IBJCACertBaseListener listener) {
            mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the context has been collected, the message is dropped and the listener gets no
            // callback at all.
            Context mContext = mContextWeakReference.get();
            if (mContext != null) {
                switch (msg.what) {
                    case CODE_SUCCESS:
                        BJCACertResponseData data;
                        // A wrong payload type raises ClassCastException, which is caught and
                        // treated like a null payload.
                        try {
                            data = (BJCACertResponseData) msg.obj;
                        } catch (Exception e) {
                            data = null;
                        }
                        if (data != null) {
                            listener.onReqSuccess(data);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            // This result code differs from the one onSuccess sets for a missing
                            // form, so a listener can tell a missing response apart from an
                            // unusable payload.
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(certResponse);
                        }
                        break;
                    case CODE_ERROR:
                        // Both posting paths put a CertResponse in obj for CODE_ERROR, so this
                        // cast matches what the callbacks send.
                        listener.onReqError((CertResponse) msg.obj);
                        break;
                }
            }
        }
    }
}
