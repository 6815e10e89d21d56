/*
 * Keeps registries of named units. A process-wide instance reached through getInstance holds the
 * top-level units. Further instances, keyed by a unit object, hold that unit's children, so a
 * dotted path such as "jp.a.b" resolves by finding "a" in the shared instance and "b" in the
 * instance registered for a. Each instance keeps unit names in insertion order, plus a
 * name-to-unit map and per-group class loaders. Static maps hold detail beans for units that are
 * not UnitBaseCtrl, and UnitInformation is cached inside those beans. Command strings are run
 * through JpCommandRunning, which logs failures and returns null.
 */
package jp.brisarex;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.jplink.jplink;
import jp.brisarex.unitloader.URLUnitLoader;

public class JpDetailBean {

	private static String localunit = "brisarex";
	private static String rootunit = "brisarex";

	/**
	 * The shared instance; getInstance creates it lazily, and getUnitViewName reads it directly.
	 */
	private static JpDetailBean JpUnit = null;
	
	/**
	 * Unit names in registration order; the index-based get and getUnitName read it, and set keeps
	 * it free of duplicates.
	 */
	private List<String> listJpUnitName = new ArrayList<String>();
	private HashMap<String,UnitBaseImpl> mapUnitObject = new HashMap<String,UnitBaseImpl>();
	private HashMap<String,URLUnitLoader> mapClassLoader = new HashMap<String,URLUnitLoader>();
	/**
	 * Child registries keyed by parent unit; setInstance fills it, and getInstance(UnitBaseImpl),
	 * searchUnit and getUnit read it.
	 */
	private static HashMap<UnitBaseImpl,JpDetailBean> mapJpDetailInstance = new HashMap<UnitBaseImpl,JpDetailBean>();
	/**
	 * Detail beans for units that are not UnitBaseCtrl; UnitBaseCtrl units hold their own bean
	 * instead.
	 */
	private static HashMap<UnitBaseImpl,UnitDetailBean> mapUnitDetailBean = new HashMap<UnitBaseImpl,UnitDetailBean>();
	
	/**
	 * Replaced by initNodeId when the shared instance is first created; until then it is just
	 * "jp".
	 */
	private static String nodeId = "jp";

	private JpDetailBean() {
	}
	
	/**
	 * Lazy and unsynchronized; the node id is generated only on the call that creates the
	 * instance.
	 */
	public static JpDetailBean getInstance() {
		if (JpUnit == null) {
			JpUnit = new JpDetailBean();
			initNodeId();
		}
		return JpUnit;
	}
	
	/**
	 * Returns the child registry of a unit; for a null unit a fresh empty instance is returned, so
	 * lookups in it find nothing.
	 */
	public static JpDetailBean getInstance(UnitBaseImpl objUnit) {
		JpDetailBean jdb = mapJpDetailInstance.get(objUnit);
		if (objUnit != null) {
		return jdb;
		}
		return new JpDetailBean();
	}
	
	private static void initNodeId() {
		String address = "";
		try {
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			address = ipAddress.substring(0,2);
			if (ipAddress.length() > 2) {
				address = address + ipAddress.substring(ipAddress.length() - 2,ipAddress.length());
			}
		} catch (UnknownHostException e) {
			// Jp unknown host error
		}

		String random = "";
		// Math.random() is in [0,1), so the product runs from about -0.0999 to 998.9; the cast
		// truncates toward zero to give 0 to 998, and adding one yields 1 to 999.
		int intRandom = (int)(999 * (Math.random() - 0.0001)) + 1; 
		if (intRandom < 10) {
			random = "00" + intRandom;
		} else if (intRandom < 100) {
			random = "0" + intRandom;
		} else {
			random = "" + intRandom;
		}
		
		nodeId = "jp" + address + random + jplink.getNowDate() + jplink.getNowTime();
		return;
	}
	
	public String getNodeId() {
		return nodeId;
	}
	
	public static void setRemoveInstance(UnitBaseImpl objUnit) {
		mapJpDetailInstance.remove(objUnit);
	}

	/**
	 * Creates a child registry only when none exists, so an existing one keeps its units; the
	 * two-argument form replaces it unconditionally.
	 */
	public static void setInstance(UnitBaseImpl objUnit) {
		Object getUnitTmp = mapJpDetailInstance.get(objUnit);
		if (getUnitTmp == null) {
			JpDetailBean jdb = new JpDetailBean();
			mapJpDetailInstance.put(objUnit, jdb);
		}
	}

	public static void setInstance(UnitBaseImpl objUnit, JpDetailBean jdb) {
		mapJpDetailInstance.put(objUnit, jdb);
	}
	
	public List<String> getJpUnitNameList() {
		return this.listJpUnitName;
	}

	public void setGroupClassLoader(String strGroup, URLUnitLoader cldGroup) {
		mapClassLoader.put(strGroup, cldGroup);
	}

	/**
	 * Returns null for a group that has no loader.
	 */
	public URLUnitLoader getGroupClassLoader(String strGroup) {
		URLUnitLoader cldGroup = null;
		
		if (mapClassLoader.get(strGroup) != null) {
			cldGroup = mapClassLoader.get(strGroup);
		}
		return cldGroup;
	}
	
	/**
	 * A name that is already registered is ignored, so the first unit stored under a name wins and
	 * the list and map stay in step. For a UnitLogBase whose detail bean has MyJpPath, a setLogger
	 * command is run with "jp." prefixed; for example, MyJpPath "a.b" sends 'jp.a.b'.
	 */
	public void set(String strUnitNM,UnitBaseImpl objUnit) {

		//setting object name list

		Object getUnitTmp = mapUnitObject.get(strUnitNM);
		if (getUnitTmp == null) {
		
			listJpUnitName.add(strUnitNM);
			
			//setting object object

			mapUnitObject.put(strUnitNM, objUnit);

			//Setting MyJpPath to LogPrint

			UnitDetailBean Udb = getUnitDetail(objUnit); 
			if (Udb != null && Udb.getString("MyJpPath") != null) {
				if (objUnit instanceof UnitLogBase) {
					String strMyJpPath = "jp." + Udb.getString("MyJpPath");
					String strJpCommand = "jp.brisarex.logprint.setLogger('" + strMyJpPath + "');";
					jp.brisarex.JpDetailBean.JpCommandRunning(strJpCommand);
				}
			}
		}//Register Unit object
		return;
	}

	public UnitBaseImpl get(String strUnitNM) {
		return mapUnitObject.get(strUnitNM);
	}

	/**
	 * Indexes follow registration order; an index at or past the size returns null.
	 */
	public UnitBaseImpl get(int intUnit) {
		if (intUnit >= listJpUnitName.size()) {
			return null;
		} else {
			return mapUnitObject.get(listJpUnitName.get(intUnit));
		}
	}
	
	/**
	 * Removes the name from both the list and the map, so index and name lookups stay consistent.
	 */
	public void remove(String strUnitNM) {
		listJpUnitName.remove(strUnitNM);
		mapUnitObject.remove(strUnitNM);
	}
	
	/**
	 * Looks the name up in the shared instance, not in this one, and returns the detail bean's
	 * "UnitName" string or null.
	 */
	public String getUnitViewName(String strUnitPlgName) {

		String strUnitName = null;
		
		UnitBaseImpl unit = JpUnit.get(strUnitPlgName);
		if (unit != null){
			UnitDetailBean Udb = null;
			UnitBaseImpl ctrl = unit;
			if (ctrl != null){
				Udb = getUnitDetail(ctrl);
				if (Udb != null) {
					strUnitName = Udb.getString("UnitName");
				}// UDB 
			}// ctrl
		}// unit
		return strUnitName;
	}
	
	public int size() {
		return listJpUnitName.size();
	}
	
	public String getUnitName(int intUnit) {
		if (intUnit >= listJpUnitName.size()) {
			return null;
		} else {
			return listJpUnitName.get(intUnit);
		}
	}
	
	public static void setlocalunit(String arglocalunit){
		localunit = arglocalunit;
	}
	
	public static String getlocalunit(){
		return localunit;
	}
	
	public static void setrootunit(String argrootunit){
		rootunit = argrootunit;
	}
	
	public static String getrootunit(){
		return rootunit;
	}
	
	/**
	 * UnitBaseCtrl units answer from their own bean. Other units get a bean created and stored on
	 * first request, so for them the result is not null.
	 */
	public static UnitDetailBean getUnitDetail(UnitBaseImpl objUnit){
		if (objUnit == null) {
			return null;
		}
		
		UnitDetailBean udb = null;
		
		if (objUnit instanceof UnitBaseCtrl) {
			UnitBaseCtrl ctrl = (UnitBaseCtrl)objUnit;
			udb = ctrl.getUnitDetail();
		} else {
			udb = mapUnitDetailBean.get(objUnit);
			if (udb == null) {
				udb = new UnitDetailBean();
				setUnitDetail(objUnit, udb);
			}
		}
		return udb;
	}
	
	public static UnitInformation getUnitInformation(String strUnit) {
		UnitBaseImpl unit = jp.brisarex.JpDetailBean.getInstance().getUnit(strUnit);
		return getUnitInformation(unit);
	}
	/**
	 * Reuses the UnitInformation cached under "UnitInformation" in the detail bean, and replaces
	 * any value of another type with a new one. Child information is added on every call; a
	 * RuntimeException from that step is printed and the info is still returned.
	 */
	public static UnitInformation getUnitInformation(UnitBaseImpl unit) {
		if (unit == null) {
			return null;
		}
		UnitDetailBean udb = getUnitDetail(unit);
		jp.brisarex.info.UnitInformation info = null;
		if (udb.get("UnitInformation") != null) {
			if (udb.get("UnitInformation") instanceof jp.brisarex.info.UnitInformation) {
				info = (jp.brisarex.info.UnitInformation)udb.get("UnitInformation");
			} else {
				info = new jp.brisarex.info.UnitInformation(unit);
				udb.set("UnitInformation", info);
			}
		} else {
			info = new jp.brisarex.info.UnitInformation(unit);
			udb.set("UnitInformation", info);
		}

		try {
			info.addChildUnitInformation(unit);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return info;
	}
	public static void setUnitInformation(UnitBaseImpl unit, UnitInformation info) {
		if (unit != null && info != null) {
			UnitDetailBean udb = getUnitDetail(unit);
			udb.set("UnitInformation", info);
		}
	}
	/**
	 * Splits the first data entry of the CHILD_UNIT dataset on commas, so "a,b" gives [a, b]; with
	 * no such dataset the list is empty.
	 */
	public static LinkedList<String> getSubUnitList(String jppath) {
		LinkedList<String> lst = new LinkedList<String>();
		UnitInfoData info = JpDetailBean.getUnitInfoData(jppath, "CHILD_UNIT");
		if (info != null) {
			String[] unitNames = info.getDataList().get(0).split(",");
			for (String unitName : unitNames) {
				lst.add(unitName);
			}
			return lst;
		}
		return lst;
	}
	public static UnitInfoData getUnitInfoData(String jppath, String dataset) {
		UnitInformation infoUnit = getUnitInformation(jppath);
		if (infoUnit != null) {
			return infoUnit.getUnitInfoData(dataset);
		}
		return null;
	}
	/**
	 * Returns the first INFO_NAME entry only if it is a String.
	 */
	public static String getUnitName(String jppath) {
		UnitInfoData infoData = JpDetailBean.getUnitInfoData(jppath, "INFO_NAME");
		if (infoData != null
			&& infoData.size() > 0)	{
			if (infoData.get(0) instanceof String) {
				return infoData.get(0);
			}
		}
		return null;
	}
	public static void setUnitDetail(UnitBaseImpl objUbi, UnitDetailBean objUdb) {
		if (objUbi instanceof UnitBaseCtrl) {
			UnitBaseCtrl ctrl = (UnitBaseCtrl)objUbi;
			ctrl.setUnitDetail(objUdb);
		} else {
			mapUnitDetailBean.put(objUbi, objUdb);
		}
	}
	/**
	 * getUnitDetail is called twice; for a non-ctrl unit, the second call finds the bean that the
	 * first call stored.
	 */
	public static void setUnitName(UnitBaseImpl objUbi, String tmpUnitname){
		if (getUnitDetail(objUbi) != null) {
			getUnitDetail(objUbi).setUnitNM(tmpUnitname);
		}
	}
	public static String getUnitName(UnitBaseImpl objUbi){
		if (getUnitDetail(objUbi) != null) {
			return getUnitDetail(objUbi).getUnitNM();
		}
		return null;
	}
	/**
	 * Any Exception from building or running the command yields null. Before that, it logs the
	 * message, the command text, each stack frame and, if present, the cause with its frames.
	 * Errors are not caught.
	 */
	public static Object JpCommandRunning(String strCommand) {

		Object result = null;
		
		try {
			JpCommand cmd = new JpCommand(strCommand);
			cmd.run();

			result = cmd.getResult();

		} catch (Exception e) {
			LogPrint.setLogPrint("コマンドの実行に失敗しました：" + e.getClass().getName() + "：" + e.getMessage(), "E");
			LogPrint.setLogPrint("失敗したコマンド：" + e.getClass().getName() + "：" + strCommand, "E");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				LogPrint.setLogPrint(e.getClass().getName(), stack[i].toString(), "E");
			}
			if (e.getCause() != null) {
				LogPrint.setLogPrint("原因となる例外があります：" + e.getCause().getClass().getName() + "：" + e.getCause().getMessage(), "E");
				stack = e.getCause().getStackTrace();
				for (int i = 0; i < stack.length; i++) {
					LogPrint.setLogPrint(e.getCause().getClass().getName(), stack[i].toString(), "E");
				}
			}
		}
		return result;
	}

	/**
	 * Resolves "jp.<name>.<child>...", replacing "localunit" as the second token with
	 * getlocalunit(). When a deeper name is missing, it returns the deepest unit found so far:
	 * "jp.localunit.a.x" with x missing returns unit a. It returns null when a unit reached on the
	 * way has no child registry, and for paths that don't start with "jp" plus at least one more
	 * token.
	 */
	public UnitBaseImpl searchUnit(String path) {
		String[] pathToken = path.split("\\.");
		
		UnitBaseImpl unit = null;
		int pathIndex;
		if (pathToken.length > 1
			&& pathToken[0].equals("jp")){
			JpDetailBean JpSystemDetail = null;
			for (pathIndex=1;pathIndex<pathToken.length;pathIndex++) {
				String strPathToken = pathToken[pathIndex];
				if (pathIndex == 1) {
					if (pathToken[pathIndex].equals("localunit")) {
						pathToken[pathIndex] = getlocalunit(); 
					} // servername
					
					strPathToken = pathToken[pathIndex];
					
					JpSystemDetail = JpDetailBean.getInstance();
					unit = JpSystemDetail.get(strPathToken);
				} else if (pathIndex > 1) {
					JpSystemDetail = JpDetailBean.getInstance(unit);
					if (JpSystemDetail == null) { // not found
						return null;
					}
					UnitBaseImpl u = JpSystemDetail.get(strPathToken);
					if (u == null) {
						return unit;
					}
					unit = u;
				}
			}//for
		}
		return unit;
	}

	/**
	 * Walks the path the same way as searchUnit, but without the "localunit" substitution and with
	 * no fallback, so a missing name at any level yields null.
	 */
	public UnitBaseImpl getUnit(String strUnitPath) {

		if (strUnitPath == null) {
			return null;
		}
		String[] strSuper = strUnitPath.split("[.]");
		
		UnitBaseImpl ctrlUnit = null;
		JpDetailBean JpSystemDetail = null;
		
		if (strSuper.length > 1
			&& strSuper[0].equals("jp")){
			for (int intCount = 0;intCount < strSuper.length;intCount++) {
				if (intCount == 1) {
					JpSystemDetail = JpDetailBean.getInstance();
					ctrlUnit = JpSystemDetail.get(strSuper[intCount]);
				}
				if (intCount > 1) {
					JpSystemDetail = JpDetailBean.getInstance(ctrlUnit);
					if (JpSystemDetail == null) { // not found
						return null;
					}
					ctrlUnit = JpSystemDetail.get(strSuper[intCount]);
				}
			}//for
		}
		return ctrlUnit;
	}
}
