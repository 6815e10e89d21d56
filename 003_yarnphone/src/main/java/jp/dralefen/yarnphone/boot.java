/*
 * Starts the application by handing a new boot instance to Simplex.main.
 */
package jp.dralefen.yarnphone;

import jp.brisarex.Simplex;

/**
 * 糸電話の起動クラス
 */
public class boot extends Simplex {

	public boot() {
		super();
	}

	public static void main(String[] args) {
		boot util = new boot();
		Simplex.main(util);
	}
}
