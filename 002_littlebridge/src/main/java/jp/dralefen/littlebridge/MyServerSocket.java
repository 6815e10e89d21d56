/*
 * Server socket that can be created only once until renew clears the shared reference.
 */
package jp.dralefen.littlebridge;

import java.io.IOException;

import jp.brisarex.socket.JpServerSocket;

/**<PRE>
 * MyServerSocket クラス
 *
 * サーバ用のソケット機能。
 */
public class MyServerSocket extends JpServerSocket{

	static MyServerSocket myServ = null;
	
	public MyServerSocket(int port) throws IOException {
		super(port);
	}
	
	/**
	 * このクラスへの唯一のインスタンスを生成して返します。<BR>
	 * 既に生成済みの場合はnullを返します。
	 * 
	 * @param port int ポート番号
	 * @return <B>MyServerSocket</B> このクラスへのインスタンス参照。
	 */
	public static MyServerSocket getInstance(int port) throws IOException{
		// A second call returns null rather than the existing instance, so callers must handle
		// null.
		if (myServ != null) {
			return null;
		}
		// If the constructor throws, myServ stays null and a later call can try again.
		myServ = new MyServerSocket(port);
		return myServ;
	}
	
	/**
	 * インスタンス参照を破棄し、再生成できるようにします。<BR>
	 */
	public void renew() {
		// Clears the static reference only; the socket itself stays open until close is called.
		myServ = null;
	}

	@Override
   	public void close() throws IOException {
   		super.close();
   	}
   	
}
