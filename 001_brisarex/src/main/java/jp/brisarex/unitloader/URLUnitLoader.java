/*
 * Class loader for unit jars whose parent is the loader of this class; setURL exposes addURL so
 * jars can be added later.
 */
package jp.brisarex.unitloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * ユニットのJarを読み込むクラスローダ。親はJpSystem本体のクラスローダ。
 */
public class URLUnitLoader extends URLClassLoader {

	public URLUnitLoader(URL[] urls) {
		super(urls, URLUnitLoader.class.getClassLoader());
	}

	public void setURL(URL url) {
		addURL(url);
	}
}
