/*
 * Adapts a java.net.Socket to the SocketConnection interface, either by connecting out to a host
 * and port or by wrapping a socket handed in, such as one accepted by ServerSocketConnectionImpl.
 * Stream and option calls go straight to that socket.
 */
package javax.microedition.io.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

public class SocketConnectionImpl implements SocketConnection {
	/**
	 * Null after the no-argument constructor until something assigns it.
	 */
	public Socket socket;

	public SocketConnectionImpl() {}
	
    /**
     * Creates a socket connection to the given host and port.
     */
	public SocketConnectionImpl(String host, int port) {
		try {
			// Connects immediately; a read on its input stream then waits at most 6000 ms before
			// throwing SocketTimeoutException.
			socket = new Socket(host, port);
			socket.setSoTimeout(6000);
		} catch (Throwable t) {
			// Failures such as UnknownHostException leave the constructor unchecked, although it
			// declares no exception.
			throw rethrowUnchecked(t);
		}
	}

	public SocketConnectionImpl(Socket socket) {
		this.socket = socket;
	}

	@Override
	public String getLocalAddress() throws IOException {
		if (socket == null || socket.isClosed())
			throw new IOException();
		return socket.getLocalAddress().toString();
	}

	@Override
	public String getAddress() throws IOException {
		if (socket == null || socket.isClosed())
			throw new IOException();
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public void setSocketOption(byte option, int value) throws IOException {
		if (socket.isClosed())
			throw new IOException();
		switch (option) {
		case SocketConnection.DELAY: {
			// Any non-zero value turns on TCP_NODELAY, switching Nagle's algorithm off.
			socket.setTcpNoDelay(value != 0);
			break;
		}
		case SocketConnection.LINGER: {
			if (value < 0)
				throw new IllegalArgumentException();
			// 0 disables lingering; a positive value lingers that many seconds on close.
			socket.setSoLinger(value != 0, value);
			break;
		}
		case SocketConnection.KEEPALIVE: {
			socket.setKeepAlive(value != 0);
			break;
		}
		case SocketConnection.RCVBUF: {
			// Buffer sizes must be positive; 0 or below is refused before reaching the socket.
			if (value <= 0)
				throw new IllegalArgumentException();
			socket.setReceiveBufferSize(value);
			break;
		}
		case SocketConnection.SNDBUF: {
			if (value <= 0)
				throw new IllegalArgumentException();
			socket.setSendBufferSize(value);
			break;
		}
		// option 100 is accepted and ignored
		case 100:
			break;
		default:
			// Unknown option codes are rejected.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// Each call wraps the socket's one input stream anew, so all wrappers read the same bytes.
		return new DataInputStream(openInputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
