/*
 * A dialog that asks for a parent unit and a folder name. On confirmation it sends a command to
 * load the units under that folder beneath the chosen unit, then a command to rebuild the
 * navigator tree. The only input check is for an empty name: in that case a warning message
 * command is sent and the dialog stays open.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jpcommand.JpCommand;

/**
 *　下層ユニット群読み込みでのフォルダ指定画面
 *
 */
class dlgChildFolderUnit extends JDialog implements ActionListener  {

	JTextField txtFolder;
	JButton ok;
	JButton exit;

	JButton cancel;

	/**
	 * Static, so every dialog instance reads the combo box of the most recently constructed one.
	 */
	static JComboBox MyNameList;

	public dlgChildFolderUnit(JFrame me,List<String> vecNameListData) {
		super(me);
		this.setTitle("下層Unit群読込");
		this.getContentPane().setLayout(new FlowLayout());
		this.setBounds(0,0,400,200);
		this.txtFolder = new JTextField() ;
		// Pressing Enter in the field sends an event whose source is neither button, so
		// actionPerformed ignores it.
		this.txtFolder.addActionListener(this);

		JPanel DialogJPanel = new JPanel();
		DialogJPanel.setLayout(new GridLayout(4,1));

		JLabel lblMsg = new JLabel("親となるUnitを選択後、フォルダ名を入力してください",JLabel.CENTER);
		DialogJPanel.add(lblMsg);

		JPanel JpPanel = new JPanel();
		JpPanel.setLayout(new BorderLayout());
		// Entries are unit names without the "jp." prefix, which actionPerformed adds.
		MyNameList = new JComboBox(vecNameListData.toArray());
		JpPanel.add(MyNameList,"Center");
		DialogJPanel.add(JpPanel);

		//フォルダ名の入力欄
		JPanel  FileSelectPanel = new JPanel();
		FileSelectPanel.setLayout(new BorderLayout());
		FileSelectPanel.add(this.txtFolder,"Center");

		DialogJPanel.add(FileSelectPanel);

		JPanel ButtonJPanel = new JPanel();
		this.ok = new JButton("下層設定");
		this.ok.addActionListener(this);

		this.exit = new JButton("閉じる");
		this.exit.addActionListener(this);

		ButtonJPanel.add(this.ok);
		ButtonJPanel.add(this.exit);

		DialogJPanel.add(ButtonJPanel);

		this.getContentPane().add(DialogJPanel);

	}

	public void actionPerformed(ActionEvent evt) {

		if (this.ok == evt.getSource()) {
			String strFolderName = this.txtFolder.getText();
			if (!"".equals(strFolderName)){
				String strJp = "jp." + (String)MyNameList.getSelectedItem();
				// The folder name is passed through JpCommand.getParamWord, while the unit path is
				// quoted directly. The tree is repainted only after the load command.
				JpDetailBean.JpCommandRunning("jp.brisarex.setSubFolderUnit('"+strJp+"',"+JpCommand.getParamWord(strFolderName)+");");
	        	JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
	        	this.dispose();
			} else{
	        	JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('フォルダが未入力です','W');");
			}
		} else if(this.exit == evt.getSource()){
			// The dialog is hidden and then disposed, and closing it sends no command.
			this.setVisible(false);
			this.dispose();
		}
		return;
	}


}
