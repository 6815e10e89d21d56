/*
 * Hosts a script unit: a JavaScript engine obtained through javax.script, with this object bound
 * as jp and the owning unit bound as parent in the engine scope. Script text is first rewritten by
 * changeJpCommandLine, which turns pseudo-commands such as jp.unit.method(args) into
 * jp.doJpCommand calls. At run time doJpCommand rebuilds the command text and passes it to
 * JpDetailBean.JpCommandRunning. Each eval runs a script and then scans its text for top-level
 * function declarations, recording their signatures in lstFunc and hashFunc. Those tables drive
 * doAction, which calls a script doAction or doaction, and UnitInterfaceListener, which calls the
 * script function named after a changed data key and passes it the new value.
 */
package jp.brisarex.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitBaseImpl;

public class JavaScriptUnit extends UnitBaseCtrl {

    /**
     * Holds the text of the most recent successful eval; it is set only after the engine has
     * accepted the script.
     */
    String lastEvalScript = "";
    /**
     * Maps a bare function name to the signature recorded for it, for example add to add(a, b);
     * isFunction consults only this map.
     */
    private HashMap<String, String> hashFunc = new HashMap<String, String>();
    private JpDetailBean system;

    ScriptEngineManager manager;
    ScriptEngine engine;
    /**
     * Signatures of top-level script functions, such as add(a, b), gathered over every eval call
     * because getFunctionList appends to this same list; UnitInterfaceListener matches against it
     * and the factory reads it.
     */
    List<String> lstFunc = new ArrayList<String>();
    /**
     * Engine-scope bindings: names put here (jp, parent) are visible as globals to every script
     * this engine evaluates.
     */
    Bindings bindings;

    @Override
    public void doAction() {
        try {
            // The check goes through hashFunc, so only a function found by the text scan in
            // getFunctionList is called; the lower-case spelling is tried only when doAction is
            // not recorded.
            if (isFunction("doAction")) {
                eval("doAction();");
            }
            else if (isFunction("doaction")){
                eval("doaction();");
            }
        } catch (ScriptException e) {
            // Script errors are logged at level E and not rethrown, so a failing doAction does not
            // stop the caller.
            LogPrint.setLogPrint("スクリプトの実行に失敗しました："
                    + e.getClass().getName() + "：" + e.getMessage(), "E");
        }
    }

    @Override
    public void UnitInterfaceListener(String strCngDataKey) {
        LogPrint.setLogPrint("JSUインターフェイスリスナー：[" + strCngDataKey + "]", "D");

        //----- 変更されたキーに対応する変更データ取得
        Object objArgs = this.getUnitDetail().getString(strCngDataKey);
        LogPrint.setLogPrint("JSUインターフェイスリスナー：objArgs = ["+objArgs+"]", "D");
        try {
            //----- 変更データのキーに対応した関数がjsuに存在するか検索
            if (strCngDataKey != null) {
                // A signature matches when the text before its first parenthesis equals the key,
                // so key count matches count(n); entries with an empty name part are ignored.
                boolean doFunc = false;
                for (String func : lstFunc) {
                    int intFirst = func.indexOf("(");
                    if (intFirst > 0) {
                        if (strCngDataKey.equals(func.substring(0,intFirst))) {
                            doFunc = true;
                        }
                    }
                }
                // The function receives the key's value as returned by getString, so the script
                // gets text; a null value skips the call.
                if (doFunc && objArgs != null) {
                    //----- 関数が存在すれば変更データを引数として実行
                    invokeFunction(strCngDataKey, objArgs);
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown function inside the engine, is printed and logged
            // and is not passed back to the notifying unit.
            e.printStackTrace();
            LogPrint.setLogPrint("スクリプトの実行に失敗しました："
                    + e.getClass().getName() + "：" + e.getMessage(), "E");
        }
    }

    /**
     * コンストラクタ
     *
     */
    public JavaScriptUnit(UnitBaseImpl unitSuper) {
        this.system = JpDetailBean.getInstance();
        // ScriptEngine の取得
        this.manager = new ScriptEngineManager();
        // The engine is looked up by the short name js, so a JavaScript engine must be available
        // to the ScriptEngineManager on this runtime.
        this.engine = manager.getEngineByName("js");

        // engineスコープにjsuインスタンスを登録
        bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
        // Binding this object as jp lets scripts call its public methods, and the
        // jp.doJpCommand(...) calls produced by changeJpCommandLine rely on this.
        bindings.put("jp", this);

        this.setParent(unitSuper);
    }

    protected void setParent(UnitBaseImpl unitSuper) {
        // With no parent unit nothing is bound here; the factory calls setParent again later with
        // the root unit in that case.
        if (unitSuper == null) {
            return;
        }
        bindings.put("parent", unitSuper);
    }

    /**
     * 疑似コマンドライン部を変換する
     * @param str
     * @return
     */
    protected String changeJpCommandLine(String str) {
        // Only text that contains jp. is rewritten; anything else is returned unchanged.
        int iJpCom = str.indexOf("jp.");
        if (iJpCom >=0 ) {
            // Statements are handled one at a time by splitting on every semicolon, including any
            // inside strings or braces; each piece is rewritten or copied, and the semicolons are
            // put back below.
            String[] jpArgs = str.split(";");

            // 分割されたCommandLineを判定
            StringBuffer stbJp = new StringBuffer();
            int count = 1;
            for (String JpCommand : jpArgs) {
                //　getUnitは特殊場合のみのため処理から外れさせる
                if (JpCommand.toLowerCase().indexOf("jp.getunit") < 0) {
                    String chkCommand = JpCommand.replaceAll(" ", "");
                    // iJpFirst points just past the first jp.; iJpLast is the last dot, pulled
                    // back before the first opening parenthesis so that dots inside arguments do
                    // not end the path. For jp.brisarex.setString('a.b') these are 3 and 11.
                    int iJpFirst = JpCommand.indexOf("jp.") + 3;
                    int iJpLast = JpCommand.lastIndexOf(".");
                    int iJpFirstKakko = JpCommand.indexOf("(", iJpFirst);
                    if (iJpLast > iJpFirstKakko && iJpFirstKakko > 0) {
                        iJpLast = JpCommand.lastIndexOf(".", iJpFirstKakko);
                    }
                    // A jp. that follows a single quote or a slash, searched with spaces removed,
                    // marks text inside a string or a path, and such pieces are copied unchanged.
                    int iSinglechk = chkCommand.indexOf("'jp.");
                    int iSlashchk = chkCommand.indexOf("/jp.");
                    if (iJpFirst >= 3 && iJpLast >= 0 && iJpLast >= iJpFirst
                            &&iSinglechk < 0
                            &&iSlashchk < 0) {
                        String jsJpCommand = "";
                        String afterWord = "";
                        // before keeps everything up to and including jp., so the result is a call
                        // to jp.doJpCommand on this object. unitPath lies between jp. and the
                        // method's dot, and methodWord starts at that dot.
                        String before = JpCommand.substring(0, iJpFirst);
                        String unitPath = JpCommand.substring(iJpFirst, iJpLast);
                        String methodWord = JpCommand.substring(iJpLast);
                        String arg = "''";
                        String commandPath = "jp." + unitPath;
                        int indexBefore = methodWord.indexOf("(");
                        int indexAfter = methodWord.indexOf(")");
                        int lastIndexAfter = methodWord.lastIndexOf(")");
                        // クエーションを考慮した閉じ括弧の位置を検索 "'aa'" +")"
                        // 2つ以上の閉じ括弧が存在する場合
                        if (indexAfter != lastIndexAfter) {
                            // 関数の終端が記術されているかチェック
                            int intCurlyBracket = methodWord.indexOf("{",indexAfter);
                            // With no brace after the first closing parenthesis, the end is the
                            // first closing parenthesis outside single quotes, found by
                            // getIndexEndMethod in the text after the opening one. For .f('a)b',1)
                            // this is the last character.
                            if (intCurlyBracket < 0) {
                                String afterA = methodWord.substring(0,indexBefore + 1);
                                String afterB = methodWord.substring(indexBefore + 1);
                                int indexEndMethod = getIndexEndMethod(afterB,0);
                                indexAfter = afterA.length() + indexEndMethod;
                            }
                            // 関数中の終端は別の括弧を探す
                            // function(arg):
                            else {
                                // When a callback body follows, the argument end is taken as the
                                // closing parenthesis before the one that precedes the brace,
                                // which skips the callback's own parameter list.
                                lastIndexAfter = methodWord.lastIndexOf(")",intCurlyBracket);
                                if (lastIndexAfter > 0) {
                                    lastIndexAfter = methodWord.lastIndexOf(")",lastIndexAfter - 1);
                                    indexAfter = lastIndexAfter;
                                }
                            }
                        }
                        // 閉じ括弧が1つの場合
                        else {
                            indexAfter = lastIndexAfter;
                        }
                        // Text after the argument list, such as a trailing + 1, is kept and
                        // appended after the rewritten call.
                        if (methodWord.length() > indexAfter + 1 ) {
                            afterWord = methodWord.substring(indexAfter + 1);
                        }
                        if (indexBefore >= 0) {
                            if (indexAfter < 0) {
                                // An argument list that is never closed runs to the end of the
                                // piece.
                                indexAfter = methodWord.length();
                            }
                            commandPath = commandPath + methodWord.substring(0, indexBefore);

                            // 引数を変換
                            String tmparg = methodWord.substring(indexBefore + 1, indexAfter);
                            // jp.loadFile('c:\temp\test.txt',true);
                            // --> 別の{}は考慮しない
                            // jp.loadFile('c:\temp\test.txt',function(){test();});

                            // 引数分割
                            String[] tmpArgs = tmparg.split(",");
                            // 引数変換
                            arg = ""; // "' + 'aa' + '",'aa'
                            // Each argument becomes a script expression that yields its source
                            // text, and the expressions are joined with ',' so the whole list
                            // reaches doJpCommand as one string at run time. For 'a',x,2 this
                            // builds '"a"' + ',' + '"' + x + '"' + ',' + 2, which yields "a","v",2
                            // when x holds v.
                            int contArgs = 0;
                            for (String param : tmpArgs) {
                                param = param.trim();
                                // Empty pieces, as in f(a,,b), are skipped and add no separator.
                                if (param.length() > 0 ) {
                                    if (contArgs > 0) {
                                        arg = arg + " + ',' + ";
                                    }
                                    // Single quotes become double quotes first, so both quote
                                    // styles are handled the same way below.
                                    param = param.replaceAll("'", "\"" );

                                    if (param.indexOf("\\") >= 0) {
                                        // Backslashes are doubled so that the literal built here
                                        // still holds one backslash after the script engine reads
                                        // it.
                                        param = cngBackSlash(param);
                                    }
                                    if (param.indexOf("\"") >= 0) {
                                        int first = param.indexOf("\"");
                                        int last = param.lastIndexOf("\"");
                                        int length = param.length();
                                        // A fully quoted argument such as "a" is wrapped in single
                                        // quotes, so the script yields the text "a" with its
                                        // quotes.
                                        if (first == 0 && last + 1 == length) {
                                            param = "\'" + param + "\'";
                                        }
                                        else {
                                            // A mixed expression such as "a"+b is evaluated by the
                                            // script and wrapped in double quotes at run time,
                                            // which gives "av" when b holds v.
                                            param = param.replaceAll("\"", "\'");
                                            param = "\'\"\' + " + param + " + \'\"\' ";
                                        }
                                    }
                                    else {
                                        // booleanと数値以外は変数として扱う
                                        if (!isBoolean(param) && !isNumber(param)) {
                                            // A bare name is treated as a script variable and its
                                            // value is put in double quotes at run time; true,
                                            // false and numbers pass through unchanged.
                                            param = "'\"' + " + param + " + '\"'";
                                        }
                                    }
                                    arg = arg + param;
                                    contArgs++;
                                }
                                LogPrint.setLogPrint("param:" + param, "D");
                            }
                            // With no arguments, the empty parentheses go into the command path
                            // and null is passed, so doJpCommand only appends the semicolon.
                            if (arg.length()==0) {
                                commandPath = commandPath + "()";
                                arg = "null";
                            }
                        }
                        // For jp.brisarex.setString('a','b') this gives
                        // jp.doJpCommand('jp.brisarex.setString','"a"' + ',' + '"b"').
                        jsJpCommand = before + "doJpCommand("
                                + "'" + commandPath + "'" + "," + arg + ")";
                        stbJp.append(jsJpCommand + afterWord );
                        LogPrint.setLogPrint("jsJpCommand:" + jsJpCommand ,"D");
                    }
                    else {
                        stbJp.append(JpCommand);
                    }

                }
                else {
                    stbJp.append(JpCommand);
                }
                // 最後も");"の複雑な形対応
                if (jpArgs.length == count) {
                    if (str.length() == str.lastIndexOf(";") + 1) {
                        stbJp.append(";");
                    }
                }else {
                    stbJp.append(";");
                }
                count++;
            }
            str =stbJp.toString();
        }
        return str;
    }

    /**
     * メソッドの終わりにある閉じ括弧のインデックス計算
     * @param checkWord
     * @param ret
     * @return
     */
    private int getIndexEndMethod(String checkWord, int ret) {
        String sentence = ")";
        // Searches from ret for a closing parenthesis. If the number of single quotes before it,
        // ignoring escaped \' pairs, is even, it lies outside any string and is returned;
        // otherwise the search resumes one character later.
        ret = checkWord.indexOf(sentence,ret);
        if (ret < 0) {
            // 対になる閉じ括弧が無い場合は最後の閉じ括弧を終わりとする
            return checkWord.lastIndexOf(sentence);
        }
        String before = cngYenApostrophe(checkWord.substring(0,ret));
        int count = count(before,"'");
        int check = count % 2;
        if (check == 0) {
            return ret;
        }
        return getIndexEndMethod(checkWord,ret+1);
    }
    /**
     * YEN'の変換
     * @param temp
     * @return
     */
    private String cngYenApostrophe(String temp) {
        String result = "";
        // Removes every backslash-quote pair so that escaped quotes are not counted; a\'b becomes
        // ab.
        int index = temp.indexOf("\\'");
        if (index < 0) {
            return temp;
        }
        String before = temp.substring(0,index);
        String after = temp.substring(index+2);
        result = result + before;
        result = result + cngYenApostrophe(after);

        return result;
    }

    /**
     * 文字列がbooleanか判定
     * @param str
     * @return
     */
    private boolean isBoolean(String str) {
        if ("true".equals(str) || "false".equals(str)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 文字列が数字か判定
     * @param str
     * @return
     */
    private boolean isNumber(String str) {
        try {
            // Anything Double accepts counts as a number, such as 2, -1.5 or 1e3, so it reaches
            // the script unquoted.
            Double d = new Double(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * JpCommandの実行
     *
     * @param commandPath
     * @param args
     * @return
     */
    public Object doJpCommand(String commandPath, String args) {

        LogPrint.setLogPrint("commandPath:" + commandPath , "D");
        LogPrint.setLogPrint("args\t\t:" + args , "D");

        Object ret = null;
        if (commandPath == null) {
            return ret;
        }
        String jpCommand = commandPath;
        if (args != null && args.length() > 0) {
            // args is the string built by the rewritten script at run time. Its double quotes
            // become single quotes and its comma-separated pieces become the call's arguments, so
            // path jp.brisarex.setString with "a","b" gives jp.brisarex.setString('a','b');.
            args = args.replaceAll("\"", "'");
            // 引数分割
            String[] tmpArgs = args.split(",");
            int intArgCount = 0;
            jpCommand = jpCommand + "(";
            for (String tmpPara : tmpArgs) {
                if (intArgCount > 0) {
                    jpCommand = jpCommand + ",";
                }
                jpCommand = jpCommand + tmpPara;
                intArgCount++;
            }
            jpCommand = jpCommand + ")";
        }
        // With null or empty args the path is used as it stands; it already ends in () when
        // changeJpCommandLine found no arguments.
        jpCommand = jpCommand + ";";
        LogPrint.setLogPrint("jpConnamd\t\t:" + jpCommand , "D");
        // The finished command text is run by JpDetailBean.JpCommandRunning, and its result goes
        // back to the script.
        ret = JpDetailBean.JpCommandRunning(jpCommand);
        return ret;
    }

    /**\の変換
     * [YEN]''\a\'" --> [YEN]YEN[YEN]''YEN[YEN]a[YEN]YEN[YEN]'"
     * @param temp
     * @return
     */
    private String cngBackSlash(String temp) {
        String result = "";
        // Each backslash is replaced by two, recursing on the rest, so c:\temp becomes c:\\temp.
        int index = temp.indexOf("\\");
        if (index < 0) {
            return temp;
        }
        String before = temp.substring(0,index);
        String after = temp.substring(index+1);
        result = result + before;
        result = result + "\\\\" + cngBackSlash(after);

        return result;
    }

    /**
     * 関数を呼び出す
     *
     * @param function
     *            関数名
     * @throws Exception
     */
    public Object invokeFunction(String function, Object... args) throws Exception {
        // Calls a function defined by an earlier eval. The cast requires the engine to implement
        // Invocable, and per that interface an unknown name raises NoSuchMethodException.
        Invocable invocable = (Invocable) engine;
        return invocable.invokeFunction(function, args);
    }

    /**
     * 指定されたスクリプトを評価する
     *
     * @param script
     * @throws ScriptException
     */
    public boolean eval(String script) throws ScriptException {
        boolean blnRet = false;
        // The function list is updated only after the engine accepts the script; a ScriptException
        // leaves lstFunc and lastEvalScript as they were.
        engine.eval(script);
        this.lstFunc = getFunctionList(script);

        blnRet = true;
        lastEvalScript = script;
        return blnRet;
    }

    /**
     * 指定された関数が存在するかどうかを返す
     *
     * @param func
     * @return
     */
    public boolean isFunction(String func) {
        // func(){
        // func () {

        if (hashFunc.get(func) != null) {
            // Only names recorded by getFunctionList are known here.
            return true;
        }
        return false;
    }

    /**
     * スクリプト中に含まれる関数名のリストを取得する
     *
     * @param strScript
     * @return
     */
    private List<String> getFunctionList(String strScript) {
        // This is the shared lstFunc, so entries from earlier scripts stay and new ones are
        // appended.
        List<String> lstFunction = this.lstFunc;
        int inFunctionLevel = 0;
        // Each piece after the first follows an occurrence of the word function, and the piece
        // before it holds the text that leads up to that occurrence.
        String[] argsFunction = strScript.split("function");
        if (argsFunction.length > 1) {
            for (int intFunction = 1;intFunction < argsFunction.length;intFunction++) {
                String strTarget = argsFunction[intFunction];
                if (strTarget.length() > 0 &&
                        strTarget.indexOf(")") > 0 &&
                        strTarget.length() >=  strTarget.indexOf(")") + 1
                        ) {
                    // The signature runs up to the first closing parenthesis, so " add(a, b) { ...
                    // }" gives add(a, b).
                    String strFunctionName = strTarget.substring(0,strTarget.indexOf(")") + 1).trim();
                    boolean listTarget = true;

                    String beforeWord = argsFunction[intFunction - 1];
                    int leftBrace = beforeWord.indexOf("{");
                    int rightBrace = beforeWord.indexOf("}");

                    // A first opening brace that comes after the first closing brace in the
                    // preceding text marks the declaration as inside a block.
                    if (leftBrace > rightBrace) {
                        listTarget = false;
                    }
                    // inFunctionLevel keeps a running brace balance, and only declarations at
                    // depth 0 are listed. For function a(){x();} function b(){} both a() and b()
                    // are listed, because the text between them balances.
                    inFunctionLevel = inFunctionLevel + count(beforeWord,"{") - count(beforeWord,"}");

                    // if( for switch function内部を対象外に{}
                    // {}内部はfunction名に含まれない { inFunctionLevel > 0
                    // function(){} =
                    if (inFunctionLevel != 0) {
                        listTarget = false;
                    }
                    if (listTarget) {
                        String strChkName = "";
                        int indexOfKakko = strTarget.indexOf("(");
                        if (indexOfKakko >= 0) {
                            strChkName = strTarget.substring(0,strTarget.indexOf("(")).trim();
                        }

                        //既存存在するかチェック
                        String checkFunction = hashFunc.get(strChkName);
                        // A name that is already known is taken out of the list so that the new
                        // signature replaces it.
                        if (checkFunction != null) {
                            lstFunction.remove(checkFunction);
                            hashFunc.remove(checkFunction);
                        }

                        // 無名Functionを対象
                        if (strFunctionName.indexOf("(") ==0 ) {
                            int noNameFuncEqual = beforeWord.lastIndexOf("=");
                            int noNameFuncSemicolon = beforeWord.lastIndexOf(";");
                            int noNameFuncRightBrace = beforeWord.lastIndexOf("}");
                            int noNameFuncDot = beforeWord.lastIndexOf(".");
                            if (noNameFuncEqual > 0 && noNameFuncEqual > noNameFuncSemicolon &&
                                    noNameFuncEqual > noNameFuncRightBrace &&
                                    noNameFuncRightBrace >= noNameFuncDot ) {

                                String targetMumei = beforeWord.substring(0,noNameFuncEqual);
                                String[] targetMumeis = targetMumei.split(" ");
                                if (targetMumeis.length > 0) {
                                    // The name is the last space-separated word before the =, so
                                    // both var cb = and cb= give cb.
                                    String funcName = targetMumeis[targetMumeis.length - 1];
                                    checkFunction = hashFunc.get(funcName);
                                    if (checkFunction != null) {
                                        lstFunction.remove(checkFunction);
                                        hashFunc.remove(checkFunction);
                                    }
                                    hashFunc.put(funcName, funcName + strFunctionName);
                                    lstFunction.add(funcName + strFunctionName);
                                }
                            }
                        }
                        else {
                            // Named functions are stored under the text before their (, so add(a,
                            // b) is stored under add.
                            hashFunc.put(strChkName, strFunctionName);
                            lstFunction.add(strFunctionName);
                        }
                    }
                }
            }
            return lstFunction;
        } else {
            return lstFunction;
        }
    }

    /**
     * 直前に評価されたスクリプト中に含まれる関数名のリストを取得する
     *
     * @return
     */
    protected List<String> getFunctionList() {
        // Returns the same list object that eval keeps updating, not a copy.
        return this.lstFunc;
    }

    /*--------------------------------------------------
     *---------外部ユニット用　start----------------------
     *--------------------------------------------------*/

    private int count(String target, String item) {
        if (target.indexOf(item) < 0) {
            return 0;
        }
        int targetSize = target.length();
        int replacedSize = target.replace(item, "").length();
        // Counts non-overlapping occurrences from the length lost when all of them are removed;
        // for {a{ and { this is (3 - 1) / 1 = 2.
        return (targetSize - replacedSize) / item.length();
    }

    /**
     * Lower-case alias so that scripts can call jp.getunit as well as jp.getUnit.
     */
    public UnitBaseImpl getunit(String strUnitPath) {
        return getUnit(strUnitPath);
    }

    public UnitBaseImpl getUnit(String strUnitPath) {
        // A path with no jp. anywhere in it gets the prefix, so brisarex is looked up as
        // jp.brisarex.
        if (strUnitPath != null && strUnitPath.indexOf("jp.") < 0) {
            strUnitPath = "jp." + strUnitPath;
        }
        return this.system.getUnit(strUnitPath);
    }

    public Object invoke(Object[] tmpArg) throws Exception {
        // The function to call is named by the InvokeFunction value in this unit's detail bean;
        // without that value nothing is called and null is returned.
        if (get("InvokeFunction") != null) {
            return this.invokeFunction((String) get("InvokeFunction"), tmpArg);
        }
        return null;
    }

    public void exit() {
        // Runs a command that sets SystemExit to brisarex on the jp.brisarex unit.
        JpDetailBean.JpCommandRunning("jp.brisarex.setString('SystemExit','brisarex');");
    }

    public Object get(String key) {
        // get and set read and write this unit's detail bean, which gives scripts access to the
        // unit's data.
        return getUnitDetail().get(key);
    }

    public void set(String key, Object data) {
        getUnitDetail().set(key, data);
    }
}
