/*
 * Base frame whose action and window events become JpCommands on the YarnPhone unit.
 */
package jp.dralefen.yarnphone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * 糸電話の画面の基底クラス
 */
public class YarnPhoneBaseFrame extends JFrame implements ActionListener, WindowListener {

	/**
	 * JpCommandのアクションコマンドを実行する
	 */
	public void actionPerformed(ActionEvent evt) {
		String strCommand = evt.getActionCommand();
		// Only commands starting with jp. are run; any other action command is ignored.
		if (strCommand.indexOf("jp.") == 0) {
			YarnPhone.JpCommandRunning(strCommand);
		}
	}

	/**
	 * YarnPhoneユニットのメソッドを呼ぶJpCommandを作る
	 * 
	 * @param method
	 *            メソッド名
	 * @return JpCommand
	 */
	public String getJpCommand(String method) {
		// For close this gives jp.YarnPhone.close(); always with no arguments.
		return "jp." + YarnPhone.class.getSimpleName() + "." + method + "();";
	}

	/**
	 * YarnPhoneユニットのメソッドを呼ぶ
	 * 
	 * @param method
	 *            メソッド名
	 */
	public void doJpCommand(String method) {
		YarnPhone.JpCommandRunning(getJpCommand(method));
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing the window goes through YarnPhone.close, which hides the frame and requests
		// SystemExit.
		doJpCommand("close");
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
