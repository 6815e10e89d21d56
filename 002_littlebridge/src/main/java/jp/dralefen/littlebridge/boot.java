package jp.dralefen.littlebridge;

import jp.brisarex.Simplex;

/**
 * boot クラス<BR>
 * 起動用クラス。
 */
public class boot extends Simplex {

	/**
	 * メイン
	 *
	 * @param args java.lang.String args[]
	 */
	public static void main(String args[]) {

		boot util = new boot();
		// Calls the static main overload inherited from Simplex, passing this instance.
		main(util);
	}

}
