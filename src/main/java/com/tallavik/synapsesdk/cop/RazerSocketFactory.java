/*
 * Supplies TLS sockets to the Apache HTTP client from its own SSLContext. A socket layered over an
 * existing connection has its host name checked with the factory's verifier before it is returned.
 */
package com.tallavik.synapsesdk.cop;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class RazerSocketFactory extends SSLSocketFactory {

     /**
      * Each factory instance gets its own context, which the constructor initialises.
      */
     SSLContext sslContext = SSLContext.getInstance("TLS");

     public RazerSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// null trust managers select the platform's default certificate validation
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws when the peer certificate does not match the host, so a mismatching socket
		// is never handed back.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
