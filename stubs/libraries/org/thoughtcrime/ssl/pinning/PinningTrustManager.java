// Replacement for the SSL pinning library's PinningTrustManager (not served by any registry
// here): a server chain must be trusted by the system's CA store, and one certificate in it must
// have a SubjectPublicKeyInfo whose SHA-1, in hex, is one of the pins.
package org.thoughtcrime.ssl.pinning;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.X509TrustManager;

public final class PinningTrustManager implements X509TrustManager {
    private final SystemKeyStore mKeyStore;
    private final List<String> mPins;

    /** The pins are enforced whatever enforceUntil says. */
    public PinningTrustManager(SystemKeyStore keyStore, String[] pins, long enforceUntil) {
        mKeyStore = keyStore;
        mPins = Arrays.asList(pins);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mKeyStore.getTrustManager().checkServerTrusted(chain, authType);
        for (X509Certificate certificate : chain) {
            if (mPins.contains(sha1Hex(certificate.getPublicKey().getEncoded()))) {
                return;
            }
        }
        throw new CertificateException("no pinned key in the server's chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mKeyStore.getTrustManager().getAcceptedIssuers();
    }

    private static String sha1Hex(byte[] data) throws CertificateException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }
}
