/*
 * Wraps one process-wide OkHttp client for asynchronous GET requests and JSON POST requests;
 * OkHttp calls the callbacks on its own threads. The first getInstance call builds the client from
 * a shared static builder with 20-second timeouts. setCertificates later changes that same
 * builder: it sets TLS with a trust store built from the given certificate, an optional client key
 * store and a hostname check, cuts all timeouts to 5 seconds and rebuilds the client. Only
 * requests made after it returns use these settings.
 */
package com.velvonex.usercenter.util;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpUtil {
    /**
     * setCertificates replaces this whole client; get and post read it on each call, so requests
     * already queued keep the old client.
     */
    private static OkHttpClient sClient = null;
    private static OkHttpClient.Builder sBuilder = null;
    private static HttpUtil sInstance;

    private HttpUtil() {
        if (sBuilder == null) {
            sBuilder = new OkHttpClient.Builder();
            sBuilder.connectTimeout(20, TimeUnit.SECONDS);
            sBuilder.readTimeout(20, TimeUnit.SECONDS);
            sBuilder.writeTimeout(20, TimeUnit.SECONDS);
            sClient = sBuilder.build();
        }
    }

    public static HttpUtil getInstance(){
        // Created on first use; the constructor's sBuilder check also keeps the builder from being
        // built twice.
        if (sInstance == null){
            sInstance = new HttpUtil();
        }
        return sInstance;
    }


    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = sClient.newCall(request);
        // enqueue returns at once; success or failure reaches callback later on an OkHttp thread.
        call.enqueue(callback);
    }

    public void post(String url, Map<String, Object> map, Callback callback){
        Log.d(UserCenterInfo.TAG,"post data = "+new Gson().toJson(map));
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Gson builds the body from the map: for example, {uid=5} becomes {"uid":5}, and nested
        // maps or lists become nested JSON.
        RequestBody requestBody = RequestBody.create(JSON,new Gson().toJson(map));
        Request request  = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json")
                .post(requestBody)
                .build();
        sClient.newCall(request).enqueue(callback);
    }

    public void setCertificates(InputStream certificate, InputStream clientCertificate) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array, which comes back when there is no client certificate or it
            // fails to load, makes SSLContext use its default key managers; a null trust array
            // likewise makes it use the default trust.
            sslContext.init(getKeyManagers(clientCertificate), getTrustManagers(certificate), new SecureRandom());
            sBuilder.sslSocketFactory(sslContext.getSocketFactory());
            sBuilder.hostnameVerifier(getVerifiedHostname());
            // Timeouts drop from 20 to 5 seconds whenever certificates are set.
            sBuilder.connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS);
            // The client is rebuilt from the changed builder; if init threw above, neither the
            // builder nor the client has been touched.
            sClient = sBuilder.build();

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the client certificate stream as a BKS key store and turns it into key managers; the
     * same password opens the store and recovers its private key. Returns null when the stream is
     * null or loading fails, and in that case the error is only printed.
     */
    private KeyManager[] getKeyManagers(InputStream clientCertificate) {
        KeyManager[] keyManager = null;
        if (clientCertificate == null){
            Log.d(UserCenterInfo.TAG,"clientCertificate ==null");
        }
        if (clientCertificate != null) {
            try {
                //init client keyStore
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(clientCertificate, "password".toCharArray());
                // The stream is closed here, so the caller cannot read it again.
                clientCertificate.close();
                //init key manager factory
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, "password".toCharArray());
                keyManager = keyManagerFactory.getKeyManagers();

            } catch (IOException | CertificateException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException e) {
                e.printStackTrace();
            }
        }
        return keyManager;
    }

    /**
     * Puts every given certificate into a new, empty key store and builds trust managers from it,
     * so the TLS context trusts those certificates.
     */
    private TrustManager[] getTrustManagers(InputStream... certificates) {
        TrustManager[] trustManager = null;
        if (certificates == null) {
            throw new RuntimeException("assets 缺少cer");
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore certificateKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store instead of reading one.
            certificateKeyStore.load(null);
            int index = 0;
            for (InputStream aCertificate : certificates) {
                // Aliases are just positions: three streams get "0", "1" and "2", so no entry
                // overwrites another.
                String certificateAlias = Integer.toString(index++);
                certificateKeyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(aCertificate));
                if (aCertificate != null) {
                    aCertificate.close();
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(certificateKeyStore);
            trustManager = trustManagerFactory.getTrustManagers();

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
        }

        // Null when any certificate fails to parse or the store cannot be set up.
        return trustManager;

    }

    private HostnameVerifier getVerifiedHostname() {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates to OkHttp's own verifier, which checks the hostname against the
                // server's certificate.
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };
        return hostnameVerifier;
    }

}
