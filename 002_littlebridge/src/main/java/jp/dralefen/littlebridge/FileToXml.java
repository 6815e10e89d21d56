/*
 * Writes a directory tree to an XML file and reads such a file back into Swing tree nodes. makeXml
 * runs getNewXml, then setFileToXml, then setXmlFile in that order, because all three work on the
 * one static document that getNewXml replaces. Each entry becomes a "node" element with name, uri,
 * size and type attributes, and type is "Dir" or "File". setXmlToJTree parses a file and hands its
 * root to setDirToJTree, which recurses into "Dir" elements and builds FileDefaultMutableTreeNode
 * children.
 */
package jp.dralefen.littlebridge;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FileToXmlクラス<BR>
 * ファイルをXMLへ。
 */
public class FileToXml {

	/**
	 * Document under construction; getNewXml replaces it, and setFileToXml and setXmlFile read it,
	 * so it must be set first.
	 */
	private static Document document = null;


	public FileToXml(){
	}


	/**
	 * ＸＭＬデータをＪＴＲＥＥへセット。<BR>
	 *
	 * @param fileFileData	File	ＸＭＬファイル
	 * @param treeNode		DefaultMutableTreeNode	ＪＴＲＥＥノード
	 *
	 * @return boolean		成功か失敗か。
	 */
	public static boolean setXmlToJTree(File fileFileData,DefaultMutableTreeNode treeNode) {

		boolean blnRun = false;
		try {
			// ファクトリの生成
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();

			// 外部エンティティ・DTDを読み込まない
			dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Together with the disallow-doctype feature above, any file with a DOCTYPE fails to
			// parse, and the catch below turns that into a false result.
			dbfactory.setExpandEntityReferences(false);

		 	// ビルダーの生成
			DocumentBuilder builder = dbfactory.newDocumentBuilder();

		 	// パースしてドキュメント作成
			Document doc = builder.parse(fileFileData);

			// ルート取得
			Node nodeRoot = doc.getDocumentElement();
			// Tree nodes are added as they are read, so nodes added before a failure remain in
			// treeNode even when false is returned.
			setDirToJTree(nodeRoot,treeNode);

			blnRun = true;

		} catch(Exception e) {

		}
		// True only when parsing and the whole recursive walk finished without any exception.
		return blnRun;
	}

	/**
	 * ＸＭＬデータをＪＴＲＥＥノードへセット。<BR>
	 *
	 * @param nodeThis	Node			ノード
	 * @param treeNode	DefaultMutableTreeNode	ＪＴＲＥＥノード
	 */
	public static void setDirToJTree(Node nodeThis,DefaultMutableTreeNode treeNode) {

 		Element root = (Element)nodeThis;

 		NodeList list = root.getChildNodes();
 		for (int i = 0; i < list.getLength(); i++) {

 			// Every child must be an element; a text or comment child throws ClassCastException.
 			// setFileToXml appends only "node" elements, so files it produces satisfy this.
 			Element element = (Element)list.item(i);

 			String strName = element.getAttribute("name");

 			FileDefaultMutableTreeNode node1 = new FileDefaultMutableTreeNode(strName);
 			treeNode.add(node1);

 			String strURI  = element.getAttribute("uri");
 			String strSize = element.getAttribute("size");
 			String strType = element.getAttribute("type");

 			node1.setURI(strURI);
 			node1.setSize(strSize);
 			node1.setType(strType);

 			// Only "Dir" recurses; a "File" gets its name as user object, and any other type value
 			// gets no further handling.
 			if ("Dir".equals(strType)) {
 				setDirToJTree(element, node1);

 			} else if ("File".equals(strType)) {
 				node1.setUserObject(strName);
 			}
 		}
	}

	/**
	 * ファイルに関する情報をＸＭＬへセット。<BR>
	 *
	 * @param fileTarget	File	ファイル
	 * @param nodeDirectory	Node	ＸＭＬのディレクトリ
	 */
	public static void setFileToXml(File fileTarget,Node nodeDirectory) {

		// ファイルリストを作成
		File[] files = fileTarget.listFiles();

		// ファイル数
		int N = files == null ? 0 : files.length;

		// listFiles returns null for a non-directory or on an I/O error, which the N computation
		// above turns into zero children.
		int k;
		// Two passes over the same array put every directory before every file under one parent.
		// Within each group the order is whatever listFiles returned.
		for (k = 0; k < N; k++) {

			//ディレクトリの場合
			if (files[k].isDirectory()) {

				// ディレクトリ登録
				Node nodeThis = document.createElement("node");

				Element element = (Element)nodeThis;

				element.setAttribute("name", files[k].getName());

				String strUrl = "";
				// A failing toURI leaves the uri attribute as an empty string instead of stopping
				// the walk.
				try{strUrl = files[k].toURI().toString();}catch(Exception e){}
				element.setAttribute("uri",  strUrl);
				// For a directory this is whatever File.length reports for it, not the sum of its
				// contents.
				element.setAttribute("size", String.valueOf(files[k].length()));
				element.setAttribute("type", "Dir");

				// The subtree is filled before the directory element is attached to its parent.
				setFileToXml(files[k],nodeThis);
				nodeDirectory.appendChild(nodeThis);
			}
		}
		for (k = 0; k < N; k++) {

			//ファイルの場合
			if (files[k].isFile()) {

				// ファイル登録
				Node nodeThis = document.createElement("node");

				Element element = (Element)nodeThis;

				element.setAttribute("name", files[k].getName());

				String strUrl = "";
				try{strUrl = files[k].toURI().toString();}catch(Exception e){}
				element.setAttribute("uri", 	strUrl);
				element.setAttribute("size", String.valueOf(files[k].length()));
				element.setAttribute("type", "File");

				nodeDirectory.appendChild(nodeThis);
			}
		}
	}

	/**
	 * ファイルに関する情報ＸＭＬ作成。<BR>
	 *
	 * @param fileTarget	File	ファイル
	 * @param newXML		File	作成するＸＭＬのファイル
	 */
	public static void makeXml(File fileTarget,File newXML) {

		// 新しいXMLドキュメント作成
		Element eltRoot = FileToXml.getNewXml();

		//ディレクトリ一覧を元にファイルＸＭＬをセット。
		setFileToXml(fileTarget, eltRoot);

		//ファイル出力
		setXmlFile(newXML);
	}

	/**
	 * 新しいＸＭＬドキュメント生成。<BR>
	 *
	 * @return Element XMLルートノード
	 */
	public static Element getNewXml() {

        Element eltRoot = null;

        try {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder2 = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder2.getDOMImplementation();

			// The root element is named "jp.filedata" with an empty namespace; if anything here
			// throws, null is returned and document keeps its previous value.
			document = domImpl.createDocument( "", "jp.filedata", null );
			eltRoot   = document.getDocumentElement();

        } catch(Exception e) {
        	e.printStackTrace();
        }
        return eltRoot;
	}

	/**
	 * ＸＭＬファイルを生成
	 *
	 * @param newXML 作成されるＸＭＬファイル
	 * @return boolean 作成された場合はtrue、そうでなければfalse
	 */
	public static boolean setXmlFile(File newXML) {

		try{
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer        transformer  = transFactory.newTransformer();
			DOMSource          source       = new DOMSource(document);
			FileOutputStream   os           = new FileOutputStream(newXML);

			StreamResult result = new StreamResult(os);
			try {
				transformer.transform(source, result);
			} finally {
				// The stream is closed even when transform throws; the exception still reaches the
				// outer catch, so false is returned and the file may be left partly written.
				os.close();
			}
			return  true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

}
