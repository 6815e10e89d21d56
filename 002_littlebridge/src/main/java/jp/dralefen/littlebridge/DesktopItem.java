/*
 * Opens the given file with the platform's default application through java.awt.Desktop.
 */
package jp.dralefen.littlebridge;

import java.awt.Desktop;
import java.io.File;

public class DesktopItem {
  public void open(File fileTarget) throws Exception {
    Desktop desktop = Desktop.getDesktop();
    desktop.open(fileTarget);
  }
}
