package jp.dralefen.littlebridge;

import java.io.File;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * FileTreeModel クラス<BR>
 * フォルダを根とする FileTreeNode のＪＴＲＥＥモデル。
 */
public class FileTreeModel implements TreeModel {

	private FileTreeNode root;

	public FileTreeModel(File aFolder) {
		root = new FileTreeNode(aFolder);
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return ((FileTreeNode)parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((FileTreeNode)parent).getChildCount();
	}

	public boolean isLeaf(Object node) {
		return ((FileTreeNode)node).isLeaf();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((FileTreeNode)parent).getIndex((FileTreeNode)child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}
}
