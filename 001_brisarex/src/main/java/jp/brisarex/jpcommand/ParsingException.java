/*
 * Checked exception whose message puts the reason first and the offending command after it in
 * full-width parentheses.
 */
package jp.brisarex.jpcommand;

/**
 * JPコマンドの解析、及び、生成に失敗した場合の例外
 */
public class ParsingException extends Exception {

	public ParsingException(String command, String message){
		this(command, message, null);
	}

	public ParsingException(String command, String message, Throwable cause){
		super(message + "（" + command + "）", cause);
	}
}
