/*
 * Extends Swing's DefaultMutableTreeNode so a tree node carries three extra strings, a URI, a size
 * and a type, next to its usual user object, set and read through plain accessors.
 */
package jp.dralefen.littlebridge;

import javax.swing.tree.DefaultMutableTreeNode;

public class FileDefaultMutableTreeNode extends DefaultMutableTreeNode {

  public FileDefaultMutableTreeNode() {
    super();
  }

  public FileDefaultMutableTreeNode(Object userObject) {
    super(userObject);
  }

  public FileDefaultMutableTreeNode(Object userObject, boolean allowsChildren) {
    super(userObject, allowsChildren);
  }

  /**
   * All three start as empty strings, so the getters return "" until a setter is called, and null
   * only if null is passed in.
   */
  private String strURI = "";
  private String strSize = "";
  private String strType = "";

  public void setURI(String tmpURI) {
    strURI = tmpURI;
  }

  public String getURI() {
    return strURI;
  }

  public void setSize(String tmpSize) {
    strSize = tmpSize;
  }

  public String getSize() {
    return strSize;
  }

  public void setType(String tmpType) {
    strType = tmpType;
  }

  public String getType() {
    return strType;
  }
}
