/*
 * Implemented by units that need cleanup; Terminator calls doQuit once per unit.
 */
package jp.brisarex.unitcontainer;

/**
 * 終了時に後始末を行うユニット
 */
public interface Terminable {
	public void doQuit();
}
