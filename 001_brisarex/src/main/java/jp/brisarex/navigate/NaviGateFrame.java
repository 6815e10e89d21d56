package jp.brisarex.navigate;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import jp.brisarex.JpDetailBean;

/**
 *　なびGateのフレーム
 *
 */
class NaviGateFrame extends JFrame implements WindowListener {

	public NaviGateFrame() {
		super("なびGate");
		this.setBounds(0, 0, 800, 600);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(this);
	}

	/**
	 * 閉じるボタンはメニューの終了と同じ処理を行います。
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		JpDetailBean.JpCommandRunning("jp.brisarex.navigate.close();");
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

}
