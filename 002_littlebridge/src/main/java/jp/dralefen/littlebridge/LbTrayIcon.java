/*
 * Puts the application icon in the system tray and routes menu and icon actions to LittleBridge.
 * One shared instance from getLbTrayIcon and static lists hold the plugin and connection items.
 * Fill those lists through setPluginItem and setNameList before calling setSystemTray, because the
 * menu copies their contents only while being built. Commands containing "jp." are executed as Jp
 * commands, and the fixed words View, JpCommand and Exit are handled separately.
 */
package jp.dralefen.littlebridge;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

/**
 * LbTrayIconクラス<BR>
 * タスクトレイの処理。
 */
public class LbTrayIcon implements ActionListener {

	/**
	 * Set by setSystemTray and cleared by the View action, which takes the icon out of the tray.
	 */
	static TrayIcon icon = null;

	/**
	 * Plugin menu items waiting to be placed in the menu; clearing it affects only menus built
	 * afterwards.
	 */
	static LinkedList<MenuItem> lstPluginList = new LinkedList<MenuItem>();

	static LinkedList<MenuItem> lstLinkList   = new LinkedList<MenuItem>();

	static LbTrayIcon myTray = null;

	private LbTrayIcon(){
	}

	/**
	 * このクラスへのインスタンスの参照を返します。<BR>
	 * 僅か１インスタンスへの参照を常に返す事ができます。
	 *
	 * @return LbTrayIcon リトルブリッジトレイアイコンのインスタンス
	 */
	public static LbTrayIcon getLbTrayIcon() {

		// Lazily creates the instance on first request; no synchronization is done here.
		if (myTray == null) {
			 myTray = new LbTrayIcon();
		}
		return myTray;
	}

	/**
	 * プラグインアイテムの削除
	 */
	public void removeAllPluginItem() {
		lstPluginList.clear();
	}

	/**
	 * プラグインセット
	 *
	 * @param strUnit String ユニット
	 * @param strName String 表示名
	 */
	public void setPluginItem(String strUnit,String strName) {

		MenuItem itemPlugin = new MenuItem(strName);
		itemPlugin.addActionListener(this);
		// The action command wraps the unit so the dispatcher sees "jp."; a unit "Foo" becomes
		// "jp.Foo;".
		itemPlugin.setActionCommand("jp." + strUnit + ";");
		lstPluginList.add(itemPlugin);
	}

	public void setNameList(LinkedList<String> lstLinkName) {

		// Replaces the previous list entirely rather than appending to it.
		lstLinkList.clear();
		for (String LinkName : lstLinkName) {

			MenuItem itemLink = new MenuItem(LinkName);
			itemLink.addActionListener(this);
			// A name "abc" becomes the command "jp.LittleBridge.doJoin('abc')".
			itemLink.setActionCommand("jp.LittleBridge.doJoin('" + LinkName + "')");
			lstLinkList.add(itemLink);
		}
	}

	/**
	 * タスクトレイへアイコンとメニューをセット
	 */
	public void setSystemTray() throws IOException,AWTException {

		SystemTray tray = SystemTray.getSystemTray();
		Image imgSystem = getImage("littlebridge.png");

		PopupMenu menu = new PopupMenu("リトルブリッジ（仮）");

		MenuItem itmView	= new MenuItem("表示");
		itmView.addActionListener(this);
		itmView.setActionCommand("View");

		Menu itmPlugin = new Menu("プラグイン");
		// Menu commands "Plugin" match no branch in actionPerformed, so they have no effect.
		itmPlugin.addActionListener(this);
		itmPlugin.setActionCommand("Plugin");
		for (int i=0;i < lstPluginList.size();i++) {
			itmPlugin.add(lstPluginList.get(i));
		}

		Menu itmLinkList = new Menu("接続");
		itmLinkList.addActionListener(this);
		itmLinkList.setActionCommand("Plugin");
		for (int i=0;i < lstLinkList.size();i++) {
			itmLinkList.add(lstLinkList.get(i));
		}

		MenuItem itmVersion	= new MenuItem("バージョン");
		itmVersion.addActionListener(this);
		itmVersion.setActionCommand("jp.LittleBridge.version();");

		MenuItem JpCommand = new MenuItem("プラグイン開発者用コンソール");
		JpCommand.addActionListener(this);
		JpCommand.setActionCommand("JpCommand");

		MenuItem itmExit = new MenuItem("リトルブリッジ（仮）の終了");
		itmExit.addActionListener(this);
		itmExit.setActionCommand("Exit");

		menu.add(itmView);
		menu.addSeparator();

		menu.add(itmPlugin);
		menu.addSeparator();
		menu.add(itmLinkList);
		menu.addSeparator();
		menu.add(itmVersion);
		menu.addSeparator();

		menu.add(JpCommand);
		menu.addSeparator();

		menu.add(itmExit);

		// Activating the icon itself sends "View", the same as the menu item.
		icon = new TrayIcon(imgSystem,"リトルブリッジ（仮）",menu);
		icon.addActionListener(this);
		icon.setActionCommand("View");
		// SystemTray.add throws AWTException when the tray is unsupported, and that propagates to
		// the caller.
		tray.add(icon);

	}


	/**
	 * メニュー選択時の処理
	 *
	 * @param evt ActionEvent アクションイベント
	 */
	public void actionPerformed(ActionEvent evt) {

		String strCommand = evt.getActionCommand();

		// Checked first and matched anywhere in the string, so plugin, link and version commands
		// all run through JpCommandRunning.
		if (strCommand.indexOf("jp.")	>= 0) {

			LittleBridge.JpCommandRunning(strCommand);

		} else if ("View".equals(strCommand)) {

			SystemTray tray = SystemTray.getSystemTray();
			// After this the icon is gone, and setSystemTray must be called again to show it.
			tray.remove(icon);
			icon = null;

			LittleBridge.setVisible(true);

		} else if("JpCommand".equals(strCommand)) {
			LittleBridge.JpCommandRunning("jp.brisarex.navigate.show();");

		} else if ("Exit".equals(strCommand)) {
			LittleBridge.JpCommandRunning("jp.LittleBridge.close();");
		}
	}

	/**
	 * イメージ取得
     *
     * @param tmpImagePath	String イメージのリソースパス
     * @return Image		イメージ
     *
     */
    public Image getImage(String tmpImagePath) {

    	Image retImage   = null;
    	URL resourceURL = null;

    	try {
    		resourceURL = this.getClass().getResource(tmpImagePath);
    		// A missing resource gives null instead of an exception.
    		if (resourceURL == null) {
    			return null;
    		}
    		retImage = Toolkit.getDefaultToolkit().getImage(resourceURL);

    	} catch (Exception e) {
    		retImage = null;
    	}

        return retImage;
    }



}
