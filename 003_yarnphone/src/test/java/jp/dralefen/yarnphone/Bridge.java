package jp.dralefen.yarnphone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.brisarex.UnitBaseCtrl;

/**
 * Stands in LittleBridge's place as the root unit: keeps NickList and nickname, records sendUnit and browse.
 */
public class Bridge extends UnitBaseCtrl {

	static final List<String> sent = new CopyOnWriteArrayList<String>();
	static final List<String> browsed = new CopyOnWriteArrayList<String>();

	public Bridge() {
		getUnitDetail().setString("NickList", "");
		getUnitDetail().setString("nickname", "");
		getUnitDetail().addUnitListener("sendUnit");
	}

	public void doAction() {
	}

	public void UnitInterfaceListener(String strKeyWord) {
		sent.add(getUnitDetail().getString(strKeyWord));
	}

	public void browse(String addres) {
		browsed.add(addres);
	}
}
