/*
 * Receives one file from a remote terminal in the background. run() first gets a MyServerSocket on
 * the configured data port, retrying with growing pauses. Only after it has a socket does it send
 * a JavaScript command asking the peer, named by strID, to connect back to this machine's IP and
 * port. It then accepts one connection and copies the stream into a local file, updating a
 * ProgressMonitor. On success, a fetched filedata.xml switches the owner frame to the remote
 * folder view and requests a put of the listing. Any other file shows a completion notice and
 * requests the listing. close() releases the monitor and the server socket; the static viewFrame
 * is shared by every instance.
 */
package jp.dralefen.littlebridge.oldFileAct;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

import jp.brisarex.LogPrint;
import jp.dralefen.littlebridge.LittleBridge;
import jp.dralefen.littlebridge.MyServerSocket;

// ●-------------------------------------------------------●
// ♠  ユーザーアクション　実行クラス                         ♠
// ●-------------------------------------------------------●
// ♠  ダウンロードをバックグランドで受け取る                 ♠
// ♠                                                       ♠
// ♠                                                       ♠
// ●-------------------------------------------------------●
public class gainAct implements Runnable {
// ♥---------------------------♥
// ♥     変数宣言、初期値       ♥
// ♥---------------------------♥
    String strFile;
    /**
     * A value of "." is replaced in run by the working directory plus the file separator.
     */
    String strDir;                               //-- ２ー２－２フォルダ名
    /**
     * Expected byte count, used only for the progress percentage; a negative size makes run return
     * without transferring.
     */
    double      dblSize;                               //-- ２ー２－４ファイルサイズ
    /**
     * Filled in run with the address the peer is told to connect back to.
     */
    String strMyIp = "";
    /**
     * Overwritten in run by the owner frame's configured port.
     */
    int     intDataPort = 10413;
    /**
     * Sent unchanged to the peer as the path argument of gainLink.
     */
    String strPath    = "./";
    /**
     * Created only for files other than filedata.xml, so listing transfers show no progress.
     */
    ProgressMonitor prgNow = null;

    /**
     * Starts null, so the first pass of the loop in run obtains it before anything is sent to the
     * peer.
     */
    MyServerSocket serverDataSocket = null;

    /**
     * Used both as a path segment under jp.LittleBridge.sendUnit and as an argument, so each value
     * is escaped before it is inserted.
     */
    String strID    = "";
    /**
     * Passed through to the peer's gainLink and to the listing commands.
     */
    String Type    = "";
    /**
     * Used only to record the transfer in the history.
     */
    LittleBridge clsLB = null;
    //---画像処理
    String strFileName;              //-- ３－１ファイル名
    Image DownLogoImage = null;
    //---
    static JFrame viewFrame = null;
    //--------------------------------------
    //　ビューフラッグ（処理なし）
    //--------------------------------------

    public static void setVisible(boolean blnVisible) {
    }
    //-------------------------------
    // 初期化
    //-------------------------------
    public void close() { try {
    	// Closing the monitor first removes the progress dialog even if closing the socket then
    	// throws.
    	if (prgNow != null) {prgNow.close();}
    	if (serverDataSocket != null) {
    		serverDataSocket.close();
    		// renew is called only after a successful close; an IOException from close skips it
    		// and is printed.
    		serverDataSocket.renew();
    	}
      } catch (IOException e) {
           e.printStackTrace();
         }
    }
    //------------------------------
    //コンストラクタ
    //------------------------------
    public gainAct(LittleBridge tmpLB,String tmpFile,String tmpDir,double tmpSize,String tmpID,String tmpType) {
        // The constructor only stores its arguments; no socket or window work happens until run.
        strFile = tmpFile;
        strDir = tmpDir;
        dblSize = tmpSize;
        strID = tmpID;
        Type = tmpType;
        clsLB  = tmpLB ;
    }
    // ■ ---------------------------------------------------------------- ■ //
    // ■    スレット処理　　 [run]                                        ■ //
    // ■ ---------------------------------------------------------------- ■ //
    public void run() {
        // Declared outside the try block so the outer catch can close whichever of them was
        // opened.
        Socket dataSocket = null;
        FileOutputStream Out = null;
        String strSaveFile;
        String strJpCommand;
        try {
            //--変数の宣言
            int intConn = 0;
            boolean retOK = false ;
            //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
            //＊＊＊＊＊＊  変数初期化　＊＊＊＊＊
            //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
            //-------------------------------------
            //ビューア
            //-------------------------------------
            viewFrame = new JFrame();
            // The icon is optional; a missing image leaves the frame's default icon.
            DownLogoImage = LittleBridge.thisFrame.getImage("arrowdown.png");
            if (DownLogoImage != null) {
            	viewFrame.setIconImage(DownLogoImage);
            }
            //----------------------------
            //直送ファイル保存領域
            //---------------------------
            URI uri;
            File fileGain;
            try {
                // Any name containing "file" is tried as a URI, so "file:/tmp/a.txt" becomes
                // /tmp/a.txt. "filedata.xml" also contains "file", but as a relative URI it makes
                // new File(URI) throw, so the catch falls back to a plain path.
                if ( strFile.indexOf("file") >= 0 ) {
                    uri = new URI(strFile);
                    fileGain = new File(uri);
                 } else {
                    fileGain = new File(strFile);
                 }
                } catch (Exception e) {
                    fileGain = new File(strFile);
                }

            // This field keeps the requested name for the cancel command in streamCopy.
            strFileName = fileGain.getName();
            //--====================================
            //  直接の取得ファイルが　0バイト以上の場合
            //--====================================
            if (dblSize >= 0) {
                //--------------------------------
                //プログレス状態表示
                //--------------------------------
                if(!fileGain.getName().equals("filedata.xml")) {
                 	// The monitor runs from 0 to 100, matching the percentage computed in
                 	// streamCopy.
                 	prgNow = new ProgressMonitor(viewFrame,"転送中["+fileGain.getName()+"]","",0,100);
                 	//-------------------------------
                    //「＊履歴＊」の設定処理
                    //-------------------------------
                	clsLB.setRereki("自分に　取得["+ fileGain.getName()+"]");
                }
                //-------------------------------
                //自パソコンＩＰの取得
                //-------------------------------
                try {
                    // With the nick list panel active, the peer is told to connect to the
                    // configured server IP; otherwise it uses this host's own address.
                    if (  LittleBridge.thisFrame.getCheckViewNickListPanel()  ) {
                        strMyIp  = LittleBridge.thisFrame.getServIP();
                    } else {
                        strMyIp = InetAddress.getLocalHost().getHostAddress();
                    }
                } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                        // Returns before any socket is opened; the cleanup at the end of run is
                        // skipped.
                        return;
                    }
                //-------------------------------
                //データポート取得
                //-------------------------------
                intDataPort  = LittleBridge.thisFrame.getServPort();
                //-------------------------------
                //転送準備
                //-------------------------------
                String strFileName = fileGain.getName();
                dataSocket = null;
                intConn = 0;
                //======================================
                // データ接続
                //======================================
                LogPrint.setLogPrint(this,"サーバインスタンス形成開始：データポート["+intDataPort+"]" ,"D");
                //----------------------------
                // データソケットの接続待ち
                //----------------------------
                do {
                	//---------------------
                	//共通サーバＩＤ保留
                	//---------------------
                	if (serverDataSocket != null){
                		 //---------------------
                		 //接続実行
                		 //---------------------
                        LogPrint.setLogPrint(this,"サーバインスタンス形成：データポート["+intDataPort+"]" ,"D");
                        // Sent only once a server socket exists, so the peer's connection attempt
                        // finds something listening on intDataPort.
                        strJpCommand ="jp.LittleBridge.sendUnit."+escapeJs(strID)+".LittleBridge.gainLink('"+escapeJs(strMyIp)+"',"+intDataPort+",'"+escapeJs(strFile)+"','"+escapeJs(strPath)+"','"+escapeJs(strID)+"','"+escapeJs(Type)+"');";
                	    LittleBridge.JpCommandRunning(strJpCommand);
                        //---------------------
                        //コネクション待ち
                        //---------------------
                	    LogPrint.setLogPrint(this,"コネクション待ち","D");
                        try {
                            if (serverDataSocket == null) {return;}
                            // Blocks until the peer connects; an IOException is rethrown to the
                            // outer catch, which closes everything and reports the failure.
                            dataSocket = serverDataSocket.accept();
                            }catch (IOException e) {
                               throw e;
                              }
                        LogPrint.setLogPrint(this,"コネクト","D");
                     try {
                     	//--====================================
                    	// ＊　取得処理実行開始 　　　＿書き込み
                        //--====================================
                         if (dataSocket != null) {
                             //-------------------------------
                             //ファイル名の取得
                             //-------------------------------
                             String tmpFile = new File(strFileName).toURI().toString();
                             try {tmpFile = tmpFile.substring(tmpFile.lastIndexOf("/")+1) ;} catch (Exception e3) {e3.printStackTrace();tmpFile = strFileName;};
                             strFileName = tmpFile;
                             //-------------------------------
                             //ファイル保存先初期設定
                             //-------------------------------
                             if (".".equals(strDir)) {strDir = System.getProperty("user.dir") +System.getProperty("file.separator");}

                             // For example, strDir "/home/u/" and name "a.txt" give
                             // "/home/u/a.txt".
                             strSaveFile = strDir + tmpFile;
                             try {
                                 // The same URI-or-plain-path fallback as above, applied to the
                                 // save path.
                                 if ( strSaveFile.indexOf("file") >= 0 ) {
                                     uri = new URI(strSaveFile);
                                     fileGain = new File(uri);
                                  } else {
                                     fileGain = new File(strSaveFile);
                                  }
                                 } catch (Exception e) {
                                     fileGain = new File(strSaveFile);
                                 }
                             //--====================================
                             //＊　保存ファイルの作成
                             //--====================================
                             if (strFile.indexOf("filedata.xml") >= 0) {
                                 // The listing file is written under its bare name in the working
                                 // directory, not in strDir.
                                 Out = new FileOutputStream(strFileName);
                               }else{
                                 Out = new FileOutputStream(fileGain);  // 書き込み
                                           }
                             //--====================================
                             // ＊　データをインプットストリームを読み込み
                             //　　　保存ファイルにストリーム
                             //--====================================
                             System.out.println("009");
                             LogPrint.setLogPrint(this,"ストリーム開始","D");
                             // Returns false when the user cancelled or the copy failed.
                             retOK = streamCopy( dataSocket.getInputStream(), Out);  // メイン処理
                             // The socket is closed before the file, ending the peer's connection
                             // once all bytes are written.
                             dataSocket.close();                  //　コネクトへの接続を切る
                             Out.close();                         //　ファイルへの書き込み完了をクローズ
                             LogPrint.setLogPrint(this,"ストリーム完了","D");
                             System.out.println("011");
                         } else {
                             LogPrint.setLogPrint(this,"DataSocket Is null","E");
                             retOK = false ;
                         }
                     } catch (IOException e) {
                         // Rethrown so the outer catch closes the socket and the file and shows
                         // the error dialog.
                         LogPrint.setLogPrint(this,"コネクト99","D");
                         throw e;
                       }
                	//--------------------------
                	 //最終チェック＊＊その後の処理
                	//--------------------------
                if (retOK == true ) {
                     //===================================
                     //＊リモートフォルダから取得の場合は内容表示を行う
                     //===================================
                     if (strFile.indexOf("filedata.xml") >= 0) {
                        //----------------------------
                        //一覧表示に移行
                        //----------------------------
                    	 LittleBridge.thisFrame.setReview(strID,strFile);
                         //----------------------------
                         //リモートフォルダビュー
                         //----------------------------
                    	 LittleBridge.thisFrame.fileViewNow();
                         //----------------------------
                         //⇒リモートの一覧表を取得
                         //----------------------------
                        putFileDataXml(strID);                                        //-- ...⇒ウィンドウに
                      //====================================
                      //＊マイフォルダに取得の場合は転送完了表示を行う
                      //====================================
                      } else {
                       //----------------------------
                       // 転送完了のプログレスを表示
                       //----------------------------
                      if (prgNow != null) {prgNow.setProgress(100);   prgNow.close(); }

                      // The progress monitor is completed and closed just before this notice.
                      LittleBridge.thisFrame.setShowInformationMsgDialog("橋渡し完了!");     //-- ビューア
                      //----------------------------
                      //⇒リモートの一覧表を取得
                      //----------------------------
                      gainFileDataXml(strID);                                        //-- ...⇒ウィンドウに
                      }
                   }
                   // Only one connection is accepted per run; the loop ends here whether or not
                   // the copy succeeded.
                   break;
                 }
               //======================================
               // サーバソケットの取得、取得できなければ待機
               //======================================
               try {
                   // If getInstance throws, the trace is printed and the field stays null, so this
                   // pass sleeps and tries again.
                   serverDataSocket = MyServerSocket.getInstance(intDataPort);
               } catch (IOException e2) {
                   e2.printStackTrace();
               }
               if (serverDataSocket == null) {
                   // The pause grows with the try count: 0 ms on the first failure, then 1.5 s, 3
                   // s and so on, up to 45 s.
                   Thread.sleep(1500*intConn);
               }
               //---------------------
               // コネクション待ちタイムオーバーチェック
               //---------------------
               if (++intConn > 30) {
                    close();
                    // Gives up without showing any message to the user.
                    return;
               }
            } while (true);
          } else {
              // A negative size returns without touching sockets or files.
              return;
          }
        } catch (Exception e) {
        	e.printStackTrace();
            close();
            // Each stream is closed on its own null check; an IOException while closing is only
            // printed.
            try { if (dataSocket != null) {dataSocket.close();} if (Out != null) {Out.close();} } catch (IOException e4) {e4.printStackTrace();}
        	LittleBridge.thisFrame.setShowErrorMsgDialog("相手端末との転送に失敗しました。" );   //-- ビューア
        }
    // Reached after the loop breaks or the catch finishes; the returns inside the try skip it.
    close();
    // Because the frame is static, clearing it here also clears it for any other gainAct still
    // running.
    viewFrame = null;
   }
    //===================================================================
    // ＊　filedata.xml の取得コマンドを実行する
    //===================================================================
    public static void gainFileDataXml(String strLittleID) {

        //-------------------------------
        //JP実行コマンドの作成
        //-------------------------------
    	String strJpCommand = "jp.LittleBridge.gain('filedata.xml','"+
        escapeJs(LittleBridge.thisFrame.getDirPath())+
        "',0,'"+escapeJs(strLittleID)+"','File');";
        //-----------------------------
        //リモートアドレスにＪＰリンク
        //-----------------------------
        LittleBridge.JpCommandRunning(strJpCommand);
      }
    //===================================================================
    // ＊　filedata.xml の送信コマンドを実行する
    //===================================================================
    public static void putFileDataXml(String strLittleID) {

        //-------------------------------
        //JP実行コマンドの作成
        //-------------------------------
    	String strJpCommand = "jp.LittleBridge.put('filedata.xml','"+
        escapeJs(LittleBridge.thisFrame.getDirPath())+
        "',0,'"+escapeJs(strLittleID)+"','File');";
        //-----------------------------
        //リモートアドレスにＪＰリンク
        //-----------------------------
        LittleBridge.JpCommandRunning(strJpCommand);
    }
    //-------------------------------------------------
    // JavaScript文字列リテラル用にエスケープ
    //-------------------------------------------------
    private static String escapeJs(String str) {
        // Backslashes first, then quotes, so a'b\c becomes a\'b\\c; null becomes the text null.
        return String.valueOf(str).replace("\\", "\\\\").replace("'", "\\'");
    }
    //-------------------------------------------------
    // ストリームデーターコピー
    //-------------------------------------------------
    public synchronized boolean streamCopy(      InputStream in, OutputStream out ) {
        //--変数の宣言
        boolean blnRet = true ;
        // Each read moves at most 160 KiB (163840 bytes).
        byte[] buff = new byte[160 * 1024];
        double current = 0;
        int intPercent = 0;
        boolean blnStop = false;
    	String strJpCommand ="";

        int n = 0;
        //====================
        // ストリームコピー開始
        //====================
        try {
            System.out.println("streamCopy : 001");
            // Reads until end of stream, when read returns -1.
            while ((n = in.read(buff)) > 0) {
                //--------------------
                //データの書き込み
                //--------------------
                out.write(buff,0,n);                  //-- 1 ファイルに書き込む
                // Flushing each chunk puts the data on disk as it arrives rather than only at
                // close.
                out.flush();                                    //-- ２
                //--------------------
                //暫時休止　アイドル
                //--------------------
            	try {
            		// The 300 ms pause after every chunk caps the rate near 160 KiB per 300 ms,
            		// about 533 KiB/s.
            		Thread.sleep(300);
            	} catch (InterruptedException e) {}                //-- ４コンピュータを待機させ、送信処理（一時休止）
                //---------------------------
                //プログレス状態チェック⇒変更
                //---------------------------
                if (prgNow != null) {
                      current += n;                              //-- １％処理進捗進捗
                      // Percentage of dblSize received: with dblSize 1000000, one full chunk of
                      // 163840 bytes gives 16. A dblSize of 0 divides to Infinity, and intValue
                      // turns that into Integer.MAX_VALUE.
                      intPercent = new Double(current / (dblSize/100)).intValue();
                      // When the value reaches 100 or more, ProgressMonitor closes itself.
                      prgNow.setProgress(intPercent);
                      prgNow.setNote("現在進捗:"+intPercent+"%");
                      //--====================================
                      //  中断処理
                      //--====================================
                      //----------------------------------
                      //中止イベントの確認
                      //----------------------------------
                      if (prgNow.isCanceled()) {
                          blnStop = true;
                          }
                      //---------------------------
                      //相手端末にキャンセル実行
                      //---------------------------
                      if (blnStop) {
                          // blnRet goes false right after the first cancel, so the peer is asked
                          // to cancel only once. Reading still continues until the stream ends.
                          if (blnRet == true) {
                            // Uses the strFileName field, which holds the name taken from the
                            // requested path in run.
                            strJpCommand ="jp.LittleBridge.sendUnit."+escapeJs(strID)+".LittleBridge.gainCencel('"+escapeJs(strID)+"','"+escapeJs(strFileName)+"');";
                            LittleBridge.JpCommandRunning(strJpCommand);
                            }
                          blnRet = false;
                        }
                }
            }
            System.out.println("streamCopy : 999");
            //--------------------
            //中断処理
            //--------------------
            if (blnStop) {
              // Shown once, after the stream has ended, using the peer's link name for strID.
              LittleBridge.thisFrame.setShowInformationMsgDialog("["+LittleBridge.thisFrame.getLinkName(strID)+"]からの取得を中断しました。");     //-- ビューア
            }
            return blnRet ;
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the monitor and server socket; the data socket and output file are closed
            // afterwards by run.
            close();
            // run treats the false result as a finished transfer, so this is the only error dialog
            // shown for a copy failure.
            LittleBridge.thisFrame.setShowErrorMsgDialog("相手端末との転送に失敗しました。" );   //-- ビューア
            blnRet = false;
          }

        return blnRet;
    }
}
