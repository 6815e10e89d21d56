/*
 * Logger contract used by LogPrint, which checks isUse before calling one of the six level methods
 * with the target name and the message.
 */
package jp.brisarex;

/**
 * ロガーユニットのインターフェース。LogPrintが既定のロガーに出力する。
 */
public interface UnitLogBase {

	public boolean isUse();

	public void info(String objTarget, String strOut);

	public void debug(String objTarget, String strOut);

	public void warn(String objTarget, String strOut);

	public void error(String objTarget, String strOut);

	public void fatal(String objTarget, String strOut);

	public void trace(String objTarget, String strOut);
}
