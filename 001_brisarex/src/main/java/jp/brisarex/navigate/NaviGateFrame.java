/*
 * Main 800x600 window whose close button does not close the frame directly but runs the navigate
 * close command, so closing follows the same path as the menu exit.
 */
package jp.brisarex.navigate;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import jp.brisarex.JpDetailBean;

/**
 *　なびGateのフレーム
 *
 */
class NaviGateFrame extends JFrame {

	public NaviGateFrame() {
		super("なびGate");
		this.setBounds(0, 0, 800, 600);
		// DO_NOTHING_ON_CLOSE stops Swing from hiding the window before the close command decides
		// what to do.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			/**
			 * 閉じるボタンはメニューの終了と同じ処理を行います。
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.close();");
			}
		});
	}
}
