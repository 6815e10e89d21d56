/*
 * Base for units that carry their own UnitDetailBean, created with each instance and replaceable
 * through setUnitDetail; JpCommandRunning just forwards to JpDetailBean.
 */
package jp.brisarex;

/**
 * 自身のUnitDetailBeanを所持するユニットの基底クラス。
 */
public abstract class UnitBaseCtrl implements UnitBaseImpl {

	private UnitDetailBean unitDetail = new UnitDetailBean();

	public UnitDetailBean getUnitDetail() {
		return unitDetail;
	}

	public void setUnitDetail(UnitDetailBean udb) {
		unitDetail = udb;
	}

	/**
	 * JpCommandを実行します。
	 * @param strCommand JpCommand
	 * @return 実行結果
	 */
	public static Object JpCommandRunning(String strCommand) {
		return JpDetailBean.JpCommandRunning(strCommand);
	}
}
