/*
 * Shows a one-item popup on a right click over the display area; choosing the item sends the
 * frame's selected text as the address to the root unit's browse through a JpCommand.
 */
package jp.dralefen.yarnphone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jp.brisarex.jpcommand.JpCommand;

/**
 * 表示欄の右クリックで、選択したアドレスをブラウザで開く
 */
public class MouseRightClick extends MouseAdapter {
	private YarnPhonePluralFrame frame;

	public MouseRightClick(YarnPhonePluralFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			// A new popup is built on every right click; other buttons do nothing.
			JPopupMenu popup = new JPopupMenu();
			JMenuItem itemBrowse = new JMenuItem("ブラウザで開く");
			itemBrowse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// ルートユニット（LittleBridge）のbrowseへアドレスを渡す
					YarnPhone.JpCommandRunning("jp.rootunit.browse(" + JpCommand.getParamWord(String.valueOf(frame.getSelectedText())) + ");");
				}
			});
			popup.add(itemBrowse);
			// Placed at the click point, in the clicked component's coordinates.
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
