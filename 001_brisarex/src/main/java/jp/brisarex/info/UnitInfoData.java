/*
 * Holds one information type, a title that defaults to empty, and an ordered list of string
 * values. getDataList returns the live list, so changes made through it show up in get and size.
 */
package jp.brisarex.info;

import java.util.ArrayList;
import java.util.List;

/**
 * UnitInformationの情報種別ごとの一覧
 */
public class UnitInfoData {

	private String strInfoType;
	private String strTitle = "";
	private List<String> lstData = new ArrayList<String>();

	public UnitInfoData(String strInfoType){
		this.strInfoType = strInfoType;
	}

	public void add(String strValue){
		lstData.add(strValue);
	}

	public String get(int index){
		// Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
		return lstData.get(index);
	}

	public int size(){
		return lstData.size();
	}

	public List<String> getDataList(){
		return lstData;
	}

	public String getInfoType(){
		return strInfoType;
	}

	public String getTitle(){
		return strTitle;
	}

	public void setTitle(String strTitle){
		this.strTitle = strTitle;
	}
}
