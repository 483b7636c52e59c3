/*
 * Receives and sends SMS on the port held in address, through a connection opened from the push
 * registry, and posts web-service requests over HTTP. start has to run first: it registers the
 * push entry, then listen attaches this object to a connection. Incoming texts are queued in
 * pendingMessages and flagged through NmsMessage.checkPending for the screen to fetch, while
 * binary payloads go straight to the app. The static current holds the last constructed service,
 * and close acts on it.
 */
package fendelor.contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

import shared.onyx.util.Logger;

import fendelor.apps.common.AppHost;

public abstract class NmsService implements javax.b.d {
			
	/**
	 * Null until listen opens one; close sets it back to null.
	 */
	private javax.b.c connection;
	private static NmsService current;	
	private String address;
	public String port = "7500";
	Vector pendingMessages = null;	
	AppHost app;
	
	public NmsService(AppHost app) {		
        this.app = app;
        // address copies the port text at construction, so changing port later does not change the
        // address used.
        address = port;
        current = this;
	}
	
	public void start() throws Exception {
        registerPush(address, app);
        listen();
	}
		
	public static void close() {
		// Errors during close are only logged, so close never throws.
		try {
			if(current != null && current.connection != null) {
				current.connection.a((javax.b.d) null);
				current.connection.close();
				current.connection = null;
			}
		} catch(Exception exc) {
			Logger.writeLine("nms " + exc);
		}			
	}

	/**
	 * Registers only for MIDlet hosts, and only when no push connection is registered at all; the
	 * "*" filter accepts any sender. A failure is rethrown as a plain Exception whose message
	 * begins with "NMS".
	 */
	public static void registerPush(String filter, AppHost host) throws Exception {		
		if(host instanceof MIDlet) {															
			String[] registered = PushRegistry.listConnections(false);
			if(registered == null || registered.length == 0) {
				String url = "sms://:" + filter;
				try {
					PushRegistry.registerConnection(url, host.getClass().getName(), "*");					
				} catch(Throwable t) {
					throw new Exception("NMS" + t.toString());
				}			
			}		
		}
	}
	
	public static void clearInstance() {
		current = null;		
	}
	
	public static NmsService getInstance() {
		return current;		
	}
	
	// returns true only when attached to a connection with pending input
	public boolean listen() throws IOException{
		try {
			// Does nothing and returns false if a connection is already open.
			if(connection == null) {
				// Connections listed with true have input waiting. Matching is by substring, so
				// any entry containing the port text counts.
				String[] active = PushRegistry.listConnections(true);		
				if(active != null) {
					for (int i = 0; i < active.length; i++) {
						if(active[i] != null && active[i].indexOf(address) !=-1) {
							connection = (javax.b.c)Connector.open(active[i]);
							connection.a(this);
							return true;
						}
					}
				}				
				String[] registered = PushRegistry.listConnections(false);
				if(registered != null) {
					for (int i = 0; i < registered.length; i++) {
						if(registered[i] != null && registered[i].indexOf(address) !=-1) {
							try {
								connection = (javax.b.c)Connector.open(registered[i]);
							} catch(IOException ioExc) {
								String midletName = PushRegistry.getMIDlet(registered[i]);
								PushRegistry.registerConnection(registered[i], midletName, "*");
								connection = (javax.b.c)Connector.open(registered[i]);
							}
							connection.a(this);
							return false;
						}
					}
				}
				// With no matching push entry, the connection is opened directly on the port.
				connection = (javax.b.c)Connector.open("sms://:" + address);
				if(connection != null) {
					connection.a(this);
				}
			}
			return false;
		} catch(Exception e) {
			Logger.logError("Listen error! " + e);
			throw e;
		}
	}
	
	/**
	 * A message has come in on the port: a text is queued as a received NmsMessage for
	 * NmsMessage.fetchPending, binary data goes to the app.
	 */
	public void a(javax.b.c conn) {
		try {
			javax.b.b_2 received = conn.receive();
			if(received instanceof javax.b.e) {
				NmsMessage message = new NmsMessage(((javax.b.e)received).getPayloadText());
				message.setSender(received.getAddress());
				// The queue is created lazily under the object lock; Vector.addElement is itself
				// synchronized.
				synchronized(this) {
					if(pendingMessages == null) {
						pendingMessages = new Vector();
					}
				}
				pendingMessages.addElement(message);
				NmsMessage.checkPending = true;
			} else {
				app.loadData(((javax.b.a_2)received).getPayloadData());
			}
		} catch(Exception exc) {
			Logger.writeLine("nms " + exc);
		}
	}

	/**
	 * The payload is sent only when shorter than 160 bytes, and the return value is 160 minus its
	 * length: 100 bytes returns 60 and is sent, while 170 returns -10 and nothing is sent.
	 */
	public int send(byte[] data, String address) {
		if(!address.startsWith("sms")) {
			address = "sms://" + address + ":" + this.address;
		}
		javax.b.a_2 message = (javax.b.a_2)connection.a("binary", address);
		if(160 > data.length) {
			message.a(data);
			connection.a(message);
		} 
		return 160 - data.length;
	}	
	
	public int sendText(String data, String address) {
		return sendTextTo(data, address, true);
	}

	public int sendTextTo(String data, String address, boolean appendPort) {
		if(!address.startsWith("sms")) {
			if(appendPort) {
				address = "sms://" + address + ":" + this.address;
			} else {
				address = "sms://" + address;					
			}
		}		
		if(160 > data.length()) {
			javax.b.e message = (javax.b.e)connection.a("text", address);
			message.a(data);
			connection.a(message);
		} 
		return 160 - data.length();
	}
	
	public int sendRequest(NmsMessage request) throws IOException {
		String targetAddress = request.getAddress();
		// A request without a target address sends nothing and returns 0.
		if(targetAddress == null) {
			return 0;
		}
		if(request.isWebService()) {
			InputStream in = null;
			HttpConnection http = null;
			String address = targetAddress.trim();
			if(!address.toLowerCase().startsWith("http")) {
				address = "http://" + address;
			}
			
			try {
				http = (HttpConnection)Connector.open(address);
				http.setRequestMethod("POST");
				http.setRequestProperty("NMS", "Ape@map");
				// Parameters are read as name, value pairs, so the array is expected to have an
				// even length.
				String[] headerParams = request.getParameters();
				for (int i = 0; i < headerParams.length; i+=2) {
					http.setRequestProperty(headerParams[i], headerParams[i+1]);
				}
				in = http.openInputStream();
				// Any status other than 200 becomes an IOException; the stream and the connection
				// are closed in finally either way.
				int response = http.getResponseCode();
				if(response != 200) {
					throw new IOException("HTTP response code: " + response);
				}
			} catch (ClassCastException ccExc) {
				// A URL that opens a connection of another kind fails the cast and is reported as
				// an IllegalArgumentException.
				throw new IllegalArgumentException("Not an HTTP URL");
			} finally {
				if (in != null) {
					in.close();
				}
				if (http != null) {
					http.close();
				}
			}
			return 0;
		}
		// Text requests are sent without the port suffix and others with it; both return the
		// remaining-character count.
		if(request.isText()) {
			return sendTextTo(request.toText(false, true), targetAddress, false);
		}
		return sendText(request.toText(false, true), targetAddress);		
	}
    
}
