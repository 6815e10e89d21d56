/*
 * Socket that connects to the host and port on construction and adds nothing beyond its type.
 */
package jp.brisarex.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * SandBoxが接続を許可するソケット
 */
public class JpSocket extends Socket {

	public JpSocket(String host, int port) throws IOException {
		super(host, port);
	}
}
