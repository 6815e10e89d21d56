/*
 * Enumerates a FileTreeNode's children in index order by calling getChildAt for each position.
 */
package jp.dralefen.littlebridge;

import java.util.Enumeration;

/**
 * FileTreeNodeEnumeration クラス<BR>
 * FileTreeNode の子ノードを列挙する。
 */
public class FileTreeNodeEnumeration implements Enumeration {

	private int			childCount;
	private int			index;
	private FileTreeNode	node;

	public FileTreeNodeEnumeration(FileTreeNode aNode)  {
		node = aNode;
		// The count is taken once, so each element is built only when nextElement asks for it.
		childCount = node.getChildCount();
		index = 0;
	}

	public boolean hasMoreElements() {
		if (index < childCount) {
			return true;
		} else {
			return false;
		}
	}

	public Object nextElement() {
		Object obj = node.getChildAt(index);
		index = index+1;
		return obj;
	}

}
