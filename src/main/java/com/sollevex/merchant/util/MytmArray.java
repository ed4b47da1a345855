/*
 * Trust manager that passes client and server chain checks to the platform's default X509 trust
 * manager, looked up again on every call, while reporting no accepted issuers.
 */
package com.sollevex.merchant.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MytmArray implements X509TrustManager {
	@Override 
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { 
        defaultTrustManager().checkClientTrusted(chain, authType);
    } 
 
    @Override 
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { 
        // A chain the default store rejects throws CertificateException, which aborts the
        // handshake.
        defaultTrustManager().checkServerTrusted(chain, authType);
    } 
 
    @Override 
    public X509Certificate[] getAcceptedIssuers() { 
        // The empty array means no issuer hints are offered, for example when a peer selects a
        // client certificate.
        return new X509Certificate[0]; 
    } 

    // Validation is delegated to the platform's default trust store.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates; the
            // first X509TrustManager among its managers is returned.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the one checked exception type that the check methods declare.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
