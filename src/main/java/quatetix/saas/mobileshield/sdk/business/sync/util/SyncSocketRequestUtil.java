/*
 * Sends one JSON request line to a business server over a plain or TLS socket and turns the single
 * reply line into a bean type the caller chooses. The constructor resolves host, port, timeout and
 * the TLS choice. Callers then chain setRequestJson and setResultBean before calling
 * startBusiness. startBusiness calls startBus, which opens the connection through initSocket,
 * exchanges one line each way and closes it. Every failure reaches the caller as a
 * SyncMobileShieldException carrying a result code.
 */
package quatetix.saas.mobileshield.sdk.business.sync.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 * SocketRequest请求工具类的SDK业务授权请求实现
 */
public class SyncSocketRequestUtil {
    private final Context mContext;
    private boolean withSSL;
    private String ip;
    /**
     * Read timeout in milliseconds, applied through setSoTimeout before the request is written.
     */
    private int timeport;
    private int port;
    private String mRequestJson = "";
    /**
     * Target type for the second Gson parse of a successful reply; it stays null until
     * setResultBean is called.
     */
    private Class mObject = null;

    private static final String CLIENT_KEY_KEYSTORE = "BKS";
    /**
     * TLS protocol passed to SSLContext; BKS is the keystore type for the bundled trust store, and
     * X509 is the TrustManagerFactory algorithm.
     */
    private static final String CLIENT_AGREEMENT = "TLSv1.2";
    private static final String CLIENT_TRUST_KEYSTORE = "BKS";
    private static final String CLIENT_KEY_MANAGER = "X509";

    /**
     * The host and port first come from AddressConfig (the host when non-null, the port when above
     * zero), then from app resources. Each resource read falls back to a fixed default if the
     * lookup throws, so a missing TIME_OUT gives 20000 ms.
     */
    public SyncSocketRequestUtil(Context context) {
        this.mContext = context;
        //判断是否配置了业务地址
        if (AddressConfig.business_ip != null) {
            ip = AddressConfig.business_ip;
        } else {
            try {
                ip = this.mContext.getResources().getString(R.string.business_ip);
            } catch (Exception e) {
                ip="203.0.113.10";
            }
        }
        //设置超时判断
        try {
            timeport = this.mContext.getResources().getInteger(R.integer.TIME_OUT);
        } catch (Exception e) {
            timeport = 20000;
        }
        //判断是否配置了业务端口
        if (AddressConfig.business_port > 0) {
            port = AddressConfig.business_port;
        } else {
            try {
                port = this.mContext.getResources().getInteger(R.integer.business_port);
            } catch (Exception e) {
                port=14000;
            }
        }
        //判断是否无安全认证
        try {
            // The resource value is copied as-is, so true here makes initSocket build a TLS
            // socket, and a failed lookup means plain TCP.
            withSSL = this.mContext.getResources().getBoolean(R.bool.without_safe_flag);
        } catch (Exception e) {
            withSSL=false;
        }
    }
    /**
     * 设置请求json格式
     * @param s
     * @return
     */
    public SyncSocketRequestUtil setRequestJson(String s) {
        // The request is sent with println, so a line break inside the JSON would split it across
        // several lines.
        this.mRequestJson = s;
        return this;
    }
    /**
     * 设置请求成功返回内部类
     * @param object
     * @return
     */
    public SyncSocketRequestUtil setResultBean(Class object) {
        // On success the whole reply, not only its Data part, is deserialized into this class.
        this.mObject = object;
        return this;
    }
    /**
     * 同步请求接口
     * @return res返回Object 强制转换为resultBean类型即可使用
     *
     */
    public Object startBusiness() throws SyncMobileShieldException {
        try {
            // startBus returns null for any connection, I/O or empty-reply failure, and the check
            // below maps all of these to one network error code.
            String res = startBus();
            if (TextUtils.isEmpty(res)) {
                SocketResponseForm.SocketResponseData socketResponseData=new SocketResponseForm.SocketResponseData();
                socketResponseData.msg="网络通讯异常";
                socketResponseData.result="0X00100000";
                throw new SyncMobileShieldException(socketResponseData.result,socketResponseData.msg);
            }
            Gson gson = new Gson();
            // The reply is parsed into the common envelope first to read Data.result, and only the
            // exact string 0x00000000 counts as success.
            SocketResponseForm socketResponseForm = gson.fromJson(res, SocketResponseForm.class);
            if("0x00000000".equals(socketResponseForm.Data.result)){
                // On success the same JSON text is parsed a second time into the caller's bean
                // type.
                return gson.fromJson(res, this.mObject);
            }
            // A non-success reply keeps the server's own result code and message.
            throw new SyncMobileShieldException(socketResponseForm.Data.result,socketResponseForm.Data.msg);
        }catch (Exception e){
            // Errors raised above are rethrown unchanged; anything else, such as a Gson parse
            // failure, is wrapped with a data error code and kept as the inner exception.
            if (e instanceof SyncMobileShieldException){
                throw e;
            }
            SocketResponseForm.SocketResponseData socketResponseData=new SocketResponseForm.SocketResponseData();
            socketResponseData.msg="网络数据异常";
            socketResponseData.result="0X00110000";
            throw new SyncMobileShieldException(socketResponseData.result,socketResponseData.msg,e);
        }
    }
    /**
     *
     * 生成Socket功能
     * @return 返回SSL或者普通Socket，失败返回null
     */
    private Socket initSocket() {
        Socket socket;
        if (withSSL) {
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(CLIENT_KEY_MANAGER);
                KeyStore trustKeyStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);
                trustKeyStore.load(mContext.getResources().openRawResource(R.raw.rootrsa), "KEYSTORE_PASSWORD".toCharArray());
                trustManagerFactory.init(trustKeyStore);
                // No key managers are given, so no client certificate is sent, and the server is
                // trusted only if its certificate chains to one in the bundled raw keystore.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
                // createSocket has already connected. getSession runs the handshake, then the
                // default hostname verifier checks the configured host against the server
                // certificate.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, sslSocket.getSession())) {
                    sslSocket.close();
                    return null;
                }
                socket = sslSocket;
            } catch (Exception e) {
                // Any setup, keystore or connect error gives null, which startBus treats as a
                // failed request.
                return null;
            }
        } else {
            try {
                socket = new Socket(ip, port);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return socket;
    }

    /**
     * 处理通信报文
     *
     */
    private String startBus() {
        Socket serverSocket = initSocket();

        if (serverSocket == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder("");

        try {
            // The timeout bounds the blocking readLine below; a server that stays silent longer
            // makes readLine throw, and null is returned.
            serverSocket.setSoTimeout(this.timeport);
        } catch (SocketException e) {
            System.out.println("--------setSoTimeout(timeport);-----" + e.getMessage());
            return null;
        }
        PrintStream socketOut;
        BufferedReader socketIn;
        try {
            socketIn = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));
            socketOut = new PrintStream(serverSocket.getOutputStream());
        } catch (IOException e) {
            System.out.println("-----socketIn = new BufferedReader(new InputStreamReader(serverSocket.getInputStream()));--------" + e.getMessage());
            return null;
        }

        // println appends the line terminator that ends the request.
        socketOut.println(mRequestJson);

        String response = null;

        try {
            // Only the first reply line is read, so each connection carries exactly one request
            // line and one response line.
            response = socketIn.readLine();
        } catch (IOException e) {
            System.out.println("-------socketIn.readLine()------" + e.getMessage());
            closeSocket(serverSocket);
            return null;
        }
        // A missing reply (end of stream) or an empty reply counts as a failure, so startBusiness
        // reports the network error code.
        if (response == null || response.isEmpty()) {
            closeSocket(serverSocket);
            return null;
        } else {
            stringBuilder.append(response);
        }

        try {
            // Closing the reader closes the socket's input stream, and in Java that also closes
            // the socket itself.
            socketIn.close();
        } catch (IOException e) {
            System.out.println("---------  socketIn.close()----" + e.getMessage());
            return null;
        }

        socketOut.close();

        try {
            serverSocket.close();
        } catch (IOException e) {
            System.out.println("------ serverSocket.close()-------" + e.getMessage());
            return null;
        }

        // At this point the builder holds only the one reply line.
        return stringBuilder.toString();
    }

    /**
     * Used on read failures to release the connection; a close error is only logged.
     */
    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            System.out.println("------ serverSocket.close()-------" + e.getMessage());
        }
    }
}
