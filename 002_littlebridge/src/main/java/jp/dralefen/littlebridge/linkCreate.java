/*
 * Runnable that builds a call to jp.brisarex.jplink.setGateOpen from the join list, port, linked
 * id and password when it is constructed. run() sends the call through
 * LittleBridge.JpCommandRunning and stores what comes back. getResult returns null until run has
 * completed.
 */
package jp.dralefen.littlebridge;

//☆☆-----------------------------------
//☆☆　『リンク開設クラス』
//☆☆-----------------------------------
//☆☆  スレットで起動
//☆☆-----------------------------------
public class linkCreate implements Runnable {
    //-------------------------
    //実行するJAVASCRIPTコマンド
    //-------------------------
    String strJpCommand;                              //-- ２－１JAVASCRIPTコマンド
    //-------------------------
    //JAVASCRIPTコマンド結果
    //-------------------------
    Object result = null;

    //------------
    // コンストラクタ
    //------------
    public linkCreate(String strJoinList,String strPort,String strLinkedId,String strPass)  {
    	// String.valueOf turns a null port into "null", which then fails the digits test and is
    	// quoted.
    	String strPortArg = String.valueOf(strPort).trim();
    	// An all-digit port such as " 10413 " is inlined as the bare number 10413. Anything else,
    	// such as "abc", is passed as the quoted string 'abc', so the JavaScript side receives a
    	// number or a string.
    	if (!strPortArg.matches("[0-9]+")) {
    		strPortArg = "'"+escapeJs(strPort)+"'";
    	}
    	// Every string argument is escaped so that a quote or backslash in it cannot end the
    	// single-quoted literal early.
    	strJpCommand = "jp.brisarex.jplink.setGateOpen('"+escapeJs(strJoinList)+"',"+strPortArg+",'"+escapeJs(strLinkedId)+"','"+escapeJs(strPass)+"');";
    	
    }
    //-------------------------
    //JavaScript文字列リテラル用にエスケープ
    //-------------------------
    private static String escapeJs(String str) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again: a'b\c becomes a\'b\\c. A null argument becomes the text null.
        return String.valueOf(str).replace("\\", "\\\\").replace("'", "\\'");
    }
    //-------------------------
    //JAVAＳＣＲＩＰＴコマンド実行
    //-------------------------
    @Override
	public void run()  {
        // Runs on whatever thread starts this Runnable; the result is kept for a later getResult.
        result = LittleBridge.JpCommandRunning(strJpCommand);
    }

    /**
     * Reads the field without synchronisation; it is null before run finishes.
     */
    public Object getResult() { return result; }
}
