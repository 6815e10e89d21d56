/*
 * Dialog that edits this terminal's nickname. It opens with a text field pre-filled from the
 * caller and two buttons, Set and Close. Set sends the trimmed-checked name to the JavaScript side
 * through LittleBridge.JpCommandRunning and then disposes the dialog. A blank name sends a
 * warning-message command instead and leaves the dialog open. Close only hides and disposes the
 * dialog. Pressing Enter in the field reaches actionPerformed but matches neither button branch,
 * so it does nothing.
 */
package jp.dralefen.littlebridge;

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

//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
//--♪♪  ●　ニックネーム　入力ダイヤログクラス　 dlgMyNick ●
//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
//--♪♪
//--♪♪  ニックネーム入力を行う　ダイヤログクラスです。
//--♪♪
//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
class dlgMyNick extends JDialog implements ActionListener {

    //ボタンの宣言
    JButton add;
    JButton exit;
    /**
     * Declared but never assigned in this class, so it stays null.
     */
    JButton cancel;
    //テキストフィールドの宣言
    JTextField txtName;

    //アクション・コントロール
    boolean blnAction = true;

    //---------------------------------------------------
    // コンストラクタ　⇒　ダイヤログの配置、レイアウト
    //---------------------------------------------------
    public dlgMyNick(Frame myFrame , String strNick){
        // Passing the owner frame ties the dialog to it; this JDialog constructor makes a modeless
        // dialog, so the caller returns at once and does not wait for input.
        super(myFrame);

        //---------------------------------
        // レイアウトと表示位置・サイズの設定
        //---------------------------------
        this.getContentPane().setLayout(new FlowLayout());
        // Fixed size with its origin at the screen's top-left corner, not centred on the owner.
        this.setBounds(0, 0,400,150);
        //---------------------------------
        // TITLEの設定
        //---------------------------------
        this.setTitle("ニックネーム（端末表示名）設定");

        //--------------------------
        //▼▼　コンポーネントを配置する
        //--------------------------
        //---------------------------------
        // ダイヤログ・パネルの作成
        //---------------------------------
        JPanel DialogJPanel = new JPanel();
        // Six equal-height rows but only three components are added (message, input row, buttons),
        // so the lower rows stay empty and keep the dialog tall.
        DialogJPanel.setLayout(new GridLayout(6, 1));
        //---------------------------------
        // メッセージ表示
        //---------------------------------
        JLabel mesg1 = new JLabel("　　　ニックネーム（端末表示名）を入れてください　　　　", JLabel.CENTER );
        DialogJPanel.add(mesg1);
        //---------------------------------
        // センターパネル
        //---------------------------------
        JPanel CenterJPanel3 = new JPanel();
        // BorderLayout lets the text field in Center stretch between the caption on the left and
        // the spacer label on the right.
        CenterJPanel3.setLayout(new BorderLayout());
        //---------------------------------
        // ３　ニックネーム
        //---------------------------------
        txtName = new JTextField();
        txtName.setEditable(true);
        // Enter in the field fires actionPerformed with the field as the source, which neither
        // branch below handles.
        txtName.addActionListener(this);
        // A null nickname leaves the field empty, because JTextField.setText treats null as
        // removing the text.
        txtName.setText(strNick);
        JLabel    lblWest3 = new JLabel("ニックネーム　　　");
        JLabel    lblEast3 = new JLabel("　");
        CenterJPanel3.add("Center" , txtName);
        CenterJPanel3.add("West" ,   lblWest3);
        CenterJPanel3.add("East" ,   lblEast3);
        //---------------------------------
        // センターパネルを貼り付け
        //---------------------------------
        DialogJPanel.add(CenterJPanel3);
        //---------------------------------
        // 設定・閉じるボタン
        //---------------------------------
        JPanel ButtonJPanel = new JPanel();
        add = new JButton("設定");            //-- １ボタンの作成
        add.addActionListener(this);         //-- ２アクションリスナの登録
        ButtonJPanel.add(add);               //-- ３パネルにボタンを配置
        exit = new JButton("閉じる");         //-- ４ボタンの作成
        exit.addActionListener(this);        //-- ５アクションリスナの登録
        ButtonJPanel.add(exit);              //-- ６パネルにボタンを配置
        DialogJPanel.add(ButtonJPanel);      //-- ７パネルを貼り付け
        //---------------------------------
        // パネルをダイヤログにアド
        //---------------------------------
        this.getContentPane().add(DialogJPanel);
    }
    //----------------------------------------
    //●▼　ボタンイベント　⇒　アクションリスナー
    //----------------------------------------
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // For a button this is its action command, which defaults to the label text unless it is
        // set elsewhere.
        String strActionCommand = evt.getActionCommand();              //-- １コールされたボタンの取得
        //-------------------------------------
        //▼＊　追加ボタン
        //-------------------------------------
        if ( add == evt.getSource() ) {
             // Whitespace is only used for the emptiness test; the untrimmed text is what gets
             // sent.
             String strName = txtName.getText();
             if ( "".equals(strName.trim()) || strActionCommand.toLowerCase().indexOf("change") >=0 ) {
            	 // Runs when the name is blank, for example "   ". The dialog stays open so the
            	 // user can retype.
            	 LittleBridge.JpCommandRunning("jp.brisarex.navigate.setMassage('ニックネームが未入力です','W');");
             } else {
            	 //-- JavaScript文字列リテラル用にエスケープ
            	 LittleBridge.JpCommandRunning("jp.LittleBridge.setNickName('"+strName.replace("\\", "\\\\").replace("'", "\\'")+"');");
                 //-- ４後処理
                 dlgMyNick.this.setVisible(false);                           //-- ４非表示
                 // Disposing releases the window's native resources, so a new dlgMyNick must be
                 // built for the next edit.
                 dlgMyNick.this.dispose();                                   //-- ４自身を破棄
             }
        }
        //-------------------------------------
        //▼＊　閉じるボタン
        //-------------------------------------
        else if (exit == evt.getSource()){
            //-- ２後処理
            dlgMyNick.this.setVisible(false);                           //-- ４非表示
            // Close discards whatever was typed; nothing is sent to the JavaScript side.
            dlgMyNick.this.dispose();                                   //-- ４自身を破棄
        }
    }

 }
