/*
 * Lists link names supplied by the caller in a combo box. On release it runs a setGateClose
 * command for the chosen name, followed by a tree repaint. Both buttons route to actionPerformed,
 * and every path disposes the dialog except the one where nothing is selected.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 *　JpLinkの開放画面
 *
 */
class dlgLinkRemove extends JDialog implements ActionListener {

	JButton ok;

	JButton exit;

	JComboBox<String> MyLinkList;

	public dlgLinkRemove(Frame me, Vector<String> vecLinkData) {
		super(me);
		this.setTitle("JpLinkの開放");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 160);

		final JPanel DialogJPanel = new JPanel();
		// Three rows: the message, the combo and the buttons.
		DialogJPanel.setLayout(new GridLayout(3, 1));
		JLabel lblMsg = new JLabel(
				"開放するLinkを選択してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		final JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());
		// Items come from the caller's vector; when it has entries, the first one starts selected.
		this.MyLinkList = new JComboBox<>(vecLinkData);
		JpPanel.add(this.MyLinkList, BorderLayout.CENTER);
		DialogJPanel.add(JpPanel);

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("開放");
		this.ok.addActionListener(this);
		this.exit = new JButton("閉じる");
		this.exit.addActionListener(this);

		ButtonJPanel.add(this.ok);
		ButtonJPanel.add(this.exit);
		DialogJPanel.add(ButtonJPanel);

		this.getContentPane().add(DialogJPanel);
	}

	/**
	 * ボタンのＥＶＥＮＴ処理です。
	 * <p>
	 * 開放ボタンが押された時は、選択したLinkを開放します。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			String strLink = (String) this.MyLinkList.getSelectedItem();
			// A null selection arises only when the list is empty. The warning is shown and the
			// dialog stays open.
			if (strLink == null) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('Linkが未選択です','W');");
				return;
			}
			// The chosen name is passed as a single parameter word, and the following repaint lets
			// the tree drop the released link.
			JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setGateClose(" + JpCommand.getParamWord(strLink) + ");");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			this.dispose();
		} else if (this.exit == evt.getSource()) {
			this.setVisible(false);
			this.dispose();
		}
	}

}
