/*
 * Base for link connections: subclasses supply the name, close and remote command execution, and
 * jpLinkCut reports a closed link by storing getUnitName into JpLinkCutResult through a JpCommand.
 */
package jp.brisarex.jplink;

import jp.brisarex.JpDetailBean;

/**
 * JpLinkの接続（jpClient、jpServ）の親クラス
 */
public abstract class jpLinkParrent {

	/** 接続名 */
	public abstract String getUnitName();

	/** 最初に接続した際の名前 */
	public abstract String getOldName();

	/** 接続を閉じる */
	public abstract boolean Close();

	/** 接続先でJpCommandを実行する */
	public abstract String JpCommandRunning(String strCommand);

	/**
	 * 切断されたリンクの名前を jp.brisarex.jplink の JpLinkCutResult に設定する
	 */
	protected void jpLinkCut() {
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setString('JpLinkCutResult','" + getUnitName() + "');");
	}
}
