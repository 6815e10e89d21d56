/*
 * Builds a fixed-size dialog for adding, changing and deleting connection targets, each known by a
 * display name with a server address, port and password. The name combo is filled from the list
 * passed to the constructor, and choosing a name calls reviewSetting, which pulls server, port and
 * password back from the parent BridgeFrame into the text fields. The add, change and delete
 * buttons validate the fields, edit the combo and then call addJoinList or removeJoinList on the
 * parent, so this class keeps the combo and the frame's list in step. The per-link controls start
 * disabled or read-only and are switched together by one checkbox.
 */
package jp.dralefen.littlebridge;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.brisarex.jplink.jplink;

class DlgLinkOpen extends JDialog
                     implements ActionListener {

    // ボタンコントロール
    JButton btnClear, btnAdd, change, exit, del,
            cancel, btnDir;

    JTextField txtServ, txtName, txtPort, txtPass,
               txtMyDir, txtMyRate;

    /**
     * Put back into the port field by the clear button, and by reviewSetting when the parent is
     * not a BridgeFrame.
     */
    static String strDefoPort = "10412";          // デフォルトポート
    /**
     * Default password text; the add and change checks reject a blank password, so this value lets
     * an anonymous entry pass.
     */
    static String strAnonymous = "anonymous";     // 匿名参加用ログイン
    static String CharacterWord = "";

    /**
     * Static, so every instance shares it; each new dialog replaces it, and reviewSetting reads
     * whichever combo was created last.
     */
    static JComboBox MyNameList;             // 設定済み名称コンボ box

    private JCheckBoxMenuItem chkMySetting = null;

    private JCheckBoxMenuItem chkBootLink = null;

    JComboBox JcmbMySetting = null;
    
        // 親フレーム
        Frame pFrame;

    boolean blnAction = true;

    /**
     * Lays out the rows and then calls reviewSetting, so the fields open showing the first name in
     * lstNameData, if there is one.
     */
    public DlgLinkOpen(final Frame myFrame, final LinkedList<String> lstNameData) {
        super(myFrame);

        setTitle("接続先設定（追加・変更・削除）");
        this.pFrame = myFrame;

        // Dialogのレイアウトマネージャを設定
        getContentPane().setLayout(new FlowLayout());

      // Dialogの大きさを指定
        setBounds(0, 0, 400, 440);

      // ダイアログ固定サイズ
      setResizable(false);

      JPanel DialogJPanel = new JPanel();
      // Fourteen rows, one for each panel or component added to DialogJPanel below; adding a
      // component without raising this count makes GridLayout open a second column.
      DialogJPanel.setLayout(new GridLayout(14, 1));

 JLabel mesg1 = new JLabel("　　接続先（橋渡し先）の情報を入れてください　　　　",SwingConstants.CENTER);
     DialogJPanel.add(mesg1);

        // Copies the names into an array in list order; a combo built from an array selects its
        // first entry, which reviewSetting then loads.
        String[] strLstNameData = new String[lstNameData.size()];
        for (int intCountName = 0; intCountName < lstNameData.size(); intCountName++) {
          strLstNameData[intCountName] = lstNameData.get(intCountName);
        }

        //コンボボックスの作成と設定

         MyNameList = new JComboBox<String>(strLstNameData);
         // A selection change fires actionPerformed with this combo as source and reloads the
         // fields; edits to the list in the add, change and delete branches can fire it too.
         MyNameList.addActionListener(this);
         DialogJPanel.add(MyNameList);

        JPanel CenterJPanelName = new JPanel();
        CenterJPanelName.setLayout(new BorderLayout());

      //名前入力用txt

        txtName = new JTextField();
        txtName.setEditable(true);
        // Pressing Enter in this field, the port field or the password field reaches
        // actionPerformed but matches no branch, so it does nothing.
        txtName.addActionListener(this);
        JLabel lblWestName = new JLabel("表示名称");
        JLabel lblEastName = new JLabel("　");

        //パネルに追加
        CenterJPanelName.add("Center", txtName);
        CenterJPanelName.add("West", lblWestName);
        CenterJPanelName.add("East", lblEastName);

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanelName);

        JPanel CenterJPanel1 = new JPanel();
        CenterJPanel1.setLayout(new BorderLayout());

      // ＩＰ入力用テキストフィールド
        txtServ = new JTextField();
        txtServ.setEditable(true);
        JLabel lblWest1 = new JLabel("相手端末ＩＰ");
        JLabel lblEast1 = new JLabel("　");

        //パネルに追加
        CenterJPanel1.add("Center", txtServ);
        CenterJPanel1.add("West", lblWest1);
        CenterJPanel1.add("East", lblEast1);

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel1);

        JPanel CenterJPanel2 = new JPanel();
        CenterJPanel2.setLayout(new BorderLayout());

      // ポート入力用テキストフィールド

        txtPort = new JTextField();
        txtPort.setEditable(true);
        txtPort.addActionListener(this);
        txtPort.setText(strDefoPort);
        JLabel lblWest2 = new JLabel("Jpポート　");
        JLabel lblEast2 = new JLabel("　");

        //パネルに追加
        CenterJPanel2.add("Center", txtPort);
        CenterJPanel2.add("West", lblWest2);
        CenterJPanel2.add("East", lblEast2);

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel2);

        JPanel CenterJPanel4 = new JPanel();
        CenterJPanel4.setLayout(new BorderLayout());

      // パスワード入力用テキストフィールド => デフォルト anonymous;

        txtPass = new JTextField();
        txtPass.setEditable(true);
        txtPass.addActionListener(this);
        txtPass.setText(strAnonymous);
        JLabel lblWest4 = new JLabel("パスワード");
        JLabel lblEast4 = new JLabel("　");

        //パネルに追加
        CenterJPanel4.add("Center", txtPass);
        CenterJPanel4.add("West", lblWest4);
        CenterJPanel4.add("East", lblEast4);

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel4);

        JPanel CenterJPanel5 = new JPanel();
        CenterJPanel5.setLayout(new BorderLayout());

      // 個別設定を使用するチェックボックス
      chkMySetting = new JCheckBoxMenuItem("個別設定を使用する");
        // Starts disabled; when it is toggled, actionPerformed switches the router combo, folder
        // button, rate field and boot checkbox to match its state.
        chkMySetting.addActionListener(this);
        chkMySetting.setActionCommand("MySetting");

        //初期状態では操作できない。
        chkMySetting.setEnabled(false);

        //パネルに追加
        CenterJPanel5.add("West", new JLabel("　　　　　"));
        CenterJPanel5.add("Center", chkMySetting);
        CenterJPanel5.add("East", new JLabel("　"));

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel5);

        JPanel CenterJPanel6 = new JPanel();
        CenterJPanel6.setLayout(new BorderLayout());

        //ルータ利用の選択コンボを追加

        Vector<String> vecSetting = new Vector<String>();
        vecSetting.add("使用する");
        vecSetting.add("使用しない");
        JcmbMySetting = new JComboBox<String>(vecSetting);

        //パネルに追加
        CenterJPanel6.add("West", new JLabel("個別設定：ルータの利用　"));
        CenterJPanel6.add("Center", JcmbMySetting);
        CenterJPanel6.add("East", new JLabel("　"));

        //パネルをダイアログに追加

        JcmbMySetting.setEnabled(false);
        DialogJPanel.add(CenterJPanel6);

        JPanel CenterJPanel7 = new JPanel();
        CenterJPanel7.setLayout(new BorderLayout());

        //フォルダ選択ボタンを追加
        btnDir = new JButton("選択");
        btnDir.addActionListener(this);

        //デフォルトでは選択できないようにする。
        btnDir.setEnabled(false);

        //パネルに追加
        CenterJPanel7.add("West", new JLabel("個別設定：送受信フォルダ"));
        CenterJPanel7.add("Center", btnDir);
        CenterJPanel7.add("East", new JLabel("　"));

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel7);

        JPanel CenterJPanel8 = new JPanel();
        CenterJPanel8.setLayout(new BorderLayout());

      // フォルダの内容を表示するテキストフィールド
        txtMyDir = new JTextField();
        txtMyDir.setEditable(false);

        //パネルに追加
        CenterJPanel8.add("Center", txtMyDir);
        CenterJPanel8.add("East", new JLabel("　"));

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel8);


        JPanel CenterJPanel9 = new JPanel();
        CenterJPanel9.setLayout(new BorderLayout());

        //転送レート表示用テキストフィールド
        txtMyRate = new JTextField();
        // Starts read-only; checking the per-link setting box makes it editable.
        txtMyRate.setEditable(false);

        //パネルに追加
        CenterJPanel9.add("West", new JLabel("個別設定：転送レート　"));
        CenterJPanel9.add("Center", txtMyRate);
        CenterJPanel9.add("East", new JLabel("　"));

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel9);

        JPanel CenterJPanel10 = new JPanel();
        CenterJPanel10.setLayout(new BorderLayout());

      // チェックボックス　起動時に接続を行うかの選択、個別設定を使用しないとActive ならない;

        chkBootLink = new JCheckBoxMenuItem("起動時に接続を行う");
        chkBootLink.addActionListener(this);
        chkBootLink.setActionCommand("BootLink");

        //個別設定を選択しないと操作できない。
        chkBootLink.setEnabled(false);

        //パネルに追加
        CenterJPanel10.add("West", new JLabel("　　　　　"));
        CenterJPanel10.add("Center", chkBootLink);
        CenterJPanel10.add("East", new JLabel("　"));

        //パネルをダイアログに追加
        DialogJPanel.add(CenterJPanel10);

        JPanel ButtonJPanel = new JPanel();
        // Four equal cells, for add, change, delete and close.
        ButtonJPanel.setLayout(new GridLayout(1, 4));

        //新規追加ボタンを追加
        btnAdd = new JButton("新規追加");
        btnAdd.addActionListener(this);

        //変更ボタンを追加
        change = new JButton("変更");
        change.addActionListener(this);

        //削除ボタンを追加
        del = new JButton("削除");
        del.addActionListener(this);

        //閉じるボタンを追加
        exit = new JButton("閉じる");
        exit.addActionListener(this);

        //パネルに追加
        ButtonJPanel.add(btnAdd);
        ButtonJPanel.add(change);
        ButtonJPanel.add(del);
        ButtonJPanel.add(exit);

        //パネルをダイアログに追加
        DialogJPanel.add(ButtonJPanel);

        JPanel ButtonJPanel2 = new JPanel();
        ButtonJPanel2.setLayout(new GridLayout(1, 4));

      // リセットボタンを追加;
        btnClear = new JButton("クリア");
        btnClear.addActionListener(this);
        // Three empty labels push the clear button into the rightmost of four cells, under the
        // close button.
        ButtonJPanel2.add(new JLabel(""));
        ButtonJPanel2.add(new JLabel(""));
        ButtonJPanel2.add(new JLabel(""));
        ButtonJPanel2.add(btnClear);
        DialogJPanel.add(ButtonJPanel2);

      //　ダイアログ部品をダイアログ内に配置;
        getContentPane().add(DialogJPanel);

        // 設定を表示
        reviewSetting();

    } // コンストラクタ 終わり

     public void actionPerformed(final ActionEvent evt) {

        // Used by the add and change checks, which go ahead only when the command lacks "change";
        // a JButton's command defaults to its label, here 新規追加 or 変更, so the check passes for both
        // buttons.
        String strActionCommand = evt.getActionCommand();

      // Adding checks the port, then the name, then that server, port and password are all
      // non-blank. On success the name is removed and re-added so the combo holds it once, at the
      // end, the server field is cleared and the entry goes to the parent through addJoinList.
      // reviewSetting runs after both outcomes, but not after the two early returns.
      if (btnAdd == evt.getSource()) {
        //　新規追加の場合

        // 接続先情報を取得
        final String strServ = txtServ.getText();
        // All inputs are read into locals first, because the combo edits below can fire a
        // selection event that rewrites these fields through reviewSetting.
        final String strPort = txtPort.getText();
        final String strPass = txtPass.getText();
        final String strName = txtName.getText();

            // ポート番号の数値チェック
            int intPort = jplink.DEFAULT_PORT;
            try {
                // For example, "10412" gives 10412, while "abc", " 10412" or a blank field throws,
                // shows the warning and leaves everything unchanged.
                intPort = Integer.parseInt(strPort);
            } catch (Exception e) {
                ((BridgeFrame) pFrame).setShowWarningMsgDialog("ポートは数値です");
                return;
            }

            // 表示名称チェック
            if ("".equals(strName.trim())) {
                ((BridgeFrame) pFrame).setShowWarningMsgDialog("表示名称が未入力です");
                // A name of only spaces counts as missing; returning here leaves the combo and the
                // parent untouched and skips reviewSetting.
                return;
            }

        // 接続先情報チェック
        if (!("".equals(strServ.trim())) &&
            !("".equals(strPort.trim())) &&
            !("".equals(strPass.trim())) &&
            strActionCommand.toLowerCase().indexOf("change") < 0) {

          // 既にリスト上に存在する名称である場合は、リストから削除
          MyNameList.removeItem(strName);

          // リストに追加
          MyNameList.addItem(strName);

          // テキスト初期化
          txtServ.setText("");

          ((BridgeFrame) pFrame).addJoinList(strName,
                                             strServ,
                                             intPort,
                                             strPass);
        } else {
          // 接続先情報が未入力
            ((BridgeFrame) pFrame).setShowWarningMsgDialog(
                "接続情報が未入力です");
        }

                // リストの表示設定を変更
                reviewSetting();

        } else if (change == evt.getSource()) {

          // 既存接続先情報の変更

        // 接続先情報を取得
        final String strServ = txtServ.getText();
        // Changing uses the same three checks as adding, then removes the selected name from the
        // combo and the parent before adding the entered one. Renaming A to B, for instance, drops
        // A, drops any existing B, appends B and sends B's fields to addJoinList.
        final String strPort = txtPort.getText();
        final String strPass = txtPass.getText();
        final String strName = txtName.getText();

            // ポート番号の数値チェック
            int intPort = jplink.DEFAULT_PORT;
      try {
              // A non-numeric or blank port warns and returns before anything is removed.
              intPort = Integer.parseInt(strPort);
            } catch (Exception e) {
                ((BridgeFrame) pFrame).setShowWarningMsgDialog("ポートは数値です");
                return;
            }

            // 表示名称チェック
            if ("".equals(strName.trim())) {
                ((BridgeFrame) pFrame).setShowWarningMsgDialog("表示名称が未入力です");
                return;
            }

        // 接続先情報チェック
        if (!("".equals(strServ.trim())) &&
            !("".equals(strPort.trim())) &&
            !("".equals(strPass.trim())) &&
            strActionCommand.toLowerCase().indexOf("change") < 0) {

            // 変更前の接続先をリストとフレームから削除
                String strMyNameList = (String) MyNameList.getSelectedItem();
                // The old entry comes from the combo selection, not the name field, so editing the
                // name acts as a rename; removing the selected item can move the selection and
                // refill the fields, which were already read.
                MyNameList.removeItem(strMyNameList);
                ((BridgeFrame) pFrame).removeJoinList(strMyNameList);

          // リストに追加
            MyNameList.removeItem(strName);
          // Removing strName first keeps the name from appearing twice when it matches another
          // entry already in the list.
          MyNameList.addItem(strName);

          // テキスト初期化
          txtServ.setText("");

          ((BridgeFrame) pFrame).addJoinList(strName,
                                             strServ,
                                             intPort,
                                             strPass);
        } else {
          // 接続先情報が未入力
            ((BridgeFrame) pFrame).setShowWarningMsgDialog(
                "接続情報が未入力です");
        }

                // リストの表示設定を変更
                reviewSetting();

      } else if (chkMySetting == evt.getSource()) {

                // 個別設定を使用するチェックボックスのイベント

                // チェックを取得
                boolean blnMySetting = chkMySetting.isSelected();

                // チェックが入っていればほかの兄弟を操作可能にする
                JcmbMySetting.setEnabled(blnMySetting);
                // Together with JcmbMySetting above, these follow the checkbox: checked enables
                // the router combo, folder button, rate editing and boot checkbox, and unchecked
                // disables them all.
                btnDir.setEnabled(blnMySetting);
                txtMyRate.setEditable(blnMySetting);
                chkBootLink.setEnabled(blnMySetting);

      } else if (del == evt.getSource()) {
        //　削除
            // 選択中の接続先をリストから削除
                String strMyNameList = (String) MyNameList.getSelectedItem();
                // Deletes the combo's current selection, not the name in the field, and then has
                // the parent drop the same name. reviewSetting shows whatever is selected next, or
                // returns early if the list is now empty.
                MyNameList.removeItem(strMyNameList);
                // フレームの接続先情報から削除
                ((BridgeFrame) pFrame).removeJoinList(strMyNameList);

                // リストの表示設定を変更
                reviewSetting();

      } else if (exit == evt.getSource()) {
        //　画面を閉じる
        setVisible(false);
        // Closing discards any unsaved field edits; only add, change and delete reach the parent.
        this.dispose();

      } else if (btnClear == evt.getSource()) {
        //　入力テキストのクリア
        txtServ.setText("");
        // Resets to the same defaults reviewSetting shows when the parent is not a BridgeFrame;
        // the combo selection and the per-link controls are left as they are.
        txtPort.setText(strDefoPort);
        txtPass.setText(strAnonymous);
        txtName.setText("");

            } else if (MyNameList == evt.getSource()) {
                // 画面上の設定を書き換える
                reviewSetting();
            }

    }

     /**
     * フィールドの表示設定を変更する
     */
    private void reviewSetting() {

            // 表示リストに表示されている名称を取得
          String strMyNameList = (String) MyNameList.getSelectedItem();
        // An empty combo has no selection, so the fields keep whatever text they hold.
        if (strMyNameList == null) return; // 未選択の場合は何もしない

            // 選択中の名称を表示
            txtName.setText(strMyNameList);

            // 親フレームの接続先情報をチェック
            if (pFrame instanceof BridgeFrame) {
                final BridgeFrame myBF = (BridgeFrame) pFrame;

                // 接続先一覧からIPを取得
                final String strServ = myBF.getServName(strMyNameList);
                // getServName maps the display name to a server; a null result means the frame has
                // no entry for it, and the three connection fields are blanked.
                if (strServ != null) {
                    txtServ.setText(strServ);

                    // Portを取得
                    final String strPort = myBF.getPort(strServ);
                    // Port and password are looked up by the server string returned above, not by
                    // the display name.
                    if (strPort != null) {
                        txtPort.setText(strPort);
                    } else {
                        // A missing port shows an empty field rather than strDefoPort, so saving
                        // it again fails the port check until a number is typed.
                        txtPort.setText("");
                    }

                    // パスワードを取得
                    final String strPass = myBF.getPass(strServ);
                    if (strPass != null) {
                        txtPass.setText(strPass);
                    } else {
                        txtPass.setText("");
                    }
                } else {
                    // Unknown name: the connection fields are cleared but the name stays shown.
                    txtServ.setText("");
                    txtPort.setText("");
                    txtPass.setText("");
                }
            } else {
        //　初期値を表示
        txtServ.setText("");
        // Without a BridgeFrame nothing can be looked up, so the defaults are shown and the name
        // field is cleared, replacing the name set above.
        txtPort.setText(strDefoPort);
        txtPass.setText(strAnonymous);
        txtName.setText("");
            }
       }
}
