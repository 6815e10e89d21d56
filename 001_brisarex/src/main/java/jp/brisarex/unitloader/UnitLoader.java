/*
 * Creates units by reflection and registers them at the root. getUnitBaseImpl loads the class
 * through a given loader, calls its no-argument constructor and stores the loader in the unit's
 * detail bean. setUnit then sets the name, the path fields and the root entry. Creation failures
 * are logged and yield null, which the class-name form of setUnit passes on without registering.
 */
package jp.brisarex.unitloader;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;

/**
 * ユニットを生成し、ルートに登録する
 */
public class UnitLoader {

	/**
	 * ユニットをルートに登録する
	 */
	public static void setUnit(String strUnitName, UnitBaseImpl unit) {
		UnitDetailBean Udb = JpDetailBean.getUnitDetail(unit);
		Udb.setUnitNM(strUnitName);
		Udb.setString("MyJpPath", strUnitName);
		Udb.setString("ParentJpPath", "");
		// Keeps a loader already stored by getUnitBaseImpl and only falls back to the class's own
		// loader for units built elsewhere.
		if (Udb.get("ClassLoader") == null) {
			Udb.set("ClassLoader", unit.getClass().getClassLoader());
		}
		JpDetailBean.setInstance(unit);
		JpDetailBean.getInstance().set(strUnitName, unit);
	}

	/**
	 * クラス名からユニットを生成し、ルートに登録する
	 * @return 生成できない場合はnull
	 */
	public static UnitBaseImpl setUnit(String strUnitName, String strClassName) {
		UnitBaseImpl unit = getUnitBaseImpl(strClassName, UnitLoader.class.getClassLoader());
		if (unit != null) {
			setUnit(strUnitName, unit);
		}
		return unit;
	}

	/**
	 * jp.ユニット名.ユニット名 のクラスを生成し、ルートに登録する
	 */
	public static UnitBaseImpl setUnit(String strUnitName) {
		// e.g. "foo" loads the class "jp.foo.foo".
		return setUnit(strUnitName, "jp." + strUnitName + "." + strUnitName);
	}

	/**
	 * 指定クラスローダでユニットを生成する
	 * @return 生成できない場合はnull
	 */
	public static UnitBaseImpl getUnitBaseImpl(String strClassName, ClassLoader loader) {
		try {
			// A class that is not a UnitBaseImpl fails the cast and is logged like any other
			// Exception; catching LinkageError also covers missing or broken classes.
			UnitBaseImpl unit = (UnitBaseImpl) Class.forName(strClassName, true, loader).getDeclaredConstructor().newInstance();
			JpDetailBean.setInstance(unit);
			JpDetailBean.getUnitDetail(unit).set("ClassLoader", loader);
			return unit;
		} catch (Exception | LinkageError e) {
			LogPrint.setLogPrint("[UNIT生成エラー]" + strClassName + ":" + e, "E");
			return null;
		}
	}
}
