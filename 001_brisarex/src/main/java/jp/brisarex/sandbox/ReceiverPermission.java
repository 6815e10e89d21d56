/*
 * Permission named "receiver" with no actions, matched by name as for any BasicPermission.
 */
package jp.brisarex.sandbox;

import java.security.BasicPermission;

/**
 * 受信処理を行うクラスに与える特権
 */
public final class ReceiverPermission extends BasicPermission {

	public ReceiverPermission() {
		super("receiver");
	}
}
