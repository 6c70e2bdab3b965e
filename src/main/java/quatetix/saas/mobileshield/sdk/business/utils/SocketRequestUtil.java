/*
 * Sends one JSON request over a plain or TLS socket on a worker thread and reports the reply to a
 * Handler. The constructor takes its settings from AddressConfig and app resources; callers then
 * set the request, handler and result class and call start(). run calls startBus, which gets a
 * socket from initSocket, connects, writes the request, reads a single reply line and closes
 * everything. run then parses that line with Gson and posts either the parsed result or an error
 * form.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public class SocketRequestUtil extends Thread {

	private static final String CLIENT_AGREEMENT = "TLSv1.2";
	private static final String CLIENT_KEY_KEYSTORE = "BKS";
	private static final String CLIENT_TRUST_KEYSTORE = "BKS";
	private static final String CLIENT_KEY_MANAGER = "X509";
	private final Context mContext;
	private Handler mHandler = null;
	private Class mObject = null;
	private String mRequestJson = "";
	private String ip;
	private int port;
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout.
	 */
	private int timeport;
	/**
	 * True selects a TLS socket in initSocket. Read from the without_safe_flag resource, and false
	 * when that resource is missing.
	 */
	private boolean withSSL;
	
	/**
	 * Address and port prefer AddressConfig, then resources, then fixed fallbacks. An
	 * AddressConfig port of 0 or less counts as unset.
	 */
	public SocketRequestUtil(Context context){
		mContext = context;
		//----从服务器信息配置文件读取服务器地址及端口号值
		if(AddressConfig.business_ip != null){
			ip = AddressConfig.business_ip;
		}else{
			try {
				ip = mContext.getResources().getString(R.string.business_ip);
			} catch (Exception e) {
				ip = "203.0.113.10";
			}
		}
		if(AddressConfig.business_port > 0){
			port = AddressConfig.business_port;
		}else{
			try {
				port = mContext.getResources().getInteger(R.integer.business_port);
			} catch (Exception e) {
				port = 14000;
			}
		}
		//----从sdk配置文件读取连接等待超时值
		try {
			timeport = mContext.getResources().getInteger(R.integer.TIME_OUT);
		} catch (Exception e) {
			timeport = 14000;
		}
		//----从sdk配置文件读取  是否启用 ssl 连接标志值
		try {
			withSSL = mContext.getResources().getBoolean(R.bool.without_safe_flag);
		}catch (Exception e){
			withSSL = false;
		}
	}
	
	/**
	 * Socket 请求相关方法
	 */

	public SocketRequestUtil setRequestJson(String RequestJson) {
		mRequestJson = RequestJson;
		return this;
	}

	public SocketRequestUtil setHandler(Handler sm2Handler) {
		mHandler = sm2Handler;
		return this;
	}

	public SocketRequestUtil setResultBean(Class cls){
		mObject = cls;
		return this;
	}

	/**
	 * Messages are dropped when no handler is set.
	 */
	private void sendMessage(int what, Object object) {           //消息命令类型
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
		
		String result=null;
		try {
			// startBus returns null on socket, connect, verification or read failures, and an
			// empty string on other exceptions. Both fall into the communication-error branch with
			// code 0X00100000.
			result = startBus();
			if(TextUtils.isEmpty(result)){
				SocketResponseForm.SocketResponseData form = new SocketResponseForm.SocketResponseData();
				form.msg = "网络通讯异常";
				form.result = "0X00100000";
				sendMessage(100000, form);
			}else{
				Gson gson = new Gson();
				SocketResponseForm socketResponseForm = gson.fromJson(result,SocketResponseForm.class);
				// When Data.result equals this code, the reply is parsed again into mObject and
				// posted as what 100001; otherwise the Data part goes out as what 100000.
				if ("0x00000000".equals(socketResponseForm.Data.result)) {
					sendMessage(100001, gson.fromJson(result, mObject));
					System.out.println("--------LocalErrorCode;-----"+gson.fromJson(result, mObject));
				} else {
					sendMessage(100000, socketResponseForm.Data);
				}
			}
		} catch (Exception e) {
			// Gson errors or a reply without Data land here and are reported as code 0X00110000.
			System.out.println("--------e;-----"+e.getMessage());
			SocketResponseForm.SocketResponseData form = new SocketResponseForm.SocketResponseData();
			form.msg = "网络数据异常";
			form.result = "0X00110000";
			sendMessage(100000, form);
		}
	}
	
	
	/**
	 * Returns an unconnected socket, or null when the TLS setup fails, which makes startBus return
	 * null.
	 */
	private Socket initSocket(){
		Socket socket;

		/*
		 * 是否需要 SSL 安全校验连接
		 * SSL
		 */
		if(withSSL) {
			
			SSLContext sslContext = null;
			TrustManagerFactory trustManagerFactory = null;
			try {
				// TLS 1.2 context whose trust comes only from the BKS store in the rootrsa raw
				// resource. No key managers are passed, so no client certificate is offered.
				sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
				trustManagerFactory = TrustManagerFactory.getInstance(CLIENT_KEY_MANAGER);
				KeyStore clientTrustStore = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE);
				InputStream trustStream = mContext.getResources().openRawResource(R.raw.rootrsa);
				char[] passphrase = "KEYSTORE_PASSWORD".toCharArray();
				clientTrustStore.load(trustStream, passphrase);
				trustManagerFactory.init(clientTrustStore);
				sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
				SSLSocketFactory sslSocketFactory =sslContext.getSocketFactory();
				socket = sslSocketFactory.createSocket();
			} catch (Exception e) {
				return null;
			} 
		}else {
			try {
				socket = new Socket();
			} catch (Exception e) {
				return null;
			}
		}
		return socket;
	}

	private String startBus(){
		Socket socket = initSocket();
		String result = "";
		BufferedReader socketIn = null;
		PrintStream socketOut = null;
		// Without a socket nothing is sent.
		if(socket ==null) {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		try {
			try {
				// A failure to set the read timeout is only logged, and the request continues
				// without it.
				socket.setSoTimeout(timeport);
			} catch (SocketException ex) {
				System.out.println("--------SocketException;-----" + ex.getMessage());
			}
			//---------- 连接服务器
			socket.connect(new InetSocketAddress(ip, port), timeport);
			// For TLS, the server's certificate must match ip under the default hostname verifier;
			// otherwise nothing is sent and null is returned.
			if (socket instanceof SSLSocket && !HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, ((SSLSocket) socket).getSession())) {
				return null;
			}
			//----------读取数据流、
			socketIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// println writes the JSON followed by a line separator.
			socketOut = new PrintStream(socket.getOutputStream());
			//---------发送数据
			socketOut.println(mRequestJson);
			//---------接收服务器返回数据
			String xpolstr;
			try {
				// Only the first line is read, so the reply must fit on one line. A read timeout
				// or other IOException counts as no reply.
				xpolstr = socketIn.readLine();
			} catch (IOException ex) {
				xpolstr = null;
				System.out.println("--------socketIn.readLine();-----" + ex.getMessage());
			}
			// A missing or empty line returns null, which run reports as a communication error.
			if (xpolstr == null||xpolstr.isEmpty()) {
				return null;
			}
			result=result+xpolstr;
			return result;
		} catch (IOException ex) {
			System.out.println("--------IOException;-----" + ex.getMessage());
			return null;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return result;
		} finally {
			//---------关闭链接、关闭流
			if (socketIn != null) {
				// Reader, writer and socket are closed in turn on every exit path, and any close
				// failure is only logged.
				try {
					socketIn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (socketOut != null) {
				try {
					socketOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
