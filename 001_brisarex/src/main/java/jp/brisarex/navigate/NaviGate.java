/*
 * Runs the navigator unit. It owns the frame and forwards display work to a console panel
 * registered as a unit under "jp.brisarex.navigate.default". That panel is looked up on every
 * call, so each forwarding method does nothing while the unit is absent or is not a
 * NaviGateDefaultPanel. Most actions, including registering the panel and exchanging unit
 * information across a link, are sent as text commands through JpDetailBean.JpCommandRunning.
 * doAction must run first: it registers the listeners whose keywords UnitInterfaceListener turns
 * into tree or table refreshes, then builds the panel. A link exchange takes two steps:
 * returnUnitInformation on one side sends a command that calls setUnitInformation on the other,
 * which creates a proxy unit and repaints its tree node.
 */
package jp.brisarex.navigate;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpPath;
import jp.brisarex.jpcommand.JpCommand;

public class NaviGate implements UnitBaseImpl{

	public static final String JP_COMMON_NAVIGATE = "jp.brisarex.navigate" ;
	public static final String JP_COMMON_DEFAULT_CONSOLE_NAME = "default";
	/**
	 * Path of the console panel unit, built from the navigator path and the console name.
	 */
	public static final String JP_COMMON_DEFAULT_CONSOLE = JP_COMMON_NAVIGATE + "." + JP_COMMON_DEFAULT_CONSOLE_NAME;

	private final static String NaviGateDefaultPanel = "jp.brisarex.navigate.NaviGateDefaultPanel";

	private NaviGateFrame meFrame = null;

	public NaviGate(){

		// The frame is created before any panel exists. setNaviGateDefaultPanel adds the panel
		// later.
		this.meFrame = new NaviGateFrame();
		
		//各メソッドの設定

		//ユニット名のセット
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

		myUdb.setString("UnitName", "なびGate");
		myUdb.setString("version", "1.5.4");
		myUdb.setString("creator", "作者A&作者B&作者C");
		myUdb.setString("since", "2005.5.23");

	}

	public void show(String strMsg){
		show(strMsg,"I");
	}

	public void show(String strMsg,String strMsgType){
		show();
		// The frame is shown and buffered log lines are flushed before this message is logged.
		LogPrint.setLogPrint(strMsg,strMsgType);
	}

	/**
	 * フレームを表示する
	 */
	public void show(){
		setVisible(true);
	}

	/**
	 * フレームを表示非表示
	 * @param b
	 */
	public void setVisible(boolean b) {
		if (this.meFrame != null){
			this.meFrame.setVisible(b);

			NaviGateDefaultPanel NgFrame = this.getNaviGateFrame();
			//バッファに残ったログデータの出力
			if (NgFrame != null)
				NgFrame.doOutLstLogData();
		}
	}

	/**
	 * フォームレイアウトの設定
	 * このイベントはサブユニットがセットされた場合に発生する。
	 * DefaultPanelを拡張したサブユニットの場合は、こちらを利用する。
	 */

	public NaviGateDefaultPanel setFrameLayout(){
		return this.getNaviGateFrame();
	}

	/**
	 * サブユニットからNaviGateDefaultPanelのオブジェクトを取得する
	 * @return NaviGateDefaultPanel ユニットオブジェクト
	 * 存在しない場合は、nullを返す。
	 */
	public NaviGateDefaultPanel getNaviGateFrame(){
			NaviGateDefaultPanel NgFrame = null;
			// Read again on every call rather than cached, so a re-registered console is picked
			// up.
			UnitBaseImpl ngconsole = JpDetailBean.getInstance().getUnit(JP_COMMON_DEFAULT_CONSOLE);
			if(ngconsole instanceof NaviGateDefaultPanel){
				NgFrame = (NaviGateDefaultPanel)ngconsole;
			}
			return NgFrame;
	}


	public void setNaviGateDefaultPanel(){
		// Builds the command
		// jp.brisarex.setUnit('default','jp.brisarex.navigate.NaviGateDefaultPanel','jp.brisarex.navigate');
		// to register the console panel unit. The next command then runs that unit's path.
		JpDetailBean.JpCommandRunning(
				"jp.brisarex.setUnit('" + JP_COMMON_DEFAULT_CONSOLE_NAME + "'," +
				"'" + NaviGateDefaultPanel + "','"+JP_COMMON_NAVIGATE+"');");

		JpDetailBean.JpCommandRunning(JP_COMMON_DEFAULT_CONSOLE + ";");
		NaviGateDefaultPanel NgFrame = this.getNaviGateFrame();
		// Null fails the instanceof test, so nothing is added to the frame when no panel was
		// found.
		if (NgFrame instanceof JPanel) {
			this.meFrame.getContentPane().add("Center",NgFrame);
		}
	}

	/**
	 * ログ出力とメッセージダイアログイベントの発生
	 */
	public void setMassage(String strMsg,String strMsgType){
		NaviGateDefaultPanel NgFrame = this.getNaviGateFrame();
		if (NgFrame == null){
			NgFrame = this.setFrameLayout();
		}
		LogPrint.setLogPrint(strMsg,strMsgType);
		this.setShowMsgDialog(strMsg, strMsgType);
	}

	/**
	 * メッセージダイアログのイベントの発生
	 */
	public void setShowMsgDialog(String strMsg,String strType){
		// "E" and "F" show an error dialog and "W" shows a warning. Other types, such as "I" or
		// "D", are only logged.
		if("E".equals(strType) || "F".equals(strType)){
			//エラー時のみ
			JOptionPane.showMessageDialog(null, new JLabel(strMsg)  , "Error", JOptionPane.ERROR_MESSAGE);
		} else if("W".equals(strType)){
			JOptionPane.showMessageDialog(null, new JLabel(strMsg)  , "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * ログ出力とメッセージダイアログイベントの発生
	 * ログレベルは[I]に設定される
	 */
	public void setMassage(String strMsg){
		this.setMassage(strMsg, "I");
	}

	/**
	 * ライブラリ内に値の文字列を保存する
	 * @param strKey
	 * @param strValue
	 */
	protected void setString(String strKey,String strValue){

		// Failures are ignored, so a missing detail bean leaves the value unset.
		try{
			UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
			myUdb.setString(strKey,strValue);
		}catch(Exception e){
		}
	}

	/**
	 * ライブラリに保存されている文字列を取得する
	 * @param strKey
	 * @return
	 */
	public Object getString(String strKey){
		Object objRet = null;
		// Returns null when the lookup throws.
		try{
			UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
			objRet = myUdb.getString(strKey);
		}catch(Exception e){
		}
		return objRet;
	}

	public void setTreeRepaint(){
		NaviGateDefaultPanel NgFrame = getNaviGateFrame();
		if (NgFrame != null)
			NgFrame.setRootNode();
	}

	public void setNodeRepaint(String path){
		NaviGateDefaultPanel NgFrame = getNaviGateFrame();
		if (NgFrame != null)
			NgFrame.setNodeRepaint(path);
	}

	/**
	 * ユニット側で画像ファイルの読み込みに使用する。
	 *
	 * @param tmpImagePath
	 * @param objTmp
	 * @return
	 */
	protected static Image getImage(String tmpImagePath,Object objTmp){

		Image retImage = null;

		URL resourceURL = null;
		try{
			// The path is resolved against objTmp's class, so a relative path is relative to that
			// class's package. Any exception leaves the result null.
			resourceURL = objTmp.getClass().getResource(tmpImagePath);
			retImage = Toolkit.getDefaultToolkit().getImage(resourceURL);

		}catch (Exception e){

		}
		return retImage;
	}

	/**
	 * ユニットアクションでインスタンス初期化処理
	 */
	public void doAction(){
		if (JpDetailBean.getUnitDetail(this) != null){
			//ユニットの初めての読み込みか判断
			UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
			//FirstFlag
			if (!myUdb.getboolean("UnitFarst")){
				//リスナの登録
				myUdb = JpDetailBean.getUnitDetail(this);
				myUdb.addUnitListener("JarRootUnitList");
				myUdb.addUnitListener("JarUnitNameList");
				myUdb.addUnitListener("ConnList");

	            // Requests replies under keywords that match the listeners added above, which
	            // drive UnitInterfaceListener.
	            JpDetailBean.JpCommandRunning("jp.brisarex.setReply('JarRootUnitList','" + NaviGate.JP_COMMON_NAVIGATE + "','JarRootUnitList');");
				JpDetailBean.JpCommandRunning("jp.brisarex.setReply('JarUnitNameList','" + NaviGate.JP_COMMON_NAVIGATE + "','JarUnitNameList');");

	        	myUdb.setboolean("UnitFarst",true);
			}

			this.setNaviGateDefaultPanel();
		}
	}

	/**
	 * リスナーイベント
	 */
	public void UnitInterfaceListener(String strKeyWord){
		// "JarRootUnitList" rebuilds the whole tree, "JarUnitNameList" has no action, and
		// "ConnList" redraws the table for the path last shown.
		if ("JarRootUnitList".equals(strKeyWord)){
			this.setTreeRepaint();
		} else if ("JarUnitNameList".equals(strKeyWord)){
		} else if ("ConnList".equals(strKeyWord)){
			NaviGateDefaultPanel NgFrame = this.getNaviGateFrame();
			if (NgFrame != null)
				NgFrame.setUnitViewUpdate();
		}
	}

	public void viewInfomation(String jppath){
		if (jppath == null)
			return;
		// An empty path or the bare root "jp" shows "jp.brisarex" instead.
		if ("".equals(jppath) || "jp".equals(jppath))
			jppath = "jp.brisarex";
		NaviGateDefaultPanel NgFrame = this.getNaviGateFrame();
		if (NgFrame != null)
			NgFrame.setInfomation(jppath);
	}

	public void close(){
		if (this.meFrame != null)
			this.meFrame.setVisible(false);
		JpDetailBean.JpCommandRunning("jp.brisarex.setString('SystemExit','brisarex');");
	}

	/**
	 * チェック用のメソッド
	 * @param jpPath
	 */
	public void checkJpPath(JpPath jpPath){

		try{
			// A null jpPath or a null data object raises NullPointerException, which is logged as
			// null content.
			if (jpPath.isData()){
				LogPrint.setLogPrint("情報パスの内容 = " + jpPath.getDataObject().toString() + " ("+jpPath.getDataObject().getClass().getName()+")","I");
			}
	    }catch (NullPointerException e){
	    	LogPrint.setLogPrint("情報パスの内容 = null","I");
	    }

	}

	/**
	 * リンクユニットの情報を送信する
	 * @param linkname
	 * @param unitPath
	 * @param proxyPath
	 */
	public void returnUnitInformation(String linkname, String unitPath,String proxyPath){

		LogPrint.setLogPrint("linkname = " + linkname,"D");
		LogPrint.setLogPrint("unitPath = " + unitPath,"D");
		LogPrint.setLogPrint("proxyPath = " + proxyPath,"D");

		// The values are placed between single quotes in the command built below, so any value
		// holding a quote is rejected.
		if (hasQuote(linkname, unitPath, proxyPath)){
			LogPrint.setLogPrint("指定されたユニット情報の取得に失敗しました["+unitPath+"]","E");
			return;
		}

		UnitBaseImpl unit = JpDetailBean.getInstance().getUnit(unitPath);
		String jpPath = "jp." + linkname;
		// Falls back to the local unit name when unitPath is not found and both paths start with
		// "jp." plus linkname. For example, with linkname "L", unitPath "jp.L.x" becomes "jp." +
		// getlocalunit() + ".x".
		if (unit == null &&
		    unitPath.indexOf(jpPath) == 0 &&
		    proxyPath.indexOf(jpPath) == 0){

			String targetUnitName = "jp." + JpDetailBean.getlocalunit() + unitPath.substring(jpPath.length());
			unit = JpDetailBean.getInstance().getUnit(targetUnitName);
		}

		if (unit != null){

			UnitInformation info = JpDetailBean.getUnitInformation(unit);
			// "," を置換する
			String strInformation = info.getInformation();
			// Commas are replaced with the token JpWordCanma2 before sending, and
			// setUnitInformation turns them back into commas.
			strInformation = strInformation.replaceAll(",", "JpWordCanma2");
			// Calls setUnitInformation on the linked side with proxyPath, unitPath, linkname and
			// the encoded information.
			String jpCommand = "jp.brisarex.jplink.sendUnit."+linkname+".brisarex.navigate.setUnitInformation('"+proxyPath+"','"+unitPath+"','"+linkname+"',"+JpCommand.getParamWord(strInformation)+");";
			JpDetailBean.JpCommandRunning(jpCommand);
		} else{
			LogPrint.setLogPrint("指定されたユニット情報の取得に失敗しました["+unitPath+"]","E");
		}
	}

	/**
	 * リンクユニットの情報の設定
	 * @param unitPath
	 * @param strInformation
	 */
	public void setUnitInformation(String proxyPath, String unitPath,String linkname,String strInformation){

		// Same quote check as in returnUnitInformation, since proxyPath is also placed between
		// quotes in the repaint command.
		if (hasQuote(proxyPath, unitPath, linkname)){
			LogPrint.setLogPrint("指定されたユニット情報の取得に失敗しました["+unitPath+"]","E");
			return;
		}

		strInformation = strInformation.replaceAll("JpWordCanma2", ",");
		// unitPath is used as a regular expression. Each match in the information text becomes
		// proxyPath, so the information names the proxy location.
		strInformation = strInformation.replaceAll(unitPath,proxyPath);

		// For linkname "L" and unitPath "jp.a.b", this gives "jp.brisarex.jplink.sendUnit.L.a.b",
		// which is recorded as the tree path of the new information.
		String reflect = "jp.brisarex.jplink.sendUnit."+linkname + "." + unitPath.replaceFirst("jp\\.", "");

		LogPrint.setLogPrint("unitPath  =" + unitPath,"D");
		LogPrint.setLogPrint("proxyPath =" + proxyPath,"D");
		LogPrint.setLogPrint("linkname =" + linkname,"D");
		LogPrint.setLogPrint("refrect =" + reflect,"D");
		LogPrint.setLogPrint("strInformation = " + strInformation,"D");


		UnitInformation info = new UnitInformation(strInformation,true);
		info.setProxyPath(proxyPath);
		info.setTreePath(reflect);

		// For proxyPath "jp.p.q", the parent "jp.p" must be a ProxyUnit. Otherwise the information
		// is dropped.
		String superUnitPath = proxyPath.substring(0, proxyPath.lastIndexOf("."));
		String unitName = proxyPath.substring(proxyPath.lastIndexOf(".") + 1 );
		UnitBaseImpl baseUnit = JpDetailBean.getInstance().getUnit(superUnitPath);
		if (!(baseUnit instanceof ProxyUnit)){
			return;
		}

		ProxyUnit superProxyUnit = (ProxyUnit)baseUnit;

		LogPrint.setLogPrint(unitName,"D");
		ProxyUnit ctrlProxy = new ProxyUnit(info,unitName);
		// The new proxy is attached under its parent, named by the last path segment.
		common.getInstance().setUnit(superProxyUnit,ctrlProxy,unitName);

		// Repaints the tree node at proxyPath through a command, so the new child appears.
		JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setNodeRepaint('" + proxyPath + "');");
	}

	/**
	 * コマンド文字列の引数区切り(')を含むか判定する
	 */
	private static boolean hasQuote(String... values){
		// Null values are skipped and do not count as containing a quote.
		for (String value : values){
			if (value != null && value.indexOf('\'') >= 0){
				return true;
			}
		}
		return false;
	}
}
