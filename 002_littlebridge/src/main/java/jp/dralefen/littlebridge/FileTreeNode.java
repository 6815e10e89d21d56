/*
 * Exposes the file system as a TreeNode without building the whole tree up front. Each node lists
 * its directory once when constructed and keeps children with directories first, then files, each
 * group in Arrays.sort order. Children are created fresh on every getChildAt call, and
 * FileTreeNodeEnumeration walks them through that method.
 */
package jp.dralefen.littlebridge;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * FileTreeNode クラス<BR>
 * ＪＴＲＥＥノードセル。フォルダを先に、ファイルを後に並べる。
 */
public class FileTreeNode implements TreeNode {

	private File	file;
	private File[]	filelist;
	private File[]	filesortlist;
	private boolean	leaf;
	private int		childCount;
	private TreeNode parent;

	public FileTreeNode(File aFile) {

		file = aFile;
		// A node is a leaf only when it is a regular file, so a missing path counts as a directory
		// with no children.
		leaf = file.isFile();
		if (!isLeaf()) {
			filelist  = file.listFiles();
			// A null listing (not readable or an I/O error) becomes an empty array, giving zero
			// children.
			if (filelist != null) {
				Arrays.sort(filelist);
				childCount = filelist.length;
			} else {
				filelist = new File[0];
			}
			filesortlist  = new File[filelist.length];
			int intCount  = 0;

			// フォルダ
			for(int i=0; i<filelist.length; i++){
				if (filelist[i].isDirectory()) {
					filesortlist[intCount] = filelist[i];
					intCount = intCount + 1;
				}
			}

			// ファイル
			for(int i=0; i<filelist.length; i++){
				if (filelist[i].isFile()) {
					filesortlist[intCount] = filelist[i];
					intCount = intCount + 1;
				}
			}

			// 並び替え管理
			filelist = filesortlist;
			// Entries that are neither directory nor file are dropped, so childCount can be below
			// the array length and the trailing slots stay null.
			childCount = intCount;
		}
	}

	public FileTreeNode(File aFile, TreeNode aParent) {
		this(aFile);
		parent = aParent;
	}

	public Enumeration children() {
		return new FileTreeNodeEnumeration(this);
	}

	public boolean getAllowsChildren() {
		return !leaf;
	}

	public TreeNode getChildAt(int childIndex) {
		// Each call builds a new node and lists that child's directory again, so two calls never
		// return the same object.
		return new FileTreeNode(filelist[childIndex], this);
	}

	public int getChildCount() {
		return childCount;
	}

	/**
	 * Matching is by name only, since getChildAt never hands out the same instance twice; a name
	 * not found returns -1.
	 */
	public int getIndex(TreeNode node) {
		String filename = ((FileTreeNode)node).getFile().getName();
		int index;
		for (index = 0; index < getChildCount(); ++index) {
			if (filelist[index].getName().equals(filename)) {
				break;
			}
		}
		if (index >= getChildCount()) {
			index = -1;
		}
		return index;
	}

	public TreeNode getParent() {
		if (parent != null) {
			return parent;
		} else {
			return null;
		}
	}

	public boolean isLeaf() {
		return leaf;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.getName();
	}
}
