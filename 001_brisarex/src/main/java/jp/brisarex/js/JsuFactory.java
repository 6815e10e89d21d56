/*
 * Builds script units from JavaScript source, read from a file or passed in directly, and attaches
 * them to the unit tree. Each script gets a new JavaScriptUnit, which evaluates a bundled default
 * script when one is present and then the given script, both rewritten by changeJpCommandLine. The
 * unit is then registered under a path built from its parent unit and its name, after any unit
 * already at that path is removed. Its information entries then list the script's functions, and a
 * listener key is added for each function name. The factory's own doAction and listener do
 * nothing.
 */
package jp.brisarex.js;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.common;
import jp.brisarex.info.UnitInfoData;
import jp.brisarex.info.UnitInformation;

/**
 * JavaScriptから呼び出し可能なUnitクラスのファクトリクラス
 *
 */

public class JsuFactory extends UnitBaseCtrl {

	private static final long serialVersionUID = 6874699364247430461L;

    public JsuFactory() {
        // Records the factory's display name and authoring details in its own unit detail bean.
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
        myUdb.setString("UnitName", "jsuユニットファクトリー");
        myUdb.setString("version", "1.0.8");
        myUdb.setString("creator", "山田花子");
        myUdb.setString("since", "2009.11.01");
    }

    @Override
    public void doAction() {
    }

    @Override
    public void UnitInterfaceListener(String tmpUnitNm) {
    }

    /**
     * ファイルからJSUを読み込む
     *
     * @param jsuSourcePath
     * @throws Exception
     * @return
     */
    public boolean load(String jsuSourcePath) throws Exception {
        return load(jsuSourcePath, null);
    }

    /**
     * ファイルからJSUを読み込む
     *
     * @param jsuSourcePath
     * @param strSuperUnit
     * @return
     * @throws Exception
     */
    public boolean load(String jsuSourcePath, String strSuperUnit) throws Exception {
        File file = new File(jsuSourcePath);
        // Only regular files are loaded; a missing path or a directory returns false.
        if (!file.isFile()) {
            return false;
        }
        // The unit name is the file name up to its first dot, so counter.v2.jsu gives counter; a
        // name with no dot, or one starting with a dot, returns false.
        if (file.getName().indexOf(".") > 0) {
            return load(jsuSourcePath,strSuperUnit,file.getName().substring(0,file.getName().indexOf(".")));
        }
        return false;
    }

    /**
     * ファイルからJSUを読み込む
     *
     * @param jsuSourcePath
     * @param unitName
     * @param strSuperUnit
     * @return
     * @throws Exception
     */
    public boolean load(String jsuSourcePath, String strSuperUnit, String unitName) throws Exception {

        // ファイルよりScriptコードを読み込む
        String strJavaScript = readScript(jsuSourcePath);
        // readScript returns null when the file cannot be opened or read; this is logged and
        // reported as false.
        if (strJavaScript != null) {
            return setJavaScriptUnit(strJavaScript , strSuperUnit, unitName);
        } else {
            LogPrint.setLogPrint("ファイルの読み取りに失敗しました。", "E");
        }
        return false;
    }

    /**
     * JavaScriptからJavaScriptUnitを生成する
     *
     * @param JavaScript
     * @param strSuperUnit
     * @param unitName
     * @return
     * @throws Exception
     */
    public boolean setJavaScriptUnit(String JavaScript,String strSuperUnit, String unitName) throws Exception {
        // The parent is looked up by path and passed on as is; the attach step uses the root unit
        // when the parent is null.
        UnitBaseImpl unitSuper = JpDetailBean.getInstance().getUnit(strSuperUnit);
        return addJavaScriptUnit(JavaScript,unitName,unitSuper);
    }

    /**
     * 指定されたコードからスクリプトユニットを作成する
     *
     * @param JavaScript
     * @param unitname
     * @return
     */
    public boolean addJavaScriptUnit(String JavaScript,String unitname, UnitBaseImpl unitSuper) throws Exception {
        boolean result = false;
        try {
            // JavaScriptUnitの生成
            JavaScriptUnit jsu = new JavaScriptUnit(unitSuper);

            // JavaScriptのロード
            String defaultCode = this.getDefaultCommand();
            if (defaultCode != null) {
                LogPrint.setLogPrint("defalucode："+defaultCode , "D");
                // The default commands go through the same rewriting and are evaluated first, so
                // their functions are defined and listed before the unit's own script, which can
                // redefine them.
                defaultCode = jsu.changeJpCommandLine(defaultCode);
                jsu.eval(defaultCode);
            }
            JavaScript = jsu.changeJpCommandLine(JavaScript);
            jsu.eval(JavaScript);

            // パラメータのセット
            UnitDetailBean udbJSU = JpDetailBean.getUnitDetail(jsu);
            // UnitName carries a jsu_ prefix, while ThisUnitName keeps the plain name used in the
            // unit path.
            udbJSU.setString("UnitName", "jsu_" + unitname);
            udbJSU.setString("ThisUnitName", unitname);

            // ユニットをコンテナに接続する
            addJavaScriptUnit(jsu,unitname,unitSuper);
            result = true;
        } catch(Exception e) {
            LogPrint.setLogPrint("スクリプトの読込に失敗しました："
                    + e.getClass().getName() + "：" + e.getMessage(), "E");
            // Failures are logged and rethrown, so the method either returns true or throws.
            throw e;
        }
		return result;
    }

    /**
     * スクリプトユニットをコンテナに接続する
     * 
     * @param jsu
     * @param unitname
     * @param unitSuper 
     * @return
     */
    public boolean addJavaScriptUnit(JavaScriptUnit jsu ,String unitname, UnitBaseImpl unitSuper){
        boolean result = false;

        // The root unit at jp.brisarex is the one that removes and registers units.
        common cmn = (common)JpDetailBean.getInstance().getUnit("jp.brisarex");
        // JavaScriptUnitの接続
        
        UnitDetailBean superUdb = JpDetailBean.getUnitDetail(unitSuper);
        String unitPath;
        // The path comes from the parent's MyJpPath, so parent path a.b and name counter give
        // jp.a.b.counter; without a parent detail bean it is jp.counter.
        if (superUdb != null) {
        	unitPath = "jp." + superUdb.getString("MyJpPath") + "." + unitname;
        }
        else {
        	unitPath = "jp." + unitname;
        }
        // Any unit already at that path is removed first, so loading the same name again replaces
        // it.
        if (JpDetailBean.getInstance().getUnit(unitPath) != null) {
        	cmn.doUnitKill(unitPath);
        }
        if (unitSuper != null) {
        	cmn.setUnit(unitSuper,jsu,unitname);
        }
        else {
        	// Without a parent unit, the root becomes the script's parent global and the unit is
        	// registered directly under it.
        	jsu.setParent(cmn);
            cmn.setUnit(unitname, jsu);
        }

        // Method情報を削除し、関数名だけ記載
        UnitInformation info = JpDetailBean.getUnitInformation(jsu);
        // Method information is replaced by one entry per script function, made of the unit path,
        // the signature and a semicolon, such as jp.counter.add(a, b);.
        info.remove("INFO_METHOD");
        // function情報を作成
        UnitInfoData infoData = new UnitInfoData("INFO_JS_FUNCTION");
        infoData.setTitle(info.getTitle("INFO_JS_FUNCTION"));
        for (String function : jsu.getFunctionList()) {
            String strFunctionPath = unitPath + "." +function + ";";
            infoData.add(strFunctionPath);
        }
        info.setUnitInfoData(infoData);

        // JavaScriptUnitのパラメーター変更時、ユニットにリスナを設置
        UnitDetailBean udbJSU = JpDetailBean.getUnitDetail(jsu);
        List<String> lstFunc = jsu.getFunctionList(); // スクリプトから関数名の一覧を取得
        // Each function name is registered as a listener key on the unit's detail bean;
        // UnitInterfaceListener calls the function that matches the key it receives.
        for (String func : lstFunc) {
            int intFirst = func.indexOf("(");
            if (intFirst > 0) {
                String function = func.substring(0, intFirst);
                LogPrint.setLogPrint("add UnitListener [" + function + "]", "D");
                udbJSU.addUnitListener(function);
            }
        }
        result = true;
        return result;
    }

    /**
     * JavaScriptファイルのパスを指定し、その内容を読み込む
     *
     * @param strFile
     *            読み込むJavaScriptファイルの絶対pass
     * @return
     */
    protected String readScript(String strFile) {
        File file = new File(strFile);
        if (file.isFile()) {
            return readScript(file);
        }
        else {
            return null;
        }

    }

    /**
     * デフォルトコマンドのスクリプトを読み込む
     * @return
     */
    protected String getDefaultCommand(){
        String result = null;
        try{
            // The default script is the resource defaltcommand.jsu, resolved relative to the class
            // of common's instance; if it is absent, null is returned and no default code runs.
            InputStream in = common.getInstance().getClass().getResourceAsStream("defaltcommand.jsu");
            if (in != null ) {
                StringBuffer buf = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String str;
                while((str = reader.readLine()) != null){
                    buf.append(str);
                    buf.append("\n");
                }
                reader.close();

                result =  buf.toString();
            }
        }catch (IOException e){
            // Any read failure also gives null, so a broken default script is skipped and the load
            // carries on.
            return null;
        }catch (Exception e){
            return null;
        }
        return result;
    }

    /**
     * JavaScriptファイルを読み込む
     *
     * @param file
     *            読み込むJavaScriptファイル
     * @return
     */
    protected String readScript(File file) {
        StringBuffer stbScript = new StringBuffer();
        try {
            // Lines are read with the platform's default character set and each one is ended with
            // \n, so the result has uniform line endings.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                stbScript.append(strLine+"\n");
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Open and read failures are printed and return null, which load reports as failure.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stbScript.toString();
    }
}
