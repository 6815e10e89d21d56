/*
 * Turns a command string that begins with "jp." into a target unit, a reflected method and an
 * argument array, and runs it later through run(). Parsing resolves the path to a unit, re-parses
 * with the real tree path when that unit is a ProxyUnit, and then chooses a script call on a
 * JavaScriptUnit, a chained setString on the unit's UnitDetailBean, or a public method of the bean
 * or of the unit class. The parsed state lives in the fields, so run() must follow a successful
 * constructor. invokeCommand logs failures instead of throwing them, and getResult returns null on
 * failure. getParamWord does the reverse of argument parsing: it formats a value as argument text.
 */
package jp.brisarex.jpcommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.js.JavaScriptUnit;

/**
 * ＪPコマンドの解析、及び、実行を行います。
 * <p>
 * JpCommandは、UnitDetailBeanへのアクセスコマンド、及び、Unit（Javaクラス・メソッド）へのメソッドアクセスコマンドを実行します。
 * <p>
 * JpCommandは、指定されたＪPコマンドの解析・生成から、そのＪPコマンドの実行を行います。
 * ＪPコマンドの解析には、Javaのリフレクション機能を使用しています。
 *
 * @see jp.brisarex.js.JavaScriptUnit
 */
public class JpCommand {

	/**
	 * Target unit found by JpDetailBean.searchUnit for the command's path.
	 */
	private UnitBaseImpl unit;
	private String strJpCommand;
	/**
	 * args and argTypes are parallel arrays, and argTypes is also the exact signature used for the
	 * Class.getMethod lookups.
	 */
	private Method method;
	private Object[] args;
	private Class[] argTypes;
	/**
	 * When true, method is invoked on the unit's UnitDetailBean instead of on the unit itself.
	 */
	private boolean blnSystemCommand;
	/**
	 * Kept so that invokeCommand can write this command's values back into the script unit before
	 * running.
	 */
	private String strInvokeFunction;
	private String strNextScript;

	private boolean blnLogPrint;

	/**
	 * Method name given to commands without parentheses. invokeCommand also compares it with a
	 * script unit's InvokeFunction to call doAction.
	 */
	public final String ACTION = "doAction";

	//コンストラクタ
	protected JpCommand(String command , boolean log) throws ParsingException {
		// All parsing happens here, so a command that fails to parse never produces an instance.
		JpCommandRun(command, log);
	}

	/**
	 * 指定されたＪPコマンドを解析、及び、コマンド生成します。
	 * <p>
	 * コマンドの実行は、このクラスのrunで実行できます。
	 *
	 * @param command JPコマンド
	 * @exception ParsingException コマンドの解析、及び、生成に失敗した場合にスローされます。
	 */
	public JpCommand( String command)  throws ParsingException {
		// The public form always enables debug logging.
		this(command, true);
	}

	/**
	 * 指定されたＪPコマンドを解析、及び、コマンド生成します。
	 * <p>
	 * コマンドの実行は、このクラスのrunで実行できます。
	 *
	 * @param command JPコマンド
	 * @exception ParsingException コマンドの解析、及び、生成に失敗した場合にスローされます。
	 */
	protected void JpCommandRun( String command , boolean log)	 throws ParsingException {

		strJpCommand = command;
		blnLogPrint = log;

		String strPath = null;
		String strMethod = null;
		String strArgs = null;

		if(blnLogPrint)
			LogPrint.setLogPrint("JpCommand :: 解析", "コマンドの解析および生成を開始します。", "D");
		if(blnLogPrint)
			LogPrint.setLogPrint("JpCommand :: 解析",  "コマンド = " + strJpCommand, "D");

		// A null command makes startsWith throw NullPointerException, which the catch turns into a
		// ParsingException.
		try {
			if (!strJpCommand.startsWith("jp.") ) {
				throw new ParsingException(strJpCommand,"コマンドの書式が正しくありません。");
			}
		} catch(Exception e) {
			throw new ParsingException(strJpCommand, "コマンドに内容が含まれていません。", e);
		}

	//	コマンドの本旨ではないが、ＪＰコマンド中にrootunitが使用された場合、
	//	コマンドを変更する。

		if (strJpCommand.startsWith("jp.rootunit")) {
			// The replaceFirst pattern is a regular expression, and the root unit name comes from
			// JpDetailBean.
			strJpCommand = strJpCommand.replaceFirst("jp.rootunit", "jp." + JpDetailBean.getrootunit());
		}

	//	ＪPコマンドからパス、メソッド名、引数を抽出する。
		if(strJpCommand.indexOf('(') != -1) {
			// lastIndexOf gives -1 when there is no ')', so a missing ')' and a ')' before the
			// first '(' are both rejected here.
			if(strJpCommand.lastIndexOf(')') < strJpCommand.indexOf('(')) {
				throw new ParsingException(strJpCommand,"コマンドの書式が正しくありません。");
			}
			// Example "jp.a.b.doX(1,'s');": the text before the first '(' is "jp.a.b.doX", the
			// path drops the last segment to give "jp.a.b", the method is "doX" and the args are
			// "1,'s'", taken from the first '(' to the last ')'.
			strPath = strJpCommand.substring(0,strJpCommand.indexOf('('));
			strPath = strPath.substring(0,strPath.lastIndexOf('.'));
			strMethod = strJpCommand.substring(strPath.length() + 1, strJpCommand.indexOf('('));
			strArgs = strJpCommand.substring(strJpCommand.indexOf('(') + 1 , strJpCommand.lastIndexOf(')'));
		} else {  //doActionコマンドに相当するコマンド
			// Example "jp.a.b;" gives path "jp.a.b" with method doAction and no arguments.
			strPath = strJpCommand.replaceFirst(";","");
			strMethod = ACTION;
			strArgs = "";
		}

		unit = JpDetailBean.getInstance().searchUnit(strPath);

		LogPrint.setLogPrint("JpCommand :: 解析",  "pathStr = " + strPath, "D");
		LogPrint.setLogPrint("JpCommand :: 解析",  "unit = " + unit, "D");

		// The whole command is rewritten from the proxy path to the tree path and parsed again
		// from the start. The return stops this pass, so every field comes from the recursive
		// pass.
		if (unit instanceof ProxyUnit) {

			ProxyUnit Proxy =  (ProxyUnit)unit;
		    UnitInformation info = Proxy.getUnitInformation();

			LogPrint.setLogPrint("JpCommand :: 解析", "ProxyUnit 変更前パス = " + info.getProxyPath(), "D");
			LogPrint.setLogPrint("JpCommand :: 解析", "ProxyUnit 変更後パス = " + info.getTreePath(), "D");

			// replaceAll treats the proxy path as a regular expression and replaces every
			// occurrence.
			String strRun = strJpCommand.replaceAll(info.getProxyPath(),info.getTreePath());

			LogPrint.setLogPrint("JpCommand :: 解析",  "ProxyUnit コマンド = " + strRun, "D");

			JpCommandRun( strRun, log );
			return;

		} else if ( unit == null) {

			throw new ParsingException(strJpCommand,"対象のユニットが見つかりません。");

		}

		UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
		// Only setClosedMode is accepted by a closed unit, which keeps a way to reopen it.
		if (udb.isClosedMode() && !(strMethod.equals("setClosedMode"))) {
			//自閉症モードのユニットに対するコマンドは例外を発生させる。
			throw new ParsingException(strJpCommand,"ユニットが自閉症モードです。");

		}

		if (unit instanceof JavaScriptUnit) {

			// If getUDBMethod finds a bean method, blnSystemCommand becomes true, and
			// invokeCommand then calls the bean instead of the script.
			parseArgument(strArgs);
			try {
				method = getUDBMethod(strMethod);
			} catch(NoSuchMethodException e) {
				LogPrint.setLogPrint("JpCommand :: 解析",  "UDBMethodは存在しませんでした。", "D");
			}

			JavaScriptUnit jsu = ((JavaScriptUnit)unit);

			// These values are written at parse time, and invokeCommand writes them again because
			// another command on the same unit may change them in between.
			jsu.set("InvokeFunction", strMethod);
			strInvokeFunction = strMethod;
			// A name that is not a script function sends the command text, minus the unit prefix,
			// to eval. With MyJpPath "a.b", "jp.a.b.foo(1);" becomes "foo(1);".
			if(!jsu.isFunction(strMethod)) {
				UnitDetailBean ubs = jsu.getUnitDetail();
				String JpPath = "jp." + ubs.get("MyJpPath") + ".";
				String javaScriptSentence = strJpCommand.replace(JpPath, "" );
				jsu.set("NextScript", javaScriptSentence);
				strNextScript = javaScriptSentence;
			}

		} else if (!isMethodRunnable(strPath)) {

			// Only reached for the unit's own path. isMethodRunnable has already set method and
			// args for chained commands.
			parseArgument(strArgs);
			this.method = getMethod(strMethod);

		}

		// A missing ';' only logs a warning, and the command still parses.
		if (blnLogPrint && !strJpCommand.endsWith(";")) {
			LogPrint.setLogPrint("JpCommand :: 解析",  "コマンドの終端には終端子としてセミコロンが必要です。", "W");
		}
		if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析",  "コマンドの解析および生成に成功しました。", "D");

	}


	// 連鎖コマンドかどうか判断します。
	private boolean isMethodRunnable(String pathStr)  throws ParsingException {

		String[] types = null;
		UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
		if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析",  "ユニット = " +
			"jp." + udb.getString("MyJpPath") + " ( " + udb.getString("UnitName") + " )" , "D");

		// Length of the unit path inside the command, used to find where the data part of a
		// chained command starts.
		int intLength = udb.getString("MyJpPath").length();

		// The offset is measured against strJpCommand, which still contains the literal
		// "localunit", so the length of that word is used instead of the real name.
		if ( pathStr.startsWith("jp.localunit") ) {
			pathStr = pathStr.replaceFirst("localunit",JpDetailBean.getlocalunit());
			intLength = "localunit".length();
		}

	//通常コマンドの処理 メソッドを取得

		if( pathStr.equals( "jp." + udb.getString("MyJpPath")	)	 ) {

			if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析", "連鎖コマンドではなかった(" + unit + ")："  , "D");

			return false;

	//連鎖コマンドの処理 メソッドを取得
		} else {

			if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析",    "連鎖コマンドとして解析(" + unit + ")：" , "D");
			try {
				// A chained command always becomes setString(key, value) on the unit's bean,
				// whatever method text it holds.
				types = new String[] {"java.lang.String","java.lang.String"};
				argTypes = new Class[types.length];
				for (int i = 0; i < types.length; i++) {
					argTypes[i] =Class.forName(types[i]);
				}
				method = UnitDetailBean.class.getMethod("setString", argTypes);

				// The +4 skips "jp.", the unit path and the following '.'. With MyJpPath "a.b",
				// "jp.a.b.color.red" gives "color.red".
				String dataStr = strJpCommand.substring(intLength + 4);

				args = new Object[2];
				// The key runs up to the first '.', and the value is everything after it, so
				// "x.y.z" gives "x" and "y.z". With no '.', substring(0, -1) throws, and the catch
				// reports a ParsingException.
				args[0] = dataStr.substring(0, dataStr.indexOf('.'));
				args[1] = dataStr.substring(dataStr.indexOf('.') + 1);

				blnSystemCommand = true;

				return true;

			} catch (Exception e) {
				throw new ParsingException(strJpCommand,"対象のメソッドが見つかりません。", e);
			}
		}
	}

	//Javaメソッド・メソッドを取得します。
	private Method getMethod(String methodStr) throws ParsingException {

		// Class.getMethod matches parameter types exactly, so the argument "1" (int) does not find
		// a method declared with a long or Integer parameter.
		Method resultMethod;

		if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析",  "メソッド = " + methodStr, "D");

		try {
			resultMethod = getUDBMethod( methodStr);
		} catch(NoSuchMethodException e) {

			try {
				// Falls back to public methods of the unit's runtime class, and blnSystemCommand
				// is set to false so the call goes to the unit.
				resultMethod = unit.getClass().getMethod(methodStr, argTypes);
				if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","通常のコマンドとして初期化しました。：" + resultMethod.getName(),"D");
				blnSystemCommand = false;
			} catch(Exception ex) {
				throw new ParsingException(strJpCommand,"対象のメソッドが見つかりません。", ex);
			}

		} catch (Exception e) {
			throw new ParsingException(strJpCommand,"対象のメソッドが見つかりません。", e);
		}

		return resultMethod;
	}

	//UnitDetailBeanへのアクセスコマンド。
	//メソッドと引数を指定し、UnitDetailBeanメソッドを取得します。
	private Method getUDBMethod( String methodStr) throws NoSuchMethodException {

			// On success the flag is set, which routes the call to the UnitDetailBean. On failure
			// the flag is left as it was.
			Method resultMethod = UnitDetailBean.class.getMethod(methodStr, argTypes);
			if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","システムコマンドとして初期化しました。：" + resultMethod.getName(),"D");
			blnSystemCommand = true;

		return resultMethod;
	}

	/**
	 * JPコマンドの引数を解析します。
	 *
	 * @param args 引数文字列
	 * @exception ParsingException 引数の解析、及び、生成に失敗した場合にスローされます。
	 */
	private void parseArgument(String args) throws ParsingException {

		// Blank text gives empty arrays, so zero-parameter methods are looked up.
		if (args.trim().length() == 0) {
			this.args = new Object[0];
			argTypes = new Class[0];
			return;
		}
		ArrayList<Object> lstArgsObj = new ArrayList<Object>();
		ArrayList<Class> lstTypeClass = new ArrayList<Class>();
		parseArgument(args, lstArgsObj, lstTypeClass);
		this.args = lstArgsObj.toArray();
		argTypes = lstTypeClass.toArray(new Class[lstTypeClass.size()]);

	}

	/**
	 * JPコマンドから引数文字列を解析します。
	 *
	 * @param args 引数文字列
	 * @param lstArgsObj 引数を解析して得たオブジェクトをこの配列の末尾に格納します
	 * @param lstTypeClass 指定された値（文字列）をオブジェクトに変換する際の型で末尾を格納します
	 * @exception ParsingException 引数の解析、及び、生成に失敗した場合にスローされます。
	 */
	public void parseArgument(String args, ArrayList<Object> lstArgsObj, ArrayList<Class> lstTypeClass) throws ParsingException{

		// カンマで分割し、カンマを含むString型の引数は分割後に連結し直す。

		String[] argTokens = args.split(",");

		// Non-null while a quoted string that the comma split cut apart is still open. It collects
		// the pieces and the commas the split removed.
		StringBuffer strBuf = null;


		try {
			// Counts comma-separated tokens, including continuation pieces, and is used only as
			// the index in debug logs.
			int i = 1;
			for(String argToken: argTokens) {
				if(strBuf != null) {

					// Example "'a,b',1" splits into "'a", "b'" and "1". The first opens the buffer
					// with "a,", the second closes it as "a,b", and the third becomes int 1.
					if(isStringEnd(argToken)){
						strBuf.append(argToken.substring(0, argToken.lastIndexOf('\'')));
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析", "引数[" + i + "] String型 " + strBuf.toString(), "D");
						lstArgsObj.add(unescape(strBuf.toString()));
						lstTypeClass.add(String.class);
						strBuf = null;
					} else {

						strBuf.append(argToken).append(',');

					}

				} else if(argToken.trim().startsWith("'")) {
					// The length check keeps a lone "'" from counting as both the opening and the
					// closing quote. In "',x'", the first token opens the buffer with "," and the
					// next token closes it as ",x".
					if(argToken.trim().length() > 1 && isStringEnd(argToken)) {
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析", "引数[" + i + "] = String型 " +
							argToken.substring(argToken.indexOf('\'')+1, argToken.lastIndexOf('\'')), "D");
						// Takes the text between the first and the last apostrophe, so spaces
						// outside the quotes are dropped.
						lstArgsObj.add(unescape(argToken.substring(argToken.indexOf('\'')+1, argToken.lastIndexOf('\''))));
						lstTypeClass.add(String.class);
					} else {
						strBuf = new StringBuffer();
						strBuf.append(argToken.substring(argToken.indexOf('\'')+1)).append(',');

					}
				} else {

					String token = argToken.trim();
					// "(java.lang.String)null" gives cast "java.lang.String" and token "null".
					// Only the JpPath and null branches read the cast, and it is ignored before
					// numbers and booleans.
					String cast = null;

                    // キャストが存在するかどうかパターンマッチングを行う

					if (token.matches("\\(.*\\).*") ) {

                        // キャストが存在する場合は、キャストの名称を一度抽出する。
                        cast = token.substring(1, token.indexOf(')'));

						// キャストが存在した場合のみ、キャスト部分を排除
                        token = token.substring(token.indexOf(')') + 1);

					}

                    // Java言語の仕様で型を判断する。

					if(token.matches("[+-]?[0-9]+[Ll]")) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = long型 " + token, "D");
						lstArgsObj.add(new Long(token.substring(0,token.length() - 1)));
						lstTypeClass.add(Long.TYPE);

					} else if(token.matches("[+-]?[0-9]+[Ss]")) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = short型 " + token, "D");
						lstArgsObj.add(new Short(token.substring(0,token.length() - 1)));
						lstTypeClass.add(Short.TYPE);

					} else if(token.matches("[+-]?[0-9]+[Bb]")) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = byte型 " + token, "D");
						lstArgsObj.add(new Byte(token.substring(0,token.length() - 1)));
						lstTypeClass.add(Byte.TYPE);

					} else if(token.matches("[+-]?[0-9]+[Ii]?")) {

						token = token.replaceAll("[Ii]","");
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = int型 " + token, "D");
						// Digits out of int range still match the pattern, but Integer throws
						// NumberFormatException, which the outer catch reports as a
						// ParsingException.
						lstArgsObj.add(new Integer(token));
						lstTypeClass.add(Integer.TYPE);

					} else  if(token.trim().matches("&.;")) {

						char chr = token.charAt(1);
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = char型 '" + chr + "'", "D");
						lstArgsObj.add(new Character(chr));
						lstTypeClass.add(Character.TYPE);

					} else if(token.matches("[+-]?[0-9.]+[Ff]")) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = flort型 " + token, "D");
						lstArgsObj.add(new Float(token.substring(0,token.length() - 1)));
						lstTypeClass.add(Float.TYPE);

					} else if(token.matches("[+-]?[0-9.]+[Dd]?")) {
						token = token.replaceAll("[Dd]","");
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = double型 " + token, "D");
						lstArgsObj.add(new Double(token));
						lstTypeClass.add(Double.TYPE);

					} else if( token.equals("true") || token.equals("false")  ) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = boolean型 " + token, "D");
						lstArgsObj.add(new Boolean(token));
						lstTypeClass.add(Boolean.TYPE);

					} else if (JpPath.PATH_SYNTAX.matcher(token).matches() && cast != null) {

                        // The cast must be a fully qualified class name, and an unknown name ends
                        // in a ParsingException through the outer catch.
                        Class cl = Class.forName(cast);
                        if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = キャスト付きJpPath型(" + cl.getName() + ") " + token, "D");

                        try {

                            Object obj = new JpPath(token).getDataObject();

                            // A null stored object is accepted for any cast type. The declared
                            // type for method lookup is the cast class, not the object's class.
                            if (obj != null && !cl.isInstance(obj)) {

                                throw new ClassCastException("パス( "+ token + " )に格納されたオブジェクトは、指定された型( "+ cl.getName() +" )にキャスト出来ません。");

                            }

                            lstArgsObj.add(obj);
                            lstTypeClass.add(cl);

                        } catch(ParsingException e) {

							LogPrint.setLogPrint("JpCommand :: 解析",  "キャスト付きJpPath型の引数(" + token + ")の解析に失敗しました。", "E");
							LogPrint.setLogPrint("JpCommand :: 解析",  "ネットワーク越しのコマンド送信の場合、ユニットの構成や状態が異なるためエラーとなることがあります。", "W");

                            // Thrown unchanged, because the outer handler passes ParsingException
                            // through without wrapping it.
                            throw e;

                        }

					} else if (JpPath.PATH_SYNTAX.matcher(token).matches()) {

						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = JpPath型 " + token, "D");
						try {
							lstArgsObj.add(new JpPath(token));
							lstTypeClass.add(JpPath.class);
						} catch(ParsingException e) {

							LogPrint.setLogPrint("JpCommand :: 解析",  "JpPath型の引数(" + token + ")の解析に失敗しました。", "E");
							LogPrint.setLogPrint("JpCommand :: 解析",  "ネットワーク越しのコマンド送信の場合、ユニットの構成や状態が異なるためエラーとなることがあります。", "W");

							throw e;

						}

                        // キャストが記述されておりさらにnullが記述されている場合は該当する型の引数をnullとする

					} else if (token.trim().matches("(null|)") && cast != null){

						Class cl = Class.forName(cast);						
						if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 解析","引数[" + i + "] = " + cl.getName() + "型 " + "null", "D");
						lstArgsObj.add(null);
						lstTypeClass.add(cl);

					} else {

						throw new ParsingException(strJpCommand,"コマンドの引数部分の書式が正しくありません。");

					}

				}
				i++;

			}

		} catch(ParsingException e) {
			throw e;
		} catch(Exception e) {
			throw new ParsingException(strJpCommand,"コマンドの引数部分の書式が正しくありません。", e);
		}

		// A string that was opened but never closed by the last token is rejected.
		if(strBuf != null) {
			throw new ParsingException(strJpCommand,"コマンドの引数部分の書式が正しくありません。");
		}

	}

	// 文字列引数の終端（\' でエスケープされていないアポストロフィ）で終わるトークンか判断します。
	private static boolean isStringEnd(String argToken) {
		// The closing apostrophe must follow an even number of backslashes. A token ending in one
		// backslash and an apostrophe is escaped content, while two backslashes and an apostrophe
		// close the string. (?s) lets '.' match line breaks.
		return argToken.trim().matches("(?s).*(?<!\\\\)(\\\\\\\\)*'");
	}

	// 文字列引数のエスケープ（\' と \\）を戻します。
	private static String unescape(String str) {
		// Reverses the escaping in getParamWord, where "\'" becomes "'" and "\\" becomes a single
		// backslash.
		return str.replaceAll("\\\\(['\\\\])", "$1");
	}

	/**
	 * コマンドを実行します。
	 */
	public void run() {

		if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 実行", "コマンドの実行を開始：" + strJpCommand, "D");
		// invokeCommand logs failures instead of throwing them, so result stays null when a call
		// fails or returns nothing.
		result = invokeCommand();
		if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 実行", "コマンドの実行を終了：" + strJpCommand, "D");

	}

    /**
     * Returns null before run() is called.
     */
    public Object getResult() {

		return result;

	}

	private Object result = null;

	private Object invokeCommand() {

		Object retCommand = null;

		try {

			// Bean commands, including chained setString commands, are invoked on the unit's
			// UnitDetailBean.
			if(blnSystemCommand) {

				UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);
				retCommand = method.invoke(udb,args);

                // リスナーの実行

				if(method.getName().indexOf("set") == 0){
					if(invokeUnitInterface()) {
						LogPrint.setLogPrint("JpCommand :: 実行","リスナーの実行が実施されました。" + unit, "D");
					} else {
						LogPrint.setLogPrint("JpCommand :: 実行","リスナーの実行が実施されませんでした。" + unit, "D");
					}
				}

			} else if(unit instanceof JavaScriptUnit) {

				try {

					 JavaScriptUnit jsu = ((JavaScriptUnit)unit);
					 jsu.set("InvokeFunction", strInvokeFunction);
					 if(strNextScript != null) jsu.set("NextScript", strNextScript);

					 // doAction returns nothing here, so the result stays null.
					 if( ACTION.equals(jsu.get("InvokeFunction") ) ) {

						 jsu.doAction();

					 } else if(jsu.get("InvokeFunction") != null && !jsu.isFunction((String)jsu.get("InvokeFunction")) &&
						 jsu.get("NextScript") != null ) {

						String next = (String)jsu.get("NextScript");

						retCommand = jsu.eval( next );

					} else {

					   // Script functions receive the parsed argument array.
					   retCommand = jsu.invoke( args );

					}

				} catch(Exception e) {

					// Script failures are logged and the result stays null.
					LogPrint.setLogPrint("スクリプトの実行に失敗しました：" + e.getClass().getName() + "：" + e.getMessage(), "E");

                }

			} else {

        retCommand = method.invoke(unit,args);

       }

		} catch (InvocationTargetException ite) {
			// The exception thrown inside the called method is logged with its full stack trace.
			Throwable e = ite.getTargetException();
			LogPrint.setLogPrint("JpCommand :: 実行","メソッドの実行中に例外が発生しました："
							+ method.getName().replaceFirst(" throws .*","").replaceAll(".* ","") + ";" + "\n"
							+ getStringErrTrace(e), "E");

		} catch (IllegalAccessException e) {
			LogPrint.setLogPrint("JpCommand :: 実行","メソッドの実行時にアクセスエラーが発生しました："
					+ unit.getClass() + "." + method.getName() + "：" + e.getMessage() + "\n"
					+ getStringErrTrace(e), "E");

		} catch (IllegalArgumentException e) {
			LogPrint.setLogPrint("JpCommand :: 実行","メソッドの実行時に不正な引数が渡されました："
					+ unit.getClass() + "." + method.getName() + "：" + e.getMessage() + "\n"
					+ getStringErrTrace(e), "E");
		}

	    // null on any failure above, or when the called method is void.
	    return retCommand;

   }

	/**
	* JPコマンドを作成する場合に、引数オブジェクトをJPコマンドの引数表記の文字列に変換します。
	*/
	public static String getParamWord(Object objParam) {

		String strRet = "";
		// null maps to null. Types not listed below, such as Short, Byte or Character, map to an
		// empty string.
		if(objParam == null) return null;
		Class clsParam = objParam.getClass();
		String strType = clsParam.getName();

		if("java.lang.String".equals(strType)) {
			// Backslashes are doubled before apostrophes are escaped, so the added backslashes are
			// not doubled again. "it's" becomes 'it\'s', and unescape restores it.
			strRet = "'" + ((String)objParam).replace("\\", "\\\\").replace("'", "\\'") + "'";
		}
		if("java.lang.Integer".equals(strType)) {
			strRet = objParam + "";
		}
		if("java.lang.Long".equals(strType)) {
			// The suffixes match parseArgument, so 5L becomes "5l" and 1.5f becomes "1.5f", while
			// Integer and Double values come back as int and double.
			strRet = objParam + "l";
		}
		if("java.lang.Double".equals(strType)) {
			strRet = objParam + "";
		}
		if("java.lang.Float".equals(strType)) {
			strRet = objParam + "f";
		}
		if("java.lang.Boolean".equals(strType)) {
			strRet = objParam + "";
		}

		return strRet;

	}

  /**
  * ユニットインターフェースを実行します。
  * UnitDetailBeanのsetxxx実行後、ユニットインタフェハンドラがtrueのときに実行されます。
  *
  */
	private boolean invokeUnitInterface() {

      boolean boolUnitInterfaceListener = false;
      boolean blnResult = false;

      UnitDetailBean udb = JpDetailBean.getUnitDetail(unit);

     // ユニットインタフェハンドラがtrueの場合にリスナー処理を実行

      boolUnitInterfaceListener = udb.getboolean(args[0] + ".UnitInterfaceListener");

      if (boolUnitInterfaceListener) {

        try {

          try {

            if(blnLogPrint) LogPrint.setLogPrint("JpCommand :: 実行",
              "リスナーを実行：jp." + udb.getString("MyJpPath") + "::" + args[0].toString(), "D");

            // The result becomes true only when the unit's listener returns without throwing.
            unit.UnitInterfaceListener( args[0].toString() );
            blnResult = true;


          } catch(Exception e1) {

            LogPrint.setLogPrint("JpCommand :: 実行",  "リスナー実行が失敗しました。" + e1.toString(), "D" );

            StackTraceElement[] stack = e1.getStackTrace();
            for (int i = 0; i < stack.length; i++) {
              LogPrint.setLogPrint( e1.getClass().getName(), stack[i].toString(), "D" );
            }

            // A failing listener is logged with its stack and reported as false.
            return blnResult;

          }

        } catch(Exception e) {

          // リスナーがtrueにもかかわらず、リスナーの実行に失敗した場合はfalseを返します。

          boolUnitInterfaceListener = false;
          // Reached only when the inner failure handling itself throws.
          LogPrint.setLogPrint("JpCommand :: 実行",
            "ユニットのリスナー実行が失敗しました。Unitが存在しない可能性があります：jp." + udb.getString("MyJpPath") + "::" + args[0].toString() , "E");

        }
      }
      return blnResult;
	}

	/**
	 * スタックトレースの表示を行います。
	 *
	 * @param eTrace スタックトレース
	 * @return スタックトレースの文字列
	 */
	protected static String getStringErrTrace(Throwable eTrace) {

    // The stack trace is printed into an in-memory buffer and returned as text in the platform
    // default charset.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
		  PrintStream out = new PrintStream(baos);
		  eTrace.printStackTrace(out);

		  // 出力内容を文字列として得る
		  return baos.toString();
		} finally {
      try {
        baos.close();
      } catch (IOException e) {
      }
		}

	}

	/**
	 * コマンドがシステムコマンドか否かを返します。
	 *
	 * @return trueならシステムコマンド
	 */
	protected boolean isSystemCommand() { return blnSystemCommand; }

}
