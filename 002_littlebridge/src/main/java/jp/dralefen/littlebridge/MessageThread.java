/*
 * Shows one message dialog of the type given at construction when run, using JOptionPane. The
 * dialog is placed over the frame while it is visible and over no parent otherwise. Because
 * showMessageDialog blocks until dismissed, running it on its own thread keeps the caller from
 * waiting.
 */
package jp.dralefen.littlebridge;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * MessageThreadクラス<BR>
 * 画面内のダイアログメッセージ。<BR>
 */
public class MessageThread implements Runnable {

	JFrame frmMy  = null;
	String strMsg = "";
	int intType = 0;
	/**
	 * These constants equal the JOptionPane values, so callers can pass either.
	 */
	public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
	public static final int WARNING_MESSAGE     = JOptionPane.WARNING_MESSAGE;
	public static final int ERROR_MESSAGE       = JOptionPane.ERROR_MESSAGE;


	public MessageThread(JFrame tmpMy,String tmpMsg,int tmpType) {

		frmMy   = tmpMy;
		strMsg  = tmpMsg;
		intType = tmpType;

	}

	/**
	 * スレッド実行<BR>
	 * スレッド起動。
	 *
	 */
	public void run() {

		// A type matching none of the three constants shows nothing.
		if (intType == MessageThread.INFORMATION_MESSAGE) {
			setShowInformationMsgDialog();
		} else if (intType == MessageThread.WARNING_MESSAGE) {
			setShowWarningMsgDialog();
		} else if (intType == MessageThread.ERROR_MESSAGE) {
			setShowErrorMsgDialog();
		}
	}

	/**
	 * インフォメーションメッセージ。<BR>
	 * とりあえずの簡易メッセージ。
	 *
	 */
	public void setShowInformationMsgDialog() {

    	// frmMy must not be null, since isVisible is called on it; a hidden frame falls back to a
    	// null parent so the dialog is still shown.
    	if (frmMy.isVisible()) {
			JOptionPane.showMessageDialog(frmMy,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Information",JOptionPane.INFORMATION_MESSAGE);
    	} else {
			JOptionPane.showMessageDialog(null,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Information",JOptionPane.INFORMATION_MESSAGE);
    	}
	}

	/**
	 * ワーニングメッセージ。<BR>
	 * とりあえずの簡易メッセージ。
	 *
	 */
	public void setShowWarningMsgDialog() {

    	if (frmMy.isVisible()) {
			JOptionPane.showMessageDialog(frmMy,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Warning",JOptionPane.WARNING_MESSAGE);
    	} else {
			JOptionPane.showMessageDialog(null,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Warning",JOptionPane.WARNING_MESSAGE);
    	}
	}

	/**
	 * エラーメッセージ。<BR>
	 * とりあえずの簡易メッセージ。
	 *
	 */
	public void setShowErrorMsgDialog() {

    	if (frmMy.isVisible()) {
			JOptionPane.showMessageDialog(frmMy,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Error",JOptionPane.ERROR_MESSAGE);
    	} else {
			JOptionPane.showMessageDialog(null,
				    new JLabel(strMsg),"リトルブリッジ（仮）：Error",JOptionPane.ERROR_MESSAGE);
    	}
	}

}
