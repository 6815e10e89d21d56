package jp.dralefen.littlebridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.brisarex.UnitBaseCtrl;

/**
 * Test plug-in unit: records each start with the boot arguments LittleBridge handed it.
 */
public class Plug extends UnitBaseCtrl {

	/**
	 * Thread-safe because starts may come from other threads than the test's. Static, so it
	 * collects every start in the JVM.
	 */
	public static final List<String> started = new CopyOnWriteArrayList<String>();

	public Plug() {
		getUnitDetail().setString("UnitName", "プラグ");
	}

	public void doAction() {
		// boot.args is a String[] when arguments are set; {"a1","b2"} is recorded as "a1 b2", and
		// anything else as "".
		Object args = getUnitDetail().get("boot.args");
		started.add(args instanceof String[] ? String.join(" ", (String[]) args) : "");
	}

	public void UnitInterfaceListener(String strKeyWord) {
	}
}
