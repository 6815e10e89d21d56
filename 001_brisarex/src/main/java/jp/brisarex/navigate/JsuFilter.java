/*
 * File chooser filter that keeps folders visible for navigation and shows only files ending in
 * .jsu, compared case-insensitively.
 */
package jp.brisarex.navigate;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 *　フォルダとjsuファイルのみ表示するフィルタ
 *
 */
class JsuFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".jsu");
	}

	@Override
	public String getDescription() {
		return "JavaScriptユニット(*.jsu)";
	}

}
