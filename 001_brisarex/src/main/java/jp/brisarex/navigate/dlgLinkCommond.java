/*
 * Dialog that lets the user pick a link name from the given list, type a JpCommand and send it to
 * that link as a jplink sendUnit command. A four-row grid holds the prompt, the link combo box,
 * the command field and the buttons, and the dialog itself listens to both buttons. A missing
 * selection or an empty command shows a warning through the navigate message command and leaves
 * the dialog open.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;

/**
 *　Link先へのコマンド送付画面
 *
 */
class dlgLinkCommond extends JDialog implements ActionListener {

	JTextField txtCommand;

	JButton ok;

	JButton exit;

	JComboBox<String> MyLinkList;

	public dlgLinkCommond(Frame me, Vector<String> vecLinkData) {
		super(me);
		this.setTitle("Link先へコマンド送付");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 200);

		final JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));
		JLabel lblMsg = new JLabel(
				"Link先を選択後、JpCommandを入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		final JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());
		this.MyLinkList = new JComboBox<>(vecLinkData);
		JpPanel.add(this.MyLinkList, BorderLayout.CENTER);
		DialogJPanel.add(JpPanel);

		final JPanel pnlCommand = new JPanel();
		pnlCommand.setLayout(new BorderLayout());
		pnlCommand.add(new JLabel("JpCommand:"), BorderLayout.WEST);
		this.txtCommand = new JTextField();
		pnlCommand.add(this.txtCommand, BorderLayout.CENTER);
		DialogJPanel.add(pnlCommand);

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("送付");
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
	 * 送付ボタンが押された時は、選択したLink先へコマンドを送付します。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			String strLink = (String) this.MyLinkList.getSelectedItem();
			// Trimming makes whitespace-only input count as empty.
			String strCommand = this.txtCommand.getText().trim();

			if (strLink == null) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('Link先が未選択です','W');");
				return;
			}
			if ("".equals(strCommand)) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('コマンドが未入力です','W');");
				return;
			}
			// Strips a leading "jp." so the command can be appended under the link path; e.g. link
			// "srv" and "jp.a.b();" become "jp.brisarex.jplink.sendUnit.srv.a.b();".
			if (strCommand.indexOf("jp.") == 0) {
				strCommand = strCommand.substring(3);
			}
			JpDetailBean.JpCommandRunning("jp.brisarex.jplink.sendUnit." + strLink + "." + strCommand);
			// The dialog closes only after a send, because both validation failures return before
			// this point.
			this.dispose();
		} else if (this.exit == evt.getSource()) {
			this.setVisible(false);
			this.dispose();
		}
	}

}
