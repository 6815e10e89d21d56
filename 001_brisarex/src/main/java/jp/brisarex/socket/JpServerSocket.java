/*
 * ServerSocket bound to the given port; accept only delegates to ServerSocket, so this class
 * differs from it only by its type.
 */
package jp.brisarex.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SandBoxが待ち受けと受け付けを許可するサーバソケット
 */
public class JpServerSocket extends ServerSocket {

	public JpServerSocket(int port) throws IOException {
		super(port);
	}

	@Override
	public Socket accept() throws IOException {
		return super.accept();
	}
}
