/*
 * Builds a javax.net.ssl SSLContext for one-way or two-way TLS, either from separate certificate
 * and key files or from a single key store file. The public overloads route on keyStoreType: "crt"
 * in any case selects the certificate-file path, and anything else, including null, selects the
 * key store path. Both paths pass the factory's trust managers through
 * SecureSokcetTrustManagerFactory.getTrustManagers before use. Both load client key material only
 * when isOneway is false and fall back to protocol "TLS" when none is given.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SSLUtil {

	public static SSLContext getSSLContext(String keyStoreType, String keyStoreFile, String keyStorePassword, String keyPassword,
			String caCrtFile, String crtFile, String keyFile, String sslProtocol) throws Exception {
		// isOneway is fixed to false, so the crt path needs keyFile and keyPassword, and the key
		// store path loads keys from keyStoreFile.
		return getSSLContext(false, keyStoreType, keyStoreFile, keyStorePassword, keyPassword, caCrtFile, crtFile, keyFile, sslProtocol);
	}

	public static SSLContext getSSLContext(boolean isOneway, String keyStoreType, String keyStoreFile, String keyStorePassword,
			String keyPassword, String caCrtFile, String crtFile, String keyFile, String sslProtocol) throws Exception {
		if (keyStoreType != null && keyStoreType.equalsIgnoreCase("crt")) {
			return getSSLContextCrt(isOneway, caCrtFile, crtFile, keyFile, keyPassword, sslProtocol);
		} else {
			return getSSLContext(isOneway, keyStoreType, keyStoreFile, keyStorePassword, keyPassword, sslProtocol);
		}
	}

	// crt文件方式生成 SSLContext
	public static SSLContext getSSLContextCrt(boolean isOneway, String caCrtFile, String crtFile, String keyFile,
			String keyPassword, String sslProtocol) throws Exception {
		// Calling this on every request is harmless, since addProvider leaves an already installed
		// provider in place and returns -1.
		Security.addProvider(new BouncyCastleProvider());

		// Create TrustManagerFactory
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		X509Certificate caCert = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(caCrtFile))));

		// The CA certificate is the only entry of this in-memory key store, so it is the only
		// trust anchor the TrustManagerFactory gets.
		KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
		caKs.load(null, null);
		caKs.setCertificateEntry("ca-certificate", caCert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(caKs);
		TrustManager[] tm = SecureSokcetTrustManagerFactory.getTrustManagers(tmf.getTrustManagers());

		KeyManager[] km = null;
		// Client key material is loaded only when isOneway is false, as in the key
		// store variant below.
		if (!isOneway) {

			// With no crtFile, the CA certificate file doubles as the client certificate.
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(crtFile != null ? crtFile : caCrtFile))));
			// the key file holds a serialized KeyPair
			ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(keyFile))));
			KeyPair key = (KeyPair) oi.readObject();

			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setCertificateEntry("certificate", cert);

			// keyPassword must be non-null here; the same password protects the entry and unlocks
			// it again in kmf.init.
			ks.setKeyEntry("private-key", key.getPrivate(), keyPassword.toCharArray(), new Certificate[] { cert });

			// Create KeyManagerFactory
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, keyPassword.toCharArray());
			km = kmf.getKeyManagers();
		}

		// Create SSLContext
		if (StringUtils.isEmpty(sslProtocol)) {
			sslProtocol = "TLS";
		}
		SSLContext context = SSLContext.getInstance(sslProtocol);
		// A null SecureRandom makes init use the platform's default source.
		context.init(km, tm, null);
		return context;
	}

	/**
	 * Builds an SSLContext from a key store file, which serves as both trust
	 * store and (for two-way SSL) key store.
	 * 
	 * @param isOneway
	 * @param keyStoreType
	 * @param keyStoreFile
	 * @param keyStorePassword
	 * @param keyPassword
	 * @param sslProtocol
	 * @throws Exception
	 */
	public static SSLContext getSSLContext(boolean isOneway, String keyStoreType, String keyStoreFile, String keyStorePassword,
			String keyPassword, String sslProtocol) throws Exception {
		KeyManager[] km = null;
		TrustManager[] tm = null;
		// Without keyStoreFile both manager arrays stay null, and SSLContext.init then uses the
		// installed providers' default managers.
		if (keyStoreFile != null) {
			// Create TrustManagerFactory
			TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Get trustKeyStore
			URL tsUrl = FileUtil.getResource(keyStoreFile);
			// File(URI) accepts only file: URIs, so the resource must resolve to a plain file on
			// disk, not an entry inside a jar.
			File tsFile = new File(tsUrl.toURI());

			KeyStore trustStore = KeyStore
					.getInstance(keyStoreType == null ? KeyStore.getDefaultType() : keyStoreType);
			try (InputStream tsFileInputStream = new FileInputStream(tsFile)) {
				// keyStorePassword must be non-null, or toCharArray fails before loading.
				trustStore.load(tsFileInputStream, keyStorePassword.toCharArray());
			}
			// Init TrustManagerFactory with trust keyStore
			tmFactory.init(trustStore);

			if (!isOneway) {
				// Create KeyManagerFactory
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// Get keyStore
				URL ksUrl = FileUtil.getResource(keyStoreFile);
				// The same file is read again as the key store with the same store password; only
				// the key password may be null.
				File ksFile = new File(ksUrl.toURI());
				KeyStore ks = KeyStore
						.getInstance(keyStoreType == null ? KeyStore.getDefaultType() : keyStoreType);
				try (InputStream ksFileInputStream = new FileInputStream(ksFile)) {
					ks.load(ksFileInputStream, keyStorePassword.toCharArray());
				}

				// Init KeyManagerFactory with key keyStore
				kmf.init(ks, keyPassword == null ? null : keyPassword.toCharArray());
				km = kmf.getKeyManagers();
			}
			tm = SecureSokcetTrustManagerFactory.getTrustManagers(tmFactory.getTrustManagers());
		}
		// Create SSLContext
		if (StringUtils.isEmpty(sslProtocol)) {
			sslProtocol = "TLS";
		}
		SSLContext sslContext = SSLContext.getInstance(sslProtocol);
		sslContext.init(km, tm, null);
		return sslContext;
	}

}
