/*
 * Provides an X509TrustManager and a HostnameVerifier that both pass every decision to the
 * platform defaults. Each trust-manager method logs its own name first. The two check methods then
 * build a fresh default TrustManagerFactory over the system trust store and forward the
 * certificates to its first X509TrustManager.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {


    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        Log.i("HttpsTrustManager","checkClientTrusted");
        platformTrustManager().checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        Log.i("HttpsTrustManager","checkServerTrusted");
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        Log.i("HttpsTrustManager","getAcceptedIssuers");
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure is returned
            // as an empty issuer list.
            return new X509Certificate[0];
        }
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trusted
     * certificates. A new factory is built on every call, so nothing is cached between handshakes.
     * Algorithm or key store errors are rethrown as CertificateException to fit the trust methods'
     * checked exception. If no X509TrustManager is present, the method also throws.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }




    public static class TrustAllHostnameVerifier implements HostnameVerifier {

        /**
         * checks the host name with the platform's default verifier
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to HttpsURLConnection's default verifier, so a host name that does not
            // match the session's certificate is rejected exactly as the platform would reject it.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    // 创建一个空的KeyStore
    private static KeyStore newEmptyKeyStore(char[] truststorePassword) throws GeneralSecurityException {
        try {

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            keyStore.load(null, truststorePassword);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
