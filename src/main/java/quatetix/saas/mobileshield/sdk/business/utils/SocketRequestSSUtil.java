/*
 * Runs one request on its own thread: it sends a JSON line over the connection made by SSLUtil
 * with the SM2 root certificate, parses the reply with Gson and reports the outcome to a Handler.
 * The constructor fixes ip, port and the certificate. Callers then set the request, handler and
 * result class through the chained setters before calling start().
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

public class SocketRequestSSUtil extends Thread {

    public final Context mContext;
    public Handler mHandler = null;
    public Class mObject = null;
    public String mRequestJson = "";
    public String ip;
    public String sm2_root_pem;
    public int port;


    /**
     * Address and port prefer the static AddressConfig values, then the app resources, then fixed
     * fallbacks. An AddressConfig port of 0 or less counts as unset.
     */
    public SocketRequestSSUtil(Context context) {
        this.mContext = context;
        //----从服务器信息配置文件读取服务器地址及端口号值
        if(AddressConfig.business_ip != null){
            ip = AddressConfig.business_ip;
        }else{
            try {
                ip = context.getResources().getString(R.string.business_ip);
            } catch (Exception e) {
                ip = "203.0.113.10";
            }
        }

        if(AddressConfig.business_port > 0){
            port = AddressConfig.business_port;
        }else{
            try {
                port = context.getResources().getInteger(R.integer.business_port);
            } catch (Exception e) {
                port = 14000;
            }
        }

        try {
            // On failure sm2_root_pem holds a fixed path string instead of what getAssetsFile
            // returns.
            sm2_root_pem = SSLUtil.getAssetsFile(mContext,"sm2_root.pem");
        } catch (Exception e) {
            sm2_root_pem = "/sdcard/sm2_root.pem";
        }
    }

    //----------- Socket 请求相关方法
    public SocketRequestSSUtil setRequestJson(String RequestJson) {
        mRequestJson = RequestJson;
        return this;
    }

    public SocketRequestSSUtil setHandler(Handler sm2Handler) {
        mHandler = sm2Handler;
        return this;
    }

    public SocketRequestSSUtil setResultBean(Class cls){
        mObject = cls;
        return this;
    }

    /**
     * Without a handler the result is dropped.
     */
    public void sendMessage(int what, Object object) {           //消息命令类型
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = object;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        super.run();


        try {
            SSLUtil instance = SSLUtil.getInstance(sm2_root_pem);
            // CRLF terminates the request line.
            mRequestJson = new StringBuffer(mRequestJson).append("\r\n").toString();
            byte[] ss = instance.send(ip, port+"", mRequestJson.getBytes());
            //---------    对服务器返回数据进行json解析
            String result = new String(ss);

            if(TextUtils.isEmpty(result)){
                SocketResponseForm.SocketResponseData form = new SocketResponseForm.SocketResponseData();
                form.msg = "网络通讯异常";
                form.result = "0X00100000";
                sendMessage(100000, form);
            }else{
                //---------    对服务器返回数据的ERROR进行判断
                result = result.replace("\r\n", "").replace("\n", "").replace(" ", "");
                // Line breaks and every space are stripped before parsing, including any spaces
                // inside JSON string values.
                Gson gson = new Gson();
                SocketResponseForm socketResponseForm = gson.fromJson(result,SocketResponseForm.class);
                // When Data.result equals this code, the full reply is parsed again into mObject
                // and sent as what 100001. Any other code sends the Data part as what 100000.
                if ("0x00000000".equals(socketResponseForm.Data.result)) {
                    sendMessage(100001, gson.fromJson(result, mObject));
                } else {
                    sendMessage(100000, socketResponseForm.Data);
                }
            }
        } catch (Exception e) {
            // Any exception, including a reply without a Data object, is reported as what 100000
            // with code 0X00110000.
            SocketResponseForm.SocketResponseData form = new SocketResponseForm.SocketResponseData();
            form.msg = "网络数据异常";
            form.result = "0X00110000";
            sendMessage(100000, form);
        }
    }

}
