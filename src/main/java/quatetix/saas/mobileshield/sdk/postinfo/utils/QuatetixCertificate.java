/*
 * Holds a KeyStore loaded from a file, together with the file, password, store type and provider
 * used to load it.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class QuatetixCertificate {
    KeyStore mKeystore;
    File mCertificateFile;
    String mCertificate;
    String mPassword;
    String mKsType;
    String mProvider;

    /**
     * Package-private. The KeyStore comes from the named provider and is loaded from the file with
     * the password, so a wrong password, type, provider or path makes the constructor throw one of
     * its declared exceptions.
     */
    QuatetixCertificate(File certificateFile, String password,
                      String ksType, String provider)
            throws KeyStoreException, NoSuchProviderException, IOException, CertificateException, NoSuchAlgorithmException {
        super();
        mPassword = password;
        mKsType = ksType;
        mProvider = provider;
        mCertificateFile = certificateFile;
        mKeystore = KeyStore.getInstance(ksType, provider);

        FileInputStream is = new FileInputStream(certificateFile);
        char[] pass = password.toCharArray();
        mKeystore.load(is, pass);

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
