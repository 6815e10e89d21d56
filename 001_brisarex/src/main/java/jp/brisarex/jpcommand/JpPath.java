/*
 * Resolves a dotted path such as "jp.unit.unit.key" by walking child units from the root
 * JpDetailBean. It keeps the deepest unit found and joins the remaining tokens into a data key.
 * getDataObject then reads that key from the unit's detail bean.
 */
package jp.brisarex.jpcommand;

import java.util.Arrays;
import java.util.regex.Pattern;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitBaseImpl;

/**
 * JpPath（jp.ユニット.ユニット.情報キー）
 * パス上の最も深いユニットと、その先の情報キーを示す。
 */
public class JpPath {

	/** 引数に引用符なしで書かれたJpPathの書式 */
	public static final Pattern PATH_SYNTAX = Pattern.compile("jp(\\.[^.\\s,'();]+)+");

	private UnitBaseImpl unit = null;
	private String dataKey = null;

	public JpPath(String path) throws ParsingException {
		// The dot is escaped because split takes a regular expression.
		String[] tokens = path.split("\\.");
		int depth = 0;
		if (tokens.length > 1 && "jp".equals(tokens[0])) {
			if ("localunit".equals(tokens[1])) {
				tokens[1] = JpDetailBean.getlocalunit();
			}
			JpDetailBean jdb = JpDetailBean.getInstance();
			// Example: for "jp.a.b.x.y", where a and b are units and x is not, the loop stops at x
			// with depth 2, so unit is b and dataKey is "x.y".
			for (int i = 1; i < tokens.length && jdb != null; i++) {
				UnitBaseImpl child = jdb.get(tokens[i]);
				if (child == null) {
					break;
				}
				unit = child;
				depth = i;
				jdb = JpDetailBean.getInstance(child);
			}
		}
		if (unit == null) {
			// Also thrown when the path does not start with "jp" or has no second token.
			throw new ParsingException(path, "パス上にユニットがありません。");
		}
		if (depth + 1 < tokens.length) {
			dataKey = String.join(".", Arrays.copyOfRange(tokens, depth + 1, tokens.length));
		}
	}

	public UnitBaseImpl getUnit() {
		return unit;
	}

	public String getDataKey() {
		return dataKey;
	}

	public boolean isData() {
		return dataKey != null;
	}

	public Object getDataObject() {
		if (!isData()) {
			return null;
		}
		return JpDetailBean.getUnitDetail(unit).get(dataKey);
	}
}
