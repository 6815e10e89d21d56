/*
 * Takes a folder, typed in or picked with a folder chooser. On load it stores the folder, relative
 * to the working directory, as the JarSet string on jp.brisarex and asks the tree to repaint. All
 * three buttons report to actionPerformed: select fills the text field, load validates and
 * commits, close disposes. The field may hold an absolute path from the chooser; conversion to a
 * relative path happens only on load.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 *　フォルダ内のUnitをセットで読み込む画面
 *
 */
class dlgPulgin extends JDialog implements ActionListener {

	JTextField txtFolder;

	JButton ok;

	JButton exit;

	JButton select;

	public dlgPulgin(Frame me) {
		super(me);
		this.setTitle("フォルダ内のUnitをセットで読み込む");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0, 0, 400, 160);

		final JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(3, 1));
		JLabel lblMsg = new JLabel(
				"Unitを読み込むフォルダを入力してください", SwingConstants.CENTER);
		DialogJPanel.add(lblMsg);

		final JPanel pnlFolderSelect = new JPanel();
		pnlFolderSelect.setLayout(new BorderLayout());
		this.select = new JButton("フォルダ選択");
		this.select.addActionListener(this);
		pnlFolderSelect.add(this.select, BorderLayout.WEST);
		this.txtFolder = new JTextField();
		pnlFolderSelect.add(this.txtFolder, BorderLayout.CENTER);
		DialogJPanel.add(pnlFolderSelect);

		final JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("読込");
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
	 * 読込ボタンが押された時は、指定フォルダ内のUnitをルートに読み込みます。
	 * </p>
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (this.ok == evt.getSource()) {
			String strFolderName = this.txtFolder.getText().trim();
			// Blank input warns and returns, keeping the dialog open.
			if ("".equals(strFolderName)) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダが未入力です','W');");
				return;
			}
			// JarSetはカレントディレクトリからの相対位置で指定する
			Path pathCurrent = Paths.get(System.getProperty("user.dir"));
			// Resolving and then relativizing turns either form into a path from user.dir. With
			// user.dir /work, both jars and /work/jars give jars, and /other gives ../other. A
			// path on a different root cannot be relativized, and relativize throws
			// IllegalArgumentException out of this handler.
			String strJarSet = pathCurrent.relativize(pathCurrent.resolve(strFolderName)).toString();

			JpDetailBean.JpCommandRunning("jp.brisarex.setString('JarSet'," + JpCommand.getParamWord(strJarSet) + ");");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			this.dispose();
		} else if (this.select == evt.getSource()) {
			// The chooser opens at the working directory and accepts folders only; cancelling
			// leaves the field as it was.
			final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));

			chooser.setDialogTitle("フォルダ選択");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.addChoosableFileFilter(new JarFilter());

			int openAccept = chooser.showOpenDialog(this);
			if (openAccept == JFileChooser.APPROVE_OPTION) {
				this.txtFolder.setText(chooser.getSelectedFile().toString());
			}
		} else if (this.exit == evt.getSource()) {
			this.setVisible(false);
			this.dispose();
		}
	}

}
