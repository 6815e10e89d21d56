/*
 * Contract every unit implements: an action entry point and a listener that receives a keyword.
 */
package jp.brisarex;

/**
 * ユニットのインターフェース。
 * JpCommandの「jp.xxx;」でdoActionが、リスナー登録された情報の変更でUnitInterfaceListenerが呼ばれる。
 */
public interface UnitBaseImpl {

	public void doAction();

	public void UnitInterfaceListener(String strKeyWord);

}
