/*
 * Sends data through a native library and unpacks its replies: loading the class loads the
 * library, each constructor call initialises it with a root path, and send or curl pass bytes to a
 * native call. They reject empty, short or all-zero replies with IOException and return what
 * follows the first four bytes. getAssetsFile copies an asset into the app's cache directory and
 * returns the copy's absolute path.
 */
package quatetix.saas.mobileshield.sdk.business.utils.ssl;

import android.content.Context;

import com.quatetix.engine.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 国密ssl请求
 *
 */
public class SSLUtil {

    static {
        // Runs once, when the class is initialised; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and no SSLUtil can be used.
        System.loadLibrary("sslutil");
    }

    public String m_root_path;

    public SSLUtil(String tmp_path) {
        m_root_path = tmp_path;
        // Native initialisation runs on every construction, and the bytes it returns are not kept.
        swssl_init_root(tmp_path);
    }

    /**
     * Returns a new object on each call, so native initialisation also repeats and nothing is
     * shared.
     */
    public static SSLUtil getInstance(String tmp_path) {
        return new SSLUtil(tmp_path);
    }

    public native byte[] swssl_init_root(String tmp_path);

    public native byte[] swssl_send(String serverCert, String url, byte[] dataBytes);

    public byte[] send(String serverCert,String url,byte[] input) throws IOException {
        byte[] data = swssl_send(serverCert,url, input);
        if (null == data || data.length == 0) {
            throw new IOException("send[swssl_send]: data:" + data);
        }

        // 仅返回4字节全零时视为错误码
        byte[] code = new byte[4];
        // Arrays.equals also compares length, so only a reply of exactly four zero bytes matches
        // here; eight zero bytes passes on.
        if (Arrays.equals(code, data)) {
            throw new IOException("send[swssl_send]: error code:" + Util.byteToHex(data));
        }
        // A reply of four bytes or fewer has nothing after the prefix, so {0,0,0,1}, for example,
        // fails here.
        if (data.length <= 4) {
            throw new IOException("send[swssl_send]: data:" + Util.byteToHex(data));
        }
        // A 10-byte reply returns bytes 4 to 9, six bytes in all.
        return Arrays.copyOfRange(data, 4, data.length);
    }



    /**
     * 从assets文件夹中复制文件到缓存路径
     * @return 缓存文件的绝对路径
     */
    public static String getAssetsFile(Context context, String file) {
        File dstFile = new File(context.getCacheDir(), file);
        try {
            InputStream is = context.getAssets().open(file);
            try {
                FileOutputStream os = new FileOutputStream(dstFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dstFile.getAbsolutePath();
    }



    public native byte[] swcurl_send(String url, byte[] dataBytes);

    /**
     * Applies the same reply checks and prefix stripping as send, but takes no server certificate
     * argument.
     */
    public byte[] curl(String url,byte[] input) throws IOException {
        byte[] data = swcurl_send(url, input);
        if (null == data || data.length == 0) {
            throw new IOException("curl[swcurl_send]: data:" + data);
        }

        // 仅返回4字节全零时视为错误码
        byte[] code = new byte[4];
        if (Arrays.equals(code, data)) {
            throw new IOException("curl[swcurl_send]: error code:" + Util.byteToHex(data));
        }
        if (data.length <= 4) {
            throw new IOException("curl[swcurl_send]: data:" + Util.byteToHex(data));
        }
        return Arrays.copyOfRange(data, 4, data.length);
    }
}
