/*
 * Tree component that also carries one string value, read and written through its getter and
 * setter.
 */
package jp.dralefen.littlebridge;

import javax.swing.JTree;

/**
 * TreeOtherクラス<BR>
 * JTreeクラスの拡張。<BR>
 * 現在ある中身の中で一番上のやつを覚えておく。
 */
public class TreeOther extends JTree {

	String strNowReturn = "";

	public TreeOther() {
	}

	public String getStrNowReturn() {
		return strNowReturn;
	}

	public void setStrNowReturn(String string) {
		this.strNowReturn = string;
	}

}
