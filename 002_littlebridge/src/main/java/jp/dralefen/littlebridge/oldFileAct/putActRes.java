/*
 * Receives a file announced by the sending side: it connects to the given address and port, reads
 * the stream to its end and writes it to a local file. User files go to the given path or the
 * configured directory; filedata.xml goes to its own name and triggers a review. A failure shows
 * an error and sends a fatal command to the peer.
 */
package jp.dralefen.littlebridge.oldFileAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.brisarex.socket.JpSocket;
import jp.dralefen.littlebridge.LittleBridge;

//送信レス行為
public class putActRes implements Runnable {
	String strMyIp;
	int  intDataLinkPort;
	String strFileName;
	String strPath;
	String strID="";
	String Type="";
	private putActRes(){

	}
	LittleBridge clsLB=null;
	public putActRes(LittleBridge tmpLB,String tmpMyIp,int tmpDataLinkPort,String tmpFileName,String tmpPath,String tmpID,String tmpType) {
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
				//ファイル名部分を取り出す
				String tmpFile=new File(strFileName).toURI().toString();

				try{
					tmpFile=tmpFile.substring(tmpFile.lastIndexOf("/")+1);
				}catch(Exception e){
					e.printStackTrace();
					tmpFile=strFileName;
				}

				// A path without "file" is replaced by the local directory from the main frame.
				if (strPath.indexOf("file")<0) {
					strPath=LittleBridge.thisFrame.getDirPath();
				}
				String strSaveFile=strPath +tmpFile;

				File fileSend=null;
				try{
					if (strSaveFile.indexOf("file")>=0) {
						java.net.URI urlF = new java.net.URI(strSaveFile);
						fileSend=new File(urlF);
					}else{
						// When the joined path is not a URI, the raw file name is used instead of
						// the save path.
						fileSend=new File(strFileName);
					}
				}catch(Exception e){
					fileSend=new File(strFileName);
				}

				FileOutputStream outFile;
				if (strFileName.indexOf("filedata.xml")>=0){
					outFile=new FileOutputStream(strFileName);
				}else{
					outFile=new FileOutputStream(fileSend);
				}

				boolean blnCopy;
				try{
					JpSocket tSocket=new JpSocket(strMyIp,intDataLinkPort);

					InputStream in2=tSocket.getInputStream();

					blnCopy=streamCopy(in2,outFile);

					in2.close();

					tSocket.close();
				}finally{
					// The output file is closed even when the connection or copy throws.
					outFile.close();
				}

				// A name equal to the one recorded by a cancel for this ID gets no history entry
				// or notice.
				if (blnCopy && (strFileName.indexOf("filedata.xml")<0)&& !(strFileName.equals(clsLB.getStrSendCencel(strID)))) {
					clsLB.setRereki("\u76f8\u624b\u304b\u3089\u53d6\u5f97["+strFileName+"]");
					if (LittleBridge.thisFrame.getCheckViewPassive()){
						LittleBridge.thisFrame.setShowInformationMsgDialog("\u76f8\u624b\u3088\u308a["+strFileName+"]\u304c\u53d7\u3051\u308f\u305f\u3055\u308c\u307e\u3057\u305f");
					}

				}
			}catch(IOException e){
				throw e;
			}

			if (strFileName.indexOf("filedata.xml")>=0) {
					LittleBridge.thisFrame.setReview(strID,strFileName);
			}
		}catch(Exception e){
			e.printStackTrace();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u76f8\u624b\u306e\u8a2d\u5b9a\u304c\u6b63\u3057\u304f\u3042\u308a\u307e\u305b\u3093(Fatal)");
			String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.sendLinkFatal();";
			LittleBridge.JpCommandRunning(strJpCommand);
		}
	}

	synchronized public boolean streamCopy(InputStream in, OutputStream out) {
		// 16 KB buffer; no throttling on this side.
		byte[] buff = new byte[64*256];
		try{
		int n;
		while ((n = in.read(buff)) > 0) {
			out.write(buff, 0, n);
			out.flush();
		}
		}catch(Exception e){
			e.printStackTrace();
			LittleBridge.thisFrame.setShowErrorMsgDialog("\u76f8\u624b\u7aef\u672b\u3068\u306e\u8ee2\u9001\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(streamCopy)");
			String strJpCommand="jp.LittleBridge.sendUnit." + strID + ".LittleBridge.sendLinkFatal();";
			LittleBridge.JpCommandRunning(strJpCommand);
			return false;
		}
		return true;
	}

}
