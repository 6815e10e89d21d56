/*
 * Wraps a java.util.Properties loaded from "<name>.properties", a path relative to the working
 * directory. getValues reads from memory and setValues changes only memory. setProperties writes
 * all entries back to the same file. The no-argument constructor keeps the name "bridge" but loads
 * nothing, so saving from it writes only the values that were set.
 */
package jp.dralefen.littlebridge;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class readprpo {
    private Properties prop;           // プロパティ
    /**
     * Stored without the extension; ".properties" is appended at load and at save.
     */
    private String strPropName = "bridge";  // プロパティのファイル名
    /**
     * コンストラクタ
     */
    public readprpo() { prop = new Properties(); }

    /**
     * コンストラクタ
     * @param properties プロパティのファイル名（拡張子 .properties を除く）
     */
    public readprpo(String properties) throws IOException {
       prop = new Properties();
      strPropName = properties;
      try {
           // The try-with-resources closes the input stream even when load fails.
           try (FileInputStream in = new FileInputStream( strPropName + ".properties")) {
              prop.load(in);
           }
          } catch (Exception e) {
             // Any failure, such as a missing file or bad content, becomes a bare IOException with
             // no message or cause.
             throw new IOException();
          }
    }

    /**
     * プロパティより指定のキーのデータを取得する
     * @param propKey プロパティキー
     * @return キーから取得した値
     */
    public String getValues(String propKey) {
        try {
            // Returns null for a key that is not present.
            return prop.getProperty(propKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * プロパティより取得したデータを指定のキーで書き込む(メモリ上書き)
     * @param propKey プロパティキー
     * @param propValue 変更するキーの値
     */
    public void setValues(String propKey, String propValue) {
        // Properties rejects a null key or value with a NullPointerException.
        prop.setProperty(propKey, propValue);
    }

    /**
     * 指定のキーで書き込んだデータをファイルに書き出す(ファイル上書き)
     * @throws IOException  書き換えエラー時
     */
    public void setProperties() throws IOException {
        try {
           // store rewrites the whole file with a header comment and a date line, so comments and
           // key order from the original file are not kept.
           try (FileOutputStream out = new FileOutputStream( strPropName + ".properties")) {
              prop.store(out,"Stored by Property");
           }
        } catch (Exception e) {
            // Write errors are also reported as a bare IOException.
            throw new IOException();
        }
    }
}
