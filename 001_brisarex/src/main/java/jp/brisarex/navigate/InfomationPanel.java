/*
 * Shows the unit hierarchy as a Swing tree above a two-column table of the selected unit's
 * information. Tree nodes are built recursively from each unit's CHILD_UNIT entry and stored in
 * nodeMap by dotted path such as "jp.a.b", so a later refresh can find and rebuild one branch.
 * Selecting a node turns its tree path back into that dotted path and refills the table through
 * setInfomation. setInfomation also records the path so that setUnitViewUpdate can redraw the same
 * unit. setRootRepaint must run before setRepaint can find any node, because it is what first
 * fills nodeMap.
 */
package jp.brisarex.navigate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.brisarex.JpDetailBean;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.common;
import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;

public class InfomationPanel extends NaviGateDefaultPanel  implements TreeSelectionListener{

	/** ノードのマップ(ユニットパス -> Node) */
	HashMap<String, DefaultMutableTreeNode > nodeMap = new HashMap<String, DefaultMutableTreeNode >();

	/** ノード・オブジェクト*/
	private DefaultMutableTreeNode root;

	/** ツリーモデル*/
	private DefaultTreeModel treeModel; // ツリーモデル

	/**
	 * Column headers, reused each time setInfomation replaces the table model.
	 */
	private Object[] rowData = new Object[2];

	/**
	 * Last path shown in the table. It stays empty until a path is displayed.
	 */
	private String viewTreePath = "";

	private final JTable unitInfomation;

	public InfomationPanel(){

		super();
		// The root label "jp" becomes the first segment of every path built from a tree selection.
		this.root = new DefaultMutableTreeNode("jp");
		this.treeModel = new DefaultTreeModel(this.root);
		this.unitInfomation = new JTable();
		this.setLayout(new BorderLayout());

		JTree treeUnit = new JTree(this.treeModel);
		treeUnit.addTreeSelectionListener(this);
		treeUnit.setRootVisible(true);

		DropTarget targetTree = new DropTarget(treeUnit,this);

		JScrollPane scrPane = new JScrollPane() ;
		scrPane.getViewport().setView(treeUnit);

		scrPane.setPreferredSize(new Dimension(200, 150)) ;

		JPanel pnlWestSouth = new JPanel();
		pnlWestSouth.setLayout(new BorderLayout());

		JLabel lblUnit = new JLabel("ツリー構造");
		pnlWestSouth.add("Center",lblUnit);
		pnlWestSouth.add("South", scrPane);
		this.add("North",pnlWestSouth);

		JPanel pnlWestTable = new JPanel();
		pnlWestTable.setLayout(new BorderLayout());
		pnlWestTable.setSize(10,10);
		JLabel lblMethod = new JLabel("インフォメーション");
		pnlWestTable.add("North",lblMethod);

		this.rowData[0] = "項目種別";
		this.rowData[1] = "情報";
		DefaultTableModel model = new DefaultTableModel(this.rowData,0);
		this.unitInfomation.setModel(model);

		DropTarget targetTable = new DropTarget(this.unitInfomation,this);

		JScrollPane paneTable = new JScrollPane(this.unitInfomation);
		paneTable.setPreferredSize(new Dimension(300, 200)) ;

		pnlWestTable.add("Center", paneTable);
		this.add("Center",pnlWestTable);

	}

	public void valueChanged(TreeSelectionEvent e){
		// Null when the selection is cleared, and then nothing is shown.
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null){
			return;
		}

		// TreePath.toString joins node labels, e.g. "[jp, a, b]". Replacing commas and removing
		// spaces gives "[jp.a.b]", and stripping the brackets gives "jp.a.b". Spaces inside node
		// labels are removed as well.
		String strTreePath = path.toString();
		strTreePath = strTreePath.replaceAll(",", ".");
		strTreePath = strTreePath.replaceAll(" ", "");

		// Requiring a length above 2 skips the bare "[]" case.
		if (strTreePath.length() > 2){
			strTreePath = strTreePath.substring(1,strTreePath.length() - 1);
			this.setInfomation(strTreePath);
		}

	}

	@Override
	public void setUnitViewUpdate() {
		this.setInfomation(this.viewTreePath);
	}


	@Override
	public void setInfomation(String jpPath){
		this.viewTreePath = jpPath;
		// A fresh model drops all rows of the previous unit before the new rows are appended.
		DefaultTableModel model = new DefaultTableModel(this.rowData,0);
		//テーブル内容再設定
		model.setColumnCount(2);
		this.unitInfomation.setModel(model);

		//1.  jpPath から基底ユニットの取得
		UnitBaseImpl unit = JpDetailBean.getInstance().getUnit(jpPath);
		//2.  基底ユニットから基底ユニット情報(UnitInfomation)の取得
		if(unit != null){
			UnitInformation infoUnit = JpDetailBean.getUnitInformation(unit);
			//3.  基底ユニット情報(UnitInfomation)からユニット情報の取得
			for(UnitInfoData info : infoUnit.getInfoData()){
				for(String value: info.getDataList() ){
					this.showProperty(info.getTitle(), value);
				}
			}
		} else{
			// 基底ユニットが見つからない場合、親ユニットから子ユニットを取得する
			if (!"jp".equalsIgnoreCase(jpPath) && jpPath.indexOf(".") > 0){
				String strParent = jpPath.substring(0, jpPath.lastIndexOf("."));
				String unitName = jpPath.substring(jpPath.lastIndexOf(".") +1);
				UnitBaseImpl parentUnit = JpDetailBean.getInstance().getUnit(strParent);
				if (parentUnit instanceof ProxyUnit){
					common.getInstance().setSubUnit((ProxyUnit)parentUnit, unitName);
				}
			}
		}
	}


	private void showProperty(String propName, String propValue){
		DefaultTableModel model = (DefaultTableModel)this.unitInfomation.getModel();
		// Appends one empty row and fills it, so rows keep the order of the calls.
		int row = model.getRowCount();
		model.setRowCount(row + 1);

		this.unitInfomation.setValueAt(propName,row,0);
		this.unitInfomation.setValueAt(propValue,row,1);
	}

	public void setRootRepaint(){
		JpDetailBean JpUnit = JpDetailBean.getInstance();
		List<String> listNodeName = JpUnit.getJpUnitNameList();
		//ツリーのルートノードからユニット構造の再構築
		this.root.removeAllChildren();
		for (String strUnit : listNodeName){
			addRootNode(strUnit);
		}

		this.treeModel.reload(root);
	}

	/**
	 * ルートノードにノードの追加
	 *
	 * @param strNode
	 */
	private void addRootNode(String strNode){
		DefaultMutableTreeNode nodeSwing = new DefaultMutableTreeNode(strNode);
		// Root children are keyed with the "jp." prefix to match the paths produced by
		// valueChanged.
		String strNodePath = "jp."+strNode;
		root.add(nodeSwing);
		this.setUnitTreeNode(strNodePath, nodeSwing);
	}


	/**
	 * ノードの再描画
	 *
	 * @param path
	 */
	public void setRepaint(String path){
		this.setInfomation(path);
		// The node must have been registered by an earlier setRootRepaint or setRepaint. Otherwise
		// only the table is refreshed.
		DefaultMutableTreeNode node = this.nodeMap.get(path);
		if (node != null){
			//子ノードを削除
			node.removeAllChildren();
			this.setUnitTreeNode(path, node);
			// Tells the tree model that this node's subtree changed, so the JTree redraws it.
			this.treeModel.nodeStructureChanged(node);
		}
	}


	/**
	 * Works recursively, depth first. For example, key "jp.a" whose CHILD_UNIT first value is
	 * "x,y" gets children keyed "jp.a.x" and "jp.a.y", and the method then descends into each.
	 * Recursion stops at paths with no unit or no CHILD_UNIT entry.
	 */
	private void setUnitTreeNode(String strKey,DefaultMutableTreeNode node){
		//ノードとマップに追加する
		this.nodeMap.put(strKey, node);

		//1.  jpPath から基底ユニットの取得
		UnitBaseImpl unit = JpDetailBean.getInstance().getUnit(strKey);

		//2.  基底ユニットから基底ユニット情報(UnitInfomation)の取得
		if(unit != null){
			UnitInformation infoUnit = JpDetailBean.getUnitInformation(unit);

			//3.  基底ユニット情報(UnitInfomation)からユニット情報の取得
			UnitInfoData info = infoUnit.getUnitInfoData("CHILD_UNIT");
			if (info != null){
				//子ユニット名称で分割
				String[] unitNames = info.getDataList().get(0).split(",");
				for (String unitName : unitNames){
					DefaultMutableTreeNode nodeSwing = new DefaultMutableTreeNode(unitName);
					node.add(nodeSwing);
					String strJpPath = strKey+"."+unitName;
					this.setUnitTreeNode(strJpPath, nodeSwing);
				}
			}
		}
	}



}
