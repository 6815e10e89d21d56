/*
 * A Swing dialog that loads a JavaScript unit file under a parent unit chosen from a name list and
 * gives it a user-entered unit name. The constructor builds five rows (message, parent list, file
 * picker, unit name, buttons) and registers this object as the listener. On confirm,
 * actionPerformed validates the trimmed inputs and runs a load command through
 * JpDetailBean.JpCommandRunning. It then reports the outcome as a message command and repaints the
 * tree on success. As in the child-unit dialog, the combo box is static and each new instance
 * replaces it.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

class dlgJavaScriptUnit extends JDialog implements ActionListener {

	JButton ok;

	JButton exit;

	JButton select;

	JButton cancel;

	JTextField txtFile;

	JTextField txtUnitName;

	/**
	 * Shared by all instances, so confirm reads the list built by the last dialog constructed.
	 */
	static JComboBox MyNameList;

	public dlgJavaScriptUnit(JFrame me, List<String> vecNameListData) {
		super(me);
		this.setTitle("JavaScriptUnit読込");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 230);

		final JPanel pnlMain = new JPanel();
		pnlMain.setLayout(new GridLayout(5, 1));
		JLabel lblMsg = new JLabel(
				"親Unitを選択後、ファイル名、ユニット名を入力してください", SwingConstants.CENTER);
		pnlMain.add(lblMsg);

		final JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());
		MyNameList = new JComboBox<>(vecNameListData.toArray());
		JpPanel.add(MyNameList, BorderLayout.CENTER);
		pnlMain.add(JpPanel);

		final JPanel pnlFileSelect = new JPanel();
		pnlFileSelect.setLayout(new BorderLayout());
		this.select = new JButton("Jsu選択");
		this.select.addActionListener(this);
		pnlFileSelect.add(this.select, BorderLayout.WEST);
		this.txtFile = new JTextField();
		this.txtFile.addActionListener(this);
		pnlFileSelect.add(this.txtFile, BorderLayout.CENTER);
		pnlMain.add(pnlFileSelect);

		final JPanel pnlUnitName = new JPanel();
		pnlUnitName.setLayout(new BorderLayout());
		JLabel lblUnitName = new JLabel("ユニット名称", SwingConstants.CENTER);
		pnlUnitName.add(lblUnitName, BorderLayout.WEST);
		this.txtUnitName = new JTextField();
		pnlUnitName.add(this.txtUnitName, BorderLayout.CENTER);
		pnlMain.add(pnlUnitName);

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("下層設定");
		this.ok.addActionListener(this);
		this.exit = new JButton("閉じる");
		this.exit.addActionListener(this);

		ButtonJPanel.add(this.ok);
		ButtonJPanel.add(this.exit);
		pnlMain.add(ButtonJPanel);

		this.getContentPane().add(pnlMain);
	}

	/**
	 * ボタンのＥＶＥＮＴ処理です。
	 * <p>
	 * 設定ボタンが押された時は、入力された項目のチェックを行い、JavaScriptユニットを追加します。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			// Both inputs are trimmed, so a field holding only spaces counts as empty in the
			// checks below.
			String strFileName = this.txtFile.getText().trim(); // jsuファイル名
			String strUnitName = this.txtUnitName.getText().trim(); // ユニット名称

			// Each failed check shows a warning and returns before dispose, which keeps the dialog
			// open for correction. Neither the file's existence nor its extension is checked here.
			if ("".equals(strFileName)) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ファイルが未選択です','W');");
				return;
			}
			if ("".equals(strUnitName)) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ユニット名称が未選択です','W');");
				return;
			}
			String strJp = "jp." + (String) MyNameList.getSelectedItem();

			// The command passes the path, the "jp."-prefixed parent key and the unit name, with
			// both user strings run through JpCommand.getParamWord. The result is unboxed as a
			// Boolean to choose the success or failure message.
			boolean ret = (Boolean) JpDetailBean
					.JpCommandRunning("jp.brisarex.jsu.load(" + JpCommand.getParamWord(strFileName) + ",'" + strJp + "'," + JpCommand.getParamWord(strUnitName) + ");");
			if (ret) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('JavaScriptユニットを追加しました。','I');");
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			} else {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ユニット追加に失敗しました。','W');");
			}
			// Reached after either outcome, so a failed load also closes the dialog.
			this.dispose();
		} else if (this.select == evt.getSource()) {
			final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));

			// ファイルフィルタの作成
			chooser.setDialogTitle("jsu選択");
			chooser.addChoosableFileFilter(new JsuFilter());

			// The picker opens in the working directory as a save dialog; only an approved choice
			// fills the file field.
			int openAccept = chooser.showSaveDialog(this);
			if (openAccept == javax.swing.JFileChooser.APPROVE_OPTION) {
				final File fileSendFile = chooser.getSelectedFile();
				String strSetFile = fileSendFile.toString();
				this.txtFile.setText(strSetFile);
			}
		} else if (this.exit == evt.getSource()) {
			this.setVisible(false);
			this.dispose();
		}
	}

}
