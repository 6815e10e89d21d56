/*
 * Unit with no behavior whose constructor sets its name to "XML" in its detail bean.
 */
package jp.brisarex.xml;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitBaseCtrl;

/**
 * XMLユニット
 */
public class XmlUnit extends UnitBaseCtrl {

	public XmlUnit() {
		JpDetailBean.getUnitDetail(this).setString("UnitName", "XML");
	}

	public void doAction() {
	}

	public void UnitInterfaceListener(String strKeyWord) {
	}
}
