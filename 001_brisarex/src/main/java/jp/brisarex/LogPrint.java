/*
 * Routes log messages to the unit registered as the default logger when that unit implements
 * UnitLogBase and its isUse() returns true; otherwise it prints them to standard output, dropping
 * type "D" messages in that fallback. setLogger records logger units in a static comma-separated
 * name:path list and makes the first accepted one the default through setDefaultLogger. Both
 * methods also copy their static value into this instance's UnitDetailBean. The static fields are
 * shared by every instance, and setLogPrint reads DEFAULT_LOGGER on each call, so a logger change
 * applies from the next message.
 */
package jp.brisarex;

/**
 * ログ出力。
 * 既定のロガーユニット（UnitLogBase）が使用可能ならそこへ、そうでなければ標準出力へ出力する。
 * ユニット jp.brisarex.logprint として、ロガーユニットの一覧と既定のロガーを管理する。
 */
public class LogPrint extends UnitBaseCtrl {

	/** 既定のロガーユニットのJpPath */
	private static String DEFAULT_LOGGER = null;

	/** ロガーユニットの一覧（ユニット名:JpPath をカンマ区切り） */
	private static String LOGGER_UNIT_LIST = "";

	/**
	 * Names the unit and marks it as a daemon in the detail bean that JpDetailBean returns for it.
	 */
	public LogPrint() {
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		myUdb.setString("UnitName", "LogPrint");
		myUdb.setDaemon(true);
	}

	public void doAction() {
	}

	public void UnitInterfaceListener(String strKeyWord) {
	}

	/**
	 * ロガーユニットを登録する。既定のロガーが無い場合は既定とする。
	 * @param strJpPath ロガーユニットのJpPath
	 */
	public void setLogger(String strJpPath) {
		UnitBaseImpl unit = JpDetailBean.getInstance().getUnit(strJpPath);
		if (!(unit instanceof UnitLogBase)) {
			setLogPrint("ロガーユニットではありません：" + strJpPath, "W");
			return;
		}
		// Wraps the list in commas and searches for ":path," so only a whole path entry matches;
		// e.g. the list "A:jp.x" becomes ",A:jp.x,", so registering "jp.x" again finds ":jp.x,"
		// and is skipped, while "jp.xy" does not match.
		if (("," + LOGGER_UNIT_LIST + ",").indexOf(":" + strJpPath + ",") < 0) {
			String strUnitName = JpDetailBean.getUnitDetail(unit).getString("UnitName");
			if (strUnitName == null) {
				strUnitName = strJpPath;
			}
			// A comma is added only before the second and later entries, so the list never starts
			// with one.
			LOGGER_UNIT_LIST += ("".equals(LOGGER_UNIT_LIST) ? "" : ",") + strUnitName + ":" + strJpPath;
			getUnitDetail().setString("LOGGER_UNIT_LIST", LOGGER_UNIT_LIST);
		}
		// Only the first accepted logger becomes the default; later ones must be selected with
		// setDefaultLogger.
		if (DEFAULT_LOGGER == null) {
			setDefaultLogger(strJpPath);
		}
	}

	/**
	 * 既定のロガーを切り替える
	 * @param strJpPath ロガーユニットのJpPath
	 */
	public void setDefaultLogger(String strJpPath) {
		DEFAULT_LOGGER = strJpPath;
		getUnitDetail().setString("DEFAULT_LOGGER", strJpPath);
	}

	public static void setLogPrint(String strMsg, String strType) {
		setLogPrint((Object) "JpSystem", strMsg, strType);
	}

	public static void setLogPrint(String strTarget, String strMsg, String strType) {
		setLogPrint((Object) strTarget, strMsg, strType);
	}

	/**
	 * ログを出力する
	 * @param objTarget 出力元
	 * @param strMsg 内容
	 * @param strType 種別 D/I/W/E/F/T
	 */
	public static void setLogPrint(Object objTarget, String strMsg, String strType) {
		// String.valueOf turns a null target into the text "null" instead of throwing.
		String strTarget = String.valueOf(objTarget);
		UnitBaseImpl unit = JpDetailBean.getInstance().getUnit(DEFAULT_LOGGER);
		// The instanceof test is also false when the lookup yields null, which sends the message
		// to the fallback branch.
		if (unit instanceof UnitLogBase && ((UnitLogBase) unit).isUse()) {
			UnitLogBase logger = (UnitLogBase) unit;
			if ("D".equals(strType)) {
				logger.debug(strTarget, strMsg);
			} else if ("W".equals(strType)) {
				logger.warn(strTarget, strMsg);
			} else if ("E".equals(strType)) {
				logger.error(strTarget, strMsg);
			} else if ("F".equals(strType)) {
				logger.fatal(strTarget, strMsg);
			} else if ("T".equals(strType)) {
				logger.trace(strTarget, strMsg);
			} else {
				// Any type other than D, W, E, F or T, including "I" and null, is logged as info.
				logger.info(strTarget, strMsg);
			}
		} else if (!"D".equals(strType)) {
			// With no usable logger, messages are printed as "[type][target] message".
			System.out.println("[" + strType + "][" + strTarget + "] " + strMsg);
		}
	}
}
