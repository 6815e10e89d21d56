/*
 * A process-wide SecurityManager that refuses socket connect, accept and listen unless the target
 * is local or the call stack holds an allowed class. It keeps one lazily created, synchronized map
 * from class name to PermissionCollection. The constructor, addSocketRule and addReceiver write
 * grants into that map, and the stack-walking helpers read them when checkPermission sees a
 * SocketPermission. It also refuses replacement of the security manager and sends an exitVM check
 * to Terminator.
 */
package jp.brisarex.sandbox;

import java.lang.reflect.ReflectPermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.SecurityPermission;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.unitcontainer.UnitContainerImpl;

/**
 * SecurityManager。SocketPermissionによるネットワーク接続を制限する。
 *
 */
public class SandBox extends SecurityManager {
	/**
	 * Wildcard host with all three socket actions. isPrivileged asks whether a class's collection
	 * implies this whole permission, not the specific one being checked.
	 */
	public static final SocketPermission SOCKET_PERMISSION = new SocketPermission("*",
			"accept,connect,listen");
	public static final ReceiverPermission RECEIVER_PERMISSION = new ReceiverPermission();

	private static Map classMap;

	private static SandBox instance;

	private SandBox() {

		addPrivilege("java.net.InetAddress", SOCKET_PERMISSION);
		addPrivilege("jp.brisarex.socket.MonitoringInputStream", RECEIVER_PERMISSION);
		addPrivilege("java.net.URL", SOCKET_PERMISSION);
		addPrivilege("java.net.URLConnection", SOCKET_PERMISSION);
		addPrivilege("java.net.HttpURLConnection", SOCKET_PERMISSION);
		addPrivilege("java.net.JarURLConnection", SOCKET_PERMISSION);
		addPrivilege("sun.net.www.http.HttpClient", SOCKET_PERMISSION);
		addPrivilege("SUN", SOCKET_PERMISSION);
	}

	public void addSocketRule(String path, UnitBaseImpl unit) {
		if (path == null || unit == null)
			return;
		// Only the local unit's container may register a path. The unit must equal the one found
		// under "jp." plus the local unit name and must be a UnitContainerImpl; any other unit,
		// like a null argument, is silently ignored.
		UnitBaseImpl localUnit = JpDetailBean.getInstance().getUnit(
				"jp." + JpDetailBean.getlocalunit());
		if (unit.equals(localUnit) && unit instanceof UnitContainerImpl) {
			addPrivilege(path, SOCKET_PERMISSION);
		}
	}

	public static SandBox getInstance() {
		if (instance == null) {
			instance = new SandBox();
		}
		return instance;
	}

	private static Map getMap() {
		if (classMap == null) {
			classMap = Collections.synchronizedMap(new HashMap());
		}
		return classMap;
	}

	/**
	 * Get-or-create: an unknown class name gets a new empty Permissions stored in the map, so this
	 * always returns a collection.
	 */
	private static PermissionCollection getPermissions(String className) {
		PermissionCollection pc;
		if (getMap().get(className) == null) {
			pc = new Permissions();
			getMap().put(className, pc);
		} else {
			pc = (PermissionCollection) getMap().get(className);
		}
		return pc;
	}

	/**
	 * チェックメソッド。java.net.SocketPermission。
	 *         ローカル接続、Jp系Socketクラス、特権を与えられたクラスからの呼び出しの場合のみ
	 *         ネットワーク接続を許可する。呼び出し元のスタックに特定のクラスが含まれるかを調べて判定する。
	 * @see java.lang.SecurityManager#checkPermission(java.security.Permission)
	 */
	@Override
	public void checkPermission(Permission p) throws SecurityException {
		if (p instanceof SocketPermission) {
			if (p.getName().equals("") || p.getName().replaceFirst(":[0-9-]*$", "").equals("localhost")) {
				LogPrint.setLogPrint("ローカル接続なので接続を許可されます。", "D");
				return;
			}
			if (isJpSocket()) {
				LogPrint.setLogPrint("JpSocketは例外的に接続を許可されます。", "D");
				return;
			}
			if (!isPrivilegedSocket()) {
				LogPrint.setLogPrint("通常のソケットを利用したネットワーク接続は許可されません。", "E");
				LogPrint.setLogPrint("jp.brisarex.socketパッケージ内の各種Socketクラスを利用してください。", "E");
				throw new SecurityException();
			}
			LogPrint.setLogPrint("特権を与えられたクラスなので接続を許可されます。", "D");
			return;
		} else if (p instanceof SecurityPermission) {
			return;
		} else if (p instanceof RuntimePermission) {
			// Exit checks do not throw here; Terminator is invoked and the check then returns
			// normally.
			if ("exitVM".equals(p.getName())) {
				Terminator.getInstance().terminate();
			} else if ("setSecurityManager".equals(p.getName())) {
				// Refusing this keeps SandBox installed once set. Any permission not rejected in
				// this method is granted, because the superclass check is never called.
				throw new SecurityException();
			}
		} else if (p instanceof ReflectPermission) {
			// 特に制限しない
		}
	}

	private static void addPrivilege(String className, Permission permission) {
		PermissionCollection pc = getPermissions(className);
		// Adds nothing when the permission is already implied, so repeated registration leaves a
		// single grant.
		if (!pc.implies(permission)) {
			pc.add(permission);
		}
	}

	private static boolean isPrivileged(String className, Permission permission) {
		Map map = getMap();
		PermissionCollection pc;

		if (map.get(className) == null) {
			return false;
		}
		pc = (PermissionCollection) map.get(className);
		if (pc.implies(permission)) {
			return true;
		}
		return false;
	}

	/**
	 * ネットワーク処理に関係するか
	 *
	 */
	public static boolean isNetworkedProcess() {
		// Frame 0 is this method and frame 1 its caller, so the scan starts at index 2 and is true
		// if any deeper frame's class holds either grant.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();

		// 実行されているクラスの確認
		for (int i = 2; i < stackTrace.length; i++) {
			// SocketPermission
			if (isPrivileged(stackTrace[i].getClassName(), SOCKET_PERMISSION)) {
				return true;
			}
			// ReceiverPermission
			if (isPrivileged(stackTrace[i].getClassName(), RECEIVER_PERMISSION)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ソケットの特権を与えられたクラスから呼ばれているか
	 *
	 */
	public static boolean isPrivilegedSocket() {
		// When called from checkPermission, index 2 is the frame that invoked checkPermission, so
		// only code beneath the security manager is considered.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();

		// 実行されているクラスの確認
		for (int i = 2; i < stackTrace.length; i++) {
			// SocketPermission
			if (isPrivileged(stackTrace[i].getClassName(), SOCKET_PERMISSION)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ネットワーク処理に関係するかのチェック.
	 * <p>
	 * Jp系Socketクラスかのチェック
	 *
	 * @return ネットワーク処理に関係ある場合はtrue
	 *
	 */
	public static boolean isJpSocket() {
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();

		// 実行されているクラスの確認
		for (int i = 2; i < stackTrace.length; i++) {
			// Only these five exact class names match; a subclass under another name does not.
			if (stackTrace[i].getClassName().equals(
					"jp.brisarex.socket.JpSocket")) {
				return true;
			} else if (stackTrace[i].getClassName().equals(
					"jp.brisarex.socket.JpSSLSocket")) {
				return true;
			} else if (stackTrace[i].getClassName().equals(
					"jp.brisarex.socket.JpServerSocket")) {
				return true;
			} else if (stackTrace[i].getClassName().equals(
					"jp.brisarex.socket.JpDatagramSocket")) {
				return true;
			} else if (stackTrace[i].getClassName().equals(
					"jp.brisarex.socket.JpMulticastSocket")) {
				return true;
			}
		}
		return false;
	}

	public static void addReceiver(String className) {
		PermissionCollection pc = getPermissions(className);
		if (!pc.implies(RECEIVER_PERMISSION)) {
			pc.add(RECEIVER_PERMISSION);
		}
	}

}
