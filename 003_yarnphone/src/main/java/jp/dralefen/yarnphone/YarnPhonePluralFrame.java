/*
 * Builds a Swing chat window in which the user picks peers from a combo box into an ordered
 * recipient list (linkNames), types a message and sends it to each recipient as a JP command
 * string run by YarnPhone.JpCommandRunning. Incoming messages arrive through addMsg, are appended
 * to the transcript and, when they come straight from their speaker, are relayed as copies to the
 * other recipients. The transcript can be written to a log file, either chosen in a save dialog or
 * created automatically in the working directory. main must run before setNameList, addName or
 * delName, because reviewSendable uses the buttons, text areas and menu item that main creates.
 */
package jp.dralefen.yarnphone;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import jp.brisarex.jpcommand.JpCommand;

public class YarnPhonePluralFrame extends YarnPhoneBaseFrame {
	private JPanel content;

	private JButton btnPrint;
	private JButton btnAdd;
	private JButton btnDel;
	/**
	 * Holds every selectable nickname and is replaced wholesale by setNameList; only names present
	 * here can enter linkNames.
	 */
	private JComboBox NameList;
	private JTextArea printMessage;
	private JTextArea txtSouth;
	/**
	 * Own nickname, used as the speaker in outgoing commands and as the log file name prefix.
	 */
	private String strNickname = "";
	/**
	 * Last directory approved in the save dialog, used to open the next dialog there.
	 */
	private File fileDir = null;
	/**
	 * Current log target; once set, every updateFile rewrites this same file with the whole
	 * transcript.
	 */
	private File fileNow = null;
	private JLabel lblName = new JLabel();
	private JCheckBoxMenuItem CheckLog = null;
	private JCheckBoxMenuItem CheckRing = null;

	/**
	 * Recipients in the order they were added; addName removes before adding, so a name appears at
	 * most once.
	 */
	private LinkedList<String> linkNames = new LinkedList<String>();

	/** マウスの右ボタンクリック用処理クラス */
	MouseRightClick rightClick;
	/** 送信完了用メニューアイテム */
	JMenuItem itemEnter;

	public YarnPhonePluralFrame() {
		Image LogoImage = this.getImage("YarnPhone.png");
		this.setIconImage(LogoImage);
		rightClick = new MouseRightClick(this);
	}

	public void main() {
		setScreen();
		// タイトルを指定
		this.setTitle("糸電話");
		// メニューを指定
		this.setJMenuBar(this.getJMenuBar());
		// ペインを登録
		getContentPane().add("Center", content);
		// サイズを指定
		this.setSize(500, 400);
		// ウィンドウサイズを画面の中央に置く
		this.setLocationRelativeTo(null);
		// ウィンドウリスナーを登録
		this.addWindowListener(this);
		// ウィンドウサイズ変更機能を有効にする
		this.setResizable(true);
	}

	/**
	 * 画面構成をセットする
	 */
	public void setScreen() {
		content = new JPanel();
		content.setLayout(new BorderLayout());

		JPanel pnlNorth = new JPanel();
		pnlNorth.setLayout(new BorderLayout());
		lblName.setText("会話対象者:なし");
		pnlNorth.add("North", lblName);
		JLabel lblTarget = new JLabel();
		lblTarget.setText("相手選択");
		pnlNorth.add("West", lblTarget);
		NameList = new JComboBox();
		pnlNorth.add("Center", NameList);
		JPanel pnlNorthEast = new JPanel();
		btnAdd = new javax.swing.JButton("追加");
		btnAdd.addActionListener(this);
		btnAdd.setActionCommand("AddName");
		pnlNorthEast.add("West", btnAdd);
		btnDel = new javax.swing.JButton("削除");
		btnDel.addActionListener(this);
		btnDel.setActionCommand("DelName");
		pnlNorthEast.add("East", btnDel);
		pnlNorth.add("East", pnlNorthEast);
		// 上部パネルをフレームに追加
		content.add("North", pnlNorth);

		JPanel pnlCenter = new JPanel();
		pnlCenter.setLayout(new BorderLayout());

		JPanel pnlSrcText = new JPanel();
		pnlSrcText.setLayout(new BorderLayout());

		// Read-only transcript; its full text is also what saveFile writes to the log.
		printMessage = new JTextArea();
		printMessage.setEnabled(true);
		printMessage.setEditable(false);
		printMessage.addMouseListener(rightClick);
		JScrollPane spView = new JScrollPane(printMessage);
		spView.setPreferredSize(new Dimension(580, 100));
		pnlSrcText.add("Center", spView);

		// TextArea
		txtSouth = new JTextArea();
		JScrollPane spSouth = new JScrollPane(txtSouth);
		txtSouth.setEditable(false);
		spSouth.setPreferredSize(new Dimension(580, 100));
		pnlSrcText.add("South", spSouth);

		pnlCenter.add("Center", pnlSrcText);

		// 中ほどのパネルをフレームに追加
		content.add("Center", pnlCenter);

		JPanel pnlSouth = new JPanel();
		pnlSouth.setLayout(new BorderLayout());

		// 発言ボタン
		btnPrint = new javax.swing.JButton("発言");
		btnPrint.addActionListener(this);
		btnPrint.setActionCommand("Print");
		// Disabled until a recipient is added, matching the initial state of itemEnter.
		btnPrint.setEnabled(false);
		pnlSouth.add("East", btnPrint);

		// 下部パネルをフレームに追加
		content.add("South", pnlSouth);

		txtSouth.requestFocus();
	}

	/**
	 * メニューバー設定
	 * 
	 * @return メニューバー
	 */
	@Override
	public JMenuBar getJMenuBar() {
		// メニューバーのインスタンス生成
		JMenuBar menuBar = new JMenuBar();
		// メニュータイトル指定
		JMenu menuSystem = new JMenu("システム");

		// 1-1)メッセージを発言するメニュー アクセラレータはCtrl＋Enter
		itemEnter = new JMenuItem("発言欄の内容を発言する");
		// Ctrl+Enter shares the "Print" command with the send button, so both run the same branch
		// of actionPerformed.
		itemEnter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				ActionEvent.CTRL_MASK));
		itemEnter.setActionCommand("Print");
		itemEnter.addActionListener(this);
		itemEnter.setEnabled(false);
		menuSystem.add(itemEnter);

		// 1-2)新規ログ保存 アクセラレータはCtrl＋MをPressしたら
		JMenuItem save = new JMenuItem("新規ログ作成");
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				ActionEvent.CTRL_MASK));
		save.setActionCommand("Save");
		save.addActionListener(this);
		menuSystem.add(save);

		// 1-3)ログ自動保存の有無
		CheckLog = new JCheckBoxMenuItem("ログを自動保存する");
		CheckLog.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
				ActionEvent.CTRL_MASK));
		menuSystem.add(CheckLog);

		menuSystem.addSeparator();

		// 1-4)着信時に音を鳴らすか否か
		CheckRing = new JCheckBoxMenuItem("着信時に音を鳴らす");
		CheckRing.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				ActionEvent.CTRL_MASK));
		// The ring sound is on by default.
		CheckRing.setState(true);
		menuSystem.add(CheckRing);

		menuSystem.addSeparator();

		// バージョン情報表示
		JMenuItem itemVersion = new JMenuItem("バージョン");
		itemVersion.addActionListener(this);
		itemVersion.setActionCommand("version");
		itemVersion.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				ActionEvent.ALT_MASK));
		menuSystem.add(itemVersion);

		menuSystem.addSeparator();

		// 終了用メニュー
		JMenuItem itemQuit = new JMenuItem("終了");
		itemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				ActionEvent.CTRL_MASK));
		itemQuit.addActionListener(this);
		itemQuit.setActionCommand(getJpCommand("close"));
		menuSystem.add(itemQuit);

		menuBar.add(menuSystem);

		return menuBar;
	}

	/**
	 * 名前リストをセット <br>
	 * 更新することで追加分が表示できるようにする
	 * 
	 * @param vecNickNameList
	 *            名前リスト
	 */
	public void setNameList(LinkedList<String> vecNickNameList) {
		// Refills the combo, then drops recipients that vanished. Example: linkNames [A,B] and a
		// new list [B,C] leave linkNames as [B].
		NameList.removeAllItems();
		for (int intNickNameList = 0; intNickNameList < vecNickNameList.size(); intNickNameList++) {
			NameList.addItem(vecNickNameList.get(intNickNameList));
		}
		removeDelLinkName(vecNickNameList);
	}

	public void removeDelLinkName(LinkedList<String> vecNickNameList) {
		for (int intSelect = 0; intSelect < linkNames.size(); intSelect++) {
			String name = linkNames.get(intSelect);
			int i = vecNickNameList.indexOf(name);
			if (i < 0) {
				// リスト中にないので削除
				this.linkNames.remove(intSelect);
				// Stepping back after a removal keeps the element that shifted into this index
				// from being skipped.
				intSelect--;
			}
		}
		reviewSendable();
	}

	public void addMsg(String sendMessage, String sendUserName,
			String strFromNickName) {
		// 1.現在表示している写し先リストを選択する
		for (int intSelect = 0; intSelect < NameList.getItemCount(); intSelect++) {
			String strTarget = (String) NameList.getItemAt(intSelect);
			if (sendUserName.equals(strTarget)) {
				// 相手が見つかった場合、そのニックネームをセットする
				NameList.setSelectedIndex(intSelect);
			}
		}

		// 2.今表示されているメッセージに受信メッセージをアペンドする
		String strNowMsg = printMessage.getText();
		// Produces a header "From:name Time:yyyy/MM/dd HH:mm:ss", then the body with each "@@ret"
		// turned back into a newline, reversing the encoding in sendMessage.
		strNowMsg = strNowMsg + "From:" + sendUserName + " Time:"
				+ getNowDate() + " " + getNowTime() + "\n"
				+ sendMessage.replaceAll("@@ret", "\n") + "\n";
		printMessage.setText(strNowMsg);
		// Moving the caret to the end scrolls the view to the newest text.
		printMessage.setCaretPosition(printMessage.getText().length());

		// 3.他の会話相手へ写しを送信する。
		// 送信元は除く。写しとして受けた発言は、さらに写さない
		for (String SendUser : linkNames) {
			// Relays only direct messages (speaker equals sender) and never back to the speaker.
			// Example: B speaks directly with linkNames [B,C], so only C gets a copy; a copy of
			// B's words relayed by C has sender C, so it is not relayed again.
			if (!SendUser.equals(strFromNickName) && sendUserName.equals(strFromNickName)) {
				this.sendReflectMessage(sendMessage, SendUser, sendUserName);
			}
		}

		// ベルを鳴らす//
		if (getRing()) {
			// loadData returns null when the sound cannot be loaded, hence the check.
			AudioClip wav = this.loadData("on.wav");
			if (wav != null) {
				wav.play();
			}
		}

		if (getLogState()) {
			// With auto-save on, the whole log file is rewritten after each received message.
			updateFile();
		}

	}

	public void addToMsg(String strMsg, String strSendedUserName) {
		String strNowMsg = printMessage.getText();
		strNowMsg = strNowMsg + "To:" + strSendedUserName + " Time:"
				+ getNowDate() + " " + getNowTime() + "\n" + strMsg + "\n";
		printMessage.setText(strNowMsg);
		printMessage.setCaretPosition(printMessage.getText().length());
	}

	/**
	 * 表示欄の選択文字列を返す
	 * 
	 * @return String 選択文字列
	 */
	public String getSelectedText() {
		return printMessage.getSelectedText();
	}

	/**
	 * Zero-pads each field below 10. Example: 9 h 5 min 3 s gives "09:05:03".
	 */
	private static String getNowTime() {
		// 現在時刻を返す。
		// 00:00:00の状態で返す
		Calendar currentTime = Calendar.getInstance();
		String strHOUR = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
		if (currentTime.get(Calendar.HOUR_OF_DAY) < 10) {
			strHOUR = "0" + strHOUR;
		}
		String strMINUTE = String.valueOf(currentTime.get(Calendar.MINUTE));
		if (currentTime.get(Calendar.MINUTE) < 10) {
			strMINUTE = "0" + strMINUTE;
		}
		String strSECOND = String.valueOf(currentTime.get(Calendar.SECOND));
		if (currentTime.get(Calendar.SECOND) < 10) {
			strSECOND = "0" + strSECOND;
		}
		return strHOUR + ":" + strMINUTE + ":" + strSECOND;
	}

	private static String getNowDate() {
		// 現在日付を返す。
		// yyyy/MM/ddの状態で返す
		Calendar currentTime = Calendar.getInstance();
		String strYEAR = String.valueOf(currentTime.get(Calendar.YEAR));
		// Calendar.MONTH counts from zero, so January is 0 + 1 = 1, padded to "01".
		String strMONTH = String.valueOf(currentTime.get(Calendar.MONTH) + 1);
		if (currentTime.get(Calendar.MONTH) + 1 < 10) {
			strMONTH = "0" + strMONTH;
		}
		String strDATE = String.valueOf(currentTime.get(Calendar.DATE));
		if (currentTime.get(Calendar.DATE) < 10) {
			strDATE = "0" + strDATE;
		}

		return strYEAR + "/" + strMONTH + "/" + strDATE;
	}

	public boolean getLogState() {
		return CheckLog.getState();
	}

	public void setLogState(boolean blnLogState) {
		CheckLog.setState(blnLogState);
	}

	public boolean getRing() {
		return CheckRing.getState();
	}

	public void setRing(boolean blnRing) {
		CheckRing.setState(blnRing);
	}

	public void sendMessage(String SendMessage, String SendUser) {
		// Sends with this window's own nickname as the speaker.
		this.sendMessage(SendMessage, SendUser, this.getNickname());
	}

	public void sendMessage(String SendMessage, String SendUser,
			String NickName) {
		// 1.JavaからJPにコマンドを以下の要領で送る。
		// "jp.rootunit.sendUnit.(相手ニックネーム).YarnPhone.setMsg('(発言)','(NickName)');"
		String jpWord = "jp.rootunit.sendUnit." + SendUser
				+ ".YarnPhone.setMsg("
				+ JpCommand.getParamWord(SendMessage.replaceAll("\n", "@@ret"))
				+ "," + JpCommand.getParamWord(NickName) + ");";
		YarnPhone.JpCommandRunning(jpWord);
	}

	public void sendReflectMessage(String SendMessage, String SendUser,
			String NickName) {
		// 写しを伝達する関数
		// ２者間で写しを片方向で伝達する。
		// 1.JavaからJPにコマンドを以下の要領で送る。
		// "jp.rootunit.sendUnit.(相手ニックネーム).YarnPhone.setMsg('(発言)','(発言者ニックネーム)','(自分のニックネーム)');"
		String jpWord = "jp.rootunit.sendUnit." + SendUser
				+ ".YarnPhone.setMsg("
				+ JpCommand.getParamWord(SendMessage.replaceAll("\n", "@@ret"))
				+ "," + JpCommand.getParamWord(NickName) + ","
				+ JpCommand.getParamWord(this.getNickname()) + ");";
		YarnPhone.JpCommandRunning(jpWord);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// スーパークラスで有限な共通な動きをできるようにしておく
		super.actionPerformed(evt);
		String strCommand = evt.getActionCommand();

		/* 発言ボタンが押された時 */
		if (("Print").equals(strCommand)) {
			// A combo selection is required, but the message goes to every name in linkNames, not
			// to the selected entry.
			if ((NameList != null) && (NameList.getSelectedItem() != null)) {

				String strNickNameList = "";
				String SendMessage = txtSouth.getText();

				for (String SendUser : linkNames) {
					// Builds a comma-separated recipient list. Example: [A,B] gives "A,B".
					if (!("").equals(strNickNameList))
						strNickNameList = strNickNameList + ",";
					strNickNameList = strNickNameList + SendUser;

					sendMessage(SendMessage, SendUser);
				}

				// 自らの送信メッセージに送信結果を表示する。
				this.addToMsg(SendMessage, strNickNameList);
				txtSouth.setText("");

				if (this.getLogState()) {
					updateFile();
				}
			} else {
				// Without a combo selection, an error notice is sent as a JP command instead.
				YarnPhone
						.JpCommandRunning("jp.brisarex.navigate.setMassage('メッセージ送信できません','E');");
			}
			// 発言欄にfocusを返す。
			txtSouth.requestFocus();
		}
		// バージョン確認
		else if (("version").equals(strCommand)) {
			super.doJpCommand("viewVersion");
		}

		else if (("AddName").equals(strCommand)) {
			if ((NameList != null) && (NameList.getSelectedItem() != null)) {
				this.addName((String) NameList.getSelectedItem());
			}
		} else if (("DelName").equals(strCommand)) {
			if ((NameList != null) && (NameList.getSelectedItem() != null)) {
				this.delName((String) NameList.getSelectedItem());
			}
		} else if (("Save").equals(strCommand)) {
			try {
				// Default name is nickname_yyyy/MM/dd.log; replacing slashes gives
				// nickname_yyyy-MM-dd.log, a valid file name.
				String strFileName = getNickname() + "_" + getNowDate()
						+ ".log";
				strFileName = strFileName.replaceAll("/", "-");

				JFileChooser chooser;

				if (fileDir != null) {
					chooser = new JFileChooser(fileDir);
					chooser.setSelectedFile(new File(fileDir
							+ System.getProperty("file.separator") + strFileName));
				} else {
					chooser = new JFileChooser(System.getProperty("user.dir"));
					chooser.setSelectedFile(new File(System
							.getProperty("user.dir")
							+ System.getProperty("file.separator")
							+ strFileName));
				}
				chooser.setDialogTitle("新規ログ作成");
				int openAccept = chooser.showSaveDialog(this);

				if (openAccept == JFileChooser.APPROVE_OPTION) {
					System.out.println("ファイル保存要求承諾");
					// Remembered so the next dialog opens in the same directory.
					fileDir = chooser.getCurrentDirectory();

					fileNow = chooser.getSelectedFile();

					boolean blnRet = saveFile(fileNow);
					// Auto-save follows the outcome: a successful first write turns it on, a
					// failed one turns it off.
					setLogState(blnRet);
				} else if (openAccept == JFileChooser.CANCEL_OPTION) {
					System.out.println("ファイル保存取消承諾");
				} else if (openAccept == JFileChooser.ERROR_OPTION) {
					System.out.println("ファイル保存拒否承諾");
				} else {
					System.out.println("想定外の返答が帰ってきました");
					System.out.println(openAccept);
				}

			} catch (Exception e) {
				// Any exception in this branch is reported on the console and swallowed; the
				// window keeps running.
				System.out
						.println("保存時に致命的なエラーが発生しました。処理は中断しませんが、他のテキストツール等で速やかにデータを保存されることを勧告します");
			}
		}

	}

	/** 指定した名前をチャット相手リストから削除できます。 */
	public void delName(String strNickName) {
		// Removes the first matching entry; an absent name changes nothing, but the label and
		// controls are still refreshed.
		this.linkNames.remove(strNickName);
		reviewSendable();
	}

	private void reviewSendable() {
		// 会話対象者の表示と発言可否を更新する
		lblName.setText("会話対象者:");
		for (String name : linkNames) {
			// Each recipient is followed by a colon. Example: [A,B] gives "会話対象者:A:B:".
			lblName.setText(lblName.getText() + name + ":");
		}

		// Typing and sending are allowed only while at least one recipient is chosen.
		if (linkNames.size() > 0) {
			this.itemEnter.setEnabled(true);
			txtSouth.setEditable(true);
			this.btnPrint.setEnabled(true);
		} else {
			this.itemEnter.setEnabled(false);
			txtSouth.setEditable(false);
			this.btnPrint.setEnabled(false);
		}
	}

	/** 指定した名前をチャット相手にできます。 */
	public void addName(String strNickName) {
		for (int intSelect = 0; intSelect < NameList.getItemCount(); intSelect++) {
			String strTarget = (String) NameList.getItemAt(intSelect);
			// Removing before adding moves an existing recipient to the end instead of duplicating
			// it.
			if (strNickName.equals(strTarget)) {
				this.linkNames.remove(strNickName);
				this.linkNames.add(strNickName);
				reviewSendable();
			}
		}
	}

	// -- セーブ ----------------------------------------------//

	public boolean updateFile() {
		// With no file chosen yet, a name is derived as in the Save branch inside user.dir and
		// kept in fileNow for later calls.
		if (fileNow == null) {
			System.out.println("指定がありませんので自動指定します。");
			try {
				String strFileName = getNickname() + "_" + getNowDate()
						+ ".log";
				strFileName = strFileName.replaceAll("/", "-");

				// 未指定の場合は作業ディレクトリに自動作成する
				fileNow = new File(System.getProperty("user.dir")
						+ System.getProperty("file.separator") + strFileName);
				return this.saveFile(fileNow);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			System.out.println("更新します");
			return this.saveFile(fileNow);
		}

	}

	/** ファイルを保存する */
	private boolean saveFile(File fp) {
		try {
			// FileWriter truncates the file and uses the platform default encoding, so each save
			// replaces the whole file with the current transcript.
			FileWriter fw = new FileWriter(fp);

			// ファイルに書き込む文字列
			try {
				fw.write(printMessage.getText(), 0, printMessage.getText()
						.length());
				System.out.println("save complete!");
			} catch (IOException e) {
				System.out.println("IO err!");
				return false;
			} finally {
				// Closing happens even after a write failure; an IOException from close reaches
				// the outer catch and yields false.
				fw.close();
			}
		} catch (IOException e) {
			System.out.println("IO Opening err!");
			return false;
		}

		return true;
	}

	AudioClip loadData(String file) {
		AudioClip ac = null;
		try {
			// Looks on the class path first, then treats the name as a URL or a file path.
			URL urlTarget = getClass().getResource(file);
			if (urlTarget == null) {
				urlTarget = getURLFromFileOrURLName(file);
			}
			// Any failure, including a bad URL, is caught, so the caller gets null instead of an
			// exception.
			ac = Applet.newAudioClip(urlTarget);
		} catch (Exception e) {
			System.out.println("Warning : SoundPalette is unplayable.");
			e.printStackTrace();
		}
		return ac;
	}

	/*
	 * URL name or File name to URL object
	 */
	public static URL getURLFromFileOrURLName(String name) {
		try {
			// Tries the name as a URL first; only a MalformedURLException falls through to the
			// file-path conversion.
			return new URL(name);
		} catch (MalformedURLException e) {
			// need to convert to absolute path
			try {
				char sep = File.separator.charAt(0);
				String file;
				file = name.replace(sep, '/');
				// Relative paths get the working directory prepended. Example with separator '\':
				// "snd\on.wav" under "C:\app" becomes "/C:/app/snd/on.wav". An empty name makes
				// charAt throw StringIndexOutOfBoundsException, which this method does not catch.
				if (file.charAt(0) != '/') {
					String dir = System.getProperty("user.dir");
					dir = dir.replace(sep, '/') + '/';
					if (dir.charAt(0) != '/') {
						dir = '/' + dir;
					}
					file = dir + file;
				}
				return new URL("file", "", file);
			} catch (MalformedURLException ee) {
				// Wraps a failed file URL in InternalError, an Error that ordinary Exception
				// handlers do not catch.
				throw new InternalError("can't convert from filename");
			}
		}
	}

	/*
	 * リソースから画像を読み込む
	 */
	public Image getImage(String tmpImagePath) {
		Image retImage = null;
		URL resourceURL = null;

		try {
			// 2.URLオブジェクトの作成
			resourceURL = getClass().getResource(tmpImagePath);
			// A missing resource yields null, which setIconImage receives in the constructor.
			if (resourceURL == null) {
				return null;
			}
			// 3.画像をロード
			retImage = Toolkit.getDefaultToolkit().getImage(resourceURL);
			// 4.返値を返す。失敗時はnullが返る。
			return retImage;
		} catch (Exception e) {
			retImage = null;
		}
		return retImage;
	}

	// ////////////////////////////////////
	// アクセッサ ////////////////////////////////////
	// ////////////////////////////////////
	public String getNickname() {
		return strNickname;
	}

	public void setNickname(String nickname) {
		this.strNickname = nickname;
	}
}
