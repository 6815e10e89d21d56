/*
 * File chooser filter that keeps folders visible for navigation and shows only files ending in
 * .jar, compared case-insensitively.
 */
package jp.brisarex.navigate;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 *　フォルダとjarファイルのみ表示するフィルタ
 *
 */
class JarFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".jar");
	}

	@Override
	public String getDescription() {
		return "Jarファイル(*.jar)";
	}

}
