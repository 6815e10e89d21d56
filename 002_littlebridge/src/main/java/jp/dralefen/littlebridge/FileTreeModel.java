/*
 * Swing tree model whose root is a FileTreeNode built from the given folder.
 */
package jp.dralefen.littlebridge;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;

/**
 * FileTreeModel クラス<BR>
 * フォルダを根とする FileTreeNode のＪＴＲＥＥモデル。
 */
public class FileTreeModel extends DefaultTreeModel {

	public FileTreeModel(File aFolder) {
		super(new FileTreeNode(aFolder));
	}
}
