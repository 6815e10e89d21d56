/*
 * Shows a dialog to edit the start-up arguments and an auto-start flag for each plugin. Plugin
 * names and their paths are taken from the items of a plugin menu and held in two arrays that
 * share the combo's indexes. viewNowSetting loads both values for the selected index through
 * littleFrame.lb.getValues. The Setting button writes them back with setValues under keys made of
 * "PluginArgs." or "PluginBoot." plus the path, then closes the dialog.
 */
package jp.dralefen.littlebridge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class DlgPluginBootSetting extends JDialog implements ActionListener {

    JTextField txtPluginArgs;
    JButton doSetting;
    JButton btnQuit;
    JButton cancel;
    JCheckBox chkPluginBoot;
    JComboBox cngPluginList;
    // 親フレーム
    BridgeFrame littleFrame = null;

    // プラグインのJpパスのリスト
    String[] pluginJppathList;

    /**
     * The frame must be a BridgeFrame, and every menu component is cast to JMenuItem; item i's
     * text becomes combo entry i and its action command becomes pluginJppathList[i].
     */
    public DlgPluginBootSetting(final JFrame me, final JMenu menuPlugin) {
      super(me);
      setTitle("プラグイン起動時パラメータ設定");
      littleFrame = (BridgeFrame) me;

      // プラグインメニューからプラグイン名とJpパスを取得する
      final Component[] plgList = menuPlugin.getMenuComponents();
      final String[] pluginList = new String[plgList.length];
      this.pluginJppathList = new String[plgList.length];
      for (int i = 0; i < plgList.length; i++) {
        final JMenuItem tmpmPlugin = (JMenuItem) plgList[i];
        pluginList[i] = tmpmPlugin.getText();
        pluginJppathList[i] = tmpmPlugin.getActionCommand();
      }

      // Dialogのレイアウトマネージャを設定
      getContentPane().setLayout(new FlowLayout());

      // Dialogの大きさを指定
      setBounds(0, 0, 400, 230);

      final JPanel DialogJPanel = new JPanel();
      // Five rows: combo, hint label, arguments field, auto-start checkbox and the button row.
      DialogJPanel.setLayout(new GridLayout(5, 1));
      DialogJPanel.setSize(getWidth(), getHeight());

      final JPanel JpPanel = new JPanel();
      JpPanel.setLayout(new BorderLayout());
      cngPluginList = new JComboBox<String>(pluginList);
      cngPluginList.addActionListener(this);
      // Choosing another plugin fires this command and reloads that plugin's saved values,
      // dropping unsaved edits made for the previous one.
      cngPluginList.setActionCommand("PluginList");
      JpPanel.add(cngPluginList, "Center");
      DialogJPanel.add(JpPanel);

      final JLabel lblMsg = new JLabel("起動時引数(半角スペースセパレータ)がある場合には記述", SwingConstants.CENTER);
      DialogJPanel.add(lblMsg);

      final JPanel bootArgs = new JPanel();
      bootArgs.setLayout(new BorderLayout());
      txtPluginArgs = new JTextField();
      txtPluginArgs.addActionListener(this);
      bootArgs.add(txtPluginArgs, "Center");
      DialogJPanel.add(bootArgs);

      JPanel FileSelectPanel2 = new JPanel();
      FileSelectPanel2.setLayout(new BorderLayout());

      //　チェックボックス
      chkPluginBoot = new JCheckBox("自動起動");
      // Toggling sends the checkbox label as its command, which matches no branch, so the choice
      // is stored only when Setting is pressed.
      chkPluginBoot.addActionListener(this);
      FileSelectPanel2.add(chkPluginBoot, "West");
      DialogJPanel.add(FileSelectPanel2);

      JPanel ButtonJPanel = new JPanel();

      //設定ボタンを追加
      doSetting = new JButton("設定");
      doSetting.addActionListener(this);
      doSetting.setActionCommand("Setting");

      //閉じるボタンを追加
      btnQuit = new JButton("閉じる");
      btnQuit.addActionListener(this);
      btnQuit.setActionCommand("Quit");
      ButtonJPanel.add(doSetting);
      ButtonJPanel.add(btnQuit);
      DialogJPanel.add(ButtonJPanel);

      //　ダイアログ部品をダイアログ内に配置
      getContentPane().add(DialogJPanel);

      // 設定値を取得
      viewNowSetting(cngPluginList.getSelectedIndex());
    }

    /**
     * 値の変更に伴い表示を変得る
     */
    public void viewNowSetting(final int intSelected) {
      // intSelected must be a valid combo index, since it indexes the path array in step with the
      // combo's names.
      final String strJpPath = pluginJppathList[intSelected];

      // コンフィグから起動時引数を取得
      final String PluginArgs = littleFrame.lb.getValues("PluginArgs." + strJpPath);

      // コンフィグから自動起動
      final String PluginBoot = littleFrame.lb.getValues("PluginBoot." + strJpPath);

      // A missing key shows an empty arguments field.
      if (PluginArgs != null) {
        txtPluginArgs.setText(PluginArgs);
      } else {
        txtPluginArgs.setText("");
      }

      if (PluginBoot != null) {
        // Only the exact string "true" checks the box; null, "false" or any other value leaves it
        // clear. Setting stores String.valueOf of the checkbox, so "true" and "false" load back
        // the same.
        if (PluginBoot.equals("true")) {
          chkPluginBoot.setSelected(true);
        } else {
          chkPluginBoot.setSelected(false);
        }
      } else {
        chkPluginBoot.setSelected(false);
      }
    }

    public void actionPerformed(final ActionEvent evt) {

      final String strCommand = evt.getActionCommand();
      // 変更を確定
      if ("Setting".equals(strCommand)) {
        // For a plugin with path p, PluginArgs.p gets the typed text unchanged, with no splitting
        // on spaces, and PluginBoot.p gets "true" or "false"; the dialog then closes.
        final String strJpPath = pluginJppathList[cngPluginList.getSelectedIndex()];
        this.littleFrame.lb.setValues("PluginArgs." + strJpPath, txtPluginArgs.getText());
        this.littleFrame.lb.setValues("PluginBoot." + strJpPath, String.valueOf(chkPluginBoot.isSelected()));
        setVisible(false);
        this.dispose();
      } else if ("PluginList".equals(strCommand)) {
        viewNowSetting(cngPluginList.getSelectedIndex());
      } else if ("Quit".equals(strCommand)) {
        //閉じる
        setVisible(false);
        this.dispose();
      }
    }
}
