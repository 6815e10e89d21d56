/*
 * Builds a Swing console with a menu bar, a split pane holding an information panel and a styled
 * log pane, and a command line, and turns user actions into command strings run through
 * JpDetailBean.JpCommandRunning. Menu items carry their command as the action command, and
 * actionPerformed routes each event by its source and by whether that command starts with "jp.".
 * The same panel acts as a logger: every level method funnels into setTxtArea, which filters by
 * the level check boxes, holds entries until the log pane is valid, then writes on the event
 * thread. doAction must run before logging, menu or logger-list calls do anything useful, because
 * it creates the components they read. Single jar or jsu files dropped onto the pane, the input
 * line or the panel are loaded through the same command runner.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.UnitLogBase;
import jp.brisarex.jplink.jplink;
import jp.brisarex.jpcommand.JpCommand;

/**
 *  標準コンソールパネル<br>
 *  コマンド入力、ログ表示、ユニット情報表示を行う。
 */
public class NaviGateDefaultPanel extends JPanel implements UnitBaseImpl,ActionListener, DropTargetListener,UnitLogBase {

    /**
     * 画面構築済みフラグ
     */
    private boolean blnBoot = false;

    /**
     * 実行コマンド
     */
    private javax.swing.JTextField txtJpScript;

    /**
     * 実行ボタン
     */
    private javax.swing.JButton btnPrint;

    /**
     * ログ表示部
     */
    private JTextPane txtLogPrintArea;

    /**
     * アノニマス接続許可チェックボックス
     */
    private JCheckBoxMenuItem chkAnonymous = null;

    /**
     * Stays false until doAction has built every component; isUse reports this value, so the panel
     * does not count as a usable logger before then.
     */
    private boolean blnNgLog = false;

    /**
     * メニュー表示終了　
     */
    private JMenuItem close;

    /**
     * バージョン表示
     */
    private JMenuItem version;

    /**
     * System終了　
     */
    private JMenuItem SystemClose;

    /**
     * Debugチェック
     */
    private JCheckBoxMenuItem CheckDebug = null;

    /**
     * Infoチェック
     */
    private JCheckBoxMenuItem CheckInfo = null;


    /**
     * Errorチェック
     */
    private JCheckBoxMenuItem CheckError = null;


    /**
     * Fatalチェック
     */
    private JCheckBoxMenuItem CheckFatal = null;

    /**
     * Warnチェック
     */
    private JCheckBoxMenuItem CheckWarn = null;

    /**
     * Created on the first getMenu call and reused after that. setLogger, clearLogger and
     * addLogger read it, so getMenu must have run before UnitInterfaceListener delivers logger
     * changes.
     */
    JMenu mnuLog = null;
    /**
     * Keeps at most one logger radio item selected; clearLogger and addLogger keep it in step with
     * mnuLog.
     */
    ButtonGroup mnuLogGroup = new ButtonGroup();

    /**
     * 情報パネル
     */
    InfomationPanel pnlInfomation;

    /**
     * デフォルトコンストラクタです
     */
    public NaviGateDefaultPanel() {
        // The detail record is looked up by this panel instance, so getJpPath, getSuperUnit,
        // setString and UnitInterfaceListener all read and write the same record.
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
        myUdb.setString("UnitName", "なびGate標準コンソール");
        this.setString("version", "0.0.8");
        this.setString("creator", "山田花子");
        this.setString("since", "2008.9.27");
        //デフォルトでロガーは切り替えられるようにする。
        myUdb.addUnitListener("DEFAULT_LOGGER");
        // These are the two keywords that UnitInterfaceListener handles: one selects the current
        // logger radio item, the other rebuilds the whole logger list.
        myUdb.addUnitListener("LOGGER_UNIT_LIST");
    }

    /**
     * doAction()による、コンシューマ側のアクション
     * 画面表示＆終了等
     */
    public void doAction() {

        // A repeat call returns at once, so the components, drop targets and listeners are never
        // added a second time.
        if (blnBoot){
            return;
        }

        //BorderLayoutに設定
        setLayout(new BorderLayout());

        //北ペインを作成
        JPanel pnlNorth = new JPanel();
        pnlNorth.setLayout(new BorderLayout());
        //北ペインにメニューを追加
        JMenuBar menuBarMain = getMenu();
        pnlNorth.add(BorderLayout.NORTH, menuBarMain);
        //コンポーネントに北ペインを追加
        add(BorderLayout.NORTH, pnlNorth);

        //左ペインを作成
        pnlInfomation = new InfomationPanel();

        //中央ペインに表示部作成
        txtLogPrintArea = new JTextPane();
        //表示部をドロップ可能に設定
        new DropTarget(txtLogPrintArea, this);

        //スクロールペインの作成
        JScrollPane scrollPane = new JScrollPane(txtLogPrintArea);

        // The information panel goes on the left and the scrolling log pane on the right. The
        // divider starts 200 pixels from the left, and the one-touch arrows let either side
        // collapse.
        JSplitPane split = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, pnlInfomation, scrollPane);
        split.setDividerLocation(200);
        split.setOneTouchExpandable(true);

        //中央ペインに追加
        add(BorderLayout.CENTER, split);

        //南ペインを作成
        JPanel pnlSouth = new JPanel();
        pnlSouth.setLayout(new BorderLayout());
        //入力部を作成
        txtJpScript = new javax.swing.JTextField();
        // Pressing Enter fires actionPerformed with the field as the source. When no action
        // command is set, a JTextField's command is its text, so typed text that starts with "jp."
        // is caught by the prefix branch before it reaches the input branch.
        txtJpScript.addActionListener(this);
        //ドロップを可能に設定
        new DropTarget(txtJpScript, this);
        JLabel lblJpScript = new JLabel("JpCommand:");
        pnlSouth.add(BorderLayout.WEST,lblJpScript);
        pnlSouth.add(BorderLayout.CENTER,txtJpScript);
        //実行ボタンを作成
        btnPrint = new javax.swing.JButton("実行");
        btnPrint.addActionListener(this);
        pnlSouth.add(BorderLayout.EAST, btnPrint);
        //コンポーネントに南ペインを追加
        add(BorderLayout.SOUTH, pnlSouth);

        // Registers the whole panel as a drop target as well, so drops that miss the two text
        // components still reach drop().
        new DropTarget(this, this);

        // Both flags are set only after every component exists. blnNgLog makes isUse return true
        // from here on.
        this.blnBoot = true;
        this.blnNgLog = true;
    }

    /**
     * メニュー表示
     * @return メニューバー
     */
    public JMenuBar getMenu(){
        // Each call creates new item objects and reassigns the check-box fields, so the
        // getCheck*State methods and getAnonymousState read whichever menu was built last.
        JMenuBar menuBarMain = new JMenuBar();

    //メニュー 全般
        JMenu mnuSomething = new JMenu("全般");

            CheckDebug = new JCheckBoxMenuItem("Debugをログ出力する");
            // Debug starts unchecked and the other four levels start checked, so "D" entries are
            // dropped until the user ticks this box.
            CheckDebug.setState(false);
            mnuSomething.add(CheckDebug);

            CheckInfo = new JCheckBoxMenuItem("Infoをログ出力する");
            CheckInfo.setState(true);
            mnuSomething.add(CheckInfo);

            CheckWarn = new JCheckBoxMenuItem("Warnをログ出力する");
            CheckWarn.setState(true);
            mnuSomething.add(CheckWarn);

            CheckError = new JCheckBoxMenuItem("Errorをログ出力する");
            CheckError.setState(true);
            mnuSomething.add(CheckError);

            CheckFatal = new JCheckBoxMenuItem("Fatalをログ出力する");
            CheckFatal.setState(true);
            mnuSomething.add(CheckFatal);

            mnuSomething.addSeparator();

            version = new JMenuItem("ヴァージョン");
            // The command begins with "jp.", so actionPerformed passes it unchanged to
            // JpDetailBean.JpCommandRunning.
            version.setActionCommand("jp.brisarex.viewVersion('jp.brisarex.navigate');");
            version.addActionListener(this);
            mnuSomething.add(version);

            mnuSomething.addSeparator();

            close = new JMenuItem("終了");
            // Ctrl+Q triggers the same close command as clicking the item.
            close.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK));
            close.setActionCommand("jp.brisarex.navigate.close();");
            close.addActionListener(this);
            mnuSomething.add(close);

            mnuSomething.addSeparator();

        //システム関連 JpSystem
            JMenu mnuSystem = new JMenu("JpSystem");

                //Systemを終了させます。
                SystemClose = new JMenuItem("強制終了(封殺実行)");
                SystemClose.setActionCommand("jp.brisarex.forceout();");
                SystemClose.addActionListener(this);
                mnuSystem.add(SystemClose);


            mnuSomething.add(mnuSystem);

        menuBarMain.add(mnuSomething);

    //メニュー Command
        JMenu mnuCommand = new JMenu("コマンド");

            // createJMenuItem wraps each method name in this unit's path. For example, "jarLoad"
            // becomes "jp.<MyJpPath>.jarLoad();". The last argument of each item matches a public
            // method of this class.
            mnuCommand.add(createJMenuItem("JarのUnitを取り込む", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.ALT_MASK), "jarLoad"));
            // Adding SHIFT_MASK to ALT_MASK makes Alt+Shift+F, which is a different key binding
            // from the Alt+F item above.
            mnuCommand.add(createJMenuItem("フォルダ内のUnitをセットで読み込む", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.ALT_MASK + java.awt.event.InputEvent.SHIFT_MASK), "folderRead"));

            mnuCommand.addSeparator();

            mnuCommand.add(createJMenuItem("Unitを下層に取り込む", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.ALT_MASK), "childRead"));
            mnuCommand.add(createJMenuItem("フォルダ内部のすべてのUnitを下層に取り込む", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.ALT_MASK + java.awt.event.InputEvent.SHIFT_MASK), "childFolder"));

            mnuCommand.addSeparator();

            mnuCommand.add(createJMenuItem("JavaScriptUnitの読込", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_J, java.awt.event.InputEvent.ALT_MASK), "viewJsuDialog"));

            mnuCommand.addSeparator();

            mnuCommand.add(createJMenuItem("JpLinkの作成", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.ALT_MASK), "linkOpen"));
            mnuCommand.add(createJMenuItem("Link先へコマンド送付", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.ALT_MASK), "linkCommand"));
            mnuCommand.add(createJMenuItem("JpLinkの開放", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, java.awt.event.InputEvent.ALT_MASK), "linkRemove"));
            mnuCommand.addSeparator();
            mnuCommand.add(createJMenuItem("JpLinkのアカウントの設定", javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.ALT_MASK), "linkSetting"));
            // No action command is set, so the command defaults to the item's label, which does
            // not start with "jp.". The event therefore falls through to the chkAnonymous branch
            // of actionPerformed.
            chkAnonymous = new JCheckBoxMenuItem("JpLinkのAnonymousでの接続を有効にする。");
            chkAnonymous.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.ALT_MASK));
            chkAnonymous.addActionListener(this);
            //チェックの状態を確認する
            chkAnonymous.setSelected(jp.brisarex.jplink.jplink.getAnonymous());
            mnuCommand.add(chkAnonymous);

        menuBarMain.add(mnuCommand);

    // ログの出力先指定
        if (mnuLog == null) mnuLog = new JMenu("ログ出力先");
        if (mnuLogGroup == null) mnuLogGroup = new ButtonGroup();
        menuBarMain.add(mnuLog);

        return menuBarMain;
    }

    /**
     * JpPath取得
     * @return 自ユニットのJpPath
     */
    protected String getJpPath(){
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

        String strMyJpPath = myUdb.getString("MyJpPath");
        // Prefixes "jp." to the stored path. For example, MyJpPath "brisarex.navigate" yields
        // "jp.brisarex.navigate".
        return "jp."+strMyJpPath;
    }

    /**
     * 親ユニットの取り出し
     * @return 親ユニットのJpPath
     */
    protected String getSuperUnit(){
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);

        String ParentJpPath = myUdb.getString("ParentJpPath");
        return "jp."+ParentJpPath;
    }

    private String getMyJpCommand( String method ){
        // For example, a unit path "jp.x" and the method "linkOpen" give "jp.x.linkOpen();".
        return( getJpPath() + "." + method + "();" );
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {

        //イベント種別を組み立てる
        String jpCommand = evt.getActionCommand();

        // Radio items are checked first because their action command is a logger value, not a
        // runnable command. A command "A" becomes "jp.brisarex.logprint.setDefaultLogger('A');".
        if( evt.getSource() instanceof JRadioButtonMenuItem ){

                String strLogSelect = evt.getActionCommand();
                String strCommand = "jp.brisarex.logprint.setDefaultLogger('"+strLogSelect+"');";

                JpDetailBean.JpCommandRunning(strCommand);
                return;
        }
        // indexOf(...) == 0 means the command starts with "jp."; the null check guards events that
        // have no command. Menu commands and typed text beginning with "jp." are run here without
        // the JpScriptExec log line.
        if( jpCommand != null && jpCommand.indexOf("jp.") == 0 ) {
            //メニューコマンド等代行実行
            JpDetailBean.JpCommandRunning(jpCommand);
            return;
        }
        //EnterキーもしくはActionか

        if (btnPrint == evt.getSource() || txtJpScript == evt.getSource()) {

            //入力コマンドを取得する
            String jpWord = txtJpScript.getText();

            //ユニット登録コマンド
            if (jpWord.indexOf("@") == 0) {
                // Strips the leading "@", removes every semicolon, and wraps the rest. For
                // example, "@foo;" becomes "jp.brisarex.navigate.checkJpPath(foo);".
                jpWord = jpWord.substring(1,jpWord.length());
                jpWord = "jp.brisarex.navigate.checkJpPath(" + jpWord.replaceAll(";", "") + ");";
                LogPrint.setLogPrint("UnitData:" + jpWord,"I");
                JpDetailBean.JpCommandRunning(jpWord);

            } else {
                LogPrint.setLogPrint("JpScriptExec:" + jpWord,"I");
                JpDetailBean.JpCommandRunning(jpWord);
            }

            return;
        } else if( chkAnonymous == evt.getSource() ){
            // The check box has already toggled when the listener runs, so the command carries the
            // new state.
            JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setAnonymous(" + getAnonymousState() + ");");
        }
    }

    /**
     * 自ユニットのメソッドを呼び出すメニュー項目を作成する
     * @param menuTitle メニュー表示名
     * @param ks アクセラレータ
     * @param ac 呼び出すメソッド名
     * @return メニュー項目
     */
    private JMenuItem createJMenuItem(String menuTitle,javax.swing.KeyStroke ks, String ac ){
        JMenuItem item = new JMenuItem(menuTitle);
        item.addActionListener(this);
        item.setAccelerator(ks);
        // The stored command starts with "jp.", so clicking the item goes through the prefix
        // branch of actionPerformed.
        item.setActionCommand(getMyJpCommand(ac));

        return item;
    }

    /**
     *  Link先へのコマンド送付ダイアログを表示する
     */
    public void linkCommand(){

        // Copies the current link names into a Vector by index for the dialog. The null owner and
        // null location center the dialog on the screen.
        java.util.Vector<String> vecLink = new java.util.Vector<>();
        for( int i = 0 ; i < jplink.size() ; i ++){
                 vecLink.add(jplink.get(i));
        }
        dlgLinkCommond dialog = new dlgLinkCommond(null,vecLink);

        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    public void linkRemove(){

        // Builds the same name list as linkCommand, for the removal dialog.
        java.util.Vector<String> vecLink = new java.util.Vector<>();
        for( int i = 0 ; i < jplink.size() ; i ++){
                 vecLink.add(jplink.get(i));
        }
        dlgLinkRemove dialog = new dlgLinkRemove(null,vecLink);

        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    public void linkSetting(){

        // The link account dialog is opened unowned and centered.
        dlgAccess dialog = new dlgAccess(null);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }


    public void linkOpen(){

        // The link creation dialog is opened unowned and centered.
        dlgLinkOpen dialog = new dlgLinkOpen(null);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    public void childFolder(){

        JpDetailBean JpUnit = JpDetailBean.getInstance();
        // The dialog receives the names of all units currently registered with JpDetailBean.
        List<String> listJpUnitName = JpUnit.getJpUnitNameList();

        dlgChildFolderUnit dialog = new dlgChildFolderUnit(null,listJpUnitName);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    public void childRead(){

        JpDetailBean JpUnit = JpDetailBean.getInstance();
        // Uses the same unit-name list as childFolder, but passes it to the single-unit dialog.
        List<String> listJpUnitName = JpUnit.getJpUnitNameList();

        dlgChildUnit dialog = new dlgChildUnit(null,listJpUnitName);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    /**
     * 外部JarFileの読込を行う。
     * 選択したファイルでjp.common.setJarFile()を実行する。
     */
    public void jarLoad() {
        // Any exception from the chooser or from the commands is logged at level "E" and
        // swallowed, so the console keeps running.
        try {
            // JFileChooserを作成する
            JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
            // JFileChooserタイトルを設定する
            chooser.setDialogTitle("JARファイル読込");
            // 拡張子フィルタを設定する
            chooser.addChoosableFileFilter(
                    new jp.brisarex.navigate.JarFilter());
            // showOpenDialog blocks until the user approves, cancels or the dialog fails. The
            // chooser starts in the working directory given by user.dir.
            final int r = chooser.showOpenDialog(NaviGateDefaultPanel.this);


            if (r == JFileChooser.APPROVE_OPTION) {

                // The chosen path is passed through JpCommand.getParamWord before it is embedded.
                // A tree repaint command follows, so the information panel shows the loaded unit.
                String strJpCommand = "jp.brisarex.setJarFile("+JpCommand.getParamWord(chooser.getSelectedFile().getPath())+");";
                //JavaScriptコマンド実行
                JpDetailBean.JpCommandRunning(strJpCommand);
                //JavaScriptコマンド実行
                JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");


            } else if (r == JFileChooser.CANCEL_OPTION) {
                LogPrint.setLogPrint("ファイル展開取消承諾","I");
            } else if (r == JFileChooser.ERROR_OPTION) {
                LogPrint.setLogPrint("ファイル展開拒否承諾","I");
            } else {
                // Any return code other than the three known ones is logged as an error, together
                // with its value.
                LogPrint.setLogPrint("想定外の返答が帰ってきました:loadACcept = ["+r+"]","E");
            }
        } catch (Exception e) {
            LogPrint.setLogPrint("Unit展開時に致命的なエラーが発生しました。処理は中断しませんが、他のテキストツール等で速やかにデータを保存されることを勧告します","E");
        }
    }

    public void folderRead(){

        // Folder loading is left entirely to the dialog, which is opened unowned and centered.
        dlgPulgin dialog = new dlgPulgin(null);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }

    public void viewJsuDialog(){

        // Uses the same unit-name list as childFolder, passed to the JavaScript unit dialog.
        JpDetailBean JpUnit = JpDetailBean.getInstance();
        List<String> listJpUnitName = JpUnit.getJpUnitNameList();

        dlgJavaScriptUnit dialog = new dlgJavaScriptUnit(null,listJpUnitName);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);


    }

     /**
     * 登録したキーワードの値が変更された時に呼ばれ、ロガーメニューを更新する
     * @param strKeyWord 変更されたキーワード
     */
    public void UnitInterfaceListener(String strKeyWord){

        // Both branches read the new value from this panel's own detail record. Other keywords are
        // ignored.
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
        if ("DEFAULT_LOGGER".equals(strKeyWord)) {
            String strDefaultLog = myUdb.getString("DEFAULT_LOGGER");
            setLogger(strDefaultLog);
            return;
        }
        if ("LOGGER_UNIT_LIST".equals(strKeyWord)) {
            String strLoggerList = myUdb.getString("LOGGER_UNIT_LIST");
            // The existing radio items are removed before the list is parsed again, so repeated
            // updates do not pile up duplicate entries.
            clearLogger();
            setLoggerList(strLoggerList);
            return;
        }
    }

    /**
     * UnitDetailBeanにストリング値を格納します。
     * @param strKey
     * @param strValue
     */
    public void setString(String strKey, String strValue){
        // Any exception from the lookup or the store is swallowed, so a failed store leaves the
        // record unchanged without notice.
        try{

            UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
            myUdb.setString(strKey, strValue);
        }catch( Exception e ){
        }
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        // Accepting as a copy on entry shows the drag as droppable. Drops that turn out unsuitable
        // are refused later, in drop().
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
    }

    public void dragExit(java.awt.dnd.DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {

    }

    /**
     * Only a drop of exactly one regular file whose extension is "jar" or "jsu" does any loading.
     * All other drops are rejected or completed as failed.
     */
    public void drop(DropTargetDropEvent dtde) {

        try {
            Transferable tr = dtde.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                java.util.List myList = (java.util.List) tr.getTransferData(DataFlavor.javaFileListFlavor);

                //単体ドロップ
                if (myList.size() == 1) {

                    File myFile = (File) myList.get(0);

                    if (myFile.isFile()) {

                        if (!myFile.isFile()) return;

                        // 拡張子のないファイルは対象外
                        if (myFile.getName().indexOf(".") <= 0) {
                            dtde.getDropTargetContext().dropComplete(false);
                            return;
                        }

                        // Takes the text after the last dot, so "a.b.jar" gives "jar". The
                        // comparison that follows is case-sensitive, so "A.JAR" counts as
                        // unsupported.
                        String extension = myFile.getName().substring(myFile.getName().lastIndexOf(".")+1);

                        if (extension.equals("jar") || extension.equals("jsu")){
                            if (extension.equals("jar")){

                                String strJpCommand = "jp.brisarex.setJarFile("+JpCommand.getParamWord(myFile.getPath())+");";

                                //JavaScriptコマンド実行
                                JpDetailBean.JpCommandRunning(strJpCommand);
                                JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");

                                // Reports success only after the load and repaint commands have
                                // been issued, then posts a message through the navigate unit.
                                dtde.getDropTargetContext().dropComplete(true);
                                JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ルートにユニットを追加しました。','I');");

                            }else{
                                // The load command's result is cast to Boolean and used both as
                                // the drop outcome and to choose between the success and failure
                                // messages.
                                boolean ret = (Boolean) JpDetailBean.JpCommandRunning("jp.brisarex.jsu.load("+JpCommand.getParamWord(myFile.getPath())+");");
                                dtde.getDropTargetContext().dropComplete(ret);
                                if (ret){
                                    JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('JavaScriptユニットを追加しました。','I');");
                                    JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
                                } else {
                                    JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('ユニット追加に失敗しました。','W');");
                                }
                            }
                        } else {
                            dtde.getDropTargetContext().dropComplete(false);
                            JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setMassage('対応できないファイルです。','W');");
                        }
                    } else {
                        // Directories and other non-regular files end the drop as failed, with no
                        // message.
                        dtde.getDropTargetContext().dropComplete(false);
                    }

                } else {
                    // Dropping more than one file ends the drop as failed.
                    dtde.getDropTargetContext().dropComplete(false);
                }
            } else {
                // Transfers that do not carry a file list are refused outright.
                dtde.rejectDrop();
            }
        } catch (java.io.IOException ioe) {
            // A read or flavor failure while fetching the file list also refuses the drop.
            dtde.rejectDrop();
        } catch (java.awt.datatransfer.UnsupportedFlavorException ufe) {
            dtde.rejectDrop();
        }

    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    public void setLogger(String strLogger) {
         // Selects the radio item whose action command equals the given logger. Through the
         // ButtonGroup, this deselects the others; with no match, the selection stays as it was.
         java.awt.Component[] mesLogger = mnuLog.getMenuComponents();
         for( int iCount = 0 ; iCount < mesLogger.length ; iCount ++ ){
             java.awt.Component meNow = mesLogger[iCount];
             if( meNow instanceof JRadioButtonMenuItem  ){
                JRadioButtonMenuItem radioNow = (JRadioButtonMenuItem)meNow ;
                if (strLogger.equals(radioNow.getActionCommand())) radioNow.setSelected(true);
            }
         }

    }

    public void clearLogger(){
         // Iterates a snapshot array, so removing items inside the loop is fine. Separators or
         // other non-radio components would stay in the menu.
         java.awt.Component[] mesLogger = mnuLog.getMenuComponents();
         for( int iCount = 0 ; iCount < mesLogger.length ; iCount ++ ){
             java.awt.Component meNow = mesLogger[iCount];
            if( meNow instanceof JRadioButtonMenuItem  ){
                JRadioButtonMenuItem radioNow = (JRadioButtonMenuItem)meNow ;

                mnuLogGroup.remove(radioNow);
                mnuLog.remove(radioNow);
            }
         }
    }

    public void setLoggerList(String strLoggerList){
        // The expected format is "name:value,name:value". Entries without a colon are skipped and
        // parts after a second colon are dropped. For example, "A:jp.a,B" adds only A with the
        // command "jp.a".
        String Loggers[] = strLoggerList.split(",");
        for( String Logger:Loggers){
            String LogUnitData[] = Logger.split(":");
            if (LogUnitData.length > 1){
                addLogger(LogUnitData[0],LogUnitData[1]);
            }
        }
    }

    public void addLogger(String strLoggerName,String strLogger){
        // Each item is created selected. When a group already holds a selection, ButtonGroup.add
        // deselects the newcomer, so after a rebuild the first entry added stays selected.
        JRadioButtonMenuItem radioNabiGate = new JRadioButtonMenuItem(strLoggerName,true);
        radioNabiGate.addActionListener(this);
        radioNabiGate.setActionCommand(strLogger);
        mnuLogGroup.add(radioNabiGate);
        mnuLog.add(radioNabiGate);

    }



    public boolean isUse(){
        // Logging counts as usable only once doAction has completed.
        return getNgLog();
    }

    protected boolean getNgLog(){
        return this.blnNgLog;
    }

    /**
     * 標準ログ
     */
    public void info(String objTarget,Object strOut){
        // Each level method passes a one-letter code: I, D, E, F, W or T. setTxtArea filters by
        // that code.
        setLogPrint(objTarget,strOut,"I");
    }

    public void info(String objTarget,String strOut){
        setLogPrint(objTarget,strOut,"I");
    }

    /**
     * デバック
     */
    public void debug(String objTarget,Object strOut){
        setLogPrint(objTarget,strOut,"D");
    }

    public void debug(String objTarget,String strOut){
        setLogPrint(objTarget,strOut,"D");
    }

    /**
     * エラーライン
     */
    public void error(String objTarget,Object strOut){
        setLogPrint(objTarget,strOut,"E");
    }

    public void error(String objTarget,String strOut){
        setLogPrint(objTarget,strOut,"E");
    }

    /**
     * 致命的なエラー
     */
    public void fatal(String objTarget,Object strOut){
        setLogPrint(objTarget,strOut,"F");

    }

    public void fatal(String objTarget,String strOut){
        setLogPrint(objTarget,strOut,"F");
    }


    /**
     * 警告
     */
    public void warn(String objTarget, Object strOut){
        setLogPrint(objTarget,strOut,"W");
    }

    public void warn(String objTarget, String strOut){
        setLogPrint(objTarget,strOut,"W");
    }

    /**
     * 追跡
     */
    public void trace(String objTarget, Object strOut){
        // setTxtArea only passes D, I, E, F and W, so "T" entries are never shown or buffered.
        setLogPrint(objTarget,strOut,"T");
    }

    public void trace(String objTarget, String strOut){
        setLogPrint(objTarget,strOut,"T");
    }

    /**
     * 追記
     * @param objTarget 出力元
     * @param strOut 追記内容
     * @param strType ログ種別
     */
    public void setLogPrint(Object objTarget,Object strOut,String strType){
        // For example, target "X" and text "hello" produce "[X] hello". insertString later adds
        // the "[type]" prefix in front.
        setTxtArea("[" + objTarget + "] " + strOut,strType);
    }

    /**
     * この変数がtrueの場合、Logが使用可能
     */
    boolean isLogPrintValid = false;

    /**
     * 送付ログを溜める
     */
    LinkedList<logData> lstLogData = new LinkedList<logData>();

    /**
     * 保留分の出力を行う。
     *
     */
    protected void doOutLstLogData(){
        // Once the first write has succeeded, the flag is true and this returns at once. The
        // buffer is therefore flushed only at that first transition.
        if (isLogPrintValid) return;

        for(logData data: lstLogData){
            this.insertString(data.getAppend(),data.getType());
        }
        lstLogData.clear();
    }

    /**
     * 表示部に追加テキストを追記する。表示部が使用可能になるまでは保留する。
     * @param strAppend 追記内容
     * @param strType ログ種別
     */
    public void setTxtArea(String strAppend,String strType){

        // Before doAction creates the pane, entries are discarded rather than buffered. The pane
        // is created after getMenu, so the check boxes read below already exist whenever it is
        // non-null.
        if (txtLogPrintArea != null) {

            //デバックフラグ　デバック出力ＯＮＯＦＦ
            if ("D".equals(strType) && this.getCheckDebugState() ||

                    //インフォーフラグ　インフォ出力ＯＮＯＦＦ
                    "I".equals(strType) && this.getCheckInfoState() ||

                    //エラーフラグ　エラー出力ＯＮＯＦＦ
                    "E".equals(strType) && this.getCheckErrorState() ||

                    //致命フラグ　致命データ出力ＯＮＯＦＦ
                    "F".equals(strType) && this.getCheckFatalState() ||

                    //ワーンフラグ　ワーン出力ＯＮＯＦＦ
                    "W".equals(strType) && this.getCheckWarnState() ){

                //Swingの使用が可能な時
                if(isLogPrintValid || this.txtLogPrintArea.isValid()){
                    // Buffered entries are queued before the current one, so they reach the pane
                    // in arrival order. The flag then stays true for good.
                    this.doOutLstLogData();
                    this.insertString(strAppend,strType);
                    isLogPrintValid = true;
                }
                // ログ出力が更新されていない場合
                if (!isLogPrintValid){
                    // Until the pane is valid, entries are held in the buffer. Once 255 are
                    // stored, later ones are dropped rather than replacing earlier ones.
                    logData data = new logData();
                    data.setAppend(strAppend);
                    data.setType(strType);
                    if (lstLogData.size() < 255 ){
                        lstLogData.add(data);
                    }
                }
            }
        }
    }

    private void insertString(String strAppend,String strType){
        // invokeLater moves the document edit onto the event thread and keeps the order of calls.
        // The level is checked again when the task runs.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // sas styles the bold, monospaced "[type]" prefix and sas2 styles the message. The
                // colors depend on the level and the current check-box state.
                javax.swing.text.SimpleAttributeSet sas = new javax.swing.text.SimpleAttributeSet();
                javax.swing.text.SimpleAttributeSet sas2 = new javax.swing.text.SimpleAttributeSet();
                javax.swing.text.StyleConstants.setBold(sas, true);
                javax.swing.text.StyleConstants.setFontFamily(sas ,"Monospaced");

                // If a level's box is unticked between queueing and running, no branch matches and
                // the text keeps the default color.
                if ("D".equals(strType) && NaviGateDefaultPanel.this.getCheckDebugState()) {
                    javax.swing.text.StyleConstants.setForeground(sas, Color.GRAY);
                    javax.swing.text.StyleConstants.setForeground(sas2, Color.GRAY);
                } else if ("I".equals(strType) && NaviGateDefaultPanel.this.getCheckInfoState()) {
                    javax.swing.text.StyleConstants.setForeground(sas, Color.BLUE);
                }else if ("E".equals(strType) && NaviGateDefaultPanel.this.getCheckErrorState()) {
                    javax.swing.text.StyleConstants.setForeground(sas, Color.RED);
                    javax.swing.text.StyleConstants.setBold(sas2, true);
                } else if ("F".equals(strType) && NaviGateDefaultPanel.this.getCheckFatalState()) {
                    javax.swing.text.StyleConstants.setForeground(sas, Color.RED);
                    javax.swing.text.StyleConstants.setForeground(sas2, Color.RED);
                    javax.swing.text.StyleConstants.setBold(sas2, true);
                } else if ("W".equals(strType) && NaviGateDefaultPanel.this.getCheckWarnState()) {
                    javax.swing.text.StyleConstants.setForeground(sas, Color.MAGENTA);
                }

                try {
                    javax.swing.text.Document doc = NaviGateDefaultPanel.this.txtLogPrintArea.getDocument();
                    doc.insertString(doc.getLength(), "["+strType+"]", sas);
                    doc.insertString(doc.getLength(), strAppend+"\n", sas2);
                    // Moving the caret to the end scrolls the pane so the newest line is visible.
                    NaviGateDefaultPanel.this.txtLogPrintArea.setCaretPosition(doc.getLength());
                } catch (javax.swing.text.BadLocationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean getCheckDebugState(){
        // Each of these getters reads a check box created by getMenu, so it must not be called
        // before the menu exists.
        return CheckDebug.getState();
    }

    public boolean getCheckInfoState(){
        return CheckInfo.getState();
    }

    public boolean getCheckErrorState(){
        return CheckError.getState();
    }

    public boolean getCheckFatalState(){
        return CheckFatal.getState();
    }

    public boolean getCheckWarnState(){
        return CheckWarn.getState();
    }

    /**
     * 製品もち情報パネル
     * RootNodeの再表示
     */
    public void setRootNode () {
        //インフォメーションパネルが有効か調べる
        if (this.pnlInfomation == null) return;
        // The null guard makes this a no-op before doAction has created the information panel.
        this.pnlInfomation.setRootRepaint();
    }

    /**
     * 製品もち情報パネル
     * setNodeRepaintの再表示
     */
    public void setNodeRepaint (String path) {
        //インフォメーションパネルが有効か調べる
        if (this.pnlInfomation == null) return;
        // Like setRootNode, this does nothing until doAction has run, then passes the path on to
        // the information panel.
        this.pnlInfomation.setRepaint(path);
    }

    /**
     * 製品もち情報パネルのModelを更新する
     */
    public void setUnitViewUpdate() {
        //インフォメーションパネルが有効か調べる
        if (this.pnlInfomation == null) return;
        // Does nothing until the information panel exists.
        this.pnlInfomation.setUnitViewUpdate();
    }

    /**
     * 製品もち情報パネルに指定JpPathの情報を表示する
     */
    public void setInfomation(String jpPath) {
        //インフォメーションパネルが有効か調べる
        if (this.pnlInfomation == null) return;
        // Does nothing until the information panel exists, then shows the given path's details
        // there.
        this.pnlInfomation.setInfomation(jpPath);
    }


    public boolean getAnonymousState() {
        // Reads the check box created in getMenu. The menu must have been built first.
        return chkAnonymous.getState();
    }

    public void setAnonymousState(boolean blnAnonymous) {
        // Sets the check box without firing an action event, so no setAnonymous command is sent
        // back to jplink.
        chkAnonymous.setState(blnAnonymous);
    }



}
