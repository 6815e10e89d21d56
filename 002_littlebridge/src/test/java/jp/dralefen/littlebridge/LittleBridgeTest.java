/*
 * Drives one LittleBridge, started in this JVM by boot in the surefire working folder, through its
 * menu commands, dialogs, drops and JpCommands, and checks what lands in bridge.properties, the
 * history text and the windows. Tests run in method-name order and share the static frame, so
 * state carries over: l04b uses the a.txt that l04a put in the tree, l09 turns the info popups
 * back on for l13, and l10D runs after l10A has installed a plug-in. Before any of that,
 * @BeforeAll runs a separate LittleBridge as a child process whose autoexec.jsu closes it at once,
 * and its exit code waits for l12.
 */
package jp.dralefen.littlebridge;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.brisarex.JpDetailBean;
import jp.brisarex.jplink.jplink;

/**
 * One LittleBridge started by boot in a working folder of its own, driven through its menu actions, dialogs and JpCommands.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class LittleBridgeTest {

	/**
	 * The one window every test drives, taken from LittleBridge.thisFrame once boot.main returns.
	 */
	static BridgeFrame frame;
	/**
	 * Folder of the child LittleBridge that closed itself; l12 reads its out.txt.
	 */
	static File end;
	/**
	 * Exit code of that child, kept until l12 checks that it is 0.
	 */
	static int endExit;

	@BeforeAll
	static void start() throws Exception {
		// Empties the working folder first, so bridge.properties and plugin/ are made by this
		// start and l01 sees first-start defaults.
		Lb.clean();
		// 終了 first, on a LittleBridge of its own whose autoexec.jsu runs what the menu item runs
		end = Lb.dir("end");
		// Closing is exercised in a child process because it ends the process, which here would
		// end the test run too.
		Files.writeString(new File(end, "autoexec.jsu").toPath(), "function main(){\n\tjp.LittleBridge.close();\n}\n");
		Process p = Lb.start(end);
		// Waits up to 90 seconds; false means the script never got LittleBridge to end.
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		endExit = p.exitValue();
		// The in-process LittleBridge starts only after the child has ended, so the two never run
		// at the same time.
		boot.main(new String[0]);
		frame = LittleBridge.thisFrame;
	}

	/**
	 * Runs a JpCommand string in this JVM and returns its result, e.g. Boolean.FALSE for the
	 * failed doJoin in l13U.
	 */
	static Object run(String command) {
		return LittleBridge.JpCommandRunning(command);
	}

	static void menu(String command) {
		// Calls the frame's listener directly with the command a menu item would carry; if the
		// command opens a modal dialog this call blocks, so such tests call menu on a new thread.
		frame.actionPerformed(new ActionEvent(frame, 0, command));
	}

	/**
	 * Any showing window of that type, since the predicate accepts every component; null while
	 * none is showing yet.
	 */
	static <W extends Window> W dialog(Class<W> type) {
		return Lb.window(type, java.awt.Component.class, c -> true);
	}

	/** a drop of files on the プラグイン menu, as the desktop hands it */
	static DropTargetDropEvent drop(JMenu menu, File... files) {
		// Built on the menu's own drop target context, so the menu must already have a DropTarget;
		// the point is the origin and the drop and source actions are both copy.
		return new DropTargetDropEvent(menu.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY) {
			// Only the transferable is replaced: it offers the file list flavor alone and returns
			// the given files, so one file passed twice still arrives as two entries.
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return Arrays.asList(files);
					}
				};
			}
		};
	}

	static JMenu pluginMenu() {
		// get(0) throws IndexOutOfBoundsException if the frame holds no menu with this text.
		return Lb.all(frame, JMenu.class, m -> "プラグイン".equals(m.getText())).get(0);
	}

	@Test
	void l01StartOpensTheWindowKeepsBridgePropertiesAndRefusesASecondLittleBridge() throws Exception {
		assertEquals("LittleBridge", JpDetailBean.getlocalunit());
		assertTrue(frame.isShowing());
		assertEquals("リトルブリッジ（仮）", frame.getTitle());
		assertTrue(new File(Lb.WORK, "plugin").isDirectory());
		// On first start the nickname is LB followed by the OS user name, e.g. user xyz gives
		// LBxyz.
		assertEquals("LB" + System.getProperty("user.name"), Lb.props().getProperty("NinkName"));

		// A second LittleBridge in another folder must end by itself within 90 seconds, and the
		// refusal must then show in this frame's history, not only in the child's out.txt.
		Process second = Lb.start(Lb.dir("second"));
		assertTrue(second.waitFor(90, TimeUnit.SECONDS));
		Lb.waitFor(() -> Lb.rereki().contains("LittleBridgはすでに起動済みです。多重起動は出来ません"));
	}

	@Test
	void l02DestinationsAreAddedChangedDeletedAndKept() throws Exception {
		// The dialog's fields are filled directly and its buttons clicked, one missing or bad
		// value at a time, so each check is reached in turn.
		menu("SetJoin");
		DlgLinkOpen d = dialog(DlgLinkOpen.class);
		d.txtServ.setText("10.0.0.5");
		d.btnAdd.doClick();
		// A warning is written as a history line ending in |Warning: and its text, so endsWith
		// shows this click produced the last line.
		assertTrue(Lb.rereki().endsWith("|Warning:表示名称が未入力です"));
		d.txtName.setText("far");
		d.txtPort.setText("x");
		d.btnAdd.doClick();
		assertTrue(Lb.rereki().endsWith("|Warning:ポートは数値です"));
		d.txtPort.setText("10412");
		d.btnAdd.doClick();
		// Saved entries are split: LinkList and ServName are keyed by display name, Port and Pass
		// by server address, with Pass defaulting to anonymous.
		Properties p = Lb.props();
		assertEquals("far", p.getProperty("LinkList"));
		assertEquals("10.0.0.5", p.getProperty("ServName.far"));
		assertEquals("10412", p.getProperty("Port.10.0.0.5"));
		assertEquals("anonymous", p.getProperty("Pass.10.0.0.5"));

		// MyNameList is static on DlgLinkOpen; selecting far tells change which entry to rewrite.
		DlgLinkOpen.MyNameList.setSelectedItem("far");
		d.txtName.setText("near");
		d.txtPort.setText("10500");
		d.change.doClick();
		p = Lb.props();
		// After the change the server keeps its address but takes port 10500, and far is gone from
		// LinkList.
		assertEquals("near", p.getProperty("LinkList"));
		assertEquals("10.0.0.5", p.getProperty("ServName.near"));
		assertEquals("10500", p.getProperty("Port.10.0.0.5"));
		assertEquals(List.of("near"), frame.getNameList());

		d.del.doClick();
		// Deleting the last entry leaves LinkList present but empty rather than removed.
		assertEquals("", Lb.props().getProperty("LinkList"));
		assertEquals(List.of(), frame.getNameList());
		d.exit.doClick();
	}

	@Test
	void l04aLocalFolderTreeFillsFileSizeAndType() throws Exception {
		File share = new File(Lb.WORK, "share");
		share.mkdir();
		Files.write(new File(share, "a.txt").toPath(), new byte[123]);
		// A link to a file that does not exist must be left out of the tree, so the root has one
		// child, a.txt.
		Files.createSymbolicLink(new File(share, "gone").toPath(), new File(share, "none").toPath());
		// Directory opens a modal file chooser, so it runs on its own thread while the test finds
		// and approves the chooser.
		new Thread(() -> menu("Directory")).start();
		Lb.waitFor(() -> Lb.window(JDialog.class, JFileChooser.class, c -> true) != null);
		JFileChooser chooser = Lb.all(Lb.window(JDialog.class, JFileChooser.class, c -> true), JFileChooser.class, c -> true).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(share);
			chooser.approveSelection();
		});
		JTree tree = Lb.get(frame, "treeMe");
		// The tree is rebuilt after the chooser closes, so the test waits until the root is the
		// chosen folder.
		Lb.waitFor(() -> share.equals(((FileTreeNode) tree.getModel().getRoot()).getFile()));
		// The chosen folder is kept as a file: URI string.
		assertEquals(share.toURI().toString(), Lb.props().getProperty("MyDir"));

		TreeModel model = tree.getModel();
		assertEquals(1, model.getChildCount(model.getRoot()));
		tree.setSelectionPath(new TreePath(new Object[] { model.getRoot(), model.getChild(model.getRoot(), 0) }));
		// Selecting the node fills the name, the byte size 123 and the type File.
		assertEquals("a.txt", ((JTextField) Lb.get(frame, "txtMyFile")).getText());
		assertEquals("123", frame.getMySize());
		assertEquals("File", ((JTextField) Lb.get(frame, "txtMyType")).getText());
	}

	@Test
	void l04bDoubleClickOpensTheFileOnlyWhenEnabled() throws Exception {
		JTree tree = Lb.get(frame, "treeMe");
		TreeModel model = tree.getModel();
		// Child 0 is the a.txt written by l04a.
		FileTreeNode node = (FileTreeNode) model.getChild(model.getRoot(), 0);
		tree.setSelectionPath(new TreePath(new Object[] { model.getRoot(), node }));
		node.getFile().delete(); // a file gone since the tree was drawn cannot be opened, on any desktop
		// clickCount 2 at (5,5) with no modifiers makes this a double click.
		MouseEvent twice = new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
		((JCheckBoxMenuItem) Lb.get(frame, "CheckDesktopOpen")).doClick();
		// With the option switched off the double click must not try to open anything, so no
		// failure message appears.
		frame.mouseClicked(twice);
		assertFalse(Lb.rereki().contains("ダブルクリックによるアプリケーション起動に失敗しました。"));
		((JCheckBoxMenuItem) Lb.get(frame, "CheckDesktopOpen")).doClick();
		// Switched back on, the open is tried on the deleted file and fails with a warning.
		frame.mouseClicked(twice);
		assertTrue(Lb.rereki().endsWith("|Warning:ダブルクリックによるアプリケーション起動に失敗しました。"));
	}

	@Test
	void l05AFolderRemovedSinceItWasChosenIsListedEmpty() throws Exception {
		File share = new File(Lb.WORK, "share");
		Lb.delete(share);
		new File(Lb.WORK, "filedata.xml").delete();
		// fileViewNow must still write filedata.xml when the MyDir folder no longer exists.
		frame.fileViewNow();
		assertTrue(new File(Lb.WORK, "filedata.xml").isFile());
		// Recreates share so MyDir points at an existing folder again.
		share.mkdir();
	}

	@Test
	void l09SettingsAreKeptAndUsed() throws Exception {
		// One click each flips these four options; their saved keys differ from the box names,
		// e.g. the nick list panel box is kept as ServAdress.
		for (String box : new String[] { "CheckViewInfoMessage", "CheckBootIconified", "CheckViewPassive", "CheckViewNickListPanel" }) {
			((JCheckBoxMenuItem) Lb.get(frame, box)).doClick();
		}
		Properties p = Lb.props();
		assertEquals("false", p.getProperty("InfoMessage"));
		assertEquals("true", p.getProperty("Iconfied"));
		assertEquals("true", p.getProperty("Passive"));
		assertEquals("false", p.getProperty("ServAdress"));
		// With InfoMessage off, info still writes its history line.
		run("jp.LittleBridge.info('quiet');");
		assertTrue(Lb.rereki().endsWith("|quiet"));
		// Gives a popup a second to appear before checking that none did.
		Thread.sleep(1000);
		assertFalse(Lb.popup("quiet"));
		((JCheckBoxMenuItem) Lb.get(frame, "CheckViewInfoMessage")).doClick();

		menu("NickName");
		dlgMyNick nick = dialog(dlgMyNick.class);
		nick.txtName.setText("Carol");
		nick.add.doClick();
		// The nickname is saved under the key NinkName, spelled so, and applied to the value
		// getString("nickname") returns.
		assertEquals("Carol", Lb.props().getProperty("NinkName"));
		assertEquals("Carol", LittleBridge.getString("nickname"));

		menu("ServSet");
		dlgServSetting serv = dialog(dlgServSetting.class);
		serv.txtServ.setText("10.9.9.9");
		serv.txtPort.setText("10999");
		serv.ok.doClick();
		assertEquals("10.9.9.9", Lb.props().getProperty("ServIP"));
		// The port is checked through the frame, which holds it as a number.
		assertEquals(10999, frame.getServPort());

		((JCheckBoxMenuItem) Lb.get(frame, "chkAnonymous")).doClick();
		// Clearing chkAnonymous turns anonymous off in jplink and saves Anonymous=false; the next
		// click restores it for later tests.
		assertFalse(jplink.getAnonymous());
		assertEquals("false", Lb.props().getProperty("Anonymous"));
		((JCheckBoxMenuItem) Lb.get(frame, "chkAnonymous")).doClick();
		assertTrue(jplink.getAnonymous());
	}

	@Test
	void l10AJarDroppedOnTheMenuIsInstalledStartedAndSetUp() throws Exception {
		File jar = new File(Lb.dir("jar"), "plug.jar");
		Lb.jar(jar);
		JMenu menu = pluginMenu();
		// The drop copies the jar into plugin/ and adds one menu item, named by the UnitName that
		// Plug's constructor sets.
		frame.drop(drop(menu, jar));
		assertTrue(new File(Lb.WORK, "plugin/plug.jar").isFile());
		assertEquals(1, menu.getItemCount());
		JMenuItem item = menu.getItem(0);
		assertEquals("プラグ", item.getText());
		item.doClick();
		// The first start has no saved arguments, so Plug records an empty string.
		assertEquals(List.of(""), Plug.started);

		menu("PluginSetting");
		DlgPluginBootSetting d = dialog(DlgPluginBootSetting.class);
		// Arguments and autostart are saved under keys ending in the unit's jp path, jp.Plug.
		d.txtPluginArgs.setText("a1 b2");
		d.chkPluginBoot.setSelected(true);
		d.doSetting.doClick();
		assertEquals("a1 b2", Lb.props().getProperty("PluginArgs.jp.Plug"));
		assertEquals("true", Lb.props().getProperty("PluginBoot.jp.Plug"));
		item.doClick();
		// Plug.started is static and only grows, so the second start appends a1 b2 after the empty
		// first entry.
		assertEquals(List.of("", "a1 b2"), Plug.started);
	}

	@Test
	void l10DroppingTwoFilesInstallsNothing() throws Exception {
		File dir = Lb.dir("two");
		File one = new File(dir, "one.jar");
		Lb.jar(one);
		// One file given twice counts as two, so the drop is refused before anything is copied.
		frame.drop(drop(pluginMenu(), one, one));
		assertTrue(Lb.rereki().endsWith("|Warning:複数ファイルが設定されています。"));
		assertFalse(new File(Lb.WORK, "plugin/one.jar").exists());
	}

	@Test
	void l11MinimizedGoesToTheTrayWhereTheDesktopHasOne() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
		// Where the desktop has no tray the frame must stay visible rather than vanish.
		if (!SystemTray.isSupported()) {
			assertTrue(frame.isVisible());
			return;
		}
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		assertEquals(1, icons.length);
		assertFalse(frame.isVisible());
		List<String> labels = new ArrayList<String>();
		// Separators carry the label -, so they are skipped and only real items compared in order.
		for (int i = 0; i < icons[0].getPopupMenu().getItemCount(); i++) {
			MenuItem item = icons[0].getPopupMenu().getItem(i);
			if (!"-".equals(item.getLabel())) {
				labels.add(item.getLabel());
			}
		}
		assertEquals(List.of("表示", "プラグイン", "接続", "バージョン", "プラグイン開発者用コンソール", "リトルブリッジ（仮）の終了"), labels);
		// View is sent to the tray icon's listener on the Swing thread; the frame must come back
		// and the icon be removed.
		SwingUtilities.invokeLater(() -> LbTrayIcon.getLbTrayIcon().actionPerformed(new ActionEvent(icons[0], 0, "View")));
		Lb.waitFor(() -> frame.isVisible() && SystemTray.getSystemTray().getTrayIcons().length == 0);
	}

	@Test
	void l12ConsoleVersionAndEnd() throws Exception {
		menu("JpCommand");
		Lb.waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && "なびGate".equals(f.getTitle())));
		// version shows a modal message dialog, so it runs on its own thread while the test reads
		// and answers it.
		new Thread(() -> menu("version")).start();
		Lb.waitFor(() -> Lb.titled("詳細情報") != null);
		JOptionPane pane = Lb.all(Lb.titled("詳細情報"), JOptionPane.class, o -> true).get(0);
		// The message is an Object array; its text must include the version string.
		assertTrue(Arrays.toString((Object[]) pane.getMessage()).contains("ver　1.5.6"));
		// Answering OK closes the dialog so the helper thread can return.
		Lb.answer(pane, JOptionPane.OK_OPTION);
		// These two checks are on the child started in @BeforeAll: it must have exited with 0 and
		// printed its closing line.
		assertEquals(0, endExit);
		assertTrue(Lb.out(end).contains("LB　終了します。"));
	}

	@Test
	void l13CallsFromPlugInsReachTheWindow() throws Exception {
		// Each call arrives as a plug-in's JpCommand; info, warn and error each show a popup and
		// write a history line with their prefix.
		run("jp.LittleBridge.info('i-msg');");
		run("jp.LittleBridge.warn('w-msg');");
		run("jp.LittleBridge.error('e-msg');");
		run("jp.LittleBridge.setRereki('r-msg');");
		Lb.waitFor(() -> Lb.popup("i-msg") && Lb.popup("w-msg") && Lb.popup("e-msg"));
		String rereki = Lb.rereki();
		for (String line : new String[] { "|i-msg", "|Warning:w-msg", "|Error:e-msg", "|r-msg" }) {
			assertTrue(rereki.contains(line), line);
		}
		run("jp.LittleBridge.setNickName('Dave');");
		assertEquals("Dave", Lb.props().getProperty("NinkName"));
		assertEquals("Dave", LittleBridge.getString("nickname"));
		run("jp.LittleBridge.browse('no address');");
		// An address that cannot be used is echoed in brackets after the error text.
		assertTrue(Lb.rereki().endsWith("|アドレスが不正です。[no address]"));
	}

	@Test
	void l13UnconnectedCallsFailWithAMessage() throws Exception {
		// With no connection an empty destination name makes doJoin return false.
		assertEquals(Boolean.FALSE, run("jp.LittleBridge.doJoin('');"));
		assertTrue(Lb.rereki().endsWith("|Warning:接続名称が正しくありません。"));
		// A command for all peers fails at once while unconnected, and the history says so.
		run("jp.LittleBridge.sendAll.LittleBridge.setRereki('never');");
		assertTrue(Lb.rereki().endsWith("|ユニットの発行したコマンドが失敗しました。現在未接続です。"));
	}
}
