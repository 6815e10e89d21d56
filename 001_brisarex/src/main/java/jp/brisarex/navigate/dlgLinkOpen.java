/*
 * Collects a host, port, link name and password, and turns them into a setGateOpen command for the
 * jplink unit. The constructor stacks a message row, four label-and-field rows from createRow, and
 * a button row. Both buttons report to actionPerformed on this same object. Connect checks the
 * trimmed fields, runs the open command and then a tree repaint, and disposes the dialog; close
 * only disposes it.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 *　JpLinkの作成画面
 *
 */
class dlgLinkOpen extends JDialog implements ActionListener {

	JTextField txtHost;

	JTextField txtPort;

	JTextField txtName;

	JTextField txtPass;

	JButton ok;

	JButton exit;

	public dlgLinkOpen(Frame me) {
		super(me);
		this.setTitle("JpLinkの作成");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 260);

		final JPanel DialogJPanel = new JPanel();
		// Six rows, one for each child added below: the message, four input rows and the buttons.
		DialogJPanel.setLayout(new GridLayout(6, 1));
		JLabel lblMsg = new JLabel(
				"接続先、ポート、リンク名、パスワードを入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		this.txtHost = new JTextField();
		DialogJPanel.add(this.createRow("接続先　　", this.txtHost));

		// Port starts at 10412 and password at anonymous, so a user often types only the host and
		// the name.
		this.txtPort = new JTextField("10412");
		DialogJPanel.add(this.createRow("ポート　　", this.txtPort));

		this.txtName = new JTextField();
		DialogJPanel.add(this.createRow("リンク名　", this.txtName));

		this.txtPass = new JTextField("anonymous");
		DialogJPanel.add(this.createRow("パスワード", this.txtPass));

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("接続");
		this.ok.addActionListener(this);
		this.exit = new JButton("閉じる");
		this.exit.addActionListener(this);

		ButtonJPanel.add(this.ok);
		ButtonJPanel.add(this.exit);
		DialogJPanel.add(ButtonJPanel);

		this.getContentPane().add(DialogJPanel);
	}

	/**
	 * The label at WEST keeps its preferred width, while the field in CENTER takes the rest of the
	 * row.
	 */
	private JPanel createRow(String strLabel, JTextField txtField) {
		final JPanel pnlRow = new JPanel();
		pnlRow.setLayout(new BorderLayout());
		pnlRow.add(new JLabel(strLabel), BorderLayout.WEST);
		pnlRow.add(txtField, BorderLayout.CENTER);
		return pnlRow;
	}

	/**
	 * ボタンのＥＶＥＮＴ処理です。
	 * <p>
	 * 接続ボタンが押された時は、入力された接続先へJpLinkを作成します。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			String strHost = this.txtHost.getText().trim();
			String strPort = this.txtPort.getText().trim();
			String strName = this.txtName.getText().trim();
			String strPass = this.txtPass.getText().trim();

			// Any field blank after trimming, such as a port of "  ", shows a warning and returns
			// early. The dialog stays open with the input kept for correction.
			if ("".equals(strHost) || "".equals(strPort) || "".equals(strName) || "".equals(strPass)) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('接続情報が未入力です','W');");
				return;
			}
			// Host, name and password pass through JpCommand.getParamWord so each becomes one
			// argument word. The port is spliced in bare, so an input of 10412 yields ",10412," as
			// a numeric argument.
			JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setGateOpen(" + JpCommand.getParamWord(strHost) + "," + strPort + "," + JpCommand.getParamWord(strName) + "," + JpCommand.getParamWord(strPass) + ");");
			// Runs after the open command so that the tree is redrawn with the new link.
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			this.dispose();
		} else if (this.exit == evt.getSource()) {
			this.setVisible(false);
			this.dispose();
		}
	}

}
