/*
 * Runs the root "brisarex" unit, a lazily created singleton that owns the system-wide unit
 * registry. Units, which are jar plug-ins, live in a tree of per-unit registries obtained through
 * JpDetailBean. Their paths are stored as "MyJpPath" and "ParentJpPath" entries in each unit's
 * detail bean. The class attaches, copies, moves and removes units, and creates proxy units that
 * mirror a base unit. It keeps a "ProxyCount" entry on each base unit in step with those proxies.
 * Most structural changes end with a JpCommandRunning call that repaints the navigation tree, so
 * the view follows the registry.
 */
package jp.brisarex;

import java.util.List;

import javax.swing.JOptionPane;

import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpPath;
import jp.brisarex.jplink.jplink;
import jp.brisarex.sandbox.Terminator;
import jp.brisarex.unitcontainer.Terminable;
import jp.brisarex.unitloader.UnitJarLoader;
import jp.brisarex.unitloader.UnitLoader;

public class common extends UnitBaseCtrl {

	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static common cmn = null ;

	private common(){
		// Fills this unit's own detail bean. Subscribing to "JarSet" and "SystemExit" routes
		// writes to those keys into UnitInterfaceListener. Marking it a daemon keeps it out of the
		// JarUnitList that the listener builds.
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this) ;
		myUdb.setString( "UnitName" , "JpSystem" ) ;
		myUdb.setString( "version" , "6.1.6" ) ;
		myUdb.setString( "creator" , "Example Works" ) ;
		myUdb.setString( "since" , "1998.9.12" ) ;
		myUdb.addUnitListener( "JarSet" ) ;
		myUdb.addUnitListener( "SystemExit" ) ;
		myUdb.setDaemon( true ) ;
	}

	/**
	 * Creates the instance on the first call and registers it with UnitLoader under "brisarex".
	 * Every later call returns that same object without registering it again.
	 */
	public static common getInstance(){
		if( cmn == null ){
			cmn = new common() ;
			UnitLoader.setUnit( "brisarex" , cmn ) ;
		}
		return cmn ;
	}

	public void doAction(){
	}

	public void setJarFolder( String strPlugInPath ){
		UnitJarLoader.setJarFolderUnit( strPlugInPath );
	}

	public void setJarFile( String strPlugInPath ){
		UnitJarLoader.setJarFileUnit( strPlugInPath );
	}

	/**
	 * Reacts to the two subscribed keys. "JarSet" reloads the plug-in folder it names and
	 * republishes the unit lists. "SystemExit" shuts the process down, but only when its value
	 * matches the local unit id.
	 */
	public void UnitInterfaceListener(String strKeyWord) {
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		if ("JarSet".equals(strKeyWord)) {
			String strJarDir = myUdb.getString("JarSet");
			// JarSet must already hold a folder path here; a null value would make trim throw
			// NullPointerException.
			setJarFolder(strJarDir.trim());

			JpDetailBean JpUnit = JpDetailBean.getInstance();
			List<String> listPluginName = JpUnit.getJpUnitNameList();
			String strJarRootUnitList = "";
			String strJarUnitList = "";
			String strJarUnitNameList = "";
			// Despite its name, the flag becomes true once one entry has been written, so later
			// entries get a leading comma. For example, with root units a (daemon), b and c (no
			// view name), the lists become "a,b,c", "b,c" and "b:B,c:c".
			boolean blnFirst = false;
			for (int intCopyPlug = 0; intCopyPlug < listPluginName.size(); intCopyPlug++) {
				String strPlugName = listPluginName
						.get(intCopyPlug);
				UnitBaseImpl tmpUnit = JpUnit.get(strPlugName);

				// Only real units count for the filtered lists: null entries and proxies are
				// skipped. Daemons and the local unit are excluded as well.
				if (!(tmpUnit == null) && !(tmpUnit instanceof ProxyUnit)) {
					UnitDetailBean tmpUdb = JpDetailBean
							.getUnitDetail(tmpUnit);
					if (!tmpUdb.isDaemon()
							&& (!strPlugName.equals(JpDetailBean
									.getlocalunit()))) {
						if (blnFirst) {
							strJarUnitList += ",";
						}
						strJarUnitList += strPlugName;

						String strUnitName = JpUnit
								.getUnitViewName(strPlugName);
						if (strUnitName == null) {
							strUnitName = strPlugName;
						}
						if (blnFirst) {
							strJarUnitNameList += ",";
						}
						strJarUnitNameList += strPlugName + ":" + strUnitName;
						blnFirst = true;
					}
				}

				// The root list takes every name, proxies and daemons included, so its comma
				// depends only on the loop index.
				if (intCopyPlug > 0) {
					strJarRootUnitList += ",";
				}
				strJarRootUnitList += strPlugName;
			}

			// The lists are published through commands rather than set directly, presumably so
			// they pass through the usual setString handling. Each value is wrapped in single
			// quotes inside the command text.
			JpCommandRunning("jp.brisarex.setString('JarRootUnitList','"
					+ strJarRootUnitList + "');");
			JpCommandRunning("jp.brisarex.setString('JarUnitList','"
					+ strJarUnitList + "');");
			JpCommandRunning("jp.brisarex.setString('JarUnitNameList','"
					+ strJarUnitNameList + "');");
		} else if ("SystemExit".equals(strKeyWord)) {
			String strSystemExit = myUdb.getString("SystemExit");
			// Returns unless the value equals the local unit id, so a SystemExit meant for another
			// node is ignored.
			if ((strSystemExit == null)
					|| (!(strSystemExit != null && strSystemExit
							.equals(JpDetailBean.getlocalunit()))))
				return;
			LogPrint.setLogPrint("commonでおわります", "I");

			// Terminator runs before System.exit, so registered shutdown work happens before the
			// JVM stops.
			Terminator.getInstance().terminate();

			System.exit(0);
		}
	}

	/**
	 * Shuts down unconditionally, with no local-unit check as in the SystemExit branch.
	 */
	public void forceout() {
		Terminator.getInstance().terminate();
		System.exit(0);
	}

	public UnitBaseImpl setUnit( String UnitClassNM ){
		return UnitLoader.setUnit( UnitClassNM );
	}

	public void setUnit(String UnitClassNM, UnitBaseImpl untCtrl) {
		UnitLoader.setUnit(UnitClassNM, untCtrl);
	}

	public UnitBaseImpl setUnit( String UnitClassNM , String strCtrlClass )
	{
		return UnitLoader.setUnit( UnitClassNM , strCtrlClass );
	}

	/**
	 * Looks up both units from the root registry. It then stores the source value under the target
	 * key, and returns false if either unit or the source value is missing. No listener is
	 * notified, unlike the JpPath overload.
	 */
	public boolean setCopyObject(String strFromUnit, String strFromKeyWord,
			String strToUnit, String strToKeyWord) {
		UnitBaseImpl FromUnit = JpDetailBean.getInstance().getUnit(strFromUnit);
		UnitBaseImpl ToUnit = JpDetailBean.getInstance().getUnit(strToUnit);
		if ((FromUnit == null) || (ToUnit == null))
			return false;
		else
		{
			UnitDetailBean FromUnitUdb = JpDetailBean.getUnitDetail(FromUnit);
			UnitDetailBean ToUnitUdb = JpDetailBean.getUnitDetail(ToUnit);
			if (FromUnitUdb.get(strFromKeyWord) == null) {
				return false;
			}

			ToUnitUdb.set(strToKeyWord, FromUnitUdb.get(strFromKeyWord));
		}
		return true;
	}

	/**
	 * Both paths must point at data entries or IllegalArgumentException is thrown before anything
	 * changes.
	 */
	public void setCopyObject(JpPath srcPath, JpPath destPath) throws IllegalArgumentException {
		if (!srcPath.isData()) {
			throw new IllegalArgumentException("コピー元が情報パスではありません。");
		} else if (!destPath.isData()) {
			throw new IllegalArgumentException("コピー先が情報パスではありません。");
		}

		JpDetailBean.getUnitDetail(destPath.getUnit())
				.set(destPath.getDataKey(), srcPath.getDataObject());
		// Calls the destination's listener with the key afterwards, so the unit reacts as if the
		// value had been set through its own interface.
		destPath.getUnit().UnitInterfaceListener(destPath.getDataKey());
	}

	/**
	 * Moves an object kept under strKeepName in strKeepUnit underneath strSuperUnit, renaming it
	 * to strUnitName. It first copies the object into this root unit under the same key. If it is
	 * a unit, it is re-pathed and attached, and the temporary key is removed. The result is false
	 * and an error is logged on any failure.
	 */
	public boolean setSubUnit(String strSuperUnit, String strUnitName,
			String strKeepUnit, String strKeepName) {
		UnitBaseImpl ctrlSuperUnit = JpDetailBean.getInstance().getUnit(
				strSuperUnit);
		boolean blnRet = false;
		if (ctrlSuperUnit != null) {
			boolean blnCopy = setCopyObject(strKeepUnit, strKeepName,
					"jp.brisarex", strKeepName);

			if (!blnCopy) {
				LogPrint.setLogPrint("指定されたオブジェクトの下層化に失敗しました。オブジェクトが取得できませんでした。"
						+ "CopyObjectErr"
						+ "["
						+ strKeepUnit
						+ ":"
						+ strKeepName + "]", "E");

				return blnRet;
			}

			UnitDetailBean thisUdb = JpDetailBean.getUnitDetail(this);

			// A missing or non-unit value leaves blnRet false, so the failure message below is
			// logged. In that case the copied entry stays in this unit.
			if ((thisUdb.get(strKeepName) == null)
					|| (!(thisUdb.get(strKeepName) instanceof UnitBaseImpl))) {
				;
			} else {
				UnitBaseImpl targetUnit = (UnitBaseImpl) thisUdb
						.get(strKeepName);
				UnitDetailBean Udb = JpDetailBean.getUnitDetail(targetUnit);

				Udb.setUnitNM(strUnitName);
				JpDetailBean.setUnitName(targetUnit, strUnitName);
				Udb.setString("ThisUnitName", strUnitName);

				// The three leading characters are dropped, so "jp.brisarex" plus "tools" becomes
				// "brisarex.tools". The setUnit call below then derives MyJpPath again from the
				// parent's own MyJpPath.
				Udb.setString(
						"MyJpPath",
						(strSuperUnit + "." + strUnitName).substring(3));
				Udb.setString("ParentJpPath", strSuperUnit);
				JpDetailBean.setUnitDetail(targetUnit, Udb);
				JpDetailBean.setInstance(targetUnit);
				setUnit(ctrlSuperUnit, targetUnit);

				JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
				thisUdb.remove(strKeepName);
				blnRet = true;
			}
		}
		if (!blnRet) {
			LogPrint.setLogPrint("指定されたオブジェクトの下層化に失敗しました。", "E");
		}

		return blnRet;
	}

	/**
	 * Attaches a child unit to a parent's registry under the child's UnitNM. The child's MyJpPath
	 * becomes the parent's MyJpPath plus the child's unit name; for example, "brisarex.tools" and
	 * "calc" give "brisarex.tools.calc". ParentJpPath becomes the parent's path, and a null path
	 * is written as "null" by String.valueOf.
	 */
	public void setUnit(UnitBaseImpl ctrlSuperUnit, UnitBaseImpl ctrlChildUnit) {
		UnitDetailBean UdbSuperUnit = JpDetailBean.getUnitDetail(ctrlSuperUnit);
		UnitDetailBean UdbSubUnit = JpDetailBean.getUnitDetail(ctrlChildUnit);

		String ParentJpPath = UdbSuperUnit.getString("MyJpPath");
		UdbSubUnit.setString("MyJpPath", ParentJpPath + "."
				+ JpDetailBean.getUnitName(ctrlChildUnit));

		UdbSubUnit.setString("ParentJpPath", String.valueOf(ParentJpPath));
		JpDetailBean.setUnitDetail(ctrlChildUnit, UdbSubUnit);

		JpDetailBean JpSystemDetail = JpDetailBean.getInstance(ctrlSuperUnit);

		UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrlChildUnit);

		String UnitClassNM = Udb.getUnitNM();
		// A child loaded without its own class loader inherits the parent's. Later units created
		// under it by the three-argument setUnit(String, String, String) can then load classes
		// from the same jar.
		if (Udb.get("ClassLoader") == null) {
			Udb
					.set("ClassLoader", JpDetailBean.getUnitDetail(
							ctrlSuperUnit).get("ClassLoader"));
		}

		JpSystemDetail.set(UnitClassNM, ctrlChildUnit);
		// The parent's registry is written back after the new entry is added, so the addition is
		// kept under the parent.
		JpDetailBean.setInstance(ctrlSuperUnit, JpSystemDetail);

		JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
	}

	/**
	 * Empty names are ignored. A null parent lookup or a jar that yields no unit makes the call do
	 * nothing.
	 */
	public void setSubUnit(String strSuperUnit, String strSubUnitFile) {
		if (("".equals(strSuperUnit)) || ("".equals(strSubUnitFile)))
			return;
		UnitBaseImpl ctrlSuperUnit = JpDetailBean.getInstance().getUnit(
				strSuperUnit);

		UnitBaseImpl ctrlSubUnit = UnitJarLoader.getJarUnit(strSubUnitFile);
		if ((ctrlSuperUnit == null) || (ctrlSubUnit == null))
			;
		else {
			setUnit(ctrlSuperUnit, ctrlSubUnit);
			JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
		}
	}

	/**
	 * Works like the two-argument attach but uses strUnitName as the registry key instead of the
	 * child's UnitNM. It also registers the child's own registry via setInstance(child). It does
	 * not repaint the tree; callers do that.
	 */
	public void setUnit(UnitBaseImpl ctrlSuperUnit,
			UnitBaseImpl ctrlChildUnit, String strUnitName) {
		UnitDetailBean UdbSuperUnit = JpDetailBean.getUnitDetail(ctrlSuperUnit);
		UnitDetailBean UdbSubUnit = JpDetailBean.getUnitDetail(ctrlChildUnit);

		String ParentJpPath = UdbSuperUnit.getString("MyJpPath");
		UdbSubUnit.setString("MyJpPath", ParentJpPath + "."
				+ JpDetailBean.getUnitName(ctrlChildUnit));

		UdbSubUnit.setString("ParentJpPath", String.valueOf(ParentJpPath));
		JpDetailBean.setUnitDetail(ctrlChildUnit, UdbSubUnit);

		JpDetailBean JpSystemDetail = JpDetailBean.getInstance(ctrlSuperUnit);

		UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrlChildUnit);

		if (Udb.get("ClassLoader") == null) {
			Udb
					.set("ClassLoader", JpDetailBean.getUnitDetail(
							ctrlSuperUnit).get("ClassLoader"));
		}

		JpSystemDetail.set(strUnitName, ctrlChildUnit);
		JpDetailBean.setInstance(ctrlChildUnit);
		JpDetailBean.setInstance(ctrlSuperUnit, JpSystemDetail);
	}

	/**
	 * Resolves the path in the root registry and hands the unit, possibly null, to the unit-based
	 * overload.
	 */
	public void setProxyUnit(String strUnit, String strUnitName) {
		UnitBaseImpl ctrlCopyBaseUnit = JpDetailBean.getInstance().getUnit(
				strUnit);

		setProxyUnit(ctrlCopyBaseUnit, strUnitName);
	}

	/**
	 * Creates a root-level proxy for a unit reached through the jplink unit. The path's last
	 * dotted segment is the link id. Nothing happens unless jplink holds a UnitInformation stored
	 * under "<linkId>.UnitInformation".
	 */
	public void setLinkProxyUnit(String strUnit, String strUnitName) {
		LogPrint.setLogPrint(this, "strUnit = " + strUnit, "D");
		LogPrint.setLogPrint(this, "strUnitName = " + strUnitName, "D");

		if (strUnit.indexOf("jp.brisarex.jplink") >= 0) {
			UnitBaseImpl ctrlLinkUnit = JpDetailBean.getInstance().getUnit(
					"jp.brisarex.jplink");
			UnitDetailBean myUdb = JpDetailBean.getUnitDetail(ctrlLinkUnit);
			String strLinkId = strUnit.substring(strUnit.lastIndexOf(".") + 1);
			String strOldLinkId = jplink.getOldLinkName(strLinkId);
			LogPrint.setLogPrint(this, "strLinkId = " + strLinkId, "D");
			LogPrint.setLogPrint(this, "strOldLinkId = " + strOldLinkId, "D");

			if (myUdb.get(strLinkId + ".UnitInformation") instanceof UnitInformation) {
				UnitInformation info = (UnitInformation) myUdb
						.get(strLinkId + ".UnitInformation");
				String strCopyBaseUnitPath = "";
				String ProxyPath = "jp." + strUnitName;
				// A link id containing "brisarex" means the remote root was published; its
				// "jp.brisarex" prefix is rewritten to "jp.<linkId>" so paths resolve through the
				// link.
				if (strLinkId.indexOf("brisarex") >= 0) {
					String strInformation = info.getInformation().replaceAll(
							"jp.brisarex", "jp." + strLinkId);
					info = new UnitInformation(strInformation, false);
					strCopyBaseUnitPath = strUnit + "." + strUnitName;
				} else {
					UnitInfoData infoUnitPath = info
							.getUnitInfoData("INFO_UNIT_PATH");
					UnitInfoData infoThisUnit = info
							.getUnitInfoData("INFO_THIS_UNIT_NAME");

					String unitPath = null;
					String strThisUnit = strOldLinkId;
					String strInformation = info.getInformation();

					// When the link was renamed, old-id paths are rewritten to the new id.
					// Otherwise the first recorded INFO_UNIT_PATH, or the link-id prefix, is
					// rewritten according to how strUnitName relates to the link id.
					if (!strOldLinkId.equals(strLinkId)) {
						strInformation = strInformation.replaceAll(
								"jp." + strOldLinkId, "jp." + strLinkId);
					} else if ((strUnitName.equals(strLinkId))
							|| (strUnitName.indexOf(strLinkId) != 0)
							|| (strLinkId.length() + 14 != strUnitName.length())) {
						if (infoUnitPath.size() > 0) {
							unitPath = infoUnitPath.get(0);
							strInformation = strInformation.replaceAll(
									unitPath, "jp." + strLinkId);
						}
					} else {
						strInformation = strInformation.replaceAll("jp."
								+ strLinkId, "jp." + strUnitName);
					}

					if (infoThisUnit.size() > 0) {
						strThisUnit = infoThisUnit.get(0);
					}
					info = new UnitInformation(strInformation, false);
					// The tree path points at the named unit beneath the link: the first
					// INFO_THIS_UNIT_NAME entry when present, otherwise the old link id.
					strCopyBaseUnitPath = strUnit + "." + strThisUnit;
				}

				info.setProxyPath(ProxyPath);
				info.setTreePath(strCopyBaseUnitPath);
				ProxyUnit ctrlProxy = new ProxyUnit(info, strUnitName);
				// The proxy is added straight to the root registry. The proxy count is not
				// incremented here, unlike the other proxy builders.
				JpDetailBean.getInstance().set(strUnitName, ctrlProxy);
				JpDetailBean.setInstance(ctrlProxy);
				JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			}
		}
	}

	/**
	 * Creates a proxy named strUnitName under strSuperUnit for the unit at strCopyBaseUnitPath. It
	 * logs an error and changes nothing when the base or the parent cannot be found.
	 */
	public void setProxyUnit(String strCopyBaseUnitPath, String strUnitName,
			String strSuperUnit) {
		UnitBaseImpl ctrlCopyBaseUnit = JpDetailBean.getInstance().getUnit(
				strCopyBaseUnitPath);

		// Follow the proxy chain; stop at the last proxy whose target cannot be found
		while (ctrlCopyBaseUnit instanceof ProxyUnit) {
			ProxyUnit pxyUnit = (ProxyUnit) ctrlCopyBaseUnit;
			UnitBaseImpl baseUnit = JpDetailBean.getInstance().getUnit(
					pxyUnit.getStrReflectUnit());
			if (baseUnit == null) {
				break;
			}
			ctrlCopyBaseUnit = baseUnit;
		}

		UnitBaseImpl ctrlSuperUnit = JpDetailBean.getInstance().getUnit(
				strSuperUnit);
		if ((ctrlCopyBaseUnit == null) || (ctrlSuperUnit == null)) {
			LogPrint.setLogPrint("ProxyUniがt設定できませんでした。\nstrUnit = "
					+ strCopyBaseUnitPath + "\nstrUnitName = " + strUnitName
					+ "\nstrSuperUnit = " + strSuperUnit, "E");
		}

		else {
			UnitInformation info = null;

			String ProxyPath = "";
			// Still holding a proxy means the chain broke at a missing target. That proxy's
			// information is reused as is, and the proxy path is built from the parent.
			if ((ctrlCopyBaseUnit instanceof ProxyUnit)) {
				info = ((ProxyUnit) ctrlCopyBaseUnit).getUnitInformation();
				ProxyPath = strSuperUnit + "." + strUnitName;
			} else {
				info = new UnitInformation(ctrlCopyBaseUnit, strSuperUnit + "."
						+ strUnitName);

				// Information built from a real unit is re-created from its own text with the flag
				// set to true. Its proxy path is "jp." plus the name, even though the proxy is
				// attached under strSuperUnit.
				info = new UnitInformation(info.getInformation(), true);
				ProxyPath = "jp." + strUnitName;
			}

			info.setProxyPath(ProxyPath);
			info.setTreePath(strCopyBaseUnitPath);
			ProxyUnit ctrlProxy = new ProxyUnit();
			ctrlProxy.setUnitInformation(info);
			setUnit(ctrlSuperUnit, ctrlProxy, strUnitName);

			// Counting happens after attaching because incrementProxyCount reads the proxy's
			// reflected unit from the information set above.
			incrementProxyCount(ctrlProxy);
			JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
		}
	}

	/**
	 * Creates a root-level proxy named strUnitName for the given unit, following proxy chains to
	 * the base. Its tree path is "jp." plus the base's MyJpPath, and the proxy's own MyJpPath is
	 * just the name.
	 */
	public void setProxyUnit(UnitBaseImpl ctrlCopyBaseUnit, String strUnitName) {
		// Follow the proxy chain; stop at the last proxy whose target cannot be found
		while (ctrlCopyBaseUnit instanceof ProxyUnit) {
			ProxyUnit pxyUnit = (ProxyUnit) ctrlCopyBaseUnit;
			UnitBaseImpl baseUnit = JpDetailBean.getInstance().getUnit(
					pxyUnit.getStrReflectUnit());
			if (baseUnit == null) {
				break;
			}
			ctrlCopyBaseUnit = baseUnit;
		}
		// A null unit, including one passed in after a failed lookup, only logs an error.
		if (ctrlCopyBaseUnit == null) {
			LogPrint.setLogPrint("JpCommand :: 解析", "setProxyUnit ユニットがありません ",
					"E");
		} else {
			UnitInformation info = null;

			UnitDetailBean myUdb = JpDetailBean.getUnitDetail(ctrlCopyBaseUnit);

			String strCopyBaseUnitPath = "jp."
					+ myUdb.getString("MyJpPath");
			String ProxyPath = "jp." + strUnitName;
			if ((ctrlCopyBaseUnit instanceof ProxyUnit)) {
				info = ((ProxyUnit) ctrlCopyBaseUnit).getUnitInformation();
			} else {
				info = new UnitInformation(ctrlCopyBaseUnit, "jp." + strUnitName);

				info = new UnitInformation(info.getInformation(), true);
			}

			info.setProxyPath(ProxyPath);
			info.setTreePath(strCopyBaseUnitPath);
			ProxyUnit ctrlProxy = new ProxyUnit();
			ctrlProxy.setUnitInformation(info);
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrlProxy);
			Udb.setUnitNM(strUnitName);
			Udb.setString("MyJpPath", strUnitName);
			JpDetailBean.getInstance().set(strUnitName, ctrlProxy);
			JpDetailBean.setInstance(ctrlProxy);

			incrementProxyCount(ctrlProxy);
			JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
		}
	}

	/**
	 * Lazily creates the proxy child that mirrors the child unitName of the unit superProxyUnit
	 * reflects. It returns at once if that proxy child already exists.
	 */
	public void setSubUnit(ProxyUnit superProxyUnit, String unitName) {
		String unitPath = superProxyUnit.getStrReflectUnit() + "." + unitName;
		UnitDetailBean superUdb = JpDetailBean.getUnitDetail(superProxyUnit);
		String strCopyBaseUnitPath = "jp." + superUdb.getString("MyJpPath");
		String proxyPath = strCopyBaseUnitPath + "." + unitName;

		UnitBaseImpl baseUnit = JpDetailBean.getInstance().getUnit(unitPath);
		UnitBaseImpl myUnit = JpDetailBean.getInstance().getUnit(proxyPath);

		if (myUnit != null) {
			return;
		}
		// When the base child exists locally, its information text is copied with every base path
		// rewritten to the proxy path. The new proxy is then attached under the super proxy and
		// only that node is repainted.
		if (baseUnit != null) {
			UnitInformation baseInfo = JpDetailBean.getUnitInformation(baseUnit);
			String strInformation = baseInfo.getInformation().replaceAll(
					unitPath, proxyPath);
			UnitInformation info = new UnitInformation(strInformation, false);
			info.setProxyPath(proxyPath);
			info.setTreePath(unitPath);

			LogPrint.setLogPrint("proxyPath:" + proxyPath, "D");
			LogPrint.setLogPrint("unitPath  :" + unitPath, "D");

			ProxyUnit ctrlProxy = new ProxyUnit(info, unitName);
			setUnit(superProxyUnit, ctrlProxy, unitName);

			JpCommandRunning("jp.brisarex.navigate.setNodeRepaint('" + proxyPath
					+ "');");
		} else {
			// With no local base child, the proxy path is rebuilt from the super proxy's recorded
			// ProxyPath. Only link-sent units are handled; any other missing base leaves nothing
			// created.
			UnitInformation info = JpDetailBean.getUnitInformation(superProxyUnit);

			proxyPath = info.getProxyPath() + "." + unitName;
			strCopyBaseUnitPath = superProxyUnit.getStrReflectUnit();
			int comlength = strCopyBaseUnitPath.indexOf("jp.brisarex.jplink.sendUnit.");

			if (comlength == 0) {
				// The rest must be "<link>.<unit...>", so "jp.brisarex.jplink.sendUnit.L1.tools"
				// with unitName "calc" gives link "L1" and remote path "jp.tools.calc". Without a
				// dot there, substring throws StringIndexOutOfBoundsException.
				String linkWord = strCopyBaseUnitPath.substring("jp.brisarex.jplink.sendUnit.".length());
				String linkname = linkWord.substring(0, linkWord.indexOf("."));
				String superUnitName = linkWord.substring(linkWord.indexOf(".") + 1);
				String superUnitPath = "jp." + superUnitName + "." + unitName;

				LogPrint.setLogPrint("linkname     :" + linkname, "D");
				LogPrint.setLogPrint("superUnitPath:" + superUnitPath, "D");
				LogPrint.setLogPrint("proxyPath  :" + proxyPath, "D");

				// Asks the remote side, over the same link, to send back the child's unit
				// information. The proxy cannot be built until that answer arrives.
				String jpCommand = "jp.brisarex.jplink.sendUnit." + linkname + 
					".brisarex.navigate.returnUnitInformation('" + 
					linkname + "','" + superUnitPath + "','" + 
					proxyPath + "');";

				LogPrint.setLogPrint("jpCommand     :" + jpCommand, "D");
				JpCommandRunning(jpCommand);
			}
		}
	}

	/**
	 * Adds one to the reflected unit's ProxyCount through a setString command. When the reflected
	 * unit is itself a proxy, the count is left alone.
	 */
	private void incrementProxyCount(ProxyUnit ctrlProxy) {
		String strCopyBaseUnitPath = ctrlProxy.getStrReflectUnit();
		UnitBaseImpl ctrlCopyBaseUnit = JpDetailBean.getInstance().getUnit(
				ctrlProxy.getStrReflectUnit());

		if (!(ctrlCopyBaseUnit instanceof ProxyUnit)) {
			int intProxyCount = getProxyCount(ctrlCopyBaseUnit) + 1;
			JpCommandRunning(strCopyBaseUnitPath + ".setString('ProxyCount','"
					+ intProxyCount + "');");
		}
	}

	/**
	 * Subtracts one from the reflected unit's ProxyCount, so a stored "3" becomes "2". A missing
	 * or proxy target is skipped.
	 */
	private void decrementProxyCount(ProxyUnit ctrlProxy) {
		String strCopyBaseUnitPath = ctrlProxy.getStrReflectUnit();
		UnitBaseImpl ctrlCopyBaseUnit = JpDetailBean.getInstance().getUnit(
				ctrlProxy.getStrReflectUnit());

		if ((ctrlCopyBaseUnit == null)
				|| ((ctrlCopyBaseUnit instanceof ProxyUnit)))
			;
		else {
			int intProxyCount = getProxyCount(ctrlCopyBaseUnit) - 1;
			JpCommandRunning(strCopyBaseUnitPath + ".setString('ProxyCount','"
					+ intProxyCount + "');");
		}
	}

	/**
	 * Reads ProxyCount as an integer. For a proxy, it follows the tree path recursively to the
	 * base unit first and returns that count. Null units, absent entries and unparsable text all
	 * yield 0, the last also logging an error.
	 */
	private int getProxyCount(UnitBaseImpl ctrlUnit) {
		int intProxyCount = 0;
		if (ctrlUnit != null) {
			if ((ctrlUnit instanceof ProxyUnit)) {
				ProxyUnit Punit = (ProxyUnit) ctrlUnit;
				UnitBaseImpl ctrlBaseUnit = JpDetailBean.getInstance().getUnit(
						Punit.getUnitInformation().getTreePath());
				if (ctrlBaseUnit != null) {
					return getProxyCount(ctrlBaseUnit);
				}
			}
			UnitDetailBean UdbSuper = JpDetailBean.getUnitDetail(ctrlUnit);
			if (UdbSuper.getString("ProxyCount") != null)
				try {
					intProxyCount = Integer.valueOf(
							UdbSuper.getString("ProxyCount")).intValue();
				} catch (NumberFormatException e) {
					LogPrint.setLogPrint("JpCommand :: 解析",
							"ProxyCount異常 差し替えを行います ", "E");
				}
		}
		return intProxyCount;
	}

	/**
	 * Returns false only for empty names. Otherwise it delegates to the jar loader and reports
	 * true regardless of what loading does.
	 */
	public static boolean setSubFolderUnit( String strSuperUnit , String strSubFolder )
	{
		if( ( "".equals( strSuperUnit ) ) || ( "".equals( strSubFolder ) ) )
			return( false ) ;

		UnitJarLoader.setJarFolderSubUnit( strSuperUnit , strSubFolder ) ;
		return( true ) ;
	}

	/**
	 * Instantiates strCtrlClass with the parent's class loader and attaches it as UnitClassNM
	 * under strSuperUnit. It returns null when the parent, its loader or the class instance is
	 * missing.
	 */
	public UnitBaseImpl setUnit( String UnitClassNM , String strCtrlClass , String strSuperUnit )
	{
		UnitBaseImpl getCtrl = null ;
		UnitBaseImpl ctrlSuperUnit = JpDetailBean.getInstance().getUnit( strSuperUnit ) ;
		if( ctrlSuperUnit != null ){
			UnitDetailBean Udb = JpDetailBean.getUnitDetail( ctrlSuperUnit ) ;
			ClassLoader Loader = ( ClassLoader )Udb.get( "ClassLoader" ) ;
			if( Loader != null ){
				getCtrl = UnitLoader.getUnitBaseImpl( strCtrlClass , Loader ) ;
				if( getCtrl != null ){
					UnitDetailBean Udb2 = JpDetailBean.getUnitDetail( getCtrl ) ;
					String strMyJpPath = strSuperUnit + "." + UnitClassNM ;
					// Everything up to the first dot is dropped. For example, "jp.brisarex.tools"
					// with "calc" gives MyJpPath "brisarex.tools.calc" and ParentJpPath
					// "brisarex.tools".
					if( strMyJpPath.indexOf( "jp." ) > -1 ){
						int intFirstDot = strMyJpPath.indexOf( "." ) ;
						strMyJpPath = strMyJpPath.substring( intFirstDot + 1 , strMyJpPath.length() ) ;
					}
					Udb2.setString( "MyJpPath" , strMyJpPath ) ;

					String strParentJpPath = "" ;
					if( strMyJpPath.lastIndexOf( "." ) > 0 ){
						strParentJpPath = strMyJpPath.substring( 0 , strMyJpPath.lastIndexOf( "." ) ) ;
					}
					Udb2.setString( "ParentJpPath" , strParentJpPath ) ;
					Udb2.setUnitNM( UnitClassNM ) ;
					String UnitName = Udb2.getString( "UnitName" ) ;
					// A unit that sets no display name of its own gets its registry name as
					// UnitName.
					if( UnitName == null )
						Udb2.setString( "UnitName" , UnitClassNM ) ;

					JpDetailBean.setUnitDetail( getCtrl , Udb2 ) ;
					JpDetailBean.setUnitName( getCtrl , UnitClassNM ) ;
					setUnit( ctrlSuperUnit , getCtrl ) ;
				}
				// The parent's lists are rebuilt whenever the loader exists, even if loading
				// failed. They include every child and are formatted like the JarSet lists, with a
				// comma before each entry but the first.
				JpDetailBean JpUnit = JpDetailBean.getInstance( ctrlSuperUnit ) ;
				List<String> listPluginName = JpUnit.getJpUnitNameList();
				String strUnitList = "" ;
				String strUnitNameList = "" ;
				for( int intCopyPlug = 0 ; intCopyPlug < listPluginName.size() ; intCopyPlug++ ){
					String strPlugName = listPluginName.get( intCopyPlug ) ;
					if( intCopyPlug > 0 ){
						strUnitList += "," ;
					}
					strUnitList += strPlugName ;

					String strUnitName = JpUnit.getUnitViewName( strPlugName ) ;
					if( strUnitName == null ){
						strUnitName = strPlugName ;
					}
					if( intCopyPlug > 0 ){
						strUnitNameList += "," ;
					}
					strUnitNameList += strPlugName + ":" + strUnitName ;
				}
				String strJpPath = strSuperUnit ;
				JpCommandRunning( "jp.brisarex.setString('" + strJpPath + ".UnitList','" + strUnitList + "');" ) ;
				JpCommandRunning( "jp.brisarex.setString('" + strJpPath + ".UnitNameList','" + strUnitNameList + "');" ) ;
				JpCommandRunning( "jp.brisarex.navigate.setTreeRepaint();" ) ;
			}
		}
		return( getCtrl ) ;
	}

	/**
	 * Removes a unit given a full path such as "jp.a.b". It walks one registry per segment after
	 * "jp", then shuts down the unit found and drops it from its direct parent's registry. Paths
	 * without a leading "jp" segment and at least two segments do nothing.
	 */
	public void doUnitKill( String strTargetUnit )
	{
		String[] strSuper = strTargetUnit.split( "[.]" ) ;
		UnitBaseImpl ctrl2 = null ;
		JpDetailBean JpSystemDetail = null ;
		String strUnitName = "" ;
		if( ( strSuper.length > 1 ) && ( strSuper[ 0 ].equals( "jp" ) ) ){
			for( int intCount = 0 ; intCount < strSuper.length ; intCount++ ){
				if( intCount == 1 ){
					JpSystemDetail = JpDetailBean.getInstance() ;
					ctrl2 = JpSystemDetail.get( strSuper[ intCount ] ) ;
					strUnitName = strSuper[ intCount ] ;
				}
				if( intCount > 1 ){

					// Each deeper segment is looked up in the previous unit's own registry. A
					// missing registry aborts the walk with an error and leaves everything
					// untouched.
					JpSystemDetail = JpDetailBean.getInstance( ctrl2 ) ;
					if( JpSystemDetail != null ){
						ctrl2 = JpSystemDetail.get( strSuper[ intCount ] ) ;
						strUnitName = strSuper[ intCount ] ;
					}
					else {
						LogPrint.setLogPrint( "jp.brisarex" , "Unit多層化エラー ：SurperUnit未定義 " , "E" ) ;
						ctrl2 = null ;
						break ;
					}
				}
			}
		}
		if( ctrl2 != null ){
			doUnitKill( ctrl2 ) ;
			// Only the last segment's name is removed, from the registry found last, which belongs
			// to the target's parent.
			JpSystemDetail.remove( strUnitName ) ;
			JpCommandRunning( "jp.brisarex.navigate.setTreeRepaint();" ) ;
		}
	}

	/**
	 * Shuts down a unit depth-first: children are handled before the parent's own doQuit and
	 * registry removal. A proxy first lowers its base unit's ProxyCount. A unit without a registry
	 * is not quit or removed here.
	 */
	private void doUnitKill( UnitBaseImpl ubcUnit )
	{
		if( ubcUnit instanceof ProxyUnit ){
			decrementProxyCount( ( ProxyUnit )ubcUnit ) ;
		}
		JpDetailBean JpSystemDetail = JpDetailBean.getInstance( ubcUnit ) ;
		if( JpSystemDetail != null ){
			for( int intCount = 0 ; intCount < JpSystemDetail.size() ; intCount++ ){
				UnitBaseImpl ctrl2 = JpSystemDetail.get( intCount ) ;
				if( ctrl2 != null ){
					doUnitKill( ctrl2 ) ;
				}
			}

			if( ubcUnit instanceof Terminable ){
				Terminable unit = ( Terminable )ubcUnit ;
				unit.doQuit() ;
			}
			JpDetailBean.setRemoveInstance( ubcUnit ) ;
		}
	}

	/**
	 * Shows a modal dialog with the unit's name and version, creator, start entry and this root's
	 * version line. It blocks until dismissed. Absent entries show as blank, and an unknown path
	 * shows nothing.
	 */
	public void viewVersion( String strUnitPath )
	{
		UnitDetailBean thisUdb = JpDetailBean.getUnitDetail( this ) ;

		String strJpversion = "Build on jp tecnology ver " + thisUdb.getString( "version" ) ;

		UnitBaseImpl unitMy = JpDetailBean.getInstance().getUnit( strUnitPath ) ;
		if( unitMy != null ){
			UnitDetailBean myUdb = JpDetailBean.getUnitDetail( unitMy ) ;
			String strUnitName = "" ;
			String strVersion = "";
			String strCreator = "" ;
			String strSince = "" ;

			if( myUdb.getString( "UnitName" ) != null ){
				strUnitName = myUdb.getString( "UnitName" ) ;
			}
			if( myUdb.getString( "version" ) != null ){
				strVersion = myUdb.getString( "version" ) ;
			}
			if( myUdb.getString( "creator" ) != null ){
				strCreator = myUdb.getString( "creator" ) ;
			}
			if( myUdb.getString( "since" ) != null ){
				strSince = myUdb.getString( "since" ) ;
			}

			Object[] msg = { strUnitName + "  ver" + "　" + strVersion , "Creator ：" + strCreator , "Since " + strSince , strJpversion } ;

			JOptionPane.showConfirmDialog( null , msg , "詳細情報" , JOptionPane.DEFAULT_OPTION ) ;
		}
	}

	/**
	 * The file helpers delegate to Util and log success at level D or failure at level E, passing
	 * Util's result through.
	 */
	public boolean mkdir( String strDir )
	{
		boolean ret = Util.md( strDir ) ;
		if( ret ){
			LogPrint.setLogPrint( this , "フォルダ作成に成功しました。" , "D" ) ;
		}
		else{
			LogPrint.setLogPrint( this , "フォルダ作成に失敗しました。" , "E" ) ;
		}
		return( ret ) ;
	}

	public boolean cp( String copyFrom , String copyTo )
	{
		boolean ret = Util.cp( copyFrom , copyTo ) ;
		if( ret ){
			LogPrint.setLogPrint( this , "ファイルのコピーに成功しました。" , "D" ) ;
		}
		else{
			LogPrint.setLogPrint( this , "ファイルのコピーに失敗しました。" , "E" ) ;
		}
		return( ret ) ;
	}

	public boolean rm( String deleteFilePath )
	{
		boolean ret = Util.rm( deleteFilePath ) ;
		if( ret ){
			LogPrint.setLogPrint( this , "ファイルの削除に成功しました。" , "D" ) ;
		}
		else{
			LogPrint.setLogPrint( this , "ファイルの削除に失敗しました。" , "E" ) ;
		}
		return( ret ) ;
	}

	public void println( String msg )
	{
		System.out.println( msg ) ;
	}

	/**
	 * An interrupt ends the wait early and only prints the trace. Thread.sleep clears the thread's
	 * interrupt status when it throws.
	 */
	public void waiting( int milliSecond )
	{
		try{
			Thread.sleep( milliSecond ) ;
		}
		catch ( InterruptedException e ){
			e.printStackTrace() ;
		}
	}

	public String getnodeid()
	{
		return( JpDetailBean.getInstance().getNodeId() ) ;
	}
}
