/*
 * Keeps named values for one unit in a map, and keeps the names in first-insertion order in a list
 * so values can also be read by index. Each set, and each get of a present value, calls
 * invokeReply. For every reply target registered with setReply, invokeReply builds a command text
 * and passes it to JpDetailBean.JpCommandRunning. Listener flags and the daemon and unit-name
 * settings are stored as ordinary entries, so they also appear in the name list, while the closed
 * flag is a separate field.
 */
package jp.brisarex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.sandbox.SandBox;

public class UnitDetailBean implements Serializable {
	/**
	 * Holds every value by name, including bookkeeping entries such as "X.ReplyToLst",
	 * "X.ReplyKeyHash", "X.UnitInterfaceListener", "Daemon" and "ThisUnitName".
	 */
	private HashMap<String,Object> UnitObject;
	/**
	 * Gives the name order for index access; a name that is set again keeps its original position.
	 */
	private List<String> listDataName;
	private boolean closed;	
	/**
	 * Listener names in the order added; addUnitListener's flag entry keeps a name from being
	 * added twice.
	 */
	private LinkedList<Object> lstUnit;
	
	public UnitDetailBean(){
		UnitObject = new HashMap<>();
		listDataName = new ArrayList<>();
		lstUnit = new LinkedList<>();
	}
	
	public List<String> getDataList(){
		return listDataName;
	}
	public void set(String strDataName , Object objUnit){
		Object getUnitTmp = UnitObject.get(strDataName);
		
		// A name enters the list only when the map has no value for it; set("a",1) then set("a",2)
		// leaves the list as [a] and the map holding a=2.
		if(getUnitTmp == null){
			listDataName.add(strDataName);
		}
		UnitObject.put(strDataName , objUnit);
		
		// Replies go out after the store, so targets receive the new value.
		invokeReply(strDataName);
	}
	public Object get(String dataKeyName){
		// A missing name returns null without sending replies; a present name triggers invokeReply
		// before the value is read.
		if(UnitObject.get(dataKeyName) == null) return null;
		invokeReply(dataKeyName);
		return UnitObject.get(dataKeyName);
	}
	public void remove(String strUnitNM){
		this.UnitObject.remove(strUnitNM);
		listDataName.remove(strUnitNM);
	}
	
	/**
	 * The index follows listDataName, so index 0 is the first name ever set.
	 */
	public Object get(int intUnit){
		if(intUnit >= listDataName.size()) return null;
		return UnitObject.get(listDataName.get(intUnit));
	}
	
	public void setString(String strUnitNM , String strValue){
		set(strUnitNM,strValue);
	}
	public void setValue(String strUnitNM , String strValue){
		setString(strUnitNM , strValue);
	}
	public String getString(String strUnitNM){
		Object obj = get(strUnitNM);
		if(obj == null) return null;
		// Values of any other type give null instead of a cast failure.
		if(obj instanceof String){
			return (String)obj;
		}else{
			return null;
		}
	}
	public void setboolean(String strUnitNM , boolean boolValue){
		set(strUnitNM , new Boolean(boolValue));
	}
	public void setValue(String strUnitNM , boolean boolValue){
		set(strUnitNM , new Boolean(boolValue));
	}
	public boolean getboolean(String strUnitNM){
		Object obj = get(strUnitNM);
		// Missing and non-Boolean values both read as false.
		if(obj == null) return false;
		if(obj instanceof Boolean){
			return ((Boolean)obj).booleanValue();
		}
		return false;
	}
	public int getUnitListenerSize(){
		return lstUnit.size();
	}
	public Object getUnitListener(int intAction){
		return lstUnit.get(intAction);
	}
	public void addUnitListener(String strUnitNM){
		// The flag entry turns a second add of the same name into a no-op.
		if(getboolean(strUnitNM + ".UnitInterfaceListener")){
			return;
		}
		set(strUnitNM + ".UnitInterfaceListener" , true);
		lstUnit.add(strUnitNM);
	}
	public void removeUnitListener(String strUnitNM){
		set(strUnitNM + ".UnitInterfaceListener" , false);
		lstUnit.remove(strUnitNM);
	}
	public void setDaemon(boolean boolValue){
		setValue("Daemon" , boolValue);
	}
	public boolean isDaemon(){
		return getboolean("Daemon");
	}
	/**
	 * Registers strReplyTo to be told about strUnitValueNM, with strReplyKey as the property name
	 * in the reply; setReply("a","B","k") stores [B] under "a.ReplyToLst" and "a.Reply.B"→"k"
	 * under "a.ReplyKeyHash". A later call for B only replaces its key, and a new target is also
	 * appended to the list.
	 */
	public void setReply(String strUnitValueNM , String strReplyTo , String strReplyKey){
		try{
			if(get(strUnitValueNM + ".ReplyToLst") == null){
				LinkedList<String> ReplyToLst = new LinkedList<>();
				ReplyToLst.add(strReplyTo);
				
				HashMap<String,String> ReplyKeyHash = new HashMap<>();
				ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo , strReplyKey);
				
				set(strUnitValueNM + ".ReplyToLst" , ReplyToLst);
				set(strUnitValueNM + ".ReplyKeyHash" , ReplyKeyHash);
			}else{
				LinkedList<Object> ReplyToLst = (LinkedList<Object>)get(strUnitValueNM + ".ReplyToLst");
				HashMap<String,String> ReplyKeyHash = (HashMap<String,String>)get(strUnitValueNM + ".ReplyKeyHash");
				
				String strKey = ReplyKeyHash.get(strUnitValueNM + ".Reply." + strReplyTo);
				if(strKey != null){
					ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo , strReplyKey);//Keyは変更
				}else{
					ReplyKeyHash.put(strUnitValueNM + ".Reply." + strReplyTo , strReplyKey);//Keyを設置
					ReplyToLst.add(strReplyTo); //追加で、リプライ対象を追加設置
					
				}
			}
		}catch(Exception e){
			LogPrint.setLogPrint(e.getMessage() , "E");
		}
	}
	public boolean invokeReply(String unitValueNM){
		boolean result = false;
		Throwable t = new Throwable();
	    // Index 2 is the caller of set or get, such as setString, setValue or addUnitListener; a
	    // caller name containing "set" becomes the method called on each target, and any other
	    // name gives setValue.
	    StackTraceElement e = t.getStackTrace()[2];
		String methodName = e.getMethodName();
		try{
			String strReplyKey = null;
			
			LinkedList<String> lstReplyTo = (LinkedList<String>)this.UnitObject.get(unitValueNM + ".ReplyToLst");
			if(lstReplyTo != null){
				HashMap<String,String> hashReplyKey = (HashMap<String,String>)this.UnitObject.get(unitValueNM + ".ReplyKeyHash");
				
				// A target list without its key map returns false and sends nothing.
				if(hashReplyKey == null){
					return result;
				}
				
				for(String strReplyTo : lstReplyTo){
					strReplyKey = null;
					if(hashReplyKey.get(unitValueNM + ".Reply." + strReplyTo) != null){
						strReplyKey = hashReplyKey.get(unitValueNM + ".Reply." + strReplyTo) ;
					}
					if(strReplyTo != null){
						Object objJpRet;
						// A stored "X.ReplyValue" is sent in place of the value itself, and a
						// target with no key uses the value name as its key.
						if(this.UnitObject.get(unitValueNM + ".ReplyValue") != null){
							objJpRet = this.UnitObject.get(unitValueNM + ".ReplyValue");
						}else{
							objJpRet = this.UnitObject.get(unitValueNM);
						}
						if(strReplyKey == null){
							strReplyKey = unitValueNM;
						}
//						メソッド設定
						String strExecMethod = "setValue";
						if(methodName.indexOf("set") >= 0){
							strExecMethod = methodName;
						}
						
						// The strings "true" and "false" are turned into Boolean so targets
						// receive the boolean form.
						if("true".equals(objJpRet)){ objJpRet = new Boolean(true);}
						if("false".equals(objJpRet)){objJpRet = new Boolean(false);}
						
						
						// For target B, key k and a call from setString, the text is
						// "B.setString(" + getParamWord("k") + "," + getParamWord(value) + ");".
						String strCommand = strReplyTo + "." + strExecMethod + "(" //リプライ先.メソッド名(
								+ JpCommand.getParamWord(strReplyKey)  //プロパティー名
								+ "," //区切り文字
								+ JpCommand.getParamWord(objJpRet) //値
								+ ");";
						LogPrint.setLogPrint("JpCommand :: 実行" , "リプライの発行：" + strReplyTo + "::" + strReplyKey , "D");
						JpDetailBean.JpCommandRunning(strCommand);
					}
				}
			}
			// True whenever no exception occurred, including when no targets are registered.
			result = true;
		}catch(Exception EXP){
			result = false;
			LogPrint.setLogPrint("JpCommand :: 実行" , "リプレイ実行が失敗しました。" + EXP.getMessage() , "E");
			StackTraceElement[] stack = EXP.getStackTrace();
			for(int i=0;i<stack.length;i++){
				LogPrint.setLogPrint(EXP.getClass().getName() , stack[i].toString() , "E");
			}
		}
		return result;
	}
	public int size() {
		return listDataName.size();
	}
	public String getUnitName(int intUnit){
		if(intUnit >= listDataName.size()){
			return null;
		}else{
			return listDataName.get(intUnit);
		}
	}
	public void setUnitNM(String tmpUnitNM){
		setString("ThisUnitName" , tmpUnitNM);
	}
	public String getUnitNM(){
		try{
			// A non-String under "ThisUnitName" fails the cast and gives null.
			return (String)get("ThisUnitName");
		}catch(Exception e){
			return null;
		}
	}
	public boolean isClosedMode() {
		return this.closed;
	}
	public void setClosedMode(boolean closed) {
		// The flag changes only when SandBox reports a non-networked process, and the info log is
		// written only on an actual change; otherwise an error is logged and the flag is left
		// alone.
		if(!SandBox.isNetworkedProcess()){
			if(this.closed != closed){
				this.closed = closed;
				if(closed){
					LogPrint.setLogPrint("jp." + getString("MyJpPath") , "自閉症モードを設定しました。", "I");
				}else{
					LogPrint.setLogPrint("jp." + getString("MyJpPath") , "自閉症モードを解除しました。", "I");
				}
			}
		}else{
			LogPrint.setLogPrint("jp." + getString("MyJpPath") , "ネットワーク越しの自閉症モードの設定は出来ません。", "E");
		}
	}
}
