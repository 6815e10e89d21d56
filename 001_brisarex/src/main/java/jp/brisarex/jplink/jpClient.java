/*
 * Opens an outgoing socket and runs the client side of a line-based login on a background reader
 * thread. setGateOpen opens the streams, starts run, then sends JOIN. run answers the server's
 * NAME? and PASS? prompts with the stored user and password, applies any CHANGLINKNAME rename and,
 * on JPSYSTEM:ENGAGE, reports the confirmed name to jplink. After that, each received line goes to
 * jplink.JpCommandRunning with the unit name until the stream ends or a read fails.
 */
package jp.brisarex.jplink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import jp.brisarex.LogPrint;
import jp.brisarex.socket.JpSocket;

/**
 *  クライアント接続を行う親製通信モジュール<BR>
 */
class jpClient extends jpLinkParrent implements Runnable{
	Socket sk = null;
	PrintWriter out;
	BufferedReader in;
	String strUser=""; //ログイン名
	String strPass=""; //ログインパスワード
	String strOldName = ""; //最初に接続した際の名前
	
	jplink linkUnit = null;
	
	//Join後のなりきり処理済みかのフラグ
	boolean blnEngage = false;
	
	/**
	 * Set true once the login outcome is known: JOINERR, JPSYSTEM:ENGAGE, or a read failure.
	 */
	boolean blnFixedResult = false;	//接続の結果が番ったか？

	/**
	 * @param jpl
	 */
	public jpClient(jplink jpl) {
		linkUnit = jpl;
	}

	/**
	 * 指定したホスト、ポートに対しパスワードを指定して、接続を行う
	 * 指定した情報および接続に対しエラーが発生した場合は、falseを返す
	 * @param strServerName
	 * @param intPort
	 * @param strTmpUsr
	 * @param strTmpPass
	 * @return
	 */
	public synchronized boolean setGateOpen(String strServerName,int intPort,String strTmpUsr,String strTmpPass,boolean waitresult) {
		// Returns true as soon as the socket is open and JOIN is sent; the login result arrives
		// later on the reader thread, not in this return value.
		boolean blnRet = false;
		try {
			strUser = strTmpUsr;
			strPass = strTmpPass;
			sk = openConnection(strServerName,intPort);
			LogPrint.setLogPrint("コネクションを確立しました","I");
			// The reader thread starts before JOIN goes out, so run is already reading when the
			// server's NAME? prompt arrives.
			Thread thread = new Thread(this);
			thread.start();
			sendCommand("JOIN");
			
			blnRet  = true;
		}catch(Exception e){
			LogPrint.setLogPrint("コネクションを確立できませんでした","I");
			sk = null;
		}
		return blnRet;
	}

	/** {@inheritDoc} */
	@Override
	public String getUnitName(){
		return this.strUser;
	}

	public void setUnitName(String  user){
		this.strUser = user;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getOldName(){
		return this.strOldName;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean Close(){
		boolean blnConn = false;
		try{
			setCloseConnection();
			blnConn = true;
		}catch(Exception e){
			blnConn = false;
		}
		return blnConn;
	}
    /** {@inheritDoc} */
 	@Override
	public String JpCommandRunning(String strCommand) {
		sendCommand(strCommand);
		return "";
	}

	/**
	 * スレッドにより、受信処理を起動します。
	 */
	public void run(){
		boolean blnLoop = true;
		while (blnLoop){
			try{
				String strWord = in.readLine();

					// Once engaged, each non-null line is forwarded with the current unit name;
					// before that, lines are matched against the login replies below.
					if (this.blnEngage && strWord != null){

						jplink.JpCommandRunning(strWord,getUnitName());

					}else if (!this.blnEngage){
						
						if("NAME?".equals(strWord)){
							sendCommand("NAME:"+strUser);
							// Keeps the name first offered, even if the server later renames the
							// link.
							strOldName = strUser;
						}else if("PASS?".equals(strWord)){
							sendCommand("PASS:"+strPass);

							
						}else if("JOINERR".equals(strWord)){
							LogPrint.setLogPrint("接続できませんでした","E");
							blnLoop = false;
							jplink.setConnResult(getUnitName(), this.blnEngage);
							blnFixedResult = true;
						}else if(strWord.indexOf("CHANGLINKNAME:")>= 0){
							//すでに接続のある接続名称であるため新しいリンク名称に変更する
							String strChangeName = strWord.substring(strWord.indexOf("CHANGLINKNAME:")+"CHANGLINKNAME:".length(),strWord.length());
							// The new name is the text after the marker, so CHANGLINKNAME:abc
							// gives abc; the server sends it before JPSYSTEM:ENGAGE, so the engage
							// branch reports the renamed value.
							setUnitName(strChangeName);
						}else if("JPSYSTEM:ENGAGE".equals(strWord)){
							this.blnEngage  = true;
							
							String linkedId = getUnitName();
							jplink.moveConn(this.toString(), linkedId);
							LogPrint.setLogPrint("接続名["+linkedId+"]として接続に成功しました。","I");
							//接続コネクション名称を接続確定したコネクション名称に変更する
							jplink.setConnResult(linkedId, linkedId, this.blnEngage);
							blnFixedResult = true;
						}
					}
					// After engagement, a null line means end of stream; before engagement, a null
					// line instead throws in the CHANGLINKNAME indexOf check and ends the loop
					// through the catch block.
					if (this.blnEngage && strWord == null){
						blnLoop  = false;
						
					}
			}catch(Exception e){

				LogPrint.setLogPrint("コネクションが切断されましたCL","I");
				blnLoop = false;
				
				//失敗した場合は、ハッシュから該当コネクションの削除を行う
				this.linkUnit.removeViewName(getUnitName());
				
				blnFixedResult = true;
			}
		}
		
		//コネクションが切断された場合はそのクローズ処理を行う
		try{
			setCloseConnection();
		}catch(Exception e){
		}
	}

	/**
	 * サーバに対して、コネクションの接続および各種管理リソースの初期化を行います。
	 * @param host
	 * @param port
	 * @return
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public Socket openConnection(String host, int port)
			throws IOException, UnknownHostException {
		Socket socket = new JpSocket(host, port);
		// Both streams are created here, so run and sendCommand need openConnection to have
		// succeeded first.
		out = new PrintWriter(socket.getOutputStream());
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		return socket;
	}

	/**
	 * 接続を切断します。<BR>
	 */
	public void setCloseConnection() {
		try {
			// The isClosed check means repeated calls, from Close and from the end of run, close
			// and log only once.
			if (sk !=null && !sk.isClosed()) {
				sk.close();
				LogPrint.setLogPrint("接続["+getUnitName()+"]が切断しました。","I");
				this.jpLinkCut();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文字列を送出します。<BR>
	 */
	public synchronized void sendCommand(String strWord) {
		try {
			//マルチスレッドを考慮して同期をとる
			out.println(strWord);
			out.flush();
		}catch(Exception e){
			setCloseConnection();
			e.printStackTrace();
		}


	}

}
