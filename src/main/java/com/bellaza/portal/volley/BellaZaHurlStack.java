package com.bellaza.portal.volley;

import com.android.volley.toolbox.HurlStack;
import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.api.BellaZaUtils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.thoughtcrime.ssl.pinning.PinningTrustManager;
import org.thoughtcrime.ssl.pinning.SystemKeyStore;

/**
 * 
 * Extended defautlt HurlStack implementation from volley This class uses the
 * key pinning trustmanager from org.thoughtcrime.ssl.pinning with the public key
 * hash of the ssl certificate to ensure a secured connection.
 * 
 */
public final class BellaZaHurlStack extends HurlStack {

	/**
	 * Passes a null UrlRewriter, so Volley uses URLs unchanged, together with a pinning socket
	 * factory.
	 */
	public BellaZaHurlStack() throws KeyManagementException,
			CertificateException, NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyStoreException {
		this(null, getSocketFactory());
	}

	public BellaZaHurlStack(HurlStack.UrlRewriter urlRewriter)
			throws KeyManagementException, CertificateException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			KeyStoreException {
		super(urlRewriter, getSocketFactory());
	}

	/**
	 * Uses the given factory as is, so no pinning is added here.
	 */
	public BellaZaHurlStack(HurlStack.UrlRewriter urlRewriter,
			SSLSocketFactory sslSocketFactory) {
		super(urlRewriter, sslSocketFactory);
	}

	/**
	 * Builds a new TLS context on each call. Its only trust manager checks the server chain over
	 * the system key store against the single pin BellaZaUtils.SSL_CERT_PINT. Any listed exception
	 * propagates out of the constructors.
	 */
	private static SSLSocketFactory getSocketFactory()
			throws CertificateException, KeyManagementException,
			NoSuchAlgorithmException, UnrecoverableKeyException,
			KeyStoreException {
		TrustManager[] trustManagers = new TrustManager[] { new PinningTrustManager(
				SystemKeyStore
						.getInstance(BellaZaApp.getMyContext()),
				new String[] { BellaZaUtils.SSL_CERT_PINT }, 0L) };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// No client key managers, and the default SecureRandom.
		sslContext.init(null, trustManagers, null);
		return sslContext.getSocketFactory();
	}

}
