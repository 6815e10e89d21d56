/*
 * Dialog that takes one command line and passes it to LittleBridge.JpCommandRunning, closing
 * afterwards. The last command entered is kept in a static field and used to prefill the next
 * dialog.
 */
package jp.dralefen.littlebridge;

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

/**
 * RunJpCommand クラス<BR>
 * Jpコマンドを入力して実行するダイアログ。
 */
class RunJpCommand extends JDialog implements ActionListener {
	JTextField JoinText;
	JButton ok ;
	JButton exit;
	JButton cancel;

	/**
	 * Shared across instances, so each new dialog opens with the previously run command.
	 */
	static String IrcWord = "";

	/**
	 * コンストラクタ<BR>
	 *
	 * @param Irc メインフレーム
	 */
	public RunJpCommand(Frame Irc){
		super(Irc);
		setTitle("Jpコマンド実行");
		getContentPane().setLayout(new FlowLayout());
		setBounds(0,0,600,150);

		JoinText = new JTextField(IrcWord);
		JoinText.addActionListener(this);

		JPanel DialogJPanel = new JPanel();

		DialogJPanel.setLayout(new GridLayout(4,1));
		JLabel mesg1 = new JLabel("　　　　　　　実行するJpコマンドを入力してください　　　　　　　",JLabel.CENTER );
		DialogJPanel.add(mesg1);
		DialogJPanel.add(JoinText);


		JPanel ButtonJPanel = new JPanel();
		ok = new JButton("実行");
		ok.addActionListener(this);
		exit = new JButton("閉じる");
		exit.addActionListener(this);

		ButtonJPanel.add(ok);
		ButtonJPanel.add(exit);
		DialogJPanel.add(ButtonJPanel);

		getContentPane().add(DialogJPanel);
	}

	/**
	 * 実行イベント<BR>
	 *
	 * @param evt ActionEvent アクションイベント
	 */
	public void actionPerformed(ActionEvent evt) {
		// Pressing Enter in the field acts like the run button; the single bar evaluates both
		// sides, which changes nothing here.
		if(ok == evt.getSource() | JoinText == evt.getSource()){
			// The text is stored before running, so it is kept even if the command fails.
			IrcWord = JoinText.getText();
			LittleBridge.JpCommandRunning(IrcWord);

			setVisible(false);
			dispose();
		} else if(exit == evt.getSource()){
			setVisible(false);
			dispose();
		}
	}

}
