/*
 * Unit used by the tests. Its calls list records each method invocation as text, its log list
 * records logger output with a one-letter level prefix, and doQuit also prints a line so another
 * process's output can show it. Both lists are static, so every Probe instance and every test
 * writes to the same two lists. CopyOnWriteArrayList lets test threads read them while command
 * threads append.
 */
package jp.brisarex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.brisarex.jpcommand.JpPath;
import jp.brisarex.unitcontainer.Terminable;

/**
 * Test unit: records what JpCommands hand it, logs as a logger unit, and says when it quits.
 */
public class Probe extends UnitBaseCtrl implements UnitLogBase, Terminable {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	public Probe() {
		// UnitName, version and the watch listener are what ConsoleTest reads back through
		// UnitInformation.
		getUnitDetail().setString("UnitName", "Probe");
		getUnitDetail().setString("version", "9.9");
		getUnitDetail().addUnitListener("watch");
	}

	public void doAction() {
		calls.add("doAction");
	}

	public void UnitInterfaceListener(String strKeyWord) {
		calls.add("listener:" + strKeyWord + "=" + getUnitDetail().getString(strKeyWord));
	}

	public void take(int i, long l, short s, byte b, float f, double d, boolean z, char c) {
		// Default string conversion formats each value, so 0f appears as 0.0 and a char as the
		// character itself.
		calls.add("take:" + i + "," + l + "," + s + "," + b + "," + f + "," + d + "," + z + "," + c);
	}

	public void path(JpPath p, String nothing) {
		calls.add("path:" + p.getDataObject() + "," + nothing);
	}

	public void doQuit() {
		calls.add("doQuit");
		System.out.println("Probe.doQuit");
	}

	public boolean isUse() { return true; }
	public void info(String t, String s) { log.add("I:" + s); }
	/**
	 * Debug output is dropped; the other levels keep a one-letter prefix.
	 */
	public void debug(String t, String s) { }
	public void warn(String t, String s) { log.add("W:" + s); }
	public void error(String t, String s) { log.add("E:" + s); }
	public void fatal(String t, String s) { log.add("F:" + s); }
	public void trace(String t, String s) { log.add("T:" + s); }
}
