/*
 * Boots the system. It installs SandBox as the security manager, registers the core units by
 * running command strings, and then reads manifest properties to find the start unit and port.
 * When Jp-Unit and Jp-Unit-Name are present, it creates and names that unit as local and root
 * unit, starts jplink, records core info, runs the unit's doAction and then autoexec.jsu.
 * Otherwise it starts jplink and autoexec and shows the navigate unit. Arguments passed to main
 * are kept statically and attached to the start unit's detail bean as "boot.args".
 */
package jp.brisarex;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.Manifest;

import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jplink.jplink;
import jp.brisarex.sandbox.SandBox;
import jp.brisarex.unitloader.UnitManifest;

public class Simplex {

	/**
	 * args for main
	 */
	private static String[] argsTmp = null;

	/**
	 * Uses common's instance as the class whose manifest is read.
	 */
	public static void main(String[] args) {

		argsTmp = args;
		main(common.getInstance());
	}
	
	public static void main(Object util,String[] args) {

		argsTmp = args;
		main(util);
	}

	/**
	 * Any Exception escaping setup is logged as fatal and ends the process with status 1.
	 */
	public static void main(Object util) {
		
		int port = jplink.DEFAULT_PORT;

		try {
			// セキュリティーマネージャをセットする
			System.setSecurityManager(SandBox.getInstance());

			String strJpUnit = null;
			String strJpUnitName = null;
			common cmn = common.getInstance();
			
			// Order matters here. The logprint replies and logger point at the navigate unit, so
			// navigate is registered first, and jplink is registered before doJpLink configures
			// it.
			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('navigate','jp.brisarex.navigate.NaviGate','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate;");
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setString('JarUnitList','JarUnitList');");

			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('logprint','jp.brisarex.LogPrint','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setReply('DEFAULT_LOGGER','jp.brisarex.navigate.default','DEFAULT_LOGGER');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setReply('LOGGER_UNIT_LIST','jp.brisarex.navigate.default','LOGGER_UNIT_LIST');");
			JpDetailBean.JpCommandRunning("jp.brisarex.logprint.setLogger('jp.brisarex.navigate.default');");

			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jplink','jp.brisarex.jplink.jplink','jp.brisarex');");
			JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setReply('ConnList','jp.brisarex.navigate','ConnList');");

			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('jsu','jp.brisarex.js.JsuFactory','jp.brisarex');");

			JpDetailBean.JpCommandRunning("jp.brisarex.setUnit('xml','jp.brisarex.xml.XmlUnit','jp.brisarex');");

			// setting MANIFEST.MF. What class activate, it is described.
			
			InputStream inputStream = null;
			// Properties are first taken for util's class. If they lack either unit key, a
			// MANIFEST.MF or manifest.mf resource beside that class is parsed instead, and a read
			// error leaves the earlier result in place.
			UnitManifest unitManifest = new UnitManifest();
			Properties propManifest = unitManifest.getManifestProperties(util.getClass());
			if (propManifest == null
				|| propManifest.containsKey("Jp-Unit") == false
				|| propManifest.containsKey("Jp-Unit-Name") == false) {
				
				inputStream = util.getClass().getResourceAsStream("MANIFEST.MF");
				if (inputStream == null) {
					inputStream = util.getClass().getResourceAsStream("manifest.mf");
				}
				
				if (inputStream != null) {
					try {
						propManifest = unitManifest.getManifestProperties(new Manifest(inputStream));
					} catch (Exception e) {
						//I/O ERROR message level Nothing
					} finally {
						try {
							inputStream.close();
						} catch (Exception e) {
						}
					}
				}
			}// if MANIFEST.MF open property load

			// A value above 65535 is logged and replaced by the default. For a non-numeric value,
			// parseInt throws before the assignment, so the error is logged and the default stays.
			if (propManifest != null && propManifest.getProperty("Jp-Port") != null) {
					try {
						port = Integer.parseInt(propManifest.getProperty("Jp-Port"));
						if (port > 65535) {
							LogPrint.setLogPrint("マニュフェスト設定エラー(Jp-Port)。ポートは10412以下で指定してください。指定値 = " + port, "E");
							port = jplink.DEFAULT_PORT;
						}
					} catch (java.lang.Exception e) {
						LogPrint.setLogPrint("マニュフェスト設定エラー(Jp-Port)。ポートは数値で指定してください。", "E");
					}
			}// if port number
				
			if (propManifest != null
				&& propManifest.containsKey("Jp-Unit")
				&& propManifest.containsKey("Jp-Unit-Name")) {

				strJpUnit = propManifest.getProperty("Jp-Unit");
				strJpUnitName = propManifest.getProperty("Jp-Unit-Name");

				LogPrint.setLogPrint("JpUnitName = " + strJpUnitName,"D");
				LogPrint.setLogPrint("JpUnit.common","JpUnit = " + strJpUnit,"D");

				// Local and root names are set before the unit is created, so later paths built
				// from getlocalunit, including autoexec's parent path, point at this unit.
				try {
					jp.brisarex.JpDetailBean.setlocalunit(strJpUnitName);
					jp.brisarex.JpDetailBean.setrootunit(strJpUnitName);

					UnitBaseImpl localUnit = cmn.setUnit(strJpUnitName,strJpUnit);
					jp.brisarex.JpDetailBean.setUnitName(localUnit, strJpUnitName);
					
					// Boot arguments are stored only when main received args.
					if (argsTmp != null) {
						UnitDetailBean detail = jp.brisarex.JpDetailBean.getUnitDetail(localUnit);
						if (detail != null) {
							detail.set("boot.args", argsTmp);
						}
					}
					
					JpDetailBean.JpCommandRunning("jp.brisarex.setString('JarSet','');");
					// jplink starts before the unit's doAction, and autoexec runs only after
					// doAction returns.
					doJpLink(port);
					
					addInformationJpCore(localUnit);
					localUnit.doAction();
					
					doAutoexec();
					return;
				} catch (Exception e) {
					JpDetailBean.JpCommandRunning("jp.brisarex.navigate.show('ローカルユニット( " + strJpUnitName + " )が起動できません。管理用UnitなびGateを暫定起動します');");
					JpDetailBean.JpCommandRunning("jp.brisarex.navigate.setVisible(true);");

					LogPrint.setLogPrint("ローカルユニットが起動出来ませんでした。","E");
					LogPrint.setLogPrint("MANUFEST.MFの起動用ユニットのクラス名( " + strJpUnit + " )が間違っている可能性があります。","W");
					return;
				}
			}

			// Fallback when no manifest names a unit: the core info goes to the jp.brisarex unit
			// and navigate is shown.
			doJpLink(port);
			doAutoexec();
			addInformationJpCore(JpDetailBean.getInstance().getUnit("jp.brisarex"));
			JpDetailBean.JpCommandRunning("jp.brisarex.navigate.show();");
			LogPrint.setLogPrint("マニフェストが無い、もしくは取得マニフェストにユニット情報がありません。管理用UnitなびGateを暫定起動します","I");

		} catch (Exception e) {
			LogPrint.setLogPrint("起動時想定外エラー","F");
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * jplink start
	 */
	private static void doJpLink(int port) {
		// The port is set before the jplink path is evaluated, so the link uses the manifest port
		// or the default.
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.setPort(" + port + ");");
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink;");
	}
	
	/**
	 * Stores a JP_SYSTEM dataset holding the version string read from jp.brisarex; a non-String or
	 * null result gives "".
	 */
	private static void addInformationJpCore(UnitBaseImpl unit) {
		jp.brisarex.info.UnitInformation info = JpDetailBean.getUnitInformation(unit);

		Object objJpVersion = JpDetailBean.JpCommandRunning("jp.brisarex.getString('version');");
		String jpVersion = "";
		if (objJpVersion instanceof String) {
			String strVersion = (String)objJpVersion;
			if (strVersion != null) {
				jpVersion = strVersion;
			}
		}
		UnitInfoData infoData = new UnitInfoData("JP_SYSTEM");
		infoData.add(jpVersion);
		infoData.setTitle("JpSystem Core");
		info.setUnitInfoData(infoData);
	}
	
	/**
	 * autoexec.jsu exec 
	 */
	private static boolean doAutoexec() {
		// run file autoexec.jsu activate current abs path 
		boolean ret = false;
		// Looks for autoexec.jsu in the working directory. It loads the file as a child unit named
		// "autoexec" plus date and time under jp.<localunit>, runs its main, then kills that unit.
		// Returns true whenever the file exists, because failing commands are only logged.
		String filepath = System.getProperty("user.dir")
							+ System.getProperty("file.separator")
							+ "autoexec.jsu";
		File fileAutoexec = new File(filepath);
		if (fileAutoexec.isFile()) {
			String parent = "jp." + jp.brisarex.JpDetailBean.getlocalunit();
			String unit = "autoexec"
							+ jp.brisarex.jplink.jplink.getNowDate()
							+ jp.brisarex.jplink.jplink.getNowTime();
			LogPrint.setLogPrint("起動時自動実行スクリプトを実施します。","I");

			String setJpCommand = "jp.brisarex.jsu.load('"
									+ filepath + "','"
									+ parent + "','"
									+ unit + "');";
			JpDetailBean.JpCommandRunning(setJpCommand);
			JpDetailBean.JpCommandRunning(parent + "." + unit + ".main();");
			JpDetailBean.JpCommandRunning("jp.brisarex.doUnitKill('" + parent + "." + unit + "');");
			ret = true;
		}
		return ret;
	}

}
