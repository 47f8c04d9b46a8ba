// Replacement for the SSL pinning library's SystemKeyStore (not served by any registry here): the
// system's store of trusted CA certificates.
package org.thoughtcrime.ssl.pinning;

import android.content.Context;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds, once per process, the platform's default X509 trust manager over the system CA
 * certificates; getInstance ignores its Context argument.
 */
public final class SystemKeyStore {
    private static SystemKeyStore instance;

    private final X509TrustManager mSystemTrustManager;

    private SystemKeyStore() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // null selects the system's CA certificates.
        factory.init((java.security.KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        if (found == null) {
            throw new KeyStoreException("no X509 trust manager");
        }
        mSystemTrustManager = found;
    }

    public static synchronized SystemKeyStore getInstance(Context context)
            throws NoSuchAlgorithmException, KeyStoreException {
        if (instance == null) {
            instance = new SystemKeyStore();
        }
        return instance;
    }

    X509TrustManager getTrustManager() {
        return mSystemTrustManager;
    }
}
