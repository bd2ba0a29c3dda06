/*
 * Wraps another X509HostnameVerifier. When the wrapped verifier's host-name check passes, it also
 * runs the peer certificates through BaseApiClient's pinning check. The certificate and socket
 * overloads report failure by exception and call the pinner with true. The session overload calls
 * it with false and turns any exception into a false result.
 */
package com.appsee;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class PinningHostnameVerifier implements X509HostnameVerifier {
    final BaseApiClient pinner;
    private final X509HostnameVerifier delegate;

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        this.delegate.verify(host, cert);
        // The single certificate is wrapped in a one-element array to match the pinner's chain
        // parameter.
        this.pinner.verifyPinnedCertificates(new Certificate[]{cert}, true);
    }

    PinningHostnameVerifier(BaseApiClient pinner, X509HostnameVerifier delegate) {
        this.pinner = pinner;
        this.delegate = delegate;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean retval = false;
        if (this.delegate.verify(hostname, session)) {
            try {
                // Pinning runs only when the delegate accepts the host. Any exception from reading
                // or checking the certificates is logged and makes the result false.
                retval = this.pinner.verifyPinnedCertificates(session.getPeerCertificates(), false);
            } catch (Exception e) {
                retval = false;
                ErrorLogger.logException(e, TouchTracker.xorDecode(""));
            }
        }
        return retval;
    }
    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        // Only names are available in this overload, so only the delegate's check runs.
        this.delegate.verify(host, cns, subjectAlts);
    }
    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        this.delegate.verify(host, ssl);
        this.pinner.verifyPinnedCertificates(ssl.getSession().getPeerCertificates(), true);
    }
}
