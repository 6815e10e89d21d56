/*
 * Reads main-section attributes from a jar manifest, either one value by key or all of them as
 * Properties. Building the object with a path, or calling setJarManifest, keeps the manifest in
 * mfy, and the one-argument getManifestData reads from it. The Manifest-based getManifestData also
 * replaces mfy, so the file and JarFile lookups do as well. Value lookups return "" when the key
 * is missing, no manifest is held or reading fails, and they log errors instead of throwing.
 * getParentJarFile finds the jar a class came from by parsing its resource URL.
 */
package jp.brisarex.unitloader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import jp.brisarex.LogPrint;

/**
 * MANIFEST.MFから各種マニフェスト値を取得する。
 *
 */
public class UnitManifest {

	//マニフェストのキー
	public final String TARGET_UNIT = "Jp-Unit";
	/**
	 * Lookups compare each attribute name's string with these keys using case-sensitive equals.
	 */
	public final String TARGET_UNIT_NAME = "Jp-Unit-Name";
	public final String TARGET_UNIT_GROUP = "Jp-Unit-Group";
	public final String TARGET_UNIT_CLASS_PATH = "Class-Path";
	public final String TARGET_JP_PORT = "Jp-Port";

	//manifestMF 大文字対応
	public final String filename1 = "MANIFEST.MF";
	public final String filename2 = "manifest.mf";


	/**
	 * Null until a manifest is read; while it is null, getManifestData(String) returns "".
	 */
	private Manifest mfy;

	/**
	 * Leaves mfy null, so a manifest must be supplied through setJarManifest or a getManifestData
	 * overload before keyed lookups return values.
	 */
	public UnitManifest()
	{

	}

	//JarからUnitManifestを生成する
	public UnitManifest(String strFile) throws IOException
	{
		setJarManifest(strFile);
	}

	//マニュフェストを取得する
	public void setJarManifest(String strFile) throws IOException
	{
		try
		{
			// The jar is closed right after its Manifest is read, and the parsed Manifest stays
			// usable. Open failures are logged and rethrown to the caller.
			JarFile jarFile = new JarFile(strFile);
			setJarManifest(jarFile);
			jarFile.close();
		}
		catch(IOException e)
		{
			LogPrint.setLogPrint("[JarManifest取得エラー]file= " + strFile
					+ ":err = " + e, "E");
			throw e;
		}
	}

	//マニュフェストを取得する
	public void setJarManifest(JarFile jarFile) throws IOException
	{
		// getManifest gives null for a jar without a manifest, which leaves every keyed lookup
		// returning "".
		mfy = jarFile.getManifest();
	}

	/**
	 * Returns null when the class was not loaded from a jar or the jar has no manifest. An error
	 * while closing the jar is ignored.
	 */
	public Properties getManifestProperties(Class content)
	{
		Properties props = null;
		JarFile jar = getParentJarFile(content);
		if(jar!=null)
		{
			props = getJarManifest(jar);
			try
			{
				jar.close();
			}
			catch(IOException e)
			{
			}
		}

		return props;
	}

	/**
	 * Manifest を Properties に変換する
	 * @param manifest
	 * @return
	 */
	public Properties getManifestProperties(Manifest manifest) {

		Properties props = new Properties();
		Attributes attr = manifest.getMainAttributes();
		Iterator it = attr.keySet().iterator();
		// Manifest の属性を Properties に格納していく
		while(it.hasNext()) {

			Object key = it.next();
			props.put(key.toString(), attr.get(key).toString());
		}

		return props;
	}


	/**
	 * Jar からマニュフェストを読み込む。
	 * Key・ValueパターンではJARファイルのマニフェストで同じキーは一つしか取得できないので注意
	 *
	 * @param jarFile
	 * @return
	 */
	public Properties getJarManifest(JarFile jarFile) {

		// Returns null when there is no manifest or reading it fails.
		Properties props = null;
		try {
			Manifest mf = jarFile.getManifest();
			if(mf!=null)
			{
				props = getManifestProperties(mf);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return props;
	}

	/**
	 * 引数に渡したクラスが格納されているJARファイルオブジェクトを返す。
	 * 引数に渡したクラスが格納されているディレクトリをJarとみなさない
	 *
	 * @param Class
	 * @return JarFile オブジェクト
	 */
	public JarFile getParentJarFile(Class content)
	{
		JarFile jar = null;
		// Uses the simple class name, so getResource resolves it relative to the class's own
		// package; for example, jp.a.Foo gives "Foo.class".
		String className =
			content.getName().substring(content.getName().lastIndexOf('.') + 1) + ".class";

		String jarPath = content.getResource(className).toString();
		if(jarPath.startsWith("jar:file:"))
		{
			// "jar:file:" の後ろから '!' の手前までを取り出す
			jarPath =
				jarPath.substring(
					9,
					jarPath.lastIndexOf('!'));
			try
			{
				jarPath = java.net.URLDecoder.decode(jarPath,"UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				;
			}
			if(System.getProperty("file.separator").equals("\\"))
			{
				// In a regex replacement "\\\\" stands for one backslash, so each '/' becomes '\'.
				jarPath = jarPath.substring(1).replaceAll("/", "\\\\");
			}
			else
			{
				jarPath =
					jarPath.replaceAll(
						"/",
						System.getProperty("file.separator"));
			}
			try
			{
				// If the jar cannot be opened, the method returns null.
				jar = new JarFile(jarPath);
			}
			catch(IOException e)
			{
			}

		}
		return jar;
	}

	/**
	 * Jarファイルからマニュフェスト値を取得
	 * @param strFile
	 * @param strTarget
	 * @return ret
	 */
	public String getManifestData(String strFile,String strTarget){

		String strReturn = "";

		try
		{
			// Opens the jar, delegates the lookup, then closes it. A path that is not a jar is
			// logged and gives "".
			java.util.jar.JarFile jarFile = new java.util.jar.JarFile(strFile);
			strReturn = getManifestData(jarFile,strTarget);
			jarFile.close();
		}
		catch(Exception e)
		{
			//Jar以外の指定は正常 エラーは抑制する
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}

	/**Jarファイルからマニュフェスト値を取得
	 * @param jarFile
	 * @param strTarget
	 * @return ret
	 */
	public String getManifestData(java.util.jar.JarFile jarFile,String strTarget){

		String strReturn = "";

		try {
			Manifest manifest = jarFile.getManifest();
			strReturn = getManifestData(manifest,strTarget);
		}
		catch (Exception e) {
			//Jar以外の指定は正常 エラーは抑制する
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}

	/**マニュフェストから値を取得
	 * @param inManifest
	 * @param strTarget
	 * @return ret
	 */
	public String getManifestData(java.util.jar.Manifest inManifest,String strTarget){


		// Replaces the held manifest, so later getManifestData(String) calls read this one.
		mfy = inManifest;

		String strReturn = "";
		try {
			// マニフェストの全属性から指定キーの値を取得する

			Attributes mainAttributes = inManifest.getMainAttributes();
			Set set = mainAttributes.keySet();

			// Scans every main attribute and compares names as plain strings instead of calling a
			// map lookup. A missing key leaves "" as the result.
			for(Iterator it = set.iterator(); it.hasNext(); ) {
			    Attributes.Name key = (Attributes.Name) (it.next());
			    String value = mainAttributes.getValue(key);
				if(key.toString().equals(strTarget))
				{
					strReturn = value;
				}
			}
		}
		catch (Exception e) {
			//Jar以外の指定は正常 エラーは抑制する
			LogPrint.setLogPrint(e.toString(),"E");
		}
		return strReturn;
	}


	/**保持しているマニュフェストから値を取得
	 * @param strTarget
	 * @return ret
	 */
	public String getManifestData(String strTarget){

		String strReturn = "";
		if(mfy!=null)
		{
			try {
				// マニフェストの全属性から指定キーの値を取得する

				Attributes mainAttributes = mfy.getMainAttributes();
				Set set = mainAttributes.keySet();

				for(Iterator it = set.iterator(); it.hasNext(); ) {
				    Attributes.Name key = (Attributes.Name) (it.next());
				    String value = mainAttributes.getValue(key);
					if(key.toString().equals(strTarget))
					{
						strReturn = value;
					}
				}
			}
			catch (Exception e) {
				LogPrint.setLogPrint(e.toString(),"E");
			}
		}
		return strReturn;
	}


}
