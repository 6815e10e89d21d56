/*
 * Dialog for the bridge target: the router or PC IP address and the data port. Set, or Enter in
 * the IP field, reads both fields and parses the port. The values then go to the owner's
 * BridgeFrame.setServSetting, and the dialog is disposed. A port that is not a number, or an empty
 * field, shows a warning through the owner and keeps the dialog open. The reset button only
 * refills the fields with this machine's address and port 10413; nothing is applied until Set.
 * Because the owner is cast to BridgeFrame on every Set, the dialog must be created with a
 * BridgeFrame.
 */
package jp.dralefen.littlebridge;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
//--♪♪  ●　サーバ設定　入力ダイヤログクラス　 dlgServSetting ●
//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
//--♪♪
//--♪♪  サーバの設定を行う　ダイヤログクラスです。
//--♪♪
//--♪♪------------------------------------------------------------------------------------------------------------------------------------------
class dlgServSetting extends JDialog implements ActionListener {

    //ボタンの宣言
    JButton ok;
    /**
     * Closes without applying; the text fields are discarded.
     */
    JButton exit;
    /**
     * Used as the reset-to-defaults button, not as a cancel button.
     */
    JButton cancel;
    //テキストフィールドの宣言
    JTextField txtServ;
    /**
     * Enter in this field fires actionPerformed, but no branch checks for it, so only Enter in the
     * IP field applies the settings.
     */
    JTextField txtPort;
    //文字のバッファ
     static String CharacterWord = "";
     //--★親フレームオブジェクト格納
     Frame pFrame;
    //アクション・コントロール
    boolean blnAction = true;
    //---------------------------------------------------
    // コンストラクタ　⇒　ダイヤログの配置、レイアウト
    //---------------------------------------------------
    public dlgServSetting(Frame myFrame , String strServIp, int intPort){
        super(myFrame);

        //---------------------------------
        // TITLEの設定
        //---------------------------------
        this.setTitle("サーバの設定");
        // Kept so that actionPerformed can reach the owner's warning and setServSetting methods.
        pFrame = myFrame;
        //---------------------------------
        // レイアウトと表示位置・サイズの設定
        //---------------------------------
        this.getContentPane().setLayout(new FlowLayout());
        // Taller than the nickname dialog to fit five rows: message, reset button, IP, port and
        // buttons.
        this.setBounds(0, 0,400,300);
        //--------------------------
        // コンポーネントを配置する
        //--------------------------
        //---------------------------------
        // ダイヤログ・パネルの作成
        //---------------------------------
        JPanel DialogJPanel = new JPanel();
        // Five components fill rows one to five of the six; the last row stays empty.
        DialogJPanel.setLayout(new GridLayout(6, 1));
        //---------------------------------
        // メッセージ表示
        //---------------------------------
        JLabel mesg1 = new JLabel("　　橋渡し先の情報を入れてください　　　　", JLabel.CENTER );
        DialogJPanel.add(mesg1);
        //---------------------------------
        // 初期設定に戻すボタン
        //---------------------------------
        cancel = new JButton("初期設定に戻す");
        // Handled in actionPerformed by refilling both fields; it does not apply or close.
        cancel.addActionListener(this);
        DialogJPanel.add(cancel);
        //---------------------------------
        // センターパネル
        //---------------------------------
        JPanel CenterJPanel1 = new JPanel();
        CenterJPanel1.setLayout(new BorderLayout());
        //---------------------------------
        // １　ＩＰアドレスの貼り付け
        //---------------------------------
        txtServ = new JTextField(strServIp);
        txtServ.setEditable(true);
        // Enter here runs the same path as the Set button.
        txtServ.addActionListener(this);
        JLabel    lblWest1 = new JLabel("ルータ（PC）IP");
        JLabel    lblEast1 = new JLabel("　");
        CenterJPanel1.add("Center" , txtServ );
        CenterJPanel1.add("West" ,   lblWest1);
        CenterJPanel1.add("East" ,   lblEast1);
        //---------------------------------
        //　ＩＰアドレスパネルを貼り付け
        //---------------------------------
        DialogJPanel.add(CenterJPanel1);
        //---------------------------------
        // センターパネル
        //---------------------------------
        JPanel CenterJPanel2 = new JPanel();
        CenterJPanel2.setLayout(new BorderLayout());
        //---------------------------------
        // ２　ポート番号
        //---------------------------------
        txtPort = new JTextField();
        txtPort.setEditable(true);
        txtPort.addActionListener(this);
        // The port is shown as decimal text, for example 10413 becomes "10413".
        txtPort.setText(String.valueOf(intPort));
        JLabel    lblWest2 = new JLabel("データポート　");
        JLabel    lblEast2 = new JLabel("　");
        CenterJPanel2.add("Center" , txtPort);
        CenterJPanel2.add("West" ,   lblWest2);
        CenterJPanel2.add("East" ,   lblEast2);
        //---------------------------------
        //　ポートパネルを貼り付け
        //---------------------------------
        DialogJPanel.add(CenterJPanel2);
        //---------------------------------
        // 設定反映・閉じるボタン
        //---------------------------------
        JPanel ButtonJPanel = new JPanel();
        ok = new JButton("設定反映");            //-- １ボタンの作成
        ok.addActionListener(this);         //-- ２アクションリスナの登録
        exit = new JButton("閉じる");         //-- ４ボタンの作成
        exit.addActionListener(this);        //-- ５アクションリスナの登録
        // The order of adding puts Set to the left of Close in the FlowLayout button panel.
        ButtonJPanel.add(ok);               //-- ３パネルにボタンを配置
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
    @Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
        String strActionCommand = evt.getActionCommand();              //-- １コールされたボタンの取得

        //-------------------------------------
        //▼＊　設定反映ボタン、エンター
        //-------------------------------------
        if ( ok == evt.getSource() | txtServ == evt.getSource()) {
             String strServ = txtServ.getText();
             String strPort = txtPort.getText();
             //--変数の初期化
             int intPort = 10413;
             try {
                // parseInt does not trim, so " 8080" fails as well as "abc"; "8080" gives 8080.
                // Out-of-range numbers such as 99999 are not checked here.
                intPort =  Integer.parseInt(strPort);
              } catch (Exception e) {
            	  ((BridgeFrame)pFrame).setShowWarningMsgDialog("ポートは数値です");
                  // Returning keeps the dialog open with the user's text intact.
                  return;
              }
             // A blank IP, for example "  ", shows the missing-input warning; by this point the
             // port text has already parsed as a number.
             if (  "".equals(strServ.trim())
                || "".equals(strPort.trim())
                || strActionCommand.toLowerCase().indexOf("change") >=0 ) {
            	 ((BridgeFrame)pFrame).setShowWarningMsgDialog("接続情報が未入力です");
             } else {
            	 ((BridgeFrame)pFrame).setServSetting(strServ, intPort);
                 //-- ４後処理
                 this.setVisible(false);                           //-- ４非表示
                 // Disposing after setServSetting means the settings are applied before the window
                 // goes away.
                 this.dispose();                                   //-- ４自身を破棄
             }
        }
        //-------------------------------------
        //▼＊　初期設定に戻すボタン
        //-------------------------------------
        else if (cancel == evt.getSource() ) {
        	try {

                // Fills in the address that this machine's host name resolves to; what that is
                // depends on the host's name configuration.
                txtServ.setText(InetAddress.getLocalHost().getHostAddress());

            } catch (UnknownHostException e) {
                // If the local host cannot be resolved, the IP field keeps its current text but
                // the port is still reset below.
                e.printStackTrace();
            }
        	// Only the field text changes; the owner sees the new port only after Set.
        	txtPort.setText("10413");
        }
        //-------------------------------------
        //▼＊　閉じるボタン
        //-------------------------------------
        else if (exit == evt.getSource() ) {
            //-- ２後処理
            this.setVisible(false);                           //-- ４非表示
            this.dispose();                                   //-- ４自身を破棄
        }
    }

 }
