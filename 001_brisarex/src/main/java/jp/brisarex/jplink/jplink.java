/*
 * Links Jp instances over sockets and carries Jp command strings between them. On doAction it
 * first tries to connect to a server at this host's own address and port through jpClient, and if
 * that fails it opens a JpServerSocket and runs itself on a thread whose accept loop wraps each
 * socket in jpServ. Every connection is kept in the shared static hashConnLink map. Commands
 * addressed as "sendUnit.<link>.<command>" reach JpLinkCommandRunning through the listener, and
 * successful links exchange unit information so the remote unit can be installed locally as a
 * proxy unit. All link state is static and shared: names, reflect targets, one-time passwords and
 * the auto-engage link, whose removal makes doServerLink run again.
 */
package jp.brisarex.jplink;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.brisarex.JpDetailBean;
import jp.brisarex.LogPrint;
import jp.brisarex.UnitBaseCtrl;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.socket.JpServerSocket;

/**
 * JpLink は、ソケットで接続されたJp同士のリンクとデータ交換の為のプログラミング・フレームワークです。
 * 本来はJp利用において、アプリ開発者はこのユニットを意識する必要はありません。
 * ただし、このユニットはJp本体の始動を行う役割を持っています。通常、サーバを自動的に配置し、接続クライアントを作成する間、
 * Jp本体のランプが点灯しているのは、内部でこのクラスがスレッド実行されている為です。
 */
public class jplink extends UnitBaseCtrl implements Runnable{
    /**
     * The accept loop in run continues only while both this flag and blnJpServ are true;
     * closeJpServ clears both.
     */
    private static boolean blnJpServLoop = true;
    /**
     * Set by initJpServer so that a second call opens no second socket; while it is false, an
     * anonymous client link is recorded as strAutoEngage.
     */
    private static boolean blnJpServ = false;

    /**
     * Set in moveConn once a link has been renamed to the local unit name; after that,
     * UnitInterfaceListener relays sends that found no direct link through that link.
     */
    private static boolean blnLocalServlink = false;

    private ServerSocket jpServSoc = null;

    //初期動作の基本的にアノニマス接続の許可
    private static boolean blnAnonymous = true;

    /**
     * Port used both for client attempts and for the server; a value of 0 is replaced by
     * DEFAULT_PORT when the server starts.
     */
    private static int port = 10412;
    public static final int DEFAULT_PORT = 10412;

    /**
     * lstUnit, hashPass and hashPassLock hold registered access passwords; a lock value of "true"
     * means the password can still be accepted once by chkAccessUnit.
     */
    private static LinkedList<String> lstUnit = new LinkedList<String>();
    private static HashMap<String, String> hashPass = new HashMap<String, String>();
    private static HashMap<String, String> hashPassLock = new HashMap<String, String>();
    /**
     * Synchronized because the accept thread in run inserts connections while other callers read
     * and remove them; keys are connection toString values or names given by moveConn.
     */
    private static Map<String, jpLinkParrent> hashConnLink = Collections.synchronizedMap(new HashMap<String, jpLinkParrent>());

    /**
     * Ordered link names used by size, get and getConnList; entries are added only in moveConn.
     */
    private static LinkedList<String> lstConn = new LinkedList<String>();
    /**
     * Units that receive reflected commands and link results; setReflect keeps each name at most
     * once.
     */
    private static LinkedList<String> lstReflect = new LinkedList<String>();

    private static UnitDetailBean myUdb;
    /**
     * This host's address, or "localhost" when it cannot be read; doServerLink uses it as the
     * first connection target.
     */
    static String strMyIp = "";

    /**
     * sendUnitInformation replaces every comma with this token before putting information text
     * into a command parameter, and setLinkUnitInformation turns it back into commas.
     */
    public final static String JP_LENGTH_01 = "JpWordCanma2";
    public final static String JP_BEFORE_LENGTH_01 = ",";

    static boolean blnLocalServ = false;
    static boolean blnLocalLinkRun = false;

    /**
     * Prefix that, with a link name appended, forms the path handed to setLinkProxyUnit.
     */
    public final static String linkcommand = "jp.brisarex.jplink.sendUnit.";

    /**
     * Replaced by the running instance in doAction, so that the server thread started by
     * doServerLink runs that instance.
     */
    private static jplink me = new jplink();

    /**
     * Name of the connection opened anonymously while this side was not a server; moveConn follows
     * its renames, and when removeViewName drops it, doServerLink runs again.
     */
    private static String strAutoEngage = null;

    /**
     * コンストラクタです。
     */
    public jplink(){
        // Of the registered keywords, UnitInterfaceListener acts only on "sendUnit".
        myUdb = JpDetailBean.getUnitDetail(this);
        myUdb.addUnitListener("sendUnit");
        myUdb.addUnitListener("ConnList");
        myUdb.addUnitListener("JpLinkResult");
        myUdb.addUnitListener("JpLinkCutResult");
        myUdb.setString("version", "1.0.9");
        myUdb.setString("UnitName", "JpLink");
        myUdb.setString("creator", "Sample Creator");
        myUdb.setString("since", "2005.6.11");
    }
    /**
     * サーバリンクを開始します。
     */
    @Override
    public void doAction() {
        // Must come before doServerLink, which calls initJpServer and starts a thread on me.
        me = this;
        doServerLink();
    }
/**
     * 自分自身のfgcommonにコマンドを発行する場合に、接続ユニット名、もしくは自分のユニット名のいずれのつもりで送って来ても
     * きちんと送り届ける為に自己変換を行う場合。
     * この場合、接続ユニット名というのは、相手がなにも指定しないアクセスをする場合には "jp.brisarex.*******"という形となり
     * それ以外の場合には相手が名付けたユニット名で送られてくる。
     * 接続数が少ない場合にはアプリは限定された名前でしか動作せず、これでは具合が悪いため、指定には自分の名前ではなく
     * 接続名も有効とする。
     * @param strCommand 実行の為のJp命令文
     * @param linkedId　既知の接続名
     * @return 実行結果
     */
    public static Object JpCommandRunning(String strCommand,String linkedId){
        // A command addressed to the link name is redirected to the local unit. For example, with
        // link "tmplink1" and local unit "myunit", "jp.tmplink1.test.get();" becomes
        // "jp.myunit.test.get();". Any other command passes through unchanged.
        if(strCommand.indexOf("jp." + linkedId + ".") == 0){
            LogPrint.setLogPrint("接続名称で指定してきたのでlocalunit(に変換","D");
            strCommand = "jp." + JpDetailBean.getlocalunit() + "." + strCommand.substring(("jp." + linkedId + ".").length());
            LogPrint.setLogPrint("返還後 = " + strCommand,"D");
        }
        return UnitBaseCtrl.JpCommandRunning(strCommand);
    }

    /**
     * リンクされたユニットに対してInformation情報を与えます。
     * 通信関係の引数 "JP_LENGTH_01"に注意
     * @param strLinkId　リンクＩＤ
     * @param strInformation　リンクユニットインフォメーション
     */
    public void setLinkUnitInformation(String strLinkId,String strInformation){
        // Restores the commas that sendUnitInformation encoded on the sending side.
        strInformation = strInformation.replaceAll(JP_LENGTH_01,",");

        myUdb = JpDetailBean.getUnitDetail(this);
        UnitInformation infoUnit = new UnitInformation(strInformation,false);

        String strUnitName = infoUnit.getInfoFirstValue("INFO_THIS_UNIT_NAME");
        String strLocal = JpDetailBean.getlocalunit();
        // A remote unit called "brisarex" or named like the local unit would clash locally, so it
        // takes the link ID as its name instead.
        if("brisarex".equals(strUnitName) || strLocal.equals(strUnitName)){
            strUnitName = strLinkId;
        }
        // The auto-engage link makes the remote unit the root unit; the block below may replace
        // this with a timestamped proxy name.
        if(strLinkId.equals(strAutoEngage)){
            JpDetailBean.setrootunit(strUnitName);
        }
        myUdb.set(strLinkId + ".UnitInformation",infoUnit);

        //リンク先で接続された時に同じユニット名である時を省いて、同じユニット名が既に存在する場合には別名を付けてインストールする。
        //リンク先ユニットがコモン直下であっても同様。
        UnitBaseImpl Ubc = JpDetailBean.getInstance().getUnit("jp." + strUnitName);

        boolean blnCommon = false;
        // Names starting with "brisarex" count as common units, and those are never renamed below.
        if(strUnitName.indexOf("brisarex") == 0){
            blnCommon = true;
        }

        //検索できた場合には既に同じ名前のユニットが存在すると見なす。同じユニット名のものが既に存在する場合で、指定ユニットが common
        //ではない。この場合のみ改名し、プロキシユニットとして利用する。（同名のコモンユニットのプロキシユニットは利用しない。
        if((Ubc != null) && (blnCommon == false)){
            // A non-common name that already exists locally gets the 8-digit date and the 6-digit
            // time appended, which gives a distinct proxy name; the root unit follows the rename
            // when the name equals strAutoEngage.
            String strProxyUnitName = strUnitName + getNowDate() + getNowTime();
            if(strAutoEngage != null && strUnitName.equals(strAutoEngage)){
                JpDetailBean.setrootunit(strProxyUnitName);
            }
            setProxyUnit(strProxyUnitName,strLinkId);
        }else{
            // A common name, or a name not yet installed, is used as the proxy name unchanged.
            String strProxyUnitName = strUnitName;
            setProxyUnit(strProxyUnitName,strLinkId);
        }

    }

    /**
     * リンクしてきたユニットを指定したユニット名のプロキシユニットとして所持します。
     * @param strProxyUnitName　プロキシーユニット名
     * @param strLinkId リンクＩＤ
     */
    private void setProxyUnit(String strProxyUnitName, String strLinkId) {
        String linkName = strLinkId;
        // The path normally uses the link ID; when the proxy name differs and a connection is
        // registered under the proxy name, that name is used instead.
        if(strProxyUnitName.equals(strLinkId) == false){
            if(strProxyUnitName.indexOf(strProxyUnitName) == 0){
                if(getConn(strProxyUnitName) != null){
                    linkName = strProxyUnitName;
                }
            }
        }
        String strLinkPath = linkcommand + linkName;
        // For example, proxy "sample" on link "sample" runs
        // jp.brisarex.setLinkProxyUnit('jp.brisarex.jplink.sendUnit.sample','sample');.
        String strRunCommand = "jp.brisarex.setLinkProxyUnit('" + strLinkPath + "','" + strProxyUnitName + "');";
        JpCommandRunning(strRunCommand);

        //生成したユニットがlinkにより生成したプロキシユニットであることを明確にする。
        myUdb.setboolean(linkName + ".LinkProxyUnit", true);
        myUdb.setString(linkName + ".LinkProxyUnitName", strProxyUnitName);
    }
    /**
     * リンクしてきたユニットに対して自由な接続を許可する場合には、trueを与える。これがfalseの場合には、セキュリティ対策のため何もしない。
     * @param blnTmpAnonymous 匿名アクセスの許可／不許可
     */
    public static void setAnonymous(boolean blnTmpAnonymous){
        // While true, chkAccessUnit accepts the password "anonymous" for any name without a
        // registration.
        blnAnonymous = blnTmpAnonymous;
    }
    /**
     * 匿名アクセスが許可されているかどうかを返します。
     * @return　匿名アクセス可能かどうか
     */
    public static boolean getAnonymous(){
        return blnAnonymous;
    }

    private void doServerLink() {
        String strLocal = JpDetailBean.getlocalunit();
        try{
            // If the address lookup fails, the connection attempt goes to "localhost" instead.
            strMyIp = InetAddress.getLocalHost().getHostAddress();
        }catch(Exception e){
            LogPrint.setLogPrint("IPアドレスを取得できませんでした","E");
            strMyIp = "localhost";
        }

        //コモン直下にリンク部を繋ぐ場合には自分もタイムスタンプを加えて異名にする必要がある。
        if("brisarex".equals(strLocal)){
            // The local name of a common unit gets a timestamp so that it differs from the common
            // unit's own name.
            strLocal = strLocal + getNowDate() + getNowTime();
        }

        //リンク接続人の有無を確認し、もし、なければJpServを起動する。
        if(setGateOpen(strMyIp, port, strLocal,"anonymous",true) == false){
            //接続先がない場合にはJpServerを開始する。
    		try{
                // The client attempt above waits for a fixed result; failure means no server
                // answered at this address and port, so this instance becomes the server. If
                // opening the port throws, the method returns without setting blnLocalLinkRun.
                me.initJpServer();
    		}catch(IOException e){
    		    LogPrint.setLogPrint("Jpサーバ起動に失敗しました。","E");
    		    return;
    		}

    		//サーバ開始後、スレッド開始
    		Thread thread = new Thread(me);//自分自身でJPの自動起動
    		// The thread runs run(), the accept loop, on me.
    		thread.start();
        }else{
        	LogPrint.setLogPrint("Jpネットワーク形成の為、サーバ接続を試行します。","I");
        	// From here on, setNewAccessUnit forwards registrations over the link instead of
        	// storing them locally.
        	blnLocalServ = true;		//自分で自動起動させたサーバに対してアクセス権を持つことを明確にする。
        }
        // Because this flag is set only after the first attempt, that attempt's failure publishes
        // no false JpLinkResult; later reconnects through removeViewName do publish one.
        blnLocalLinkRun = true;
    }

    @Override
    public void UnitInterfaceListener(String strKeyWord) {
        // This local variable hides the field of the same name.
        UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
        //接続名.命令 の書式（例: tmplink1.test.getMessage('test');）
        if("sendUnit".equals(strKeyWord)){
            String strSndCommand = myUdb.getString("sendUnit");
            // The text is split at its first dot. For example, "tmplink1.test.getMessage('test');"
            // gives the link "tmplink1" and the command "jp.test.getMessage('test');".
            String strBefore = getBefore(strSndCommand,".");
            String strAfter = getAfter(strSndCommand,".");
            // With no dot, or with a dot at index 0, both parts are null and nothing is sent.
            if((strBefore != null) && (strAfter != null)){
                String strCommand = "jp." + strAfter;
                boolean blnSend = JpLinkCommandRunning(strBefore,strCommand);

                //結果を所持する。
                JpCommandRunning("jp.brisarex.jplink.setboolean('sendUnit.SendResult'," + blnSend + ");");
                // When no direct link exists and a self-reflect link is active, the whole original
                // text is wrapped and sent through the link named after the local unit, for the
                // far jplink to resend. Local "myunit" and "other.x();" give
                // "jp.brisarex.jplink.sendUnit.myunit.brisarex.jplink.sendUnit.other.x();". Texts
                // addressed to the local name are not relayed.
                if((blnSend == false) && (blnLocalServlink) && !strBefore.equals(JpDetailBean.getlocalunit())){
        			//共通通信通路を利用したリレー送信
                    String strLocal = JpDetailBean.getlocalunit();
                    String strRunCommand = "jp.brisarex.jplink.sendUnit." + strLocal + ".brisarex.jplink.sendUnit." + strSndCommand;
                    JpCommandRunning(strRunCommand);
                }
            }
        }

    }

    /**
     * リンクユニットの情報を取得するためのJP命令の実行本体です。
     * @param strLinkID リンクＩＤ
     * @param unitName ユニット名
     */
    public static void getLinkUnitInformation(String strLinkID,String unitName){
        // A request is answered only for a registered link; the jplink connection information is
        // refreshed before the reply is built.
        if(hashConnLink.get(strLinkID) != null){
            UnitBaseImpl unitSuper = JpDetailBean.getInstance().getUnit("jp.brisarex.jplink");
            UnitInformation infoJplink = JpDetailBean.getUnitInformation(unitSuper);
            infoJplink.addConnectionInformation();
            JpDetailBean.setUnitInformation(unitSuper,infoJplink);

            //ユニット情報取得先ユニットの所持する
            String strLocal = JpDetailBean.getlocalunit();

            //コモン直下の場合にはこのユニット自身ではなく、ユニット自身の所持するコモンの情報を取得する。
            UnitBaseImpl unitTarget = null;
            if(strLocal.indexOf("connon") > 0){
                unitTarget = JpDetailBean.getInstance().getUnit("jp.brisarex");
            }else{
                unitTarget = JpDetailBean.getInstance().getUnit("jp." + strLocal);
            }

            // If no target unit is found, no reply is sent.
            if(unitTarget != null){
        	    LogPrint.setLogPrint("インフォメーションを取得します。","I");
        	    //ユニット情報を返す。
                sendUnitInformation(strLinkID,unitName,unitTarget);
            }
        }
    }

    /**
     * ユニットインフォメーションを返します。
     * @param strLinkID リンクＩＤ
     * @param unitName ユニット名
     * @param unitTarget 情報取得対象ユニット
     */
    public static void sendUnitInformation(String strLinkID, String unitName,
            UnitBaseImpl unitTarget) {
        UnitInformation info = JpDetailBean.getUnitInformation(unitTarget);
        String strInformation = info.getInformation();
        // Every comma is encoded, so the information can travel as a single parameter; the
        // receiver decodes it.
        strInformation = strInformation.replaceAll("," , JP_LENGTH_01);

        //接続結果を通知する。
        String strCommand = "jp.brisarex.jplink.setLinkUnitInformation('" + strLinkID + "'," + JpCommand.getParamWord(strInformation) + ");";
        // The boolean result is ignored, so a link that is gone drops the reply without notice.
        JpLinkCommandRunning(strLinkID,strCommand);
    }

    /**
     * ユニットに命令を与えます。
     * @param strUnitName　ユニット名
     * @param strCommand　与える命令
     * @return 結果
     */
    public static boolean JpLinkCommandRunning(String strUnitName,String strCommand){
        // True means only that the command was handed to a registered connection, not that the
        // remote side ran it.
        boolean blnRet = false;
        if(getConn(strUnitName) != null){
            jpLinkParrent ConnLink = getConn(strUnitName);
            ConnLink.JpCommandRunning(strCommand);
            blnRet = true;
        }
        return blnRet;
    }

    /**
     * ユニットがアクセスしてきた場合に、アクセス可能とする。操作終了後に
     * removeNewAccessUnitを必ず実行するように
     * ＠param strName　　アクセスユニット名
     * ＠param strPass  　アクセスパスワード
     */
    public static void setNewAccessUnit(String strName,String strPass){
        //クライアント時の自分のfgcommon.に対するアクセスを許可する際には、自分のプロキシユニットでsetで実行する。
        if(blnLocalServ){
            // A client that reached its own local server registers the name on that server,
            // through the link named after the local unit.
            String strCommand = "jp.brisarex.jplink.sendUnit." + JpDetailBean.getlocalunit() + ".brisarex.jplink.setNewAccessUnit(" + JpCommand.getParamWord(strName) + "," + JpCommand.getParamWord(strPass) + ");";
            JpCommandRunning(strCommand);

        }else{
            // A name that is already registered keeps its first password and lock.
            if(hashPass.get(strName) == null){
                lstUnit.add(strName);
                hashPass.put(strName,strPass);
                hashPassLock.put(strName,"true");
            }
        }
    }
    /**
     * ユニット名でアクセスしてきている場合に、有効なログイン状態にあるかどうかを返します。
     */
    public static boolean isAccess(String strName){
        // Only checks that a connection is registered under the name; no password is involved.
        boolean blnret = false;
        if(hashConnLink.get(strName) != null){
            blnret = true;
        }
        return blnret;
    }

    /**
     * アクセス終了の通知
     * @param strName　終了するユニットの名前
     */
    public static void removeNewAccessUnit(String strName){
        // The hashPassLock entry is kept; a later setNewAccessUnit call sets it back to "true".
        if(hashPass.get(strName) != null){
            lstUnit.remove(strName);
            hashPass.remove(strName);
        }
    }

    /**
     * 接続リンクされるユニットの確認事項を示す。ここで fgcommon と 指定されたユニットがパスワードで通話された場合で、かつfgcommonが
     * ロック解除状態の場合に限り、通信接続を有効とする。
     */
    public boolean chkAccessUnit(String strName, String strPass){
        boolean blnRet = false;
        // With anonymous access enabled, "anonymous" succeeds before any registration is checked.
        if(blnAnonymous){
            //管理者非用接続の場合、アノニマスなら即OK
            if("anonymous".equals(strPass))return true;
        }
        // Each registration succeeds once: after ("unitA","pw") is registered, the first check
        // with "pw" returns true and sets the lock to "false", so a second check returns false.
        if((hashPass.get(strName) != null) && ("true".equals(hashPassLock.get(strName)))){
            if(hashPass.get(strName).equals(strPass)){
                blnRet = true;
                hashPassLock.put(strName,"false");
            }
        }
        return blnRet;
    }

    /**
     * ユニットへの接続を開く
     * @param strServerName　接続サーバ名
     * @param intPort ポート
     * @param strTmpUsr　接続ユニット名
     * @param strTmpPass　接続パスワード
     * @return　接続結果
     */
    public boolean setGateOpen(String strServerName,int intPort,String strTmpUsr,String strTmpPass){
        // Returns without waiting for the connection result to be fixed.
        return setGateOpen(strServerName,intPort,strTmpUsr,strTmpPass,false);
    }

    /**
     * ユニットへの接続を開く
     * @param strServerName　接続サーバ名
     * @param intPort ポート
     * @param strTmpUsr　接続ユニット名
     * @param strTmpPass　接続パスワード
     * @param waitResult 結果確定呼び出し同期
     * @return　接続結果
     */
    public boolean setGateOpen(String strServerName,int intPort,String strTmpUsr,String strTmpPass,boolean waitResult){
        boolean blnRet = false;
        jpLinkParrent ConnLink;
        // A new jpClient is created for each attempt and registered under its toString only after
        // it succeeds.
        jpClient Client = new jpClient(this);
        if(Client.setGateOpen(strServerName,intPort,strTmpUsr,strTmpPass,waitResult)){
            ConnLink = Client;
            setConn(ConnLink.toString(),ConnLink);
            blnRet = true;

            //エンジンユニットかどうか判定する。
            if((blnJpServ == false) && strTmpPass.equals("anonymous")){
            	//接続確定したプロキシーユニット名
                strAutoEngage = ConnLink.toString();
            }
        //接続端子の多重化（ serverによる多重接続 ）により結果が確定しないことへの対処
        //結果が確定するまで待つ。
            while((waitResult) && (Client.blnFixedResult != true)){
		        try {
		            // Polls every 100 ms until jpClient sets blnFixedResult; an interrupt is
		            // printed and the polling goes on.
		            Thread.sleep(100);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
            }
        }
        // Failures are published as JpLinkResult only once doServerLink's first attempt has
        // finished.
        if((blnRet == false) & blnLocalLinkRun) setConnResult(strTmpUsr,false);
        return blnRet;
    }

    /**
     * リンク解除処理
     * @param strUnitName 解除するユニット名
     * @return 成否
     */
    public boolean setGateClose(String strUnitName){
        if(hashConnLink.get(strUnitName) != null){
            //閉める対象に対して fgcommon から、自身の名前を伝達し、かつ、その場で自身が自身アンインストールによってClose()する
            String strCommand = "jp.brisarex.jplink.sendUnit." + strUnitName + ".brisarex.jplink.removeViewName('" + strUnitName + "');";
            // Sent while the link is still open, so that the far side removes its own entry before
            // this side closes the connection.
            JpCommandRunning(strCommand);
            jpLinkParrent ConnLink = hashConnLink.get(strUnitName);

            removeViewName(strUnitName);

            //接続の実際の解除
            ConnLink.Close();
            return true;
        }
        return false;
    }

    /**
     * 接続管理名からの解除を行う。
     * @param strUnitName　解除を要求されているユニット名
     */
    public void removeViewName(String strUnitName){
        // Does nothing for names that are not registered, so repeated calls are harmless.
        if(hashConnLink.get(strUnitName) != null){
            hashConnLink.remove(strUnitName);
            lstConn.remove(strUnitName);
            lstReflect.remove(strUnitName);

            UnitBaseImpl unitSuper = JpDetailBean.getInstance().getUnit("jp.brisarex.jplink");

            UnitInformation infoJplink = JpDetailBean.getUnitInformation(unitSuper);
            infoJplink.addConnectionInformation();
            // Republishes ConnList after removal, so it reflects the remaining names.
            getConnList();

            myUdb.remove(strUnitName + ".UnitInformation");
            LogPrint.setLogPrint("Link[" + strUnitName + "]を開放しました","I");

            //リンクユニットとしてインストールされたユニットである場合にはそのユニットを削除する。
            if(myUdb.getboolean(strUnitName + ".LinkProxyUnit")){
                if(myUdb.getString(strUnitName + ".LinkProxyUnitName") != null){
                    String strCommand = "jp.brisarex.doUnitKill('jp." + myUdb.getString(strUnitName + ".LinkProxyUnitName") + "');";
                    JpCommandRunning(strCommand);
                    myUdb.remove(strUnitName + ".LinkProxyUnit");
                    myUdb.remove(strUnitName + ".LinkProxyUnitName");
                }

            }

            //エンジンユニットが消える場合
            String strRootUnit = strAutoEngage;
            // Losing the auto-engage link reruns doServerLink, which either reconnects to a local
            // server or makes this instance the server; strAutoEngage itself is not cleared here.
            if(strUnitName.equals(strRootUnit)){
           	LogPrint.setLogPrint("ローカルサーバに再接続します。接続不可時には自身がサーバになります。","I");
                doServerLink();
            }

        }

    }

    /**
     * 接続されているコネクション数を取得します
     * @return　総接続数
     */
    public static int size(){
        // Counts lstConn, not hashConnLink, so connections registered only through setConn are not
        // counted.
        return lstConn.size();
    }
    /**
     * インデックス指定で接続されているユニット名を取得します
     * @param iConn インデックス
     * @return 接続管理ユニット名
     */
    public static String get(int iConn){
        // An index outside the list makes LinkedList.get throw IndexOutOfBoundsException.
        if(lstConn.get(iConn) != null){
            return lstConn.get(iConn);
        }
        return null;
    }

    /**
     * コネクション管理への登録
     * @param strUnitName 接続管理に保存される（登録される）ユニット名（プロキシユニット指名）
     * @param ConnLink 接続管理に登録されるコネクション
     */
    private static void setConn(String strUnitName,jpLinkParrent ConnLink){
        // A second connection under the same key replaces the first one; lstConn is not touched.
        hashConnLink.put(strUnitName, ConnLink);
    }

    /**
     * コネクション管理より、接続オブジェクトを取得する
     * @param strUnitName 管理（プロキシユニット）名で接続オブジェクトを取得します
     * @return 対象となる接続管理オブジェクト
     */
    public static jpLinkParrent getConn(String strUnitName){
        if(hashConnLink.get(strUnitName) != null){
            return hashConnLink.get(strUnitName);
        }
        return null;
    }

    /**
     * 接続名から変更前の接続名を取得します。
     * @param strUnitName 調べるリンクＩＤ
     * @return 変更前の接続名
     */
    public static String getOldLinkName(String strUnitName){
        String ret = null;
        jpLinkParrent link = getConn(strUnitName);
        // Returns null when no connection is registered under the name.
        if(link != null) ret = link.getOldName();
        return ret;
    }

    /**
     * コマンド反射の登録
     * @param strReflect　反射起動するユニット名
     */
    public static void setReflect(String strReflect){
        // Removing before adding keeps the name unique and moves it to the end.
        lstReflect.remove(strReflect);
        lstReflect.add(strReflect);
    }

    /**
     * Each reflect unit gets the command with everything up to its first dot removed:
     * "jp.brisarex.socketLink.reflect.jpCommand" is sent as
     * "...sendUnit.<unit>.brisarex.socketLink.reflect.jpCommand". Returns true whenever the list
     * is not empty, without waiting for results.
     */
    public static boolean JpCommandReflectRunning(String strJpCommand){
        boolean blnRet = false;
        for(int i = 0;i < lstReflect.size();i++){
            String strReflect = lstReflect.get(i);

            //"jp.brisarex.socketLink.reflect.jpCommand"
            String strAfter = getAfter(strJpCommand,".");
            //反射により通信
            String strSendCommand = "jp.brisarex.jplink.sendUnit." + strReflect + "." + strAfter;
            JpCommandRunning(strSendCommand);
            //結果は正常反射する　非同期
            blnRet = true;
        }
        return blnRet;
    }

    //接続結果通知 JpLinkResult
    //通信結果は JpLinkResult文字列に対して、接続通知ユニット名＋コロン＋結果bool変数を実装する。
    //正常：　jp.brisarex.jplink.JpLinkResult:socketLink1:true
    //不正：　jp.brisarex.jplink.JpLinkResult:socketLink1:false
    protected static void setConnResult(String strLinkId,boolean blnResult){
        // The link ID is also used as the unit name.
        setConnResult(strLinkId,strLinkId,blnResult);
    }
    /**
     * A success first triggers the unit information exchange; then "linkId:true" or "linkId:false"
     * is stored as JpLinkResult locally and on each reflect unit.
     */
    protected static void setConnResult(String strLinkId,String unitName ,boolean blnResult){
        //ユニット情報取得
        if(blnResult) getLinkUnitInformation(strLinkId,unitName);
        JpCommandRunning("jp.brisarex.jplink.setString('JpLinkResult','" + strLinkId + ":" + blnResult + "');");

        //反射中は反射情報を通知する。
        for(int i = 0;i < lstReflect.size();i++){
            String strReflect = lstReflect.get(i);
            //反射により通信
            JpCommandRunning("jp.brisarex.jplink.sendUnit." + strReflect + ".brisarex.jplink.setString('JpLinkResult','" + strLinkId + ":" + blnResult + "');");
            //ユニット情報取得は反射ユニットが反射情報を要求する形で実行する。
        }

    }

    //ユニット名が変更されるようなコネクションが存在する場合に（コモン直下で繋がれるなど、名前が変更されることが予測される場合）この
    //ユニット名変更に対して自己対応の為に 解除と削除と クラス確認の内部処理を実行する。

    protected static void moveConn(String strOldUnitName,String strNewUnitName){
        if(getConn(strOldUnitName) != null){
            jpLinkParrent ConnLink = getConn(strOldUnitName);
            // The connection is moved to the new key, and this is the only place where lstConn
            // gains entries.
            hashConnLink.remove(strOldUnitName);
            lstConn.remove(strOldUnitName);

            hashConnLink.put(strNewUnitName,ConnLink);
            lstConn.add(strNewUnitName);

            getConnList();

            //自分自身に自分自身の int カウンタで変換されるユニット名がやってくる場合には反射保存する。
            String strLocal = JpDetailBean.getlocalunit();

            //もし、ロプロセスＩＤとして所持された場合には、自動エンジンユニットとして昇華させる。
            if(strOldUnitName != null && strOldUnitName.equals(strAutoEngage)){
                // The auto-engage name follows the rename, so that removeViewName still detects
                // its loss.
                strAutoEngage = strNewUnitName;
            }

            //反射型接続のルール strLocal = strNewUnitName なるリンク　＝ リンクを利用した場合、即反射コマンドを送る。
            if(strLocal.equals(strNewUnitName)){
                //反射ルールを　下階に　自身に対して設定する。返送Hostはお互いの地点のhostになるから
                String strCommand = "jp.brisarex.jplink.sendUnit." + strLocal + ".brisarex.jplink.setReflect('" + strLocal + "');";
                // A link renamed to the local unit name gets a reflect rule for the local name on
                // the far side, and blnLocalServlink enables relaying.
                JpCommandRunning(strCommand);

                //class 防御用　自身が自信に対してリンク要求をかけており、その状態においては jplink自体の変化ではなく jplink自身の機能のみが有効であることを
                //正確に判定する：blnLocalServlinkがTrueの時のみ常に反射を有効にする。
                blnLocalServlink = true;
            }
        }
    }

    /**
     * メンバ変数に捕らえられた接続ユニットリストにコマンドを送信して、現在接続されているすべてのユニットの名前を
     * 格納する。
     * 主に確認に利用される。
     */
    public static void getConnList(){
        // Names are joined with commas: ["a","b"] gives "a,b", and an empty list gives "".
        String strConnList = "";
        for (int i = 0;i < size();i++){
            if(i > 0)
                strConnList += ",";
            strConnList += get(i);
        }
        JpCommandRunning("jp.brisarex.jplink.setString('ConnList','" + strConnList + "');");
    }

    /**
     * 	現在の時刻 HHMMSS　時分秒 ６桁の取得
     */
    public static String getNowTime(){
        //現在の時間の取得用
		Calendar currentTime = Calendar.getInstance();
        // Each field is zero-padded to two digits; for example, 9:05:03 gives "090503".
        String strHOUR = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
        if(currentTime.get(Calendar.HOUR_OF_DAY) <10){
            strHOUR = "0" + strHOUR;
        }
        String strMINUTE = String.valueOf(currentTime.get(Calendar.MINUTE));
        if(currentTime.get(Calendar.MINUTE) <10){
            strMINUTE = "0" + strMINUTE;
        }
        String strSECOND = String.valueOf(currentTime.get(Calendar.SECOND));
        if(currentTime.get(Calendar.SECOND) <10){
            strSECOND = "0" + strSECOND;
        }
        return strHOUR + strMINUTE + strSECOND;
    }
    /**
     * 	現在の日付 YYYYMMDD　年月日 ８桁の取得
     */
    public static String getNowDate(){
        //現在の時間の取得用
		Calendar currentTime = Calendar.getInstance();
        String strYEAR = String.valueOf(currentTime.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1; March 7 gives the suffix "0307", and the year
        // is not padded.
        String strMONTH = String.valueOf(currentTime.get(Calendar.MONTH) + 1);
        if(currentTime.get(Calendar.MONTH) + 1 <10){
            strMONTH = "0" + strMONTH;
        }
        String strDATE = String.valueOf(currentTime.get(Calendar.DATE));
        if(currentTime.get(Calendar.DATE) <10){
            strDATE = "0" + strDATE;
        }
        return strYEAR + strMONTH + strDATE;
    }

    //strCode文字列より strFirstより前の文字列を取得する。
    private static String getBefore(String strCode,String strFirst){
        // Splits at the first occurrence; "a.b.c" gives "a", while a missing separator or one at
        // index 0 gives null.
        if(strCode == null) return null;
        int intFirst = strCode.indexOf(strFirst);
        String strRet = null;
        if(((intFirst > 0) & (strCode.length() >= intFirst))){
            strRet = strCode.substring(0,intFirst);
        }
        return strRet;
    }
    //strCode文字列より strFirstより後の文字列を取得する。
    private static String getAfter(String strCode,String strFirst){
        if(strCode == null) return null;
        int intFirst = strCode.indexOf(strFirst);
        String strRet = null;
        // "a.b.c" gives "b.c", and "a." gives "" because the index plus one equals the length.
        if(((intFirst > 0) & (strCode.length() >= intFirst + 1))){
            strRet = strCode.substring(intFirst + 1,strCode.length());
        }
        return strRet;
    }
    /**
     * JPサーバの初期化
     */
	public void initJpServer() throws IOException{
		//既にポートを所持していたら何もしない
		if(blnJpServ) return;

		//一切の指定がない場合には、Defaultポイントを利用する。
		if(port == 0) port = DEFAULT_PORT;
		// Setting the flags after the socket opens means a failed bind leaves blnJpServ false, so
		// a later call can try again.
		jpServSoc = new JpServerSocket(port);
		blnJpServ = true;
		blnJpServLoop = true;

	    //ローカルサーバ延長のユニットは、サーバポイントユニット
	    JpDetailBean.setrootunit(JpDetailBean.getlocalunit());

		LogPrint.setLogPrint("Jpサーバ　Port[" + port + "]にて起動します。","I");
	}
	public boolean closeJpServ(){
		try{

	        // The flags are cleared before closing so that run's loop ends; closing makes a
	        // blocked accept throw, and run's handler then calls this method again, which finds
	        // the socket null or closed and returns true.
	        if((jpServSoc != null) && (!jpServSoc.isClosed())){
	   			blnJpServLoop = false;
	   			blnJpServ = false;
	   			jpServSoc.close();
	   			jpServSoc = null;
	        }
	    	return true;
		}catch(Exception e){
			LogPrint.setLogPrint("Jpサーバのクローズ処理に失敗しました。","F");
			e.printStackTrace();
		}
		return false;
	}

	public void run(){
        try{
    		// Each accepted socket is wrapped in jpServ and registered under its toString; any
    		// exception ends the loop and closes the server.
    		while(blnJpServLoop & blnJpServ){
    			Socket socConnection = jpServSoc.accept();
    			if(socConnection != null){
    					jpServ Serv = new jpServ(socConnection,this);
    					jpLinkParrent ConnLink = Serv;
    					setConn(ConnLink.toString(),ConnLink);
    			}
    		}
        }catch(Exception e){e.printStackTrace();LogPrint.setLogPrint("Jpサーバに障害が発生しました。","F");closeJpServ();}
	}
    /**
     * 接続待ち受けポートを取得します
     * @return ポート
     */
    public static int getPort() {
        // The port for the next client attempt or server start.
        return port;
    }
    /**
     * 接続待ち受けポートを設定します
     * @param port ポート
     */
    public static void setPort(int port) {
        // A value of 0 here becomes DEFAULT_PORT when initJpServer runs.
        jplink.port = port;
    }
}
