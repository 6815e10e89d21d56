/*
 * A Swing dialog that attaches a child unit under a parent chosen from a name list by sending
 * command strings through JpDetailBean.JpCommandRunning. The constructor fills the combo box and
 * registers this object as the listener for the buttons. In actionPerformed, the user browses for
 * a file into the text field. On the set button, the dialog derives the file's extension and
 * issues either a jar sub-unit command or a JavaScript-unit load. The combo box is a static field,
 * so each new dialog replaces the one that actionPerformed reads.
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

class dlgChildUnit extends JDialog implements ActionListener {

	JTextField txtFile;

	JButton ok;

	JButton exit;

	JButton select;

	JButton cancel;

	/**
	 * Static, so all instances share it; the list from the most recently constructed dialog is the
	 * one read on confirm.
	 */
	static JComboBox MyNameList;

	public dlgChildUnit(JFrame me, List<String> vecNameListData) {
		super(me);
		this.setTitle("下層Unit読込");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 200);

		this.txtFile = new JTextField();
		this.txtFile.addActionListener(this);
		final JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4, 1));
		JLabel lblMsg = new JLabel(
				"親となるUnitを選択後、ファイル名を入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);
		final JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());
		// Items come from an array copy of the caller's list taken at construction, so later
		// changes to that list are not shown.
		MyNameList = new JComboBox<>(vecNameListData.toArray());
		JpPanel.add(MyNameList, BorderLayout.CENTER);
		DialogJPanel.add(JpPanel);

		final JPanel pnlFileSelect = new JPanel();
		pnlFileSelect.setLayout(new BorderLayout());
		this.select = new JButton("Unit選択");
		this.select.addActionListener(this);
		pnlFileSelect.add(this.select, BorderLayout.WEST);
		pnlFileSelect.add(this.txtFile, BorderLayout.CENTER);
		DialogJPanel.add(pnlFileSelect);

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("下層設定");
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
	 * 設定ボタンが押された時は、入力されたファイルの拡張子に応じてユニットを追加します。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			String strFileName = this.txtFile.getText();

			File file = new File(strFileName);

			// The path must name an existing regular file with a dot after the name's first
			// character. For example, "a.b.jar" yields the extension "jar" from the last dot. A
			// name like ".jar" (dot at index 0), or a directory, goes to the warning and leaves
			// the dialog open.
			if (file.isFile() && file.getName().indexOf(".") > 0) {
				String extension = file
						.getName().substring(
								file.getName().lastIndexOf(".") + 1);

				// The parent key is the selected name with "jp." in front, so "core" becomes
				// "jp.core".
				String strJp = "jp."
						+ (String) MyNameList.getSelectedItem();

				if ("jar".equals(extension)) {
					JpDetailBean.JpCommandRunning("jp.brisarex.setSubUnit('"
							+ strJp + "'," + JpCommand.getParamWord(strFileName) + ");");

				} else if ("jsu".equals(extension)) {
					boolean ret = (Boolean) JpDetailBean
							.JpCommandRunning("jp.brisarex.jsu.load("
									+ JpCommand.getParamWord(strFileName) + ",'" + strJp + "');");
					if (ret) {
						JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('JavaScriptユニットを追加しました。','I');");
						JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
					} else {
						JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ユニット追加に失敗しました。','W');");
					}
				}
				// Any extension other than jar or jsu also reaches here and closes the dialog
				// without adding anything.
				this.dispose();

			} else {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ファイルが未選択です','W');");
			}
		} else if (this.select == evt.getSource()) {
			final JFileChooser chooser = new JFileChooser(System
					.getProperty("user.dir"));

			// ファイルフィルタの作成
			chooser.setDialogTitle("Unit選択");
			chooser.addChoosableFileFilter(new JarFilter());

			// Only an approved choice writes the path into the text field; the path is not checked
			// until the set button is pressed.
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
