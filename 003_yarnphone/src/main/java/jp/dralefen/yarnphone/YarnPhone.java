/*
 * Plug-in unit that opens the chat frame on its first start and keeps it fed by the root unit:
 * doAction subscribes to the NickList and nickname keys, and UnitInterfaceListener passes each
 * update into the frame. Incoming messages reach the same frame through setMsg, and close hides it
 * and asks for SystemExit under the YarnPhone name.
 */
package jp.dralefen.yarnphone;

import java.util.Arrays;
import java.util.LinkedList;

import jp.brisarex.UnitDetailBean;
import jp.brisarex.unitcontainer.UnitContainer;

/**
 * 糸電話のユニット
 */
public class YarnPhone extends UnitContainer {
	/** 糸電話の画面 */
	private YarnPhonePluralFrame thisFrame;

	/**
	 * 画面は開かず、ユニットの情報をセットする
	 */
	public YarnPhone(){
		UnitDetailBean myUdb = getUnitDetail();
		// Unitの存在をアピールする名前を記載
		myUdb.setString("UnitName","糸電話");
		// Unitのバージョンを記載
		myUdb.setString("version","6.1.6");
	}

	/**
	 * 起動時に実行される処理
	 */
	public void doAction(){
		UnitDetailBean myUdb = getUnitDetail();
		// The frame is made once; later starts reuse it and only register and request the values
		// again.
		if(thisFrame == null){
			thisFrame = new YarnPhonePluralFrame();
			thisFrame.main();
		}
		// 相手一覧と自ニックネームをルートユニット（LittleBridge）から受け取る
		String strMyJpPath = "jp." + myUdb.getString("MyJpPath");
		// Listeners come first, then setReply asks the root unit to send each key back to this
		// unit's jp path, and getString has it send the current values now.
		myUdb.addUnitListener("NickList");
		myUdb.addUnitListener("nickname");
		JpCommandRunning("jp.rootunit.setReply('NickList','"+strMyJpPath+"','NickList');");
		JpCommandRunning("jp.rootunit.setReply('nickname','"+strMyJpPath+"','nickname');");
		JpCommandRunning("jp.rootunit.getString('NickList');");
		JpCommandRunning("jp.rootunit.getString('nickname');");

		thisFrame.setVisible(true);
	}

	/**
	 * ユニットインターフェースへのリスナー
	 * @param strKeyWord キーワード
	 */
	public void UnitInterfaceListener(String strKeyWord){
		UnitDetailBean myUdb = getUnitDetail();
		if("NickList".equals(strKeyWord)){
			LinkedList<String> vecNickNameList = new LinkedList<String>();
			String strNickList = myUdb.getString("NickList");
			// Splitting an empty string yields one empty element, so without this check no peers
			// would become one blank name; a,b gives two names.
			if(!"".equals(strNickList)) vecNickNameList.addAll(Arrays.asList(strNickList.split(",")));
			thisFrame.setNameList(vecNickNameList);
		}else if("nickname".equals(strKeyWord)){
			thisFrame.setNickname(myUdb.getString("nickname"));
		}
	}

	/**
	 * 相手からの発言を受け取る
	 * @param strMsg 発言
	 * @param strNickname 発言者ニックネーム
	 */
	public void setMsg(String strMsg, String strNickname){
		// A direct message has the speaker as its sender as well.
		setMsg(strMsg, strNickname, strNickname);
	}

	/**
	 * 相手からの発言（写し）を受け取る
	 * @param strMsg 発言
	 * @param strNickname 発言者ニックネーム
	 * @param strFromNickname 送信元ニックネーム
	 */
	public void setMsg(String strMsg, String strNickname, String strFromNickname){
		thisFrame.addMsg(strMsg, strNickname, strFromNickname);
	}

	/**
	 * バージョン情報を表示する
	 */
	public void viewVersion(){
		JpCommandRunning("jp.brisarex.viewVersion('jp."+ getUnitDetail().getString("MyJpPath") +"');");
	}

	/**
	 * 糸電話を閉じる（単独起動の場合は終了する）
	 */
	public void close(){
		thisFrame.setVisible(false);
		JpCommandRunning("jp.brisarex.setString('SystemExit','YarnPhone');");
	}

	/**
	 * シャットダウン時の処理
	 */
	public void doQuit(){
	}
}
