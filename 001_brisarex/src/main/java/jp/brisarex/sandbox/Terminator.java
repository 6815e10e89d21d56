/*
 * A single shared instance calls doQuit once on every Terminable unit in the unit tree, walking
 * depth first so children quit before their parent.
 */
package jp.brisarex.sandbox;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.unitcontainer.Terminable;

/**
 * 終了時に、ユニットツリー上のすべてのTerminableのdoQuitを一度だけ実行する
 */
public class Terminator {

	private static Terminator instance = new Terminator();

	private boolean terminated = false;

	public static Terminator getInstance() {
		return instance;
	}

	public synchronized void terminate() {
		if (terminated) {
			return;
		}
		// The flag is set before the walk, so a second call, including a re-entrant one from
		// inside a doQuit, returns at once.
		terminated = true;
		// An identity set counts units that are equal() but distinct as separate, and handles a
		// unit reached twice only once.
		doQuit(JpDetailBean.getInstance(), Collections.newSetFromMap(new IdentityHashMap<UnitBaseImpl, Boolean>()));
	}

	private void doQuit(JpDetailBean jdb, Set<UnitBaseImpl> done) {
		if (jdb == null) {
			return;
		}
		for (int i = 0; i < jdb.size(); i++) {
			UnitBaseImpl unit = jdb.get(i);
			// done.add returns false for a unit already seen, which also stops the walk from
			// looping on cycles.
			if (unit == null || !done.add(unit)) {
				continue;
			}
			doQuit(JpDetailBean.getInstance(unit), done);
			if (unit instanceof Terminable) {
				// A unit that throws is logged, and the remaining units still quit.
				try {
					((Terminable) unit).doQuit();
				} catch (RuntimeException e) {
					LogPrint.setLogPrint("終了処理に失敗しました：" + e, "E");
				}
			}
		}
	}
}
