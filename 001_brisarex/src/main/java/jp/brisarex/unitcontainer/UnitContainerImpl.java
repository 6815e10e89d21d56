/*
 * Declares the action, path-listener and quit calls for unit containers, on top of Terminable.
 */
package jp.brisarex.unitcontainer;

public interface UnitContainerImpl extends Terminable
{
	public void doAction();
	public void UnitInterfaceListener(String strPath);
	public void doQuit();
	
}
