/*
 * Carries out the ZJBX certificate operations behind ICertRequestModel: generate, update, revoke,
 * delay, and a validity check through doOtherThings. Each of these checks the concrete
 * request-data and listener types, creates a new ICertHandler bound to the caller's listener, and
 * hands the request to a new CertRequestPresenter together with a SocketResponseListener. That
 * listener turns the parsed ZJBXCertResponseForm into a CODE_SUCCESS message carrying the response
 * cert, or into a CODE_ERROR message carrying a CertResponse. The handler then calls the listener
 * on the thread whose Looper it was created on.
 */
package quatetix.saas.mobileshield.sdk.cert.zjbx.define;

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
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DelayCertDateRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.DoOtherRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.GenerateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.RevokeCertStatusRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request.UpdateCertRequestData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseForm;
import quatetix.saas.mobileshield.sdk.cert.zjbx.listener.IZJBXCertBaseListener;

/**
 * 证书业务请求类
 */
public class IZJBXCertRequestModelImpl implements ICertRequestModel{

    /**
     * These are the only values delayCert accepts for DelayCertDateRequestData.delayCertType, and
     * the comparison is exact and case-sensitive.
     */
    public static final String CERT_TYPE_SIGN = "SIGN_CERT";
    public static final String CERT_TYPE_ENC = "ENC_CERT";
    /**
     * These message what codes are shared by the network callbacks and ICertHandler.handleMessage,
     * and the handler ignores any other what value.
     */
    private static final int CODE_SUCCESS = 190;
    private static final int CODE_ERROR = 191;

    /**
     * Given to every presenter and handler this class creates; each handler holds it only weakly.
     */
    private final Context mContext;
    /**
     * Handler of the latest request call; responses of each call go to the handler created for
     * that call.
     */
    private ICertHandler mICertHandler = null;

    /**
     * Only stores the context; no request work happens until an operation is called.
     */
    public IZJBXCertRequestModelImpl(Context context){
        this.mContext = context;
    }

    @Override
    public void generateCertWithP10(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        throw new Exception("Not implemented.");
    }

    @Override
    public void generateCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        // instanceof is false for null, so a null request or listener also fails these checks; the
        // data type is checked first, so a call with both wrong reports the parameters message.
        if(!(certRequestData instanceof GenerateCertRequestData)){

            throw new Exception("Please enter the correct request parameters.");
        }
        if(!(listener instanceof IZJBXCertBaseListener)){

            throw new Exception("Please enter the correct request listener.");
        }
        GenerateCertRequestData data = (GenerateCertRequestData)(certRequestData);
        // Handler's no-argument constructor binds to the calling thread's Looper, so these methods
        // must be called from a thread that has one, such as the main thread, or the constructor
        // throws before any request is sent. Each call gets its own handler, so overlapping
        // requests each report to their own listener.
        final ICertHandler handler = new ICertHandler(mContext, (IZJBXCertBaseListener)listener);
        // The presenter is told to parse the reply as ZJBXCertResponseForm, which is what makes
        // the cast in onSuccess hold.
        new CertRequestPresenter(this.mContext).generateCertWithP10(msInfo, data,new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {

                ZJBXCertResponseForm zjbxCertResponseForm = (ZJBXCertResponseForm)response;
                // A null form, or a form without Data, becomes an error with result 0x00b20000 and
                // no message, rather than a success carrying null.
                if(zjbxCertResponseForm != null && zjbxCertResponseForm.Data != null){

                    // sendToTarget queues the message on the handler's Looper, so the listener
                    // runs on that thread rather than inside this network callback.
                    handler.obtainMessage(CODE_SUCCESS, zjbxCertResponseForm.Data.getResponseCert()).sendToTarget();
                }else{

                    CertResponse getCertResponse = new CertResponse();
                    getCertResponse.setResult("0x00b20000");
                    handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {

                // The server's result and msg are copied unchanged into the CertResponse that
                // onReqError receives.
                CertResponse getCertResponse = new CertResponse();
                getCertResponse.setResult(socketResponseData.result);
                getCertResponse.setMsg(socketResponseData.msg);
                handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
            }
        },ZJBXCertResponseForm.class);
        // The handler is created before the request is started and kept as the latest one.
        setCertHandler(handler);
    }

    @Override
    public void updateCertWithP10(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        throw new Exception("Not implemented.");
    }

    @Override
    public void updateCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        if(!(certRequestData instanceof UpdateCertRequestData)){

            throw new Exception("Please enter the correct request parameters.");
        }
        if(!(listener instanceof IZJBXCertBaseListener)){

            throw new Exception("Please enter the correct request listener.");
        }
        UpdateCertRequestData updateCertRequestData = (UpdateCertRequestData)(certRequestData);
        final ICertHandler handler = new ICertHandler(mContext, (IZJBXCertBaseListener)listener);
        // Delegates to the presenter's updateCertWithP10 with the validated UpdateCertRequestData;
        // reply handling matches generateCert, including the 0x00b20000 fallback.
        new CertRequestPresenter(this.mContext).updateCertWithP10(msInfo, updateCertRequestData,new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {

                ZJBXCertResponseForm zjbxCertResponseForm = (ZJBXCertResponseForm)response;
                if(zjbxCertResponseForm != null && zjbxCertResponseForm.Data != null){

                    handler.obtainMessage(CODE_SUCCESS, zjbxCertResponseForm.Data.getResponseCert()).sendToTarget();
                }else{

                    CertResponse getCertResponse = new CertResponse();
                    getCertResponse.setResult("0x00b20000");
                    handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {

                CertResponse getCertResponse = new CertResponse();
                getCertResponse.setResult(socketResponseData.result);
                getCertResponse.setMsg(socketResponseData.msg);
                handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
            }
        },ZJBXCertResponseForm.class);
        setCertHandler(handler);
    }

    @Override
    public void freezeCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        throw new Exception("Not implemented.");
    }

    @Override
    public void thawCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        throw new Exception("Not implemented.");
    }

    @Override
    public void revokeCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        if(!(certRequestData instanceof RevokeCertStatusRequestData)){

            throw new Exception("Please enter the correct request parameters.");
        }
        if(!(listener instanceof IZJBXCertBaseListener)){

            throw new Exception("Please enter the correct request listener.");
        }
        RevokeCertStatusRequestData revokeCertStatusRequestData = (RevokeCertStatusRequestData)(certRequestData);
        final ICertHandler handler = new ICertHandler(mContext, (IZJBXCertBaseListener)listener);
        // Same flow with RevokeCertStatusRequestData; on success the listener still receives
        // getResponseCert() of the reply's Data.
        new CertRequestPresenter(this.mContext).revokeCert(msInfo,revokeCertStatusRequestData,new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {

                ZJBXCertResponseForm zjbxCertResponseForm = (ZJBXCertResponseForm)response;
                if(zjbxCertResponseForm != null && zjbxCertResponseForm.Data != null){

                    handler.obtainMessage(CODE_SUCCESS, zjbxCertResponseForm.Data.getResponseCert()).sendToTarget();
                }else{

                    CertResponse getCertResponse = new CertResponse();
                    getCertResponse.setResult("0x00b20000");
                    handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {

                CertResponse getCertResponse = new CertResponse();
                getCertResponse.setResult(socketResponseData.result);
                getCertResponse.setMsg(socketResponseData.msg);
                handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
            }
        },ZJBXCertResponseForm.class);
        setCertHandler(handler);
    }

    @Override
    public void delayCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        if(!(certRequestData instanceof DelayCertDateRequestData)){

            throw new Exception("Please enter the correct request parameters.");
        }
        if(!(listener instanceof IZJBXCertBaseListener)){

            throw new Exception("Please enter the correct request listener.");
        }
        DelayCertDateRequestData data = (DelayCertDateRequestData)(certRequestData);
        // This rejects the call before any handler or request exists: e.g. delayCertType
        // "SIGN_CERT" passes, while "sign_cert" or null throws "delay cert type error.".
        if(!CERT_TYPE_SIGN.equals(((DelayCertDateRequestData) certRequestData).delayCertType)&&!CERT_TYPE_ENC.equals(((DelayCertDateRequestData) certRequestData).delayCertType)){

            throw new Exception("delay cert type error.");
        }
        final ICertHandler handler = new ICertHandler(mContext, (IZJBXCertBaseListener)listener);
        new CertRequestPresenter(this.mContext).delayCert(msInfo, data,new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {

                ZJBXCertResponseForm zjbxCertResponseForm = (ZJBXCertResponseForm)response;
                if(zjbxCertResponseForm != null && zjbxCertResponseForm.Data != null){

                    handler.obtainMessage(CODE_SUCCESS, zjbxCertResponseForm.Data.getResponseCert()).sendToTarget();
                }else{

                    CertResponse getCertResponse = new CertResponse();
                    getCertResponse.setResult("0x00b20000");
                    handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {

                CertResponse getCertResponse = new CertResponse();
                getCertResponse.setResult(socketResponseData.result);
                getCertResponse.setMsg(socketResponseData.msg);
                handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
            }
        },ZJBXCertResponseForm.class);
        setCertHandler(handler);
    }

    @Override
    public void reissueCert(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception {

        throw new Exception("Not implemented.");
    }

    @Override
    public void changeCertUserInfo(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        throw new Exception("Not implemented.");
    }

    @Override
    public void recoverCertThird(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception {

    }

    @Override
    public void doOtherThings(BaseMSInfo msInfo, BaseRequestData certRequestData, ICertBaseListener listener) throws Exception{

        // These type checks guard the casts below, and a mismatch throws before anything is
        // queued.
        if(!(certRequestData instanceof DoOtherRequestData)){

            throw new Exception("Please enter the correct request parameters.");
        }
        if(!(listener instanceof IZJBXCertBaseListener)){

            throw new Exception("Please enter the correct request listener.");
        }
        DoOtherRequestData data = (DoOtherRequestData)(certRequestData);
        final ICertHandler handler = new ICertHandler(mContext, (IZJBXCertBaseListener)listener);
        // The validity check calls the presenter's certValid with DoOtherRequestData, and its
        // result reaches the listener through the same success and error mapping.
        new CertRequestPresenter(this.mContext).certValid(msInfo, data,new SocketResponseListener() {
            @Override
            public void onSuccess(Object response) {

                ZJBXCertResponseForm zjbxCertResponseForm = (ZJBXCertResponseForm)response;
                if(zjbxCertResponseForm != null && zjbxCertResponseForm.Data != null){

                    handler.obtainMessage(CODE_SUCCESS, zjbxCertResponseForm.Data.getResponseCert()).sendToTarget();
                }else{

                    CertResponse getCertResponse = new CertResponse();
                    getCertResponse.setResult("0x00b20000");
                    handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseData) {

                CertResponse getCertResponse = new CertResponse();
                getCertResponse.setResult(socketResponseData.result);
                getCertResponse.setMsg(socketResponseData.msg);
                handler.obtainMessage(CODE_ERROR, getCertResponse).sendToTarget();
            }
        },ZJBXCertResponseForm.class);
        setCertHandler(handler);
    }

    /**
     * 设置处理句柄
     */
    private void setCertHandler(ICertHandler ICertHandler) {
        // Only the field is overwritten; each earlier handler stays referenced by its own
        // callbacks, so replacing it does not stop that handler's replies.
        this.mICertHandler = ICertHandler;
    }

    /**
     * 回调接口
     */
    private void backListenCertListener(IZJBXCertBaseListener listener){

        setCertHandler(new ICertHandler(mContext, listener));
    }

    private void sendMessage(int what, Object object) {

        if (mICertHandler != null) {

            Message message = new Message();
            message.what = what;
            message.obj = object;
            mICertHandler.sendMessage(message);
        }
    }

    /**
     * 基础业务处理句柄类
     */
    private static class ICertHandler extends Handler {

        /**
         * Held weakly so that a queued reply does not keep the context alive; once the context is
         * collected, replies are dropped.
         */
        private final WeakReference<Context> mContextWeakReference;
        /**
         * Held strongly, so the listener stays reachable for as long as messages for it are
         * queued.
         */
        private final IZJBXCertBaseListener listener;
        ICertHandler(Context context, IZJBXCertBaseListener listener) {

            this.mContextWeakReference = new WeakReference<>(context);
            this.listener = listener;
        }

        /**
         * Runs on the handler's Looper thread and turns the what code into exactly one listener
         * call, or none if the context is gone or the code is unknown.
         */
        @Override
        public void handleMessage(Message msg) {

            // Checked before every dispatch, so errors are dropped as well as successes when the
            // context is gone.
            Context base = mContextWeakReference.get();
            if (base == null) {

                return;
            }

            switch (msg.what) {

                // Every CODE_ERROR message posted by the callbacks in this class carries a
                // CertResponse, so this cast holds for them.
                case CODE_ERROR:

                    listener.onReqError((CertResponse)(msg.obj));
                    break;

                case CODE_SUCCESS:

                    ZJBXCertResponseData responseData;
                    // If the payload is not a ZJBXCertResponseData, the ClassCastException is
                    // caught and the payload is treated like a null one.
                    try{

                        responseData = (ZJBXCertResponseData) msg.obj;
                    }catch (Exception e){

                        responseData = null;
                    }
                    if(responseData != null){

                        listener.onReqSuccess(responseData);
                    }else{

                        // A failed cast and a null cert both end here, reported to onReqError as
                        // result 0x00b10000 with a fixed message.
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult("0x00b10000");
                        certResponse.setMsg("cert data conversion exception.");
                        listener.onReqError(certResponse);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
