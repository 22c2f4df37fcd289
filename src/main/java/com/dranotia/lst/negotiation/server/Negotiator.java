/*
 * Runs a TLS listener on LST_SECURITY_PORT when started as a server and hands each accepted socket
 * to negotiate, which handles it on its own thread. The singleton is built during class loading,
 * and its constructor starts the daemon accept thread only when runAsClient says so. Each
 * connection gets a fresh SecurityContext and a session that begins at
 * AccessChallengeRequestState.
 */
package com.dranotia.lst.negotiation.server;

import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.context.SecurityContext;
import com.dranotia.lst.negotiation.NegotiationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;

import util.Parameter;

public final class Negotiator implements LSTConstant{

	/**
	 * Each connection gets its own thread, so a slow peer never blocks the accept loop. A failed
	 * negotiation closes the connection.
	 */
	public void negotiate( final Socket socket ) {
		Thread t = new Thread(new Runnable() {
			public void run(){
				try {
					SecurityContext securityContext = new SecurityContext();					
					NegotiationState state = AccessChallengeRequestState.getInstance();
					NegotiationSession session = new NegotiationSession(socket, state, securityContext, null);
					// The constant is multiplied by 1000 because setSoTimeout takes milliseconds.
					session.setTimeout( LST_NEGOTIATION_TIMEOUT * 1000 );
					// A NegotiationException from the session constructor, the timeout call or a
					// state lands in the catch below.
					session.run();					
				} catch (NegotiationException ne) {
					// Closing tells the client at once that the negotiation was refused.
					try { socket.close(); } catch (IOException e) {}
				}
			}
		});
		t.start();	
	}	
	
	private static final Logger LOGGER = Logger.getLogger( Negotiator.class );
	
	private final ServerNegotiationThread _serverNegotiationThread;	
	
	private Negotiator(){
		_serverNegotiationThread = new ServerNegotiationThread();	
		// Boolean.valueOf is true only for the text true in any case, so the default or
		// -DrunAsClient=TRUE leaves the server off, while -DrunAsClient=false or any other text
		// starts it.
		boolean runAsServer = !Boolean.valueOf( System.getProperty("runAsClient", "true") );	
		if (runAsServer) {
			_serverNegotiationThread.setDaemon( true );
			_serverNegotiationThread.setName("LST Server Negotiation Thread");
			_serverNegotiationThread.start();
		}
	}
	
	public static Negotiator getInstance() {
		return _instance;
	}
	
	private static final Negotiator _instance = new Negotiator();
		
	private class ServerNegotiationThread extends Thread {
		
		private final Logger LOGGER = Logger.getLogger( ServerNegotiationThread.class );
		
		public void run(){
			
			ServerSocket ss = getSecureServerSocket();
			
			if(ss == null){
				LOGGER.debug("run() - ss is null");
			} else {
				LOGGER.debug("run() - ss is not null");
			}
			
			while (true) {
				Socket socket;				
				try {
					socket = ss.accept();
					// This thread can start while the class is still initializing; the JVM makes
					// its getInstance call wait until _instance is assigned.
					Negotiator.getInstance().negotiate( socket );
				} catch (IOException e) {
					// An accept failure is only logged, and the loop goes on accepting.
					LOGGER.error("run()", e);								
				}
				
				
			}		
		}
		
		public ServerSocket getSecureServerSocket() {
			ServerSocket ss = null;
			try {
				char[] passphrase = Parameter.get("lst.negotiation.KeyStorePassword", "passphrase").toCharArray();
				
				SSLContext ctx = SSLContext.getInstance("TLS");
				
				KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
				
				KeyStore ks = KeyStore.getInstance("JKS");
				ks.load( new FileInputStream("testkeys"), passphrase );
				
				kmf.init( ks, passphrase );
				// Null trust managers and a null random source make the context use the platform
				// defaults, so only the key managers come from the keystore.
				ctx.init( kmf.getKeyManagers(), null, null );
				
				SSLServerSocketFactory ssf = ctx.getServerSocketFactory();
				ss = ssf.createServerSocket( LST_SECURITY_PORT );
				
			} catch(Exception e) {
				// Any failure while loading the keystore or binding the port is logged and leaves
				// ss null.
				LOGGER.error("getSecureServerSocket()", e);	
			}
			return ss;
		}	
	}
	
	

	
}
