/*
 * Loads units from jar files and registers them in the shared JpDetailBean singleton. getJarUnit
 * reads each jar's manifest through UnitManifest to choose the unit name, the entry class and an
 * optional group. It then builds or reuses a URLUnitLoader, creates the unit through UnitLoader,
 * and records the name, group and loader in the unit's UnitDetailBean. setJarFileUnit registers a
 * created unit under its name, and setJarFolderUnit does that for every jar in a folder under the
 * working directory. setJarFolderSubUnit instead attaches each jar's unit beneath a named parent
 * unit and runs each .jsu file it finds through a command.
 */
package jp.brisarex.unitloader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.jpcommand.JpCommand;

/**
 * JarファイルからUNITを読み込み、登録する
 *
 */
public class UnitJarLoader
{

	private static final String UNIT_LOAD_COMPLETED = "UnitLoading Completed :";


	/**
	 * Holds the registered units and the per-group class loaders, so every call to this class
	 * shares them.
	 */
	private static JpDetailBean JpUnit = JpDetailBean.getInstance();

	public static void setJarFileUnit(String strFilePath)
	{

		// getJarUnit returns null when it cannot create the unit and has already logged why, so in
		// that case nothing is registered.
		UnitBaseImpl ctrl = UnitJarLoader.getJarUnit(strFilePath);
		/* リターンがnullの場合はエラー処理 */
		if(ctrl != null)
		{
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrl);

			String strUnitNM = Udb.getUnitNM();
			// The key is the name that getJarUnit stored in the detail bean: the manifest's
			// Jp-Unit-Name, or else the name taken from the file.
			JpUnit.set(strUnitNM, ctrl);
			LogPrint.setLogPrint((UNIT_LOAD_COMPLETED + strUnitNM), "D");
		}
	}

	/**
	 * JarファイルからUNITを生成する
	 */
	public static UnitBaseImpl getJarUnit(String strFilePath)
	{
		UnitBaseImpl ctrl = null;
		String unitName = "";
		String strUnitKeepNM="";

		try
		{

			/** Jarファイル名が「UnitName.jar」の場合 */
			if((strFilePath.lastIndexOf(System.getProperty("file.separator"))) > 0
					&& strFilePath.indexOf(".jar") > 0)
			{
				// Takes the text between the last separator and the last ".jar"; for example,
				// "/opt/units/Foo.jar" on a '/' system gives "Foo". If the path has no separator
				// or no ".jar" past index 0, the fallback name stays "".
				unitName = strFilePath.substring(strFilePath
						.lastIndexOf(System.getProperty("file.separator")) + 1, strFilePath.lastIndexOf(".jar"));
				strUnitKeepNM = unitName;
			}

			// Any IOException from reading the manifest (for example, when the file is not a jar)
			// reaches the catch below, and the method returns null.
			File baseDir = new File(strFilePath).getCanonicalFile();
			UnitManifest unitManifest = new UnitManifest(baseDir.toString());

			/** マニフェストに記載されている「Jp-Unit-Name」を適用 */
			unitName = unitManifest.getManifestData(unitManifest.TARGET_UNIT_NAME);
			// getManifestData returns "" when the key is absent, so the name taken from the file
			// is used only when the manifest gives none.
			if("".equals(unitName))
			{
				unitName = strUnitKeepNM;
			}

			/** マニフェストに記載されている「Jp-Unit」を適用 */
			String strLoadClass = unitManifest.getManifestData(unitManifest.TARGET_UNIT);
			if("".equals(strLoadClass))
			{
				// The default entry class repeats the unit name; unit "Foo" gives "jp.Foo.Foo".
				strLoadClass = "jp." + unitName + "." + unitName;
			}

			/** JarファイルをURLUnitLoaderに登録 */
			URL baseURL = baseDir.toURI().toURL();

			/***
			 * URLUnitLoaderの設定：
			 * マニフェストに記載されている「Jp-Unit-Group」を適用
			 * 未設定の場合は新規にURLUnitLoaderを作成
			 * グループ名が未設定の場合は常に新規
			 * */
			URLClassLoader loader;
			String strGroup = unitManifest.getManifestData(unitManifest.TARGET_UNIT_GROUP);
			// Without a group, each jar gets its own loader. Within a group, the first jar creates
			// the loader and later jars add their URL to it, so one loader sees the classes of
			// every jar in that group.
			if("".equals(strGroup))
			{
				loader = new URLUnitLoader(new URL[] {baseURL});
			}
			else
			{
				/** グループ名が設定の場合はURLUnitLoaderがあるかチェック**/
				URLUnitLoader groupLoader = JpUnit.getGroupClassLoader(strGroup);
				if(groupLoader == null)
				{
					/** URLUnitLoaderが未生成なので、新規に生成して登録 **/
					groupLoader = new URLUnitLoader(new URL[] {baseURL});
				}
				else
				{
					/** URLUnitLoaderが生成されている場合は、ロード先を追加する **/
					groupLoader.setURL(baseURL);
				}
				// The loader is stored again each time, so a newly created group loader is
				// registered for the next jar of the same group.
				JpUnit.setGroupClassLoader(strGroup, groupLoader);
				loader = groupLoader;
			}

			/** マニフェストに記載されている「Class-Path」を適用 */
			String strClassPath = unitManifest.getManifestData(unitManifest.TARGET_UNIT_CLASS_PATH);
			// Class-Path entries are separated by spaces, and each one is resolved as a File
			// against the working directory. Only entries that exist as regular files are added to
			// the loader; directories and missing paths are skipped silently.
			if(!(strClassPath==null||"".equals(strClassPath.trim())))
			{
				String[] strClassPaths = strClassPath.split(" ");
				if(strClassPaths.length>0)
				{
					for(int intClassPaths=0;intClassPaths<strClassPaths.length;intClassPaths++)
					{
						File fileTargetClassPath = new File(strClassPaths[intClassPaths]);
						if(fileTargetClassPath.isFile())
						{
							if(loader !=null && loader instanceof URLUnitLoader)
							{
								((URLUnitLoader)loader).setURL(fileTargetClassPath.toURI().toURL());
							}
						}
					}
				}
			}

			// A null result means UnitLoader could not create the class; the unit is then dropped
			// without setting any details.
			ctrl = UnitLoader.getUnitBaseImpl(strLoadClass, loader);


			/** 生成失敗の場合 **/
			if(ctrl == null)
			{
				return null;
			}

			/** 生成したUNITのUNIT名を登録 **/
			JpDetailBean.setUnitName(ctrl, unitName);
			// The detail bean is read back after setUnitName, filled in, and written back with
			// setUnitDetail. This lets later code reach the group name (possibly "") and the exact
			// loader from the unit.
			UnitDetailBean Udb = JpDetailBean.getUnitDetail(ctrl);


			/** UnitDetailBeanにUNIT名を登録
			 *  URLUnitLoaderの対象のJarを登録
			 *
			 */
			Udb.setUnitNM(unitName);
			Udb.setString("MyJpPath", unitName);
			Udb.setString("ParentJpPath", "");
			Udb.set("GroupName", strGroup);
			Udb.set("URLClassLoader", loader);
			JpDetailBean.setUnitDetail(ctrl, Udb);

		}
		catch(Exception e)
		{
			// Any failure in the steps above is logged and turned into a null result rather than
			// thrown.
			LogPrint.setLogPrint("[UNIT取得エラー]" + e, "E");
			return null;
		}
		return ctrl;
	}


	/**
	 * 指定フォルダにあるjarをUNIT化する。
	 * 指定フォルダ無指定の場合は、カレントディレクトリを対象とする
	 *
	 * @param strJarFolder スキャンするフォルダ（カレントディレクトリからの相対位置）
	 */
	public static void setJarFolderUnit(String strJarFolder)
	{

		try
		{
			List<String> listJarFileName = new ArrayList<String>();

			/**
			 * カレントJPATHを登録
			 */
			String path = System.getProperty("user.dir");

			// An empty folder name scans the working directory itself; any other name is appended
			// as a relative subfolder.
			if(!"".equals(strJarFolder))
			{
				path += "" + System.getProperty("file.separator") + strJarFolder;
			}

			/**
			 * JPATHの中にある一覧を取得する。
			 */
			String name = "";
			File file = new File(path, name);
			// list() gives null when the path is not a readable directory, and then no jar is
			// loaded.
			String fileNameList[] = file.list();

			/** Jarファイルを一覧に登録 **/
			if(fileNameList != null) {
				for(int ii = 0; ii < fileNameList.length; ii++)
				{
					// A name is cut at its first ".jar" ("Foo.jar" becomes "Foo"), and the full
					// path is rebuilt from it below.
					if(fileNameList[ii].indexOf(".jar") != -1)
					{
						listJarFileName.add(fileNameList[ii].substring(0, fileNameList[ii]
								.indexOf(".jar")));
					}
				}
			}

			/** Jarのフルパスファイル名を作成 **/
			for (String strUnitNM : listJarFileName)
			{
				String strFilePath = path + System.getProperty("file.separator")+strUnitNM+".jar";

				// Catching per jar keeps one failing jar from stopping the rest of the folder.
				try
				{
					UnitJarLoader.setJarFileUnit(strFilePath);
				}
				catch(Exception e)
				{
					LogPrint.setLogPrint("Jarが読み込めませんでした" + e, "E");
				}
			}

		}
		catch(Exception exp)
		{
			LogPrint.setLogPrint("Jarが読み込めませんでした" + exp, "E");
			exp.printStackTrace();
		}
	}

	/**
	 * 指定のUNIT配下にJarフォルダからUNIT化する
	 * フォルダ内の.jsuファイルはjp.common.jsu.loadで指定UNIT配下に読み込む
	 *
	 * @param strSuperUnit 親UNIT名
	 * @param strJarFolder スキャンするフォルダ（カレントディレクトリからの相対位置）
	 */
	public static void setJarFolderSubUnit(String strSuperUnit,String strJarFolder)
	{

		// Both the parent name and the folder are required; if either is empty, the method returns
		// without doing anything.
		if(("".equals(strSuperUnit))||("".equals(strJarFolder)))
		{
			return;
		}

		/** スーパーユニットを取得 **/
		JpDetailBean Jp = JpDetailBean.getInstance();
		UnitBaseImpl ctrlSuperUnit = Jp.getUnit(strSuperUnit);

		try
		{
			List<String> listJarName = new ArrayList<String>();
			/**
			 * カレントJPATHを登録
			 */
			String path = System.getProperty("user.dir");
			String strJsuFile="";

			if(!"".equals(strJarFolder))
			{
				path += "" + System.getProperty("file.separator") + strJarFolder;
			}

			/**
			 * JPATHの中にある一覧を取得する。
			 */
			String name = "";
			File file = new File(path, name);
			String fileNameList[] = file.list();

			/** Jarファイルを一覧に登録 **/
			if(fileNameList != null) {
				for(int ii = 0; ii < fileNameList.length; ii++)
				{
					if(fileNameList[ii].indexOf(".jar") != -1)
					{
						listJarName.add(fileNameList[ii].substring(0, fileNameList[ii]
								.indexOf(".jar")));
					}
					else
					if(fileNameList[ii].indexOf(".jsu") != -1)
					{
						strJsuFile = path + System.getProperty("file.separator") + fileNameList[ii];
						// Each .jsu file is loaded during the listing scan, so before any jar in
						// the folder, by building a jsu.load command. Its path is quoted through
						// getParamWord and it names the parent unit. If the result is not a
						// Boolean, the exception ends the whole scan through the outer catch.
						boolean ret = (Boolean) Jp.JpCommandRunning("jp.brisarex.jsu.load("+JpCommand.getParamWord(strJsuFile)+",'"+strSuperUnit+"');");
						if(!ret)
						{
							// A false result only posts an informational message, and the scan
							// goes on with the next file.
							Jp.JpCommandRunning("jp.brisarex.navigate.setMassage("+JpCommand.getParamWord("ユニット追加に失敗しました。処理は続行されます:追加ファイル["+strJsuFile+"]:指定親ユニット:[" + strSuperUnit +"]")+",'I');");
						}
					}
				}
			}

			/** Jarのフルパスファイル名を作成 **/
			String strUnitNM;
			UnitBaseImpl ctrlSubUnit;

			String strSubUnitFile="";

			// The sub units come from getJarUnit, not setJarFileUnit, so they are not registered
			// by their own names here. They are only attached to the parent through
			// common.setUnit.
			for (Iterator<String> iterator = listJarName.iterator(); iterator.hasNext();)
			{

				strUnitNM = iterator.next();

				strSubUnitFile = path + System.getProperty("file.separator")+strUnitNM+".jar";

				/** UNITを取得 **/
				ctrlSubUnit = getJarUnit(strSubUnitFile);

				common cmn = common.getInstance();

				/** Subユニットの登録 **/
				cmn.setUnit(ctrlSuperUnit, ctrlSubUnit);

			}

		}
		catch(Exception e)
		{
			LogPrint.setLogPrint("[UNIT取得エラー]" + e, "E");
		}

	}


}
