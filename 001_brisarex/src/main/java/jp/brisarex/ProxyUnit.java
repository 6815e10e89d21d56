/*
 * Stands in for a unit held elsewhere by storing a UnitInformation under the key "UnitInformation"
 * in the detail bean JpDetailBean returns for it. getStrReflectUnit reads the tree path back from
 * that object, and doAction and the listener do nothing.
 */
package jp.brisarex;

import jp.brisarex.info.UnitInformation;

/**
 * 他の場所（リンク先のプロセス、コピー元）のユニットの代理ユニット。
 * JpCommandは、代理ユニットへのコマンドを UnitInformation のツリーパスへのコマンドに書き換える。
 */
public class ProxyUnit extends UnitBaseCtrl {

	public ProxyUnit() {
	}

	public ProxyUnit(UnitInformation info, String strUnitName) {
		setUnitInformation(info);
		JpDetailBean.getUnitDetail(this).setUnitNM(strUnitName);
	}

	public UnitInformation getUnitInformation() {
		return (UnitInformation) JpDetailBean.getUnitDetail(this).get("UnitInformation");
	}

	public void setUnitInformation(UnitInformation info) {
		JpDetailBean.getUnitDetail(this).set("UnitInformation", info);
	}

	/**
	 * 代理元のユニットのパス
	 */
	public String getStrReflectUnit() {
		return getUnitInformation().getTreePath();
	}

	public void doAction() {
	}

	public void UnitInterfaceListener(String strKeyWord) {
	}
}
