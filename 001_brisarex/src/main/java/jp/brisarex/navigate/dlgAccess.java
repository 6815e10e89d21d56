/*
 * Shows a modal-less dialog with a name field, a password field and three buttons, and turns the
 * button pressed into a command string run through JpDetailBean.JpCommandRunning. Add sends both
 * fields to setNewAccessUnit, delete sends only the name to removeNewAccessUnit, and close just
 * hides the dialog. A blank field produces a warning command instead, and the dialog stays open
 * for another try.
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

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 * dlgAccess クラス<BR>
 * アクセスユーザーの登録
 */
public class dlgAccess extends JDialog implements ActionListener {

	JButton add;
	JButton del;
	JButton exit;
	JButton cancel;

	//ログイン入力エリア
	JTextField txtName;
	JTextField txtPass;

	/**
	 * Not read anywhere in this class.
	 */
	boolean blnAction = true;

	public dlgAccess(Frame myFrame){

		super(myFrame);

		getContentPane().setLayout(new FlowLayout());

		setBounds(0,0,400,200);

		JPanel DialogJPanel = new JPanel();
		// The grid has six rows but only four components are added, so two rows stay empty.
		DialogJPanel.setLayout(new GridLayout(6,1));
		JLabel mesg1 = new JLabel("　　接続アカウント、パスワードを入れてください　　　",JLabel.CENTER );
		DialogJPanel.add(mesg1);

//		接続共通名

		{
			JPanel CenterJPanel3 = new JPanel();
			CenterJPanel3.setLayout(new BorderLayout());

			txtName = new JTextField();
			txtName.setEditable(true);
			// Pressing Enter in this field fires actionPerformed, but no branch matches a text
			// field as source, so nothing happens.
			txtName.addActionListener(this);
			txtName.setText("");

			JLabel lblWest3 = new JLabel("接続名　　　");
		    JLabel lblEast3 = new JLabel("　");

			CenterJPanel3.add("Center",txtName);
			CenterJPanel3.add("West",  lblWest3);
			CenterJPanel3.add("East",  lblEast3);

		    DialogJPanel.add(CenterJPanel3);

		}

//		接続パスワード

		{
			JPanel CenterJPanel4 = new JPanel();
			CenterJPanel4.setLayout(new BorderLayout());

			txtPass = new JTextField();
			txtPass.setEditable(true);
			txtPass.addActionListener(this);
			txtPass.setText("");

			JLabel lblWest4 = new JLabel("パスワード　");
		    JLabel lblEast4 = new JLabel("　");

			CenterJPanel4.add("Center",txtPass);
			CenterJPanel4.add("West",  lblWest4);
			CenterJPanel4.add("East",  lblEast4);

		    DialogJPanel.add(CenterJPanel4);

		}

		JPanel ButtonJPanel = new JPanel();

		add = new JButton("設定追加");
		add.addActionListener(this);

		ButtonJPanel.add(add);

		del = new JButton("設定削除");
		del.addActionListener(this);

		ButtonJPanel.add(del);

		exit = new JButton("閉じる");
		exit.addActionListener(this);

		ButtonJPanel.add(exit);

		DialogJPanel.add(ButtonJPanel);

		getContentPane().add(DialogJPanel);

	}

	public void actionPerformed(ActionEvent evt) {

		String strActionCommand = evt.getActionCommand();

		// The source is compared by reference to the button fields, so only these three buttons
		// trigger work.
		if(add == evt.getSource()) {


			String strName = txtName.getText();
			String strPass = txtPass.getText();

			// Input is refused when either field is empty after trimming, or when the action
			// command contains "change" in any letter case. Example: a name of three spaces trims
			// to "" and gives the warning.
			if ("".equals(strName.trim()) || "".equals(strPass.trim()) || strActionCommand.toLowerCase().indexOf("change") >= 0) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('接続情報が未入力です','W');");


			} else {

				// Both values pass through JpCommand.getParamWord before they are placed between
				// the parentheses of the command string.
				JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setNewAccessUnit(" + JpCommand.getParamWord(strName) + "," + JpCommand.getParamWord(strPass) + ");");

				// The dialog is hidden and disposed only after a command has been issued, so the
				// warning path leaves the user's input in place.
				setVisible(false);
				dispose();
			}


		} else if (del == evt.getSource()) {
			String strName = txtName.getText();

			// Deletion needs only the name, so the password field is ignored here.
			if ("".equals(strName.trim()) || strActionCommand.toLowerCase().indexOf("change") >= 0) {
				JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('接続情報が未入力です','W');");
			} else {

				 JpDetailBean.JpCommandRunning("jp.brisarex.jplink.removeNewAccessUnit(" + JpCommand.getParamWord(strName) + ");");
				setVisible(false);
				dispose();
			}

		} else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}

	}

}
