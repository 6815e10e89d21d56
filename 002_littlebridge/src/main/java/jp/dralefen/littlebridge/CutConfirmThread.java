/*
 * Asks the user, in a yes/no dialog, whether to cut the link to the named client, and on yes runs
 * a cut command for it.
 */
package jp.dralefen.littlebridge;

import javax.swing.JOptionPane;

public class CutConfirmThread implements Runnable {

    // 切断するクライアント名。
    String strLinkName;

    public CutConfirmThread(String tmpLinkName) {
      strLinkName = tmpLinkName;
    }

    private CutConfirmThread() {

    }
    
	public void run() {
	    // スレッドの処理内容
          int ans = JOptionPane.showConfirmDialog(
              null,
              "[" + strLinkName + "]との接続を切断しますか？", 
              "切断確認",
              JOptionPane.YES_NO_OPTION, 
              JOptionPane.QUESTION_MESSAGE
          );
          if (ans == JOptionPane.YES_OPTION) {
              // The name shown in the dialog is first resolved through the main frame, and that
              // result is what gets quoted into the command string.
              String strCutName = LittleBridge.thisFrame.getNameLink(strLinkName);
              LittleBridge.JpCommandRunning("jp.LittleBridge.cut('" + strCutName + "');");
          }
	}

}
