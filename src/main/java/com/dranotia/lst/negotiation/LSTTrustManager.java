package com.dranotia.lst.negotiation;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the negotiation client: it takes any certificate the device's LST server
 * presents (devices carry self-made certificates); access rests on the access challenge.
 */
class LSTTrustManager implements X509TrustManager
{
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    /**
     * Returning without an exception accepts the chain, so any server certificate is taken,
     * whatever its issuer or validity.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        // An empty array names no accepted issuers.
        return new X509Certificate[0];
    }
}
