/*
 * Sends one local file to a linked peer. run turns the path into a File, builds a progress frame,
 * picks its own address and gets a server socket on the configured port, retrying with a growing
 * pause. It then sends the peer a command to connect back, accepts one connection and streams the
 * file through streamCopy, which throttles the writes and updates the progress. close releases the
 * monitor and the server socket.
 */
package jp.dralefen.littlebridge.oldFileAct;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

import jp.brisarex.LogPrint;
import jp.brisarex.jpcommand.JpCommand;
import jp.dralefen.littlebridge.LittleBridge;
import jp.dralefen.littlebridge.MyServerSocket;

//送信主導動作
public class putAct implements Runnable {
	String strFile;
	String strDir;
	/**
	 * Expected transfer size, used by streamCopy as the 100% mark.
	 */
	double dblSize;

	private putAct(){

	}
	String strMyIp="";
	String strPath="./";
	ProgressMonitor prgNow=null;
	/**
	 * Obtained lazily inside run; close closes it and then calls renew on the same instance
	 * without clearing the field.
	 */
	MyServerSocket serverDataSocket=null;
	String strID;
	String strType;
	LittleBridge clsLB=null;
	String strFileName="";
	java.awt.Image UpLogoImage=null;
	/**
	 * Static, so all instances share it; each run replaces it and sets it back to null on exit.
	 */
	static JFrame viewFrame=null;
	public static void setVisible(boolean blnVisible){

	}
	public void close(){
		if (prgNow !=null) {
			prgNow.close();
		}
		try{
			if (serverDataSocket!=null) {
				serverDataSocket.close();
				serverDataSocket.renew();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	public putAct(LittleBridge tmpLB,String tmpFile,String tmpDir,double tmpSize,String tmpID,String tmpType) {
		this.strFile=tmpFile;
		this.strDir=tmpDir;
		this.dblSize=tmpSize;
		this.strPath=tmpDir;
		this.strID=tmpID;
		this.strType=tmpType;
		this.clsLB=tmpLB;
	}

	@Override
	public void run(){
		try {
			File fileSend=null;
			try{
				// Any string containing "file" is tried as a URI such as "file:/tmp/a.txt"; if
				// parsing or File(URI) throws, for example on a relative URI, it falls back to a
				// plain path.
				if (strFile.indexOf("file")>=0) {
					java.net.URI uri = new java.net.URI(strFile);
					fileSend=new File(uri);
				}else{
					fileSend=new File(strFile);
				}
			}catch(Exception e){
				fileSend=new File(strFile);
			}

			boolean retOK=false;
			//プログレスバー用フレーム作成
			viewFrame=new JFrame();
			UpLogoImage=LittleBridge.thisFrame.getImage("arrowup.png");
			if (UpLogoImage!=null) {
				viewFrame.setIconImage(UpLogoImage);//アイコン
			}
			try{
				//自分のIP取得
				if (LittleBridge.thisFrame.getCheckViewNickListPanel()) {
					strMyIp=LittleBridge.thisFrame.getServIP();
				}else{
					InetAddress inet=InetAddress.getLocalHost();
					strMyIp=inet.getHostAddress();
				}
			}catch(UnknownHostException e){
				throw e;
			}
			//送信用ポート
			int intDataPort=LittleBridge.thisFrame.getServPort();

			int intConn=0;
			Socket dataSocket=null;
			// A directory or missing path sends nothing, leaves retOK false and skips the
			// completion step.
			if (fileSend.isFile()) {
				strFileName=fileSend.getName();
				//ファイルサイズが０未満は送信しない
				if (dblSize>=0){
					// filedata.xml is sent without a progress monitor or history entry.
					if (!strFileName.equals("filedata.xml")) {
						prgNow=new ProgressMonitor(viewFrame,"\u8ee2\u9001\u4e2d["+strFileName+"]","",0,100);
						clsLB.setRereki("\u81ea\u5206\u304b\u3089\u9001\u4ed8["+strFileName+"]");
					}

					LogPrint.setLogPrint(this, "\u30b5\u30fc\u30d0\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u5f62\u6210\u958b\u59cb\uff1a\u30c7\u30fc\u30bf\u30dd\u30fc\u30c8["+intDataPort+"]", "D");
					// Each pass either creates the server socket or, once one exists, serves
					// exactly one connection and breaks.
					while (true) {
						//サーバーソケットがあれば接続があるまで待機する。
						if (serverDataSocket!=null) {
							LogPrint.setLogPrint(this, "\u30b5\u30fc\u30d0\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u5f62\u6210\uff1a\u30c7\u30fc\u30bf\u30dd\u30fc\u30c8["+intDataPort+"]", "D");

							//転送準備。相手に（このファイルを受け取れ）と指示を送る
							String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.sendLink('"+strMyIp+"',"+intDataPort+","+JpCommand.getParamWord(strFileName)+","+JpCommand.getParamWord(strPath)+",'"+strID+"','"+strType+"');";
							LittleBridge.JpCommandRunning(strJpCommand);

							LogPrint.setLogPrint(this, "\u30b3\u30cd\u30af\u30b7\u30e7\u30f3\u5f85\u3061", "D");
							//アクセス(クライアント)待ち受け
							try{
								if (serverDataSocket==null) {
									return;//サーバソケットがクローズされていたらここでリターン。
								}
								// Blocks until the peer connects.
								dataSocket=serverDataSocket.accept();

							}catch(IOException e){
								throw e;
							}
							LogPrint.setLogPrint(this,"\u30b3\u30cd\u30af\u30c8\u3002\u30b9\u30c8\u30ea\u30fc\u30e0\u958b\u59cb", "D");

							FileInputStream in = null;
							try{
								if (dataSocket!=null) {
									in=new FileInputStream(fileSend);
									// The file stream is opened only after a connection exists, so
									// a failed accept leaves no open file.
									retOK=streamCopy(in,dataSocket.getOutputStream());
									dataSocket.close();
									in.close();
									LogPrint.setLogPrint(this,"\u30b9\u30c8\u30ea\u30fc\u30e0\u5b8c\u4e86", "D");
								}else{
									retOK=false;
								}
							}catch(IOException e){
								throw e;
							}
							break;
						}else{
							//サーバーソケットの作成
							try{
								serverDataSocket = MyServerSocket.getInstance(intDataPort);
							}catch(IOException e){
								e.printStackTrace();
							}
						}



						//30回でタイムアウト
						if (serverDataSocket==null) {
							// Back-off grows with the attempt count: 0 ms, then 1500, 3000 and so
							// on; no pause once the socket exists.
							Thread.sleep(1500*intConn);//送信エラーの場合待ち受け時間を長くしていく
						}
						intConn+=1;
						// The counter is checked after every pass, so at most 31 passes run before
						// giving up.
						if (intConn>30) {
							this.close();
							return;
						}
					}
				}else{
					return;
				}
			}

			if (retOK){
				if (strFileName.indexOf("filedata.xml")<0) {
					if (prgNow !=null) {
						prgNow.setProgress(100);
					}
					LittleBridge.thisFrame.setShowInformationMsgDialog("\u6a4b\u6e21\u3057\u5b8c\u4e86!");
					// Only after a confirmed send of a user file is the peer's filedata.xml
					// requested.
					gainAct.gainFileDataXml(strID);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(putAct.run)");
		}
		// Runs after success, failure and the size or file checks that fall through, but not after
		// the early returns.
		this.close();


		viewFrame=null;
	}

	//ストリーム転送。
	synchronized public boolean streamCopy(InputStream in, OutputStream out) {
		boolean blnRet=true;
		boolean blnStop=false;
		byte[] buff = new byte[160*1024];
		try{

		int n;
		double current=0;//現在量
		// The read happens before the cancel flag is tested, so after a cancel one more chunk is
		// read and dropped.
		while ((n = in.read(buff)) > 0 && !blnStop) {
			out.write(buff, 0, n);
			out.flush();



			// Caps throughput at one 160 KB buffer per 300 ms, about 533 KB/s.
			try{
				//300ミリ秒停止
				Thread.sleep(300);
			}catch(InterruptedException e){}

			//プログレスバー増減
			if (prgNow !=null) {
				current=current+n;
				// Example: dblSize 2,000,000 and 500,000 bytes sent gives 500000 / 20000 = 25%.
				int intPercent=new Double(current / (dblSize / 100)).intValue();
				prgNow.setProgress(intPercent);
				prgNow.setNote("\u73fe\u5728\u9032\u6357:"+intPercent+"%");
				if (prgNow.isCanceled()) {//キャンセルボタン
					blnStop=true;
				}
			}
		}

		if (blnStop){
			LittleBridge.thisFrame.setShowInformationMsgDialog("["+LittleBridge.thisFrame.getLinkName(strID)+"]\u3068\u306e\u8ee2\u9001\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f\u3002");
			// Tells the peer which file was abandoned, so it can suppress its own success notice.
			String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.sendCencel('"+strID+"',"+JpCommand.getParamWord(strFileName)+");";
			LittleBridge.JpCommandRunning(strJpCommand);

			blnRet=false;
		}

		}catch(Exception e){
			e.printStackTrace();
			this.close();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(putAct.streamCopy)");
			blnRet=false;
		}
		System.out.println("\u30b9\u30c8\u30ea\u30fc\u30df\u30f3\u30b0\u7d42\u4e86");
		return blnRet;
	}
}
