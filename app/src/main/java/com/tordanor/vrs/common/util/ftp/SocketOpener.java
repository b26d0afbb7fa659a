/*
 * Opens a TCP socket on a helper thread so that the caller can give up after a timeout. Each
 * constructor only captures the connection arguments in a SocketFactory, and makeSocket later runs
 * it and waits up to the given time.
 */
package com.tordanor.vrs.common.util.ftp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketOpener {
	/**
	 * Defers the Socket constructor so that nothing connects until makeSocket runs.
	 */
	interface SocketFactory {
		Socket makeSocket() throws IOException;
	}

	SocketFactory socketFactory;
	Socket socket;
	IOException ioexception;

	public SocketOpener (final String host, final int port) {
		socketFactory = new SocketFactory() {
			public Socket makeSocket() throws IOException {
				return new Socket(host, port);
			}
		};
	}


	public SocketOpener (final InetAddress address, final int port) {
		socketFactory = new SocketFactory() {
			public Socket makeSocket() throws IOException {
				return new Socket(address, port);
			}
		};
	}


	public SocketOpener (final String host, final int port, final InetAddress localAddr, final int localPort ) {
		socketFactory = new SocketFactory() {
			public Socket makeSocket() throws IOException {
				return new Socket(host, port, localAddr, localPort);
			}
		};
	}

	public SocketOpener (final InetAddress address, final int port, final InetAddress localAddr, final int localPort ) {
		socketFactory = new SocketFactory() {
			public Socket makeSocket() throws IOException {
				return new Socket(address, port, localAddr, localPort);
			}
		};
	}

	/**
	 * Synchronized because socket and ioexception are shared result fields that a concurrent call
	 * would overwrite.
	 */
	public synchronized Socket makeSocket (long timeout) throws IOException {
		socket = null;
		ioexception = null;
		final Socket[] result = new Socket[1];
		final IOException[] error = new IOException[1];
		final boolean[] abandoned = new boolean[1];
		Thread socketThread = new Thread() {
			public void run() {
				Socket s = null;
				IOException ex = null;
				try {
					s = socketFactory.makeSocket();
				} catch (IOException e) {
					ex = e;
				}
				synchronized (result) {
					if (!abandoned[0]) {
						result[0] = s;
						error[0] = ex;
						return;
					}
				}
				if (s != null) {
					try {
						s.close();
					} catch (IOException e) {
						//ignore
					}
				}
			}
		};
		socketThread.setName("MakeSocketThread");
		// As a daemon thread, a connect still blocked after the timeout does not keep the JVM
		// alive.
		socketThread.setDaemon(true);
		socketThread.start();

		try {
			// Per Thread.join, a timeout of 0 waits without limit. An interrupt is swallowed, and
			// the checks below then decide the outcome.
			socketThread.join(timeout);
		} catch (InterruptedException e) {
			//ignore
		}
		synchronized (result) {
			abandoned[0] = true;
			socket = result[0];
			ioexception = error[0];
		}

		if (ioexception != null)
			throw ioexception;
		// No socket and no exception means the thread had not finished within the timeout.
		if (socket == null)
			throw new InterruptedIOException("Operation timed out");
		return socket;
	}
}
