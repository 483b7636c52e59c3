/*
 * Serves incoming TCP connections on one port and wraps each accepted socket as a
 * SocketConnectionImpl. Independently of the bound socket, it reports a local IPv4 address by
 * listing the non-loopback addresses of every network interface, ranking them by interface name
 * and taking the first.
 */
package javax.microedition.io.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

import shared.onyx.logging.Log2;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;

public class ServerSocketConnectionImpl implements ServerSocketConnection {
	private ServerSocket serverSocket;

	public ServerSocketConnectionImpl(int port) throws IOException {
		// Binds at once; a port already in use fails with IOException, and port 0 lets the system
		// choose one, readable through getLocalPort.
		this.serverSocket = new ServerSocket(port);
	}
	
	/**
	 * Pairs an address with its interface name and a sort rank derived from that name.
	 */
	static class InterfaceAddress{
		private String interfaceName;
		private String ipAddress;
		private int priority;

		public InterfaceAddress(String interfaceName, String ipAddress) {
			this.interfaceName = interfaceName;
			this.ipAddress = ipAddress;
			this.priority = priorityOf(interfaceName);
		}
		
		public String getIpAddress() {
			return ipAddress;
		}
		
		public int getPriority() {
			return priority;
		}

		@Override
		public String toString() {
			return interfaceName + ":" + ipAddress;
		}
		
		/**
		 * Lower ranks sort first: wlan interfaces get 0, rmnet ones 100, all others 50. Example:
		 * wlan0, eth0 and rmnet0 end up ordered wlan0, eth0, rmnet0.
		 */
		private int priorityOf(String interfaceName) {
			if (interfaceName.startsWith("rmnet")) {
				return 100;
			} else if (interfaceName.startsWith("wlan")) {
				return 0;
			} else {
				return 50;
			}
		}
	}
	
	private static DynamicArray<InterfaceAddress> getCandidateAddresses() {
		DynamicArray<InterfaceAddress> retVal = new DynamicArray<>();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddress = inetAddress.getHostAddress().toString();
						// Drops a leading slash if present, so the pattern below sees a bare
						// dotted address.
						if (ipAddress.startsWith("/")) {
							ipAddress = ipAddress.substring(1);
						}
						// Ignore IPv6 addresses
						if (ipAddress.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) {
							retVal.add(new InterfaceAddress(intf.getName(), ipAddress));
						}
					}
				}
			}
		} catch (SocketException ex) {
			// An enumeration failure is only logged; whatever was gathered before it is still
			// sorted and returned.
			Log2.error(ex.toString(), ex);
		}
		// Ascending by rank, so the preferred interface ends up at index 0.
		retVal.sort(new Comparer() {
			@Override
			public int compare(Object a, Object b) {
				InterfaceAddress a2 = (InterfaceAddress) a;
				InterfaceAddress b2 = (InterfaceAddress) b;
				return Integer.compare(a2.getPriority(), b2.getPriority());
			}
		});
		return retVal;
	}

	public static String getLocalIpAddress() {
		DynamicArray<InterfaceAddress> rawAddresses = getCandidateAddresses();
		Log2.info("** LocalIpAddressCandidates:");
		for (InterfaceAddress a : rawAddresses) {
			Log2.info("  -----> " + a);
		}
		// Null when no non-loopback IPv4 address exists, for example with only loopback up.
		if (rawAddresses.size() > 0) {
			return rawAddresses.elementAt(0).getIpAddress();
		}
		return null;
	}

	@Override
	public String getLocalAddress() {
		// Reports the preferred interface address, not the address the server socket is bound to.
		return getLocalIpAddress();
	}

	@Override
	public int getLocalPort() {
		return this.serverSocket.getLocalPort();
	}

	@Override
	public StreamConnection acceptAndOpen() throws IOException {
		// Blocks until a client connects.
		return new SocketConnectionImpl(this.serverSocket.accept());
	}

	@Override
	public void close() throws IOException {
		this.serverSocket.close();
	}

}
