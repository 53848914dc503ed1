// Stand-in for the com.ioik.network SDK's HttpsManager: the TLS setup its HTTPS calls verify servers with.
package com.ioik.network.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsManager {
    private static final HttpsManager INSTANCE = new HttpsManager();
    /** Null until initRemoteCertificate has run. */
    public volatile SSLContext sslContext;

    public static HttpsManager getInstance() {
        return INSTANCE;
    }

    /** Builds the TLS context that checks remote servers' certificates against the platform's trusted roots. */
    public void initRemoteCertificate() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        sslContext = context;
    }
}
