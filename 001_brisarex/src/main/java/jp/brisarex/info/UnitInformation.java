/*
 * Holds descriptive data about a unit as lists of strings, one list per info type, and converts it
 * to and from a flat text form. Built from a live UnitBaseImpl, it reads the unit's detail bean,
 * lists its public methods through reflection, and records its child units. Built from text, it
 * parses "TYPE:value" pairs separated by commas. getInformation writes the entries back in that
 * same form, escaping commas and colons inside values so the text can be parsed again. The output
 * order comes from getInfoData.
 */
package jp.brisarex.info;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.brisarex.JpDetailBean;
import jp.brisarex.ProxyUnit;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.UnitDetailBean;
import jp.brisarex.jplink.jplink;

/**
 * UnitInformationクラス<br>
 *
 */
public class UnitInformation {
	/**
	 * Holds one UnitInfoData per info type; storing a type again replaces the earlier entry rather
	 * than adding to its values.
	 */
	private HashMap<String,UnitInfoData> hashInfoData = new HashMap<String,UnitInfoData>();

	// 「名称」
	public static final String NAME = "INFO_NAME";

	// 「バージョン」
	public static final String VERSION = "INFO_VERSION";

	// 「クリエーター」
	public static final String CREATOR = "INFO_CREATOR";

	// 「開始期日」
	public static final String SINCE = "INFO_SINCE";

	// 「Unitパス」
	public static final String UNIT_PATH = "INFO_UNIT_PATH";

	// 「ThisUnitName」
	public static final String THIS_UNIT_NAME = "INFO_THIS_UNIT_NAME";

	// 「MyJpPath」
	public static final String MY_JP_PATH = "INFO_MY_JP_PATH";

	// 「ParentJp」
	public static final String PARENT_JP_PATH = "INFO_PARENT_JP_PATH";

	// 「コネクション」
	public static final String CONNECTION = "INFO_CONNECTION";

	// 「ProxyUnit数」
	public static final String  PROXY_COUNT = "INFO_PROXY_COUNT";

	// 「処理付き変数」
	public static final String UNIT_LISTENER = "INFO_UNIT_LISTENER";

	// 「メソッド」
	public static final String  METHOD= "INFO_METHOD";

	// 「function」
	public static final String  JS_FUNCTION= "INFO_JS_FUNCTION";

	// 「子UNIT」
	public static final String CHILD_UNIT = "CHILD_UNIT";

	//「JpSystem Core」
	public static final String JP_SYSTEM = "JP_SYSTEM";

	// デフォールトキー一覧
	public final String[] default_keys = {NAME,VERSION,CREATOR,SINCE,UNIT_PATH
						,THIS_UNIT_NAME,MY_JP_PATH,PARENT_JP_PATH,JP_SYSTEM
						,CONNECTION,PROXY_COUNT,CHILD_UNIT,UNIT_LISTENER,METHOD
						,JS_FUNCTION};

	// カンマの変換値
	public final String JP_LENGTH_01 = "JpWordCanma";

	// カンマ
	public final String JP_BEFORE_LENGTH_01 = ",";

	// コロンの変換値
	public final String JP_LENGTH_02 = "JpWordSeparator";

	// コロン
	public final String JP_BEFORE_LENGTH_02 = ":";

	/**
	 * Empty means no rewriting: getInformation only substitutes method paths when this is
	 * non-empty.
	 */
	private String strProxyPath = "";
	/**
	 * Stays null for text-built instances; the unit constructors set it before initInformation,
	 * which copies it into UNIT_PATH and prefixes every method entry with it.
	 */
	private String strTreePath = null;

	/**
	 * ツリーパス
	 * @return
	 */
	public String getTreePath(){
		return strTreePath;
	}
	public void setTreePath(String strTmp){
		strTreePath = strTmp;
	}

	public String getProxyPath(){
		return strProxyPath;
	}
	public void setProxyPath(String strTmp){
		strProxyPath = strTmp;
	}

	/**
	 * コンストラクタ
	 * @param UbcTemp
	 */
	public UnitInformation(UnitBaseImpl UbcTemp){
		UnitDetailBean Udb = JpDetailBean.getUnitDetail(UbcTemp);
		// Must be set before initInformation runs, because the method and path entries are built
		// from it.
		this.strTreePath = "jp." + Udb.getString("MyJpPath");
		initInformation(UbcTemp);
	}

	/**
	 * コンストラクタ
	 * @param UbcTemp
	 * @param strProxyPathTemp
	 */
	public UnitInformation(UnitBaseImpl UbcTemp,String strProxyPathTemp){
		UnitDetailBean Udb = JpDetailBean.getUnitDetail(UbcTemp);
		this.strTreePath = "jp." + Udb.getString("MyJpPath");
		// The proxy path affects only the output of getInformation, not the stored entries.
		strProxyPath = strProxyPathTemp;
		initInformation(UbcTemp);
	}


	/**
	 * コンストラクタ
	 * @param strInformation
	 * @param blnProxy
	 */
	public UnitInformation(String strInformation,boolean blnProxy){
		initInformation(strInformation,blnProxy);
	}


	/**
	 * 詳細データを取得
	 * @param strType
	 * @return
	 */
	public String getInfoFirstValue(String strType){
		// Returns "" both when the type is absent and when its list is empty, so callers cannot
		// tell those cases apart.
		String strValue = "";
		UnitInfoData infoData = hashInfoData.get(strType);
		if (infoData != null && infoData.getDataList().size() > 0){
			return infoData.getDataList().get(0);
		}
		return strValue;
	}

	/**
	 * 初期化
	 * @param strInformation
	 * @param blnProxy
	 */
	private void initInformation(String strInformation,boolean blnProxy){
		// Values were escaped by getAfter, so these splits fall only on real separators. For
		// example, "INFO_NAME:aJpWordCanmab,INFO_NAME:c" yields one INFO_NAME entry with the
		// values "a,b" and "c".
		String[] strInfos = strInformation.split(JP_BEFORE_LENGTH_01);
		HashMap<String, UnitInfoData> tmpMap = new HashMap<String,UnitInfoData>();
		for(int intCount=0;intCount < strInfos.length;intCount++){
			String strInfo = strInfos[intCount];
			String[] strInfoRow = strInfo.split(JP_BEFORE_LENGTH_02);
			// Pieces without a colon are skipped, and only the text between the first and second
			// colon is kept as the value.
			if (strInfoRow.length >= 2){
				String strDataType = strInfoRow[0];
				if (blnProxy){
					// In proxy mode the proxy count is dropped from the parsed data.
					if (!PROXY_COUNT.equals(strDataType)){
						UnitInfoData infoData;
						// A repeated type gathers its values into one list in text order instead
						// of replacing the earlier one.
						if (tmpMap.get(strDataType) == null){
							infoData = new UnitInfoData(strDataType);
							infoData.setTitle(getTitle(strDataType));
						}else{
							infoData = tmpMap.get(strDataType);
						}
						infoData.add(getBefore(strInfoRow[1]));
						tmpMap.put(strDataType, infoData);
					}
				}else{
					UnitInfoData infoData;
					if (tmpMap.get(strDataType) == null){
						infoData = new UnitInfoData(strDataType);
						infoData.setTitle(getTitle(strDataType));
					}else{
						infoData = tmpMap.get(strDataType);
					}
					infoData.add(getBefore(strInfoRow[1]));
					tmpMap.put(strDataType, infoData);
				}
			}
		}
		// Entries reach the main map only after the whole text is parsed.
		Set set = tmpMap.keySet();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()){
			String strobject = (String)iterator.next();
			setUnitInfoData(tmpMap.get(strobject));
		}
	}

	/**
	 * 情報の取得
	 * @return
	 */
	public String getInformation(){
		String strInformation = "";
		boolean first = true;
		// One running separator joins values across all types, and a type with an empty list adds
		// nothing. Example: NAME "a,b" followed by METHOD "jp.x.run();" gives
		// "INFO_NAME:aJpWordCanmab,INFO_METHOD:jp.x.run();".
		for(UnitInfoData info:getInfoData()){
			String strType = info.getInfoType();
			for(String strValue:info.getDataList()){
				if (first == false){
					strInformation += JP_BEFORE_LENGTH_01;
				}
				// When a proxy path is set, text in method entries that matches strTreePath, used
				// as a regular-expression pattern, is replaced by the proxy path.
				if (METHOD.equals(strType) && !"".equals(strProxyPath)){
					strInformation += strType + ":" + getAfter(strValue).replaceAll(strTreePath, strProxyPath);

				}else{
					strInformation += strType + ":" + getAfter(strValue);
				}
				first = false;
			}
		}
		return strInformation;
	}

	/**
	 * 文字変換
	 * @param strWord
	 * @return
	 */
	private String getAfter(String strWord){
		// Commas are escaped first, then colons, so a value cannot break the TYPE:value,TYPE:value
		// layout; getBefore reverses this.
		strWord = strWord.replaceAll(JP_BEFORE_LENGTH_01,JP_LENGTH_01);
		strWord = strWord.replaceAll(JP_BEFORE_LENGTH_02,JP_LENGTH_02);
		return strWord;
	}

	/**
	 * 文字変換
	 * @param strWord
	 * @return
	 */
	private String getBefore(String strWord){
		// Both patterns are plain words, so replaceAll matches them literally.
		strWord = strWord.replaceAll(JP_LENGTH_01,JP_BEFORE_LENGTH_01);
		strWord = strWord.replaceAll(JP_LENGTH_02,JP_BEFORE_LENGTH_02);
		return strWord;
	}


	/**
	 * タイトル名の取得
	 * @param strType
	 * @return
	 */
	public String getTitle(String strType){
		if (strType.equals(NAME)){return "Unit名";}
		else if (strType.equals(VERSION)){return "バージョン";}
		else if (strType.equals(CREATOR)){return "Creator";}
		else if (strType.equals(SINCE)){return "Since";}
		else if (strType.equals(UNIT_PATH)){return "Unitパス";}
		else if (strType.equals(THIS_UNIT_NAME)){return "ThisUnitName";}
		else if (strType.equals(MY_JP_PATH)){return "MyJpPath";}
		else if (strType.equals(PARENT_JP_PATH)){return "ParentJpPath";}
		else if (strType.equals(CONNECTION)){return "コネクション";}
		else if (strType.equals(UNIT_LISTENER)){return "処理付き変数";}
		else if (strType.equals(METHOD)){return "公開メソッド";}
		else if (strType.equals(JS_FUNCTION)){return "公開ファンクション";}
		else if (strType.equals(CHILD_UNIT)){return "下層ユニット";}
		else if (strType.equals(PROXY_COUNT)){return "ProxyUnit数";}
		else if (strType.equals(JP_SYSTEM)){return "JpSystem Core";}
		// Any type not listed above uses its own type string as its title.
		return strType;
	}

	/**
	 * 詳細情報の初期化
	 * @param unit
	 */
	private void initInformation(UnitBaseImpl unit){
		// A null unit leaves the data empty.
		if (unit != null){

			UnitDetailBean Udb = JpDetailBean.getUnitDetail(unit);

			// 名称
			String strName = null;
			// Name, version, creator and since are stored only when the detail bean has them. The
			// path entries below are stored in every case, even with a null value.
			if (Udb.getString("UnitName") != null){
				strName = Udb.getString("UnitName");
				setUnitInfoData(NAME,strName);
			}

			String strVersion = null;
			if (Udb.getString("version") != null){
				strVersion= Udb.getString("version");
				setUnitInfoData(VERSION,strVersion);
			}

			// クリエータ
			if (Udb.getString("creator") != null){
				String strCreator = Udb.getString("creator");
				setUnitInfoData(CREATOR,strCreator);
			}

			// since
			if (Udb.getString("since") != null){
				String strSince = Udb.getString("since");
				setUnitInfoData(SINCE,strSince);
			}
			// パス
			setUnitInfoData(UNIT_PATH,strTreePath);

			// 名称
			setUnitInfoData(THIS_UNIT_NAME,JpDetailBean.getUnitName(unit));

			// MyJpPath
			setUnitInfoData(MY_JP_PATH,Udb.getString("MyJpPath"));

			// ParentJpPath
			setUnitInfoData(PARENT_JP_PATH,Udb.getString("ParentJpPath"));

			// ProxyCount
			if (Udb.getString("ProxyCount") != null){
				setUnitInfoData(PROXY_COUNT,Udb.getString("ProxyCount"));
			}

			// リスナー
			addUnitListenerInformation(Udb);

			// メソッド名を取得
			addUnitMethodInformation(unit);

			// 下層ユニットのを取得
			addChildUnitInformation(unit);
		}
	}

	/**
	 * 接続中のUnitを一覧にセット
	 */
	public void addConnectionInformation(){
		// 初期化
		remove(CONNECTION);

		// セット
		UnitInfoData infoData = new UnitInfoData(CONNECTION);
		infoData.setTitle(getTitle(CONNECTION));
		// The old connection list is dropped and rebuilt from every current jplink entry.
		// initInformation never calls this, so connection data appears only when a caller asks for
		// it.
		for(int i=0;i < jplink.size();i++){
			infoData.add(jplink.get(i));
		}
		setUnitInfoData(infoData);
	}

	/**
	 * リスナー名を一覧にセット
	 * @param Udb
	 */
	public void addUnitListenerInformation(UnitDetailBean Udb){
		// An UNIT_LISTENER entry is always stored, even when empty.
		UnitInfoData infoData = new UnitInfoData(UNIT_LISTENER);
		infoData.setTitle(getTitle(UNIT_LISTENER));
		for(int i=0; i < Udb.getUnitListenerSize(); i++){
			// Each listener must be a String, otherwise the cast throws ClassCastException.
			infoData.add((String)Udb.getUnitListener(i));
		}
		setUnitInfoData(infoData);
	}


	/**
	 * メソッド名を一覧にセット
	 * @param unit
	 */
	private void addUnitMethodInformation(UnitBaseImpl unit){
		UnitInfoData infoData = new UnitInfoData(METHOD);
		infoData.setTitle(getTitle(METHOD));
		Class clsUnit = unit.getClass();
		List<String> UnitMethod = getMethod(clsUnit);

		for(String strMethod:UnitMethod){
			if (strMethod.indexOf("public") >= 0){
				// Skips methods declared on Object, and any signature containing doAction,
				// UnitBaseCtrl or UnitInterfaceListener, by plain substring match.
				if ((strMethod.indexOf("java.lang.Object.") < 0)
					&& (strMethod.indexOf("doAction") < 0)
					&& (strMethod.indexOf("UnitBaseCtrl") < 0)
					&& (strMethod.indexOf("UnitInterfaceListener") < 0)){
					// Example: "public void jp.a.MyUnit.run(java.lang.String)" is cut from the
					// last period before "(" to give ".run(java.lang.String)". Removing
					// "java.lang." then gives ".run(String)", which is stored as strTreePath +
					// ".run(String);". The return type and declaring class are dropped.
					String strSet = strMethod.substring(strMethod.indexOf("public"),strMethod.length());
					int intKakko = strSet.indexOf("(");
					int intPeriod = strSet.lastIndexOf(".",intKakko);
					if (intPeriod > 0){
						strSet = strSet.substring(intPeriod,strSet.length());
					}
					strSet = strSet.replaceAll("java.lang.", "");
					String method = this.strTreePath + strSet + ";";
					infoData.add(method);
				}
			}
		}
		setUnitInfoData(infoData);
	}
	/**
	 * 下層ユニットを一覧にセット
	 */
	public void addChildUnitInformation(UnitBaseImpl unit){
		// 省略対象
		if (!(unit instanceof ProxyUnit)){
			// 初期化
			remove(CHILD_UNIT);
		}

		JpDetailBean jdb = JpDetailBean.getInstance(unit);
		// A ProxyUnit keeps its earlier CHILD_UNIT entry. That entry also stays when no child
		// units are found, since the method returns here before storing anything.
		if (jdb.size() == 0 ){
			return ;
		}

		UnitInfoData infoData = new UnitInfoData(CHILD_UNIT);
		infoData.setTitle(getTitle(CHILD_UNIT));

		// All child names become one comma-joined value such as "a,b,c". getInformation escapes
		// these commas, so parsing gives back the same single value.
		String childLst = "";
		boolean first = true;

		if (jdb != null){
			for(String unitName:jdb.getJpUnitNameList()){
				if (first == false){
					childLst = childLst + ",";
				}
				childLst = childLst + unitName;
				first=false;
			}
			infoData.add(childLst);
		}
		setUnitInfoData(infoData);
	}

	/**
	 * メソッド一覧の取得
	 * @param cls
	 * @return
	 */
	private List<String> getMethod(Class cls){
		List<String> UnitMethod = new ArrayList<String>();
		try{
			// getMethods returns public methods, including inherited ones. Any exception is
			// swallowed and whatever was collected so far is returned.
			Method[] methods = cls.getMethods();
			for(int i=0;i<methods.length;i++){
				UnitMethod.add(methods[i].toString());
			}
			return UnitMethod;
		}catch(Exception e){
			// 捨て
		}
		return UnitMethod;
	}

	/**
	 * データの設定
	 * @param strType
	 * @param strValue
	 */
	public void setUnitInfoData(String strType,String strValue){
		// セット
		UnitInfoData info = new UnitInfoData(strType);
		// Replaces any existing entry of this type with a single-value list.
		info.add(strValue);
		info.setTitle(getTitle(strType));
		setUnitInfoData(info);
	}
	
	/**
	 * データの設定
	 * @param info 情報データ
	 */
	public void setUnitInfoData(UnitInfoData info){
		// Keyed by the entry's own type, so a second entry of the same type overwrites the first.
		hashInfoData.put(info.getInfoType(),info);
	}

	/**
	 * データの取得
	 * @param dataset
	 * @return
	 */
	public UnitInfoData getUnitInfoData(String dataset){
		return hashInfoData.get(dataset);
	}

	/**
	 * 情報の破棄
	 * @param dataset
	 */
	public void remove(String dataset){
		hashInfoData.remove(dataset);
	}

	/**
	 * 情報の数
	 * @return
	 */
	public int size(){
		// Counts info types, not values.
		return hashInfoData.size();
	}

	/**
	 * 情報リストの並び替え
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<UnitInfoData> getInfoData(){
		LinkedList<UnitInfoData> ret = new LinkedList<UnitInfoData>();

		// Clone
		HashMap<String,UnitInfoData> tmpHashInfoData = (HashMap)hashInfoData.clone();

		// デフォルト情報
		for(String key:default_keys){
			// Default keys come first, in default_keys order, skipping any that are absent.
			if (hashInfoData.get(key) != null){
				ret.add(hashInfoData.get(key));
			}
			tmpHashInfoData.remove(key);
		}

		// 個別
		if (tmpHashInfoData.size() > 0){
			// The remaining types follow in HashMap iteration order, which is not fixed.
			Set set = tmpHashInfoData.keySet();
			Iterator iterator = set.iterator();
			while(iterator.hasNext()){
				String strobject = (String)iterator.next();
				ret.add(tmpHashInfoData.get(strobject));
			}
			return ret;
		}
		return ret;
	}
}
