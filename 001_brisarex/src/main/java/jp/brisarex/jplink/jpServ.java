/*
 * Serves one accepted socket: the constructor opens its streams and starts run on its own thread,
 * which drives the server side of the login. run answers JOIN with NAME?, stores the name, asks
 * PASS?, then checks the pair with linkUnit.chkAccessUnit. On success it renames a duplicate link,
 * registers it with jplink, sends JPSYSTEM:ENGAGE and then forwards each line to
 * jplink.JpCommandRunning. On refusal it sends JOINERR and stops. Every exit closes the socket and
 * removes the unit name.
 */
package jp.brisarex.jplink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import jp.brisarex.LogPrint;

/**
 *  サーバ接続を行う親製通信モジュール<BR>
 */
class jpServ extends jpLinkParrent implements Runnable{
	private Socket socConnection = null;
	PrintWriter out;
	BufferedReader in;

	String strOldName = "";
	String strUser="";
	String strPass="";

	jplink linkUnit = null;

	/**
	 * 本モジュールは新しいスレッドを起動します
	 * @param jpl
	 */
	public jpServ(Socket sock,jplink jpl){
		this.linkUnit = jpl;

			this.socConnection = sock;

			// A null socket leaves the object without streams or a reader thread, and run also
			// returns at once in that case.
			if (socConnection == null) return;
			try {
				out = new PrintWriter(socConnection.getOutputStream());
				in = new BufferedReader(new InputStreamReader(socConnection
						.getInputStream()));

			} catch (IOException e) {
				e.printStackTrace();
				setCloseConnection();
				return;
			}


		Thread thread = new Thread(this);
		thread.start();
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
		boolean blnConn = true;
		// blnLink stays false until the password check passes; until then each line is handled as
		// a login step.
		boolean blnLink = false;
		String strWord = ""; //受信コマンド
		if (socConnection == null) return;
		while(blnConn){
			try{
				//クライアントからの接続情報を随時読み込む
				strWord = in.readLine();

				if (strWord !=null){
					if (blnLink){
						jplink.JpCommandRunning(strWord,getUnitName());
					}else{
						// The three checks are separate ifs on substrings, so one line can trigger
						// more than one step.
						if(strWord.indexOf("JOIN") >= 0 ){
							//接続確認が行われた場合は、クライアントにユーザ名の送出要求を行う
							sendCommand("NAME?");
						}
						if( strWord.indexOf("NAME:") >= 0){
							//ユーザ名を受信した場合は、パスワードの送出要求を行う
							strUser = strWord.substring(strWord.indexOf("NAME:")+"NAME:".length(),strWord.length());
							strOldName = strUser;
							sendCommand("PASS?");
						}
						if (strWord.indexOf("PASS:")>= 0){
							//パスワードを受信した場合、リンクアンの許可状況を確認し、許可
							//できない場合は、クライアントに拒否を通知する
							strPass = strWord.substring(strWord.indexOf("PASS:")+"PASS:".length(),strWord.length());
							//接続の確認を行う
							if (this.linkUnit.chkAccessUnit(strUser, strPass)){

								blnLink = true;
								String oldName = getUnitName();
								String linkName = getUnitName();

								//同一名のコネクションが存在する場合、
								//接続名称を変更する
								if (jplink.getConn(linkName) != null){
									// A name already held by another connection gets the current
									// date and time appended to it.
									linkName = getUnitName()+jplink.getNowDate()+jplink.getNowTime();
									//接続名称を現在の名称に変更する
									setUnitName(linkName);


								}
								jplink.moveConn(this.toString(), linkName);

								//最初の名称と違う場合は、接続名称を変更する
								if (!oldName.equals(linkName)){
									// CHANGLINKNAME is sent before JPSYSTEM:ENGAGE, so the client
									// renames itself before it reports the engaged link.
									sendCommand("CHANGLINKNAME:"+linkName);
								}

								LogPrint.setLogPrint("JPSYSTEM:ENGAGE:LinkName["+linkName+"]","I");
								sendCommand("JPSYSTEM:ENGAGE");


								jplink.setConnResult(linkName,oldName,true);

							}else{
								sendCommand("JOINERR");
								blnConn = false;
								jplink.setConnResult(getUnitName(),false);
							}
						}
					}

				}else{
					blnConn = false;

				}
			}catch(Exception e){
				blnConn = false;
			}
		}

		//コネクションが切断された場合はそのクローズ処理を行う
		try{
			setCloseConnection();
		}catch(Exception e){
		}

		// Runs on every exit: a refused login, the end of the stream, or a read failure.
		this.linkUnit.removeViewName(getUnitName());
	}

	/**
	 * 接続を切断します。<BR>
	 */
	public void setCloseConnection() {
		try {
			if (this.socConnection !=null  && !this.socConnection.isClosed()) {
				this.socConnection.close();
				LogPrint.setLogPrint("接続["+this.getUnitName()+"]を切断しました。","I");
				this.jpLinkCut();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public  synchronized void sendCommand(String strWord){
		try {
			//マルチスレッドを考慮して同期をとる
			out.println(strWord);
			out.flush();
		}catch(Exception e){
			setCloseConnection();
		}


	}


}
