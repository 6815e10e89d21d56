package jp.dralefen.littlebridge;

import java.awt.Desktop;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.swing.JTabbedPane;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.unitcontainer.UnitContainer;
import jp.dralefen.littlebridge.oldFileAct.gainAct;
import jp.dralefen.littlebridge.oldFileAct.gainActRes;
import jp.dralefen.littlebridge.oldFileAct.putAct;
import jp.dralefen.littlebridge.oldFileAct.putActRes;

/**
 * リンク先ユニットとの橋渡し（ファイル送受信・プラグイン起動）を行うユニット
 */
public class LittleBridge extends UnitContainer {
	/** LBのブート済みチェック フラグ*/
	protected static boolean blnBoot = false;
	/** 自ユニットの詳細情報*/
	private static UnitDetailBean myUdb;
	
	/**LBのメイン画面*/
	public static BridgeFrame thisFrame;
	
	/**ping用*/
	private PingThread trdPing = null;
	
	/**
	 * プラグインパス名
	 */
	public static String strPlugIn = "plugin";
	
	/**
	 * ワークパス名
	 */
	public static String strTemp = "lbwork";
	
	/**他Unitとのリンク状態*/
	boolean blnLinked=false;
	
	/**設定保持用のプロパティファイル*/
	readprpo prop;
	
	/**
	 * 初期化し、与えられた値をセットする
	 */
	public LittleBridge(){
		// 初期化
		myUdb = getUnitDetail();
		// prop has no initializer, so this always runs in the constructor. It runs before
		// BridgeFrame is created.
		if(prop==null) makeProp();
		
		
		// メイン画面を生成
		thisFrame = new BridgeFrame(this);
		
		// Unitの存在をアピールする名前を記載
		myUdb.setString("UnitName","リトルブリッジ(仮)");
		// Unitのバージョンを記載
		myUdb.setString("version","1.5.6");
		//作成者名をセット
		myUdb.setString("creator","作者A&作者B&作者C(仮)");
		// 更新日をセット
		myUdb.setString("since","2006.3.4");
		
		// ニックネーム一覧を初期化する
		myUdb.setString("NickList","");
		
		// 自ニックネームを初期化する
		myUdb.setString("nickname","");
		
		//デーモンとして動作させる
		myUdb.setDaemon(true);
	}
	
	/**
	 * 起動時に実行される処理
	 */
	
	public void doAction(){
		
		// myUdb is static, so any later constructor call overwrites it. It is fetched again here
		// for this instance.
		myUdb = getUnitDetail();
		
		// blnBoot is static. After one successful boot in this JVM, later doAction calls return at
		// once until close() resets it.
		if( blnBoot == true ){
			return;
		}
		thisFrame.setScreen();
		
		// コマンド生成用
		String strJpCommand;
		
		// UnitNameチェック
		if( JpDetailBean.getrootunit()!= null &&
			! JpDetailBean.getlocalunit().equals(JpDetailBean.getrootunit()) && 
			JpDetailBean.getrootunit().indexOf(LittleBridge.class.getSimpleName()) == 0 ){
			// 起動済み Warnですましておく
			strJpCommand = "jp." + JpDetailBean.getrootunit() + ".warn('LittleBridgはすでに起動済みです。多重起動は出来ません')";
			// The warning goes to the already running root LittleBridge. This instance then shuts
			// itself down through close().
			JpCommandRunning(strJpCommand);
			// 二重起動は出来ない すなわち終わってよし
			close();
			
			return;
		}else{
			// The flag is set before replies and listeners are registered, so a repeated doAction
			// cannot register them twice.
			blnBoot = true;
		}
		
		
		// リプライの設定
		String strMyJpPath = myUdb.getString("MyJpPath");
		
		// The replies route results into this unit's keys. They and the listeners below are set up
		// before the commands at 148–155, which ask for those results.
		strJpCommand = "jp.brisarex.jplink.setReply('JpLinkResult','jp."+strMyJpPath+"','JpLinkResult');";
		JpCommandRunning(strJpCommand);
		strJpCommand = "jp.brisarex.jplink.setReply('JpLinkCutResult','jp."+strMyJpPath+"','JpLinkCutResult');";
		JpCommandRunning(strJpCommand);
		
		strJpCommand = "jp.brisarex.setReply('version','jp."+strMyJpPath+"','JpVersion');";
		JpCommandRunning(strJpCommand);
		strJpCommand = "jp.brisarex.setReply('JarUnitList','jp."+strMyJpPath+"','JarUnitList');";
		JpCommandRunning(strJpCommand);
		strJpCommand = "jp.brisarex.setReply('JarUnitNameList','jp."+strMyJpPath+"','JarUnitNameList');";
		JpCommandRunning(strJpCommand);
		
		// 自分宛の接続
		myUdb.addUnitListener("sendAll");
		myUdb.addUnitListener("sendUnit");
		myUdb.addUnitListener("println"); //LBからの通知用
		myUdb.addUnitListener("notice");
		myUdb.addUnitListener("LittleBridgeIsLocalUnit");// ローカルUnitかそうじゃないかの判定用
		myUdb.addUnitListener("JarUnitList");
		myUdb.addUnitListener("JarUnitNameList");
		myUdb.addUnitListener("JpLinkResult");
		myUdb.addUnitListener("JpLinkCutResult");
		
		myUdb.addUnitListener("MYROOM");
		strJpCommand = "jp." + LittleBridge.class.getSimpleName() + ".setString('MYROOM','system');";
		JpCommandRunning(strJpCommand);

		
		
		// When the local unit is this one, the listener on this key fires and turns plugin mode
		// on.
		strJpCommand = "jp.localunit.setString('LittleBridgeIsLocalUnit','LittleBridge');";
		JpCommandRunning(strJpCommand);
		strJpCommand = "jp.brisarex.getString('version');";
		JpCommandRunning(strJpCommand);
		strJpCommand = "jp.brisarex.mkdir('"+ LittleBridge.strPlugIn +"');";
		JpCommandRunning(strJpCommand);
		// Setting JarSet asks for the plugin list. The answer arrives through the JarUnitList and
		// JarUnitNameList replies.
		strJpCommand = "jp.brisarex.setString('JarSet','"+ LittleBridge.strPlugIn +"');";
		JpCommandRunning(strJpCommand);

		//BridgeFrameを開く
		thisFrame.setVisible(true);
		
		//ミニマムの設定がある場合はミニマムで表示する
		if(thisFrame.getCheckBootIconified()){
			//ミニマムにする
				setMinimumView();
		}
		
		// ニックネームのセット
		String strNickName = thisFrame.getNickName();
		myUdb.setString("nickname", strNickName);
		addInformation("nickname", "ニックネーム", strNickName);
		
		String ServIP = thisFrame.getServIP();
		myUdb.setString("LB_IP", ServIP);
		addInformation("LB_IP", "接続用IP", ServIP);
		
		int port = thisFrame.getServPort();
		// The port is stored as decimal text. For example, 10413 becomes "10413".
		myUdb.setString("LB_PORT", Integer.valueOf(port).toString());
		addInformation("LB_PORT", "接続用Port", Integer.valueOf(port).toString());
		
		//プラグインを起動する
		thisFrame.doBootPlugin();
		
		//pingスレッドスタート
		trdPing = new PingThread();
		Thread threadPing = new Thread(trdPing);
		threadPing.start();
		
	}
	/**
	 * UnitInformationに情報を入れる
	 * @param key　ユニークキー
	 * @param title　タイトル
	 * @param value　値
	 */
	private void addInformation(String key,String title,String value){
		UnitInformation info = JpDetailBean.getUnitInformation(this);
		
		UnitInfoData infoData = new UnitInfoData(key);
		infoData.add(value);
		infoData.setTitle(title);
		
		info.setUnitInfoData(infoData);
	}
	/**
	 * シャットダウン時の処理
	 */
	public void doQuit(){
		//pingスレッドを終了させる
		if(trdPing != null)	trdPing.setLoop(false);
		System.out.println("LB　終了します。");
	}
	
	/**
	 * propertiesファイルの作成
	 */
	private void makeProp(){
		try{
			// If loading "bridge" throws, an empty readprpo is used, so prop is never null after
			// construction.
			prop = new readprpo("bridge");
		}catch(Exception ex){
			prop = new readprpo();
		}
	}

	/**
	 * propertiesの値を保存する
	 */
	public void setPropertiesSave() {
		try{
			// A failed save shows an error dialog instead of throwing. Callers carry on with the
			// value set in memory.
			prop.setProperties();
		}catch(Exception e){
			error("設定の保存に失敗しました。");
		}
	}

	/**
	 * Propertiesより値を取得
	 * @param Key キー
	 * @return 値
	 */
	public String getValues(String Key){
		return prop.getValues(Key);
	}
	
	/**
	 * propertiesに値をセットする
	 * @param Key　キー
	 * @param Value　値
	 */
	public void setValues(String Key,String Value){
		// Every single change is written out at once.
		prop.setValues(Key, Value);
		setPropertiesSave();
	}
	
	/**
	 * バージョン情報を表示する
	 */
	public static void version() {
		String strMyJpPath = "jp."+ myUdb.getString("MyJpPath");
		JpCommandRunning("jp.brisarex.viewVersion('"+strMyJpPath+"');");
	}
	
	/**
	 * ログメッセージを開く
	 * @param strInfo　ログのメッセージ
	 */
	public void info(String strInfo){
		thisFrame.setShowInformationMsgDialog(strInfo);
	}
	
	/**
	 * infoのダイアログの設定を、以下後も続けるかを設定する<br>
	 * trueでログメッセージを開く<br>
	 * falseで単にStackへ入れる<br>
	 * @param blnState true /falseで切り替える
	 */
	public void setInfoPopup(boolean blnState){
		setValues("InfoMessage", String.valueOf(blnState));
		thisFrame.setCheckViewInfoMessage(blnState);
	}
	
	/**
	 * 通常メッセージを開く
	 * @param strWarn　ログのメッセージ
	 */
	public void warn(String strWarn){
		thisFrame.setShowWarningMsgDialog(strWarn);
	}
	
	/**
	 * warnのダイアログの設定を、以下後も続けるかを設定する<br>
	 * trueでログメッセージを開く<br>
	 * falseで単にStackへ入れる<br>
	 * @param blnState true /falseで切り替える
	 */
	public void setWarnPopup(boolean blnState){
		setValues("WarnMessage", String.valueOf(blnState));
		thisFrame.setCheckViewWarnMessage(blnState);
	}
	
	/**
	 * エラーメッセージを開く
	 * @param strError　ログのメッセージ
	 */
	public void error(String strError){
		thisFrame.setShowErrorMsgDialog(strError);
	}
	
	/**
	 * errorのダイアログの設定を、以下後も続けるかを設定する<br>
	 * trueでログメッセージを開く<br>
	 * falseで単にStackへ入れる<br>
	 * @param blnState true /falseで切り替える
	 */
	public void setErrorPopup(boolean blnState){
		setValues("ErrorMessage", String.valueOf(blnState));
		thisFrame.setCheckViewErrorMessage(blnState);
	}
	
	/**
	 * UnitNameへ接続（参加）する
	 * @param		strJoinName String
	 */
	public boolean doJoin(String strJoinName) {
		boolean connect = thisFrame.doJoin(strJoinName,false);
		
		
		
		return connect;
	}
	
	/**
	 * BridgeFrameのVisibleを変更する
	 * @param visible　真でBridgeWindowを表示、偽で非表示
	 */
	public static void setVisible(boolean visible){
		thisFrame.setVisible(visible);
		// The frame is restored from minimized after its visibility changes. The gainAct and
		// putAct windows follow the same visibility.
		thisFrame.setNormal();
		gainAct.setVisible(visible);
		putAct.setVisible(visible);
	}
	
	/**
	 * BridgeFrameをミニマムにする
	 */
	public static void setMinimumView(){
		thisFrame.setIconified();
	}
	
	/**
	 * 履歴へ書き込む
	 * @param strRereki String 履歴へ書き込み
	 */
	public void setRereki(String strRereki) {
		thisFrame.setRereki(strRereki);
	}
	
	/**
	 * プラグインへ起動引数を渡す
	 * @param strPath String 引数をセーブするパス
	 * @param args 渡す引数
	 */
	public static void setPluginArgs(String strPath,String[] args){
		String strMyJpPath = "jp."+ myUdb.getString("MyJpPath");
		// The arguments are stored before the copy command runs, so the copy written to boot.args
		// holds them.
		myUdb.set("PluginArgs", args);
		JpCommandRunning("jp.brisarex.setCopyObject('"+strMyJpPath+"','PluginArgs','"+strPath+"','boot.args');");
	}
	

	String strMyIp = "";
	int intDataPort = 10413;
	String strPath = "./";
	
	/**
	 * ファイル転送（put）
	 * @param		strFile String ファイル名
	 */
	public void put(String strFile){
		// The size is passed as 0 when the caller gives none.
		put(strFile,thisFrame.getDirPath(),0);
	}

	/**
	 * ファイル転送（put）
	 * @param		strFile String ファイル名
	 * @param		strDir String ディレクトリ
	 * @param		intSize int ファイルサイズ
	 */
	public void put(String strFile,String strDir,int intSize){
		put(strFile,strDir,intSize,thisFrame.getStrNowReturn(),"File");
	}

	/**
	 * ファイル転送（put）
	 * int版
	 * @param		strFile String ファイル名
	 * @param		strDir String ディレクトリ
	 * @param		intSize int ファイルサイズ
	 * @param		strID String JpLinkSystem側接続のID
	 * @param		Type String データの種類
	 */
	public void put(String strFile,String strDir,int intSize, String strID, String Type){
		// The int overloads cap the size at 2,147,483,647. Larger sizes need the double overload.
		put(strFile,strDir,(double)intSize,strID,Type);
	}
	
	/**
	 * ファイル転送（put）
	 * double版
	 * @param		strFile String ファイル名
	 * @param		strDir String ディレクトリ
	 * @param		dblSize double ファイルサイズ
	 * @param		strID String JpLinkSystem側接続のID
	 * @param		Type String データの種類
	 */
	public void put(String strFile,String strDir,double dblSize, String strID, String Type){
		
		//転送管理クラスを作る
		put = new putAct(this,strFile,strDir,dblSize,strID,Type);
		//別スレッド処理を行う
		Thread threadA = new Thread(put);
		//別スレッド処理をスタートさせる
		threadA.start();
	}
	
	/**
	 * Only the most recent putAct is kept. A new put replaces it, so sendLinkFatal closes only the
	 * latest send.
	 */
	putAct put = null;
	/**
	 * 送信時のエラーへのメソッドアクセス
	 */
	public void sendLinkFatal(){
		// The null check makes a repeated fatal call a no-op, so the error is shown once.
		if(put!=null){
			put.close();
			put =null;
			error("相手への送信でエラーが発生しました。サーバ設定等を再度確認ください");
		}
	}
	
	/**
	 * ファイル送信用メソッド 
	 * @param strMyIp IP
	 * @param intDataLinkPort ポート
	 * @param strFileName ファイル名
	 * @param strPath パス
	 */
	public void sendLink(String strMyIp, int intDataLinkPort, String strFileName, String strPath){
		sendLink(strMyIp, intDataLinkPort, strFileName,strPath,thisFrame.getStrNowReturn(),"File");
	}
	
	/**
	 * ファイル送信用メソッド 
	 * @param strMyIp IP
	 * @param intDataLinkPort ポート
	 * @param strFileName ファイル名
	 * @param strPath パス
	 * @param strID JpLinkSystem側接続のID
	 * @param Type データの種類
	 */
	public void sendLink(String strMyIp, int intDataLinkPort, String strFileName, String strPath, String strID, String Type){
		// Any cancel recorded earlier for this ID is cleared, so the new transfer does not see it.
		setStrSendCencel(strID,"");
		//putActResインスタンス作成
		putActRes runAres = new putActRes(this, strMyIp, intDataLinkPort,strFileName,strPath,strID,Type);
		
		//スレッドを作る
		Thread threadAes = new Thread(runAres);
		
		threadAes.start();
		
	}
	
	/**
	 * 相手からの送信キャンセルが来た場合の処理
	 * @param strID String ID
	 * @param strFileName String Filename
	 */
	public void sendCencel(String strID,String strFileName){
		String strMsg = "["+thisFrame.getLinkName(strID)+"]からの[" + strFileName + "]の転送が中断されました。";
		if(thisFrame.getCheckViewPassive()) thisFrame.setShowInformationMsgDialog(strMsg);
		else setRereki(strMsg);
		// Only one cancel is held per connection ID. A later one replaces the earlier.
		setStrSendCencel(strID,strFileName);
	}
	HashMap hashSendCancel = new HashMap();
	/**
	 * キャンセルが成されたファイル名を取得する
	 * @return キャンセルされたファイル名
	 */
	public Object getStrSendCencel(String strId) {
		return hashSendCancel.get(strId);
	}
	/**
	 * キャンセルが成されたファイル名をセット（空文字で解除）
	 * @param tmpSendCencel String 
	 */
	public void setStrSendCencel(String strId, String tmpSendCencel) {
		// The empty string removes the entry. A null value is stored, and get() reports it the
		// same as no entry.
		if("".equals(tmpSendCencel)){
			hashSendCancel.remove(strId);
		}else{
			hashSendCancel.put(strId, tmpSendCencel);
		}
	}
	
	
	
	/**
	 * ファイル転送用メソッド
	 * @param strFile ファイル名
	 */
	public void gain(String strFile){
		gain(strFile,thisFrame.getDirPath(),0);
	}
	/**
	 * ファイル転送用メソッド
	 * @param strFile ファイル名
	 * @param strDir ディレクトリ
	 * @param intSize ファイルサイズ
	 */
	public void gain(String strFile,String strDir,int intSize){
		gain(strFile,strDir,intSize,thisFrame.getStrNowReturn(),"File");
	}
	
	/**
	 * ファイル転送用メソッド
	 * int版
	 * @param 	strFile String ファイル名
	 * @param	strDir String ディレクトリ
	 * @param	intSize int ファイルサイズ
	 * @param	strID String JpLinkSystem側接続のID
	 * @param	Type String データの種類
	 */
	public void gain(String strFile,String strDir,int intSize, String strID, String Type){
		gain(strFile,strDir,(double)intSize,strID,Type);
	}
	
	/**
	 * ファイル転送用メソッド
	 * double版
	 * @param 	strFile String ファイル名
	 * @param	strDir String ディレクトリ
	 * @param	dblSize double ファイルサイズ
	 * @param	strID String JpLinkSystem側接続のID
	 * @param	Type String データの種類
	 */
	public void gain(String strFile,String strDir,double dblSize, String strID, String Type){
		
		//転送管理クラスを作る
		gain = new gainAct(this,strFile,strDir,dblSize,strID,Type);
		//別スレッド処理を行う
		Thread threadA = new Thread(gain);
		//別スレッド処理をスタートさせる
		threadA.start();
	}
	
	/**
	 * Only the most recent gainAct is kept. A new gain replaces it.
	 */
	gainAct gain = null;
	/**
	 * 受信時のエラーへのメソッドアクセス
	 */
	public void gainLinkFatal(){
		if(gain!=null){
			gain.close();
			gain =null;
			error("相手から受信でエラーが発生しました。サーバ設定等を再度確認ください");
		}
	}
	/**
	 * ファイルを受け取りにいく
	 * @param		strMyIp String IP
	 * @param		intDataLinkPort int ポート
	 * @param		strFileName String ファイル名
	 * @param  	strPath String パス
	 */
	public void gainLink(String strMyIp, int intDataLinkPort, String strFileName, String strPath){
		gainLink(strMyIp, intDataLinkPort, strFileName, strPath,thisFrame.getStrNowReturn(),"File");
	}
	
	/**
	 * ファイルを受け取りにいく
	 * @param		strMyIp String IP
	 * @param		intDataLinkPort int ポート
	 * @param		strFileName String ファイル名
	 * @param  	strPath String パス
	 * @param	strID String JpLinkSystem側接続のID
	 * @param	Type String データの種類				
	 */
	public void gainLink(String strMyIp, int intDataLinkPort, String strFileName, String strPath, String strID, String Type){
		
		// Any cancel recorded earlier for this ID is cleared, so the new transfer does not see it.
		setStrGainCencel(strID,"");
		gainActRes runAres = new gainActRes(this,strMyIp,intDataLinkPort,strFileName,strPath,strID,Type);
		
		//スレッドを作る
		Thread threadAes = new Thread(runAres);
		
		threadAes.start();
	}
	
	/**
	 * 転送キャンセルが来た場合の処理
	 * @param strID String ID
	 * @param strFileName String Filename
	 */
	public void gainCencel(String strID,String strFileName){
		String strMsg = "["+thisFrame.getLinkName(strID)+"]への[" + strFileName + "]の転送が中断されました。";
		if(thisFrame.getCheckViewPassive()) thisFrame.setShowInformationMsgDialog(strMsg);
		else setRereki(strMsg);
		setStrGainCencel(strID,strFileName);
	}
	HashMap hashGainCancel = new HashMap();
	
	/**
	 * キャンセルが成されたファイル名を取得する
	 * @return キャンセルされたファイル名
	 */
	public Object getStrGainCencel(String strId) {
		return hashGainCancel.get(strId);
	}
	/**
	 * キャンセルが成されたファイル名をセットする（空文字で解除）
	 * @param tmpSendCencel String
	 */
	public void setStrGainCencel(String strId, String tmpSendCencel) {
		if("".equals(tmpSendCencel)){
			hashGainCancel.remove(strId);
		}else{
			hashGainCancel.put(strId, tmpSendCencel);
		}
	}
	
	/**
	 * ソケット接続を成功した
	 * @param strLinkedId String
	 */
	public void setAction(String strLinkedId){
		setAction(strLinkedId,strLinkedId);
	}
	
	/**
	 * ソケット接続を成功した
	 * @param strLinkedId String
	 * @param strLinkedName String
	 */
	public void setAction(String strLinkedId,String strLinkedName){

		// LinkNameで使用されたかの確認
		boolean blnUsedLinkName = thisFrame.isUsedLinkName(strLinkedName);
		
		// A name already in use gets "_" plus the frame's current date and time added, so table
		// entries stay distinct.
		if(blnUsedLinkName){
			//すでに存在する場合 
			//時間を付け加える
			strLinkedName += "_" + thisFrame.getNowDate() + thisFrame.getNowTime(); 
		}

		

		//LinkIdが使用済みかどうか
		boolean blnUsedLinkId = thisFrame.isUsedLinkId(strLinkedId);
		// An ID already in use is treated as a peer without LittleBridge. The system tab is
		// enabled, section mode is turned off, and no table row is added.
		if(blnUsedLinkId){
			// 橋渡しは行わない
			System.out.println("blnUsedLinkId = " + blnUsedLinkId);
			thisFrame.setShowWarningMsgDialog("["+thisFrame.getLinkName(strLinkedId)+"]にはリトルブリッジが存在しません。橋渡し（ファイル送受信）はできませんがプラグイン等は動作します。");
			// タブの有効関連
			thisFrame.setSystemTab(strLinkedId,true);
			thisFrame.setSectionMode(false);
			return;
		}
		
		// タブの有効関連
		thisFrame.setStrLinkedId(strLinkedId);
		thisFrame.setSectionMode(true);
		
		String strMsg = "[" + thisFrame.getLinkName(strLinkedName) +  "]から接続されました。橋渡しは有効になります。";
		if(thisFrame.getCheckViewConnectedCutting()) thisFrame.setShowInformationMsgDialog(strMsg);
		else setRereki(strMsg);
		thisFrame.setTableText(strLinkedName,strLinkedId);
		thisFrame.setTableNameList();

	}
	
	
	/**
	 * ニックネームをセットする
	 * @param strNick ニックネーム
	 */
	public void setNickName(String strNick){
		thisFrame.setNickName(strNick);
	}
	
	/**
	 * 接続先のLittleBridgeへ折り返し
	 * @param strPrint String printのテキスト
	 */
	public void println(String strPrint){
		// The text goes only to the current linked ID, and it is wrapped by
		// JpCommand.getParamWord.
		String strJpCommand = "jp.brisarex.jplink.sendUnit."+ thisFrame.getStrLinkedId() + ".LittleBridge.info("+ JpCommand.getParamWord(strPrint) +");";
		JpCommandRunning(strJpCommand);
	}
	
	
	
	
	/**
	 * プラグインリストを要求する
	 */
	public static void setPluginList(){
		JpCommandRunning("jp.brisarex.setString('JarSet','"+ LittleBridge.strPlugIn +"');");
	}
	
	/**
	 * ユニットインターフェースへのリスナー
	 * @param strKeyWord キーワード
	 */
	public void UnitInterfaceListener(String strKeyWord){
		//ユニットインターフェースのインスタンスを取得する
		UnitDetailBean myUdb = getUnitDetail();
		
		if("JpLinkResult".equals(strKeyWord)){
			
			String jpLinkResult = myUdb.getString("JpLinkResult");
			// The expected form is "nodeId:true". For example, "n1:true" splits into
			// ["n1","true"]. Only the exact text "true" in the second part counts as success. A
			// value without ':' is ignored.
			String[] strResult = jpLinkResult.split("[:]");
			
			if(strResult.length>1){

				boolean blnLinkResult = false;
				
				if("true".equals(strResult[1])){
					// 返ってきた通知によってLinkedとする。
					blnLinked=true;
					blnLinkResult = true;
				}
				
				
				// 接続の開始が返ってきた
				if(blnLinkResult){
					// The link only proceeds when the reported ID is non-empty and equals the ID
					// this side was connecting to.
					if(!"".equals(strResult[0]) && strResult[0].equals(thisFrame.getStrLinkedId())){
						// JpLinkResult:ノードID:true
						//そのノードIDが自分が接続しようとしていた相手のものと一致したらセクションモードを通常にする
						thisFrame.setSectionMode(true);
						// This command is built here but sent last, after the table and tabs are
						// updated. It asks the peer's LittleBridge to run setAction with the link
						// ID and this side's nickname.
						String strJpCommand = "jp.brisarex.jplink.sendUnit."+ thisFrame.getStrLinkedId()+ ".LittleBridge.setAction('"+ thisFrame.getStrLinkedId() + "'," + JpCommand.getParamWord(thisFrame.getNickName()) + ");";
						
						thisFrame.setTableText(thisFrame.getLinkName(strResult[0]),thisFrame.getStrLinkedId());

						String strMsg = "[" + thisFrame.getLinkName(strResult[0]) + "]との接続に成功しました";
						if(thisFrame.getCheckViewConnectedCutting()) thisFrame.setShowInformationMsgDialog(strMsg);
						else setRereki(strMsg);
						thisFrame.setSystemTab(strResult[0], false);


						thisFrame.setTableNameList();
						JpCommandRunning(strJpCommand);

					}
				} else {
					
					if( ! "".equals(thisFrame.getStrLinkedId()) &&  strResult[0].equals(thisFrame.getStrLinkedId())){
						// 接続しようとしていた相手との接続に失敗した場合
						thisFrame.setShowErrorMsgDialog("[" + thisFrame.getLinkName(strResult[0]) + "]との接続に失敗しました");
						thisFrame.removeLinkName(strResult[0]);
						thisFrame.setSystemTab(strResult[0],true);
					}
				}
			}
			
		}else if("JpLinkCutResult".equals(strKeyWord)){
			String linkId = myUdb.getString("JpLinkCutResult");
			
			thisFrame.removeTable(linkId);
			
			//キャンセル履歴には何もいれない
			thisFrame.setTableNameList();
			
		}else if("sendAll".equals(strKeyWord)){
			String strSendText = myUdb.getString("sendAll");
			
			// 接続しているもののすべてへMsgを投げ返す
			sendAll(strSendText);
			
		}else if("sendUnit".equals(strKeyWord)){
			
			String strSndCommand = myUdb.getString("sendUnit");
			
			// 指定の接続先へMsgを送る
			setSendUnit(strSndCommand);
			
		}else if("println".equals(strKeyWord)){
			
			String strSendText = myUdb.getString("println");
			
			println(strSendText);
		}else if("notice".equals(strKeyWord)){
			
			String strSendText = myUdb.getString("notice");
			
			// notice is handled the same way as println.
			println(strSendText);
		}else if("JarUnitList".equals(strKeyWord)){
			// JarUnitListは受け取るのみで処理しない
		}else if("JarUnitNameList".equals(strKeyWord)){
			
			String JarUnitNameList = myUdb.getString(strKeyWord.trim());
			// プラグインユニット名一覧が送られてきた場合の処理
			String[] strSuper = JarUnitNameList.split("[,]");
			
			
			if(strSuper.length >= 1){
				//プラグイン一覧からプラグインメニューを作り直す処理
				
				
				thisFrame.removeAllPluginItem();
				// トレイアイコンのプラグインアイテムをなくす
				LbTrayIcon.getLbTrayIcon().removeAllPluginItem();
				
				
				for(int intCount = 0;intCount<strSuper.length;intCount++){
					String strPlugName = strSuper[intCount];
					String[] strUnitName = strPlugName.split("[:]");
					
					// Entries without ':' are skipped. If an entry has more than one ':', only the
					// first two parts are used.
					if(strUnitName.length > 1){
						
						// LittleBridge自身は除く。
						if(LittleBridge.class.getSimpleName().equals(strUnitName[0])) continue;
						
						thisFrame.setPluginItem(strUnitName[0], strUnitName[1]);
						
						// トレイアイコンへの追加
						LbTrayIcon.getLbTrayIcon().setPluginItem(strUnitName[0], strUnitName[1]);
					
					}
				}
			}
		}
		else if("LittleBridgeIsLocalUnit".equals(strKeyWord)){
			//ローカルUnitがLBであることの通知
			thisFrame.setPlugin(true);
		}

	}
	
	/**
	 * sendAll関数で送信すべきものが送信される
	 * @param strSendText　送ったjpMsg
	 */
	public boolean sendAll(String strSendText){
			
			boolean blnSendResult = true;
			JTabbedPane tblBridge = thisFrame.getTblBridge();

			if(tblBridge == null){
				// タブが無い
				blnSendResult = false;
			}else{
				// タブの個数を使う
				
				
				if(tblBridge.getTabCount() == 1){
					// 1つだったら 接続していない
					this.blnLinked=false;
				}
				
				if(this.blnLinked){
					// 0以外 NO.1以降のタブの名前をセットしていく
					for(int intTabCount = 1;intTabCount < tblBridge.getTabCount();intTabCount++){

						String strLinkName = tblBridge.getTitleAt(intTabCount);

						// このタブに割り当てられたリンクが無ければ飛ばす
						
						if(thisFrame.getMapNameLink(strLinkName) == null) continue;

						String strJpCommand = strLinkName + "." + strSendText ;
						boolean blnSend = setSendUnit(strJpCommand);
						if(!blnSend) blnSendResult = false;
					}
				}else{

					//ユニット発行コマンドが失敗しました
					String strMsg = "ユニットの発行したコマンドが失敗しました。現在未接続です。";
					thisFrame.setRereki(strMsg);
					blnSendResult = false;
				}
			}
			
			// 送信結果をセットする
			JpCommandRunning("jp."+LittleBridge.class.getSimpleName()+".setboolean('sendAll.SendResult',"+ blnSendResult +");");
			
			return blnSendResult;
	}
	
	
	/**
	 * pingスレッドから呼ばれるメソッド BridgeFrameへ処理を任せる
	 */
	public static void pinging(){
		thisFrame.ping();
	}
	
	public static void ping(){
		
	}
	
	
	
	/**
	 * BRを仲介して直接、相手に送信する
	 * @param strSndCommand String sendUnitされたもの
	 */
	public static boolean setSendUnit(String strSndCommand) {
		boolean blnSendResult = true;
		
		// 相手先Nameの有効性チェック
		String strName = strSndCommand;
	
		// The search starts at index 1, so a leading dot is not taken as the separator. For
		// example, "peer.unit.info('x')" gives the name "peer" and the rest ".unit.info('x')". A
		// command with no dot is used whole as the name, with an empty rest.
		if(strSndCommand.indexOf(".",1)>=0){
			strName = strSndCommand.substring(0,strSndCommand.indexOf(".",1));
		}
		
		// 接続 名への転換
		strName = thisFrame.getNameLink(strName);
		
		// 残りのコマンド後半文字列	
		String strAfter = strSndCommand.substring(strSndCommand.indexOf(".",1) >= 0 ? strSndCommand.indexOf(".",1) : strSndCommand.length());
		
		// jplink用コマンドに変換する
		String strJpCommand = "jp.brisarex.jplink.sendUnit."+ strName + strAfter;
		
		
		// 送信を行う
		JpCommandRunning(strJpCommand);
		
		// sendAllの送信結果はsendAll関数の本体でsendUnitの返り値を元に作成する
		byte[] byteString = strJpCommand.getBytes();
		// 返り値の判定用
		if(byteString.length > 500){
			blnSendResult = false;
		}else{
			//たぶんそのままセンドしてOK
			blnSendResult = true;
		}
		
		return blnSendResult;
	}
	
	/**
	 * 自ユニットの変数を取得する<br>
	 * @param 	strKey	取得キーワード
	 * @return				取得した値 
	 */
	public static Object getString(String strKey){
		
		Object objRet = null;
		// Any exception gives null, the same as a missing key.
		try{
			objRet = myUdb.getString(strKey);
		}catch(Exception e){}

		
		return objRet;
	}
	
	/**
	 * BRから相手のユニットの名前で切る
	 */
	public void cut(){
		// The current link name is mapped back through getNameLink before cutting.
		String strCutName = thisFrame.getNameLink(thisFrame.getLinkName());
		cut(strCutName);
	}
	
	/**
	 * Jpユニットの接続を切断する<br>
	 * @param		strCutName	切りたい接続Nameを書き込む
	 */
	public void cut(String strCutName){
		JpCommandRunning("jp.brisarex.jplink.setGateClose('"+ strCutName +"');");
	}
	
	/**
	 * BRを落とすときの終了処理
	 */
	public void close(){
		// blnBoot is reset first so a later doAction can boot again. The ping thread is stopped
		// and links are cut before SystemExit is sent.
		blnBoot = false;
		if(trdPing != null){
			trdPing.setLoop(false);
			trdPing = null;
		}
		if(thisFrame!=null) thisFrame.cutAll();

		JpCommandRunning("jp.brisarex.setString('SystemExit','LittleBridge');");
	}
	
	/**
	 * strTempの値 文字列を取得する
	 * @return strTemp String
	 */
	public static String getStrTemp() {
		return strTemp;
	}
	
	/**
	 * strTempに文字列を設定する
	 * @param strTemp String
	 */
	public static void setStrTemp(String strTemp) {
		LittleBridge.strTemp = strTemp;
	}

	/**
	 * 既定のブラウザでアドレスを開く
	 * @param address　アドレス
	 */
	public void browse(String address){
		if(address != null){
			try {
				// Text before the first "http" is dropped. An "https" address also matches.
				int intHttp  = address.indexOf("http");
				if(intHttp >= 0 ){
					address = address.substring(intHttp);
					URI add = new URI(address);
					Desktop desktop = Desktop.getDesktop();
					desktop.browse(add);
				}else{
					thisFrame.setRereki("アドレスが不正です。["+address+"]");
				}
			} catch (URISyntaxException e) {
				thisFrame.setRereki("アドレスが不正です。["+address+"]");
			} catch (Exception e) {
				thisFrame.setRereki("ブラウザの起動に失敗しました。");
			}
		}
	}
}
