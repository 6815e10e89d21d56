package jp.dralefen.littlebridge.oldFileAct;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.brisarex.socket.JpSocket;
import jp.dralefen.littlebridge.LittleBridge;

//得取レス行為
public class gainActRes implements Runnable {
	String strMyIp;
	int  intDataLinkPort;
	String strFileName;
	String strPath;
	String strID="";
	String Type="";
	LittleBridge clsLB=null;
	String strChkFileName="";
	boolean blnCPResult; //転送結果
	public gainActRes(LittleBridge tmpLB,String tmpMyIp,int tmpDataLinkPort,String tmpFileName,String tmpPath,String tmpID,String tmpType) {
		this.strMyIp=tmpMyIp;
		this.intDataLinkPort=tmpDataLinkPort;
		this.strFileName=tmpFileName;
		this.strPath=tmpPath;
		this.strID=tmpID;
		this.Type=tmpType;
		this.clsLB=tmpLB;
	}

	@Override
	public void run(){
		try{
		try{
			// Requests for filedata.xml refresh the file view before the send starts.
			if (strFileName.indexOf("filedata.xml")>=0) {
				LittleBridge.thisFrame.fileViewNow();
			}
			File fileGain=null;

			try{
				// Names containing "file" are read as a URI; if parsing fails, or the name is not
				// a file URI, the catch falls back to a plain path.
				if (strFileName.indexOf("file")>=0) {
					java.net.URI uri = new java.net.URI(strFileName);
					fileGain=new File(uri);
				}else{
					fileGain=new File(strFileName);
				}
			}catch(Exception e){
				fileGain=new File(strFileName);
			}

			// Only the base name is kept; streamCopy compares it with the cancel entry for strID.
			strChkFileName=fileGain.getName();


			FileInputStream InFile=new FileInputStream(fileGain);
			JpSocket tSocket=null;
			try {
				tSocket=new JpSocket(strMyIp,intDataLinkPort);
			} catch (Exception ex) {
				String strMsg="\u76f8\u624b\u7aef\u672b\u3078\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u76f8\u624b\u306e\u8a2d\u5b9a\u304c\u6b63\u3057\u304f\u3042\u308a\u307e\u305b\u3093";
				// Passive view shows a dialog, otherwise the message goes to history; the input
				// file is closed before rethrowing so the outer handler still reports it.
				if (LittleBridge.thisFrame.getCheckViewPassive()){
					LittleBridge.thisFrame.setShowErrorMsgDialog(strMsg);
				}else{
					LittleBridge.thisFrame.setRereki(strMsg);
				}
				InFile.close();
				throw ex;
			}

			OutputStream out=tSocket.getOutputStream();

			//転送実行
			blnCPResult=streamCopy(InFile,out);

			out.close();
			InFile.close();
			tSocket.close();

			// History and the info dialog are only for ordinary files that copied fully;
			// filedata.xml transfers stay silent.
			if ((strFileName.indexOf("filedata.xml")<0) && blnCPResult){
				clsLB.setRereki("\u76f8\u624b\u306b\u3000\u9001\u4ed8["+fileGain.getName()+"]");
				if (LittleBridge.thisFrame.getCheckViewPassive()){
					LittleBridge.thisFrame.setShowInformationMsgDialog("\u76f8\u624b\u306b\u5bfe\u3057\u3066["+fileGain.getName()+"]\u304c\u53d7\u3051\u308f\u305f\u3055\u308c\u307e\u3057\u305f");
				}
			}
		}catch(Exception e){
			throw e;
		}
		}catch(Exception e){
			e.printStackTrace();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u76f8\u624b\u306e\u8a2d\u5b9a\u304c\u6b63\u3057\u304f\u3042\u308a\u307e\u305b\u3093");
			// Any failure tells the peer about it through gainLinkFatal for this link ID.
			String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.gainLinkFatal();";
			LittleBridge.JpCommandRunning(strJpCommand);
		}

	}


	//ストリーム転送
	synchronized public boolean streamCopy(InputStream in, OutputStream out) {
		boolean blnLoop=true;
		// 64*256 = 16384-byte chunks.
		byte[] buff = new byte[64*256];
		try{
		int n;

		// Returns true when the stream ends, false once cancelled or after an error.
		while ((n = in.read(buff)) > 0 && blnLoop) {
			out.write(buff, 0, n);
			out.flush();

			//キャンセルチェック
			if (strChkFileName.equals(clsLB.getStrGainCencel(strID))) {
				blnLoop=false;
			}

		}
		}catch(Exception e){
			e.printStackTrace();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(streamCopy)");
			String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.gainLinkFatal();";
			LittleBridge.JpCommandRunning(strJpCommand);
			blnLoop=false;
		}
		return blnLoop;
	}

}
