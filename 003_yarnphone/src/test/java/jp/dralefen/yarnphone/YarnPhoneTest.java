/*
 * Runs the YarnPhone plug-in end to end, as a user would. A one-time setup first wipes the working
 * folder and builds alice's folder in it. It then tries to create a network namespace; if that
 * works, it links the namespace to this host with a veth pair and launches bob's LittleBridge
 * inside it. Last, it boots alice's LittleBridge in this JVM. The tests share static state
 * (bridge, frame, peer) and run in method-name order, so y1 must open the chat window before any
 * later test uses frame. y2 also leaves bob as the target that y3 through y4b send to. Helpers
 * walk the Swing tree by type and text, click on the event thread, and poll files or widgets until
 * a condition holds.
 */
package jp.dralefen.yarnphone;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.dralefen.littlebridge.BridgeFrame;
import jp.dralefen.littlebridge.LittleBridge;

/**
 * YarnPhone as a user runs it: LittleBridge ("alice") started by its boot in target/work with yarnphone.jar in plugin/, and 糸電話
 * started from its プラグイン menu. A peer LittleBridge ("bob", the plug-in auto-booted) runs by its boot in a network namespace
 * (10.200.2.2, joined to this host's 10.200.2.1 by a veth pair); there bob's autoexec.jsu ticks ログを自動保存する and answers the
 * first message. Tests that need the peer are skipped where namespaces can't be created (root and iproute2 needed).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class YarnPhoneTest {

	/**
	 * The current directory; start() deletes everything in it, so it first checks that this path
	 * ends in target/work.
	 */
	static final File WORK = new File(System.getProperty("user.dir"));
	/**
	 * Adding this JVM's pid keeps the name unique to the run; the veth ends are called NS+"a"
	 * (host side) and NS+"b" (namespace side).
	 */
	static final String NS = "ypt" + ProcessHandle.current().pid();
	/** bob at the peer's keyboard: ticks ログを自動保存する in his 糸電話, and once alice's message shows, picks her (追加) and answers (発言) */
	static final String BOT = "function main() {\n"
			+ "	var t = new javax.swing.Timer(200, function() {\n"
			+ "		var f = java.util.Arrays.stream(java.awt.Frame.getFrames()).filter(function(w) { return w.isVisible() && w.getTitle() == '糸電話'; }).findFirst().orElse(null);\n"
			+ "		if (f == null) return;\n"
			+ "		var menu = f.getRootPane().getJMenuBar().getMenu(0);\n"
			+ "		for (var i = 0; i < menu.getItemCount(); i++) {\n"
			+ "			var item = menu.getItem(i);\n"
			+ "			if (item != null && item.getText() == 'ログを自動保存する' && !item.isSelected()) item.doClick();\n"
			+ "		}\n"
			+ "		var areas = find(f.getContentPane(), javax.swing.JTextArea, []);\n"
			+ "		if (areas[0].getText().indexOf('From:alice') < 0) return;\n"
			+ "		t.stop();\n"
			+ "		click(f, '追加');\n"
			+ "		areas[1].setText('hi alice');\n"
			+ "		click(f, '発言');\n"
			+ "	});\n"
			+ "	t.start();\n"
			+ "}\n"
			+ "function find(c, type, out) {\n"
			+ "	for each (var x in c.getComponents()) { if (x instanceof type) out.push(x); find(x, type, out); }\n"
			+ "	return out;\n"
			+ "}\n"
			+ "function click(f, text) {\n"
			+ "	for each (var b in find(f.getContentPane(), javax.swing.JButton, [])) if (b.getText() == text) b.doClick();\n"
			+ "}\n";

	/**
	 * target/peer, next to WORK; set only when the namespace could be created.
	 */
	static File peerDir;
	/**
	 * Non-null exactly when the namespace exists; every peer-dependent test makes its assumption
	 * on it.
	 */
	static Process peer;
	static BridgeFrame bridge;
	/**
	 * Set by y1 and used by button, area and peers in all later tests.
	 */
	static YarnPhonePluralFrame frame;

	/**
	 * Runs a command to the end and reports whether it exited with status 0; a missing executable
	 * gives false instead of an exception.
	 */
	static boolean sh(String... cmd) throws Exception {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// The merged output is drained before waitFor so the child can't stall on a full pipe.
			p.getInputStream().readAllBytes();
			return p.waitFor() == 0;
		} catch (java.io.IOException e) {
			return false; // no iproute2
		}
	}

	/**
	 * Deletes children first, since File.delete fails on a non-empty directory; failures are
	 * ignored.
	 */
	static void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) delete(c);
		}
		f.delete();
	}

	/** a LittleBridge working folder: its bridge.properties, and yarnphone.jar in plugin/ (manifest only: the classes are on the class path) */
	static void folder(File dir, String... keyValues) throws Exception {
		Properties p = new Properties();
		// Arguments are read as key, value pairs, so an odd count overruns the array.
		for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "bridge.properties"))) {
			p.store(out, null);
		}
		new File(dir, "plugin").mkdir();
		Manifest m = new Manifest();
		Attributes a = m.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Jp-Unit", YarnPhone.class.getName());
		a.putValue("Jp-Unit-Name", "YarnPhone");
		// Closing the JarOutputStream writes the manifest entry and closes the file.
		new JarOutputStream(new FileOutputStream(new File(dir, "plugin/yarnphone.jar")), m).close();
	}

	/** starts a LittleBridge by its boot in its own working folder, as the README does; output goes to out.txt there */
	static Process startBridge(File dir, String... prefix) throws Exception {
		// The prefix comes first, so "ip netns exec NS" wraps the java launch and the child's
		// sockets live in the namespace.
		List<String> cmd = new ArrayList<>(Arrays.asList(prefix));
		// Same JDK and class path as this JVM; -Djava.security.manager=allow lets the child
		// install a security manager, which recent JDKs otherwise refuse.
		cmd.addAll(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.security.manager=allow", "-cp",
				System.getProperty("java.class.path"), jp.dralefen.littlebridge.boot.class.getName()));
		// directory(dir) makes that folder the child's user.dir, so it reads that folder's
		// bridge.properties and plugin/.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	@BeforeAll
	static void start() throws Exception {
		// Guard so the wipe below can never run in a source folder.
		assertTrue(WORK.getPath().endsWith("target" + File.separator + "work"), "run by surefire in target/work");
		for (File f : WORK.listFiles()) delete(f);
		folder(WORK, "NinkName", "alice", "ServIP", "10.200.2.1", "LinkList", "bob", "ServName.bob", "10.200.2.2", "Port.10.200.2.2", "10412",
				"Pass.10.200.2.2", "anonymous");
		// Creating the namespace is the probe: if it fails (no root, no ip), peer stays null and
		// only alice runs.
		if (sh("ip", "netns", "add", NS)) {
			// The && chain stops at the first failing step, and the assertion then fails the whole
			// class.
			assertTrue(sh("ip", "link", "add", NS + "a", "type", "veth", "peer", "name", NS + "b") && sh("ip", "link", "set", NS + "b", "netns", NS)
					&& sh("ip", "addr", "add", "10.200.2.1/24", "dev", NS + "a") && sh("ip", "link", "set", NS + "a", "up")
					&& sh("ip", "netns", "exec", NS, "ip", "addr", "add", "10.200.2.2/24", "dev", NS + "b")
					&& sh("ip", "netns", "exec", NS, "ip", "link", "set", NS + "b", "up") && sh("ip", "netns", "exec", NS, "ip", "link", "set", "lo", "up"));
			peerDir = new File(WORK.getParentFile(), "peer");
			delete(peerDir);
			peerDir.mkdirs();
			folder(peerDir, "NinkName", "bob", "ServIP", "10.200.2.2", "PluginBoot.jp.YarnPhone", "true");
			// the script file is read in the platform charset: keep it ASCII
			Files.writeString(new File(peerDir, "autoexec.jsu").toPath(),
					BOT.chars().mapToObj(c -> c < 128 ? String.valueOf((char) c) : String.format("\\u%04x", c)).collect(Collectors.joining()));
			peer = startBridge(peerDir, "ip", "netns", "exec", NS);
			// filedata.xml appearing in bob's folder is taken as the sign that his bridge has
			// finished starting.
			waitFor(() -> new File(peerDir, "filedata.xml").isFile());
		}
		// alice is booted in this JVM, with WORK as her folder, so tests reach her frame and
		// static members directly.
		jp.dralefen.littlebridge.boot.main(new String[0]);
		bridge = LittleBridge.thisFrame;
	}

	@AfterAll
	static void stop() throws Exception {
		// waitFor makes sure the process is gone before its namespace is deleted; deleting the
		// namespace also removes the veth pair.
		if (peer != null) peer.destroyForcibly().waitFor();
		sh("ip", "netns", "del", NS);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms, at most 300 times (about 30 s), then evaluates once more so that a
		// timeout fails the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns the text of the only .log file whose name starts with prefix; none, several or a
	 * read error give "", so a waitFor around it keeps polling.
	 */
	static String read(File dir, String prefix) {
		File[] logs = dir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".log"));
		try {
			return logs.length == 1 ? Files.readString(logs[0].toPath()) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Depth-first, each parent before its children; a JMenu's items are in its popup menu, not its
	 * components, hence the extra step.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, Predicate<T> p, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child))) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, p, found);
		}
		if (c instanceof JMenu) find(((JMenu) c).getPopupMenu(), type, p, found);
		return found;
	}

	/**
	 * First match in that search order, or null.
	 */
	static <T extends Component> T in(Container c, Class<T> type, Predicate<T> p) {
		List<T> found = find(c, type, p, new ArrayList<>());
		return found.isEmpty() ? null : found.get(0);
	}

	static AbstractButton button(String text) {
		// Searches the chat frame only; the callers use the result at once, so a missing button
		// surfaces as a NullPointerException.
		return in(frame, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static void click(String text) throws Exception {
		// invokeAndWait returns only after the button's listeners have run on the event thread.
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	static JTextArea area(int i) {
		// Index in tree order: the tests use 0 as the conversation view and 1 as the input area.
		return find(frame, JTextArea.class, a -> true, new ArrayList<>()).get(i);
	}

	static JComboBox<?> peers() {
		return in(frame, JComboBox.class, c -> true);
	}

	static JMenuItem pluginItem() {
		// First item of alice's menu with that text.
		return in(bridge, JMenu.class, m -> "プラグイン".equals(m.getText())).getItem(0);
	}

	static List<Frame> chatWindows() {
		// getFrames also lists hidden frames, so z1 can check that reopening adds no second
		// window.
		return Arrays.stream(Frame.getFrames()).filter(f -> "糸電話".equals(f.getTitle())).collect(Collectors.toList());
	}

	/** the dialog of that title opened by a menu item: waits for it while the item's action holds the event thread */
	static JDialog dialogOf(String item, String title) throws Exception {
		// invokeLater, because a modal dialog keeps doClick from returning until it closes; the
		// test thread polls the windows instead.
		SwingUtilities.invokeLater(() -> button(item).doClick());
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())));
		return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
				.findFirst().get();
	}

	static String rereki() throws Exception {
		// txtRereki is private to BridgeFrame, so it is read by reflection.
		Field f = BridgeFrame.class.getDeclaredField("txtRereki");
		f.setAccessible(true);
		return ((JTextArea) f.get(bridge)).getText();
	}

	@Test
	void y1ThePluginMenuItemOpensTheChatWindowWithLittleBridgesNickname() throws Exception {
		assertEquals("糸電話", pluginItem().getText());
		// The cast below assumes the first window titled 糸電話 is the plug-in's frame.
		SwingUtilities.invokeAndWait(pluginItem()::doClick);
		frame = (YarnPhonePluralFrame) chatWindows().get(0);
		assertTrue(frame.isVisible());
		assertEquals("alice", frame.getNickname());
	}

	@Test
	void y2TheJoinedPeerIsListedAndOnlyATargetEnablesSpeaking() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		// JpCommandRunning runs the script in alice's bridge; the join must yield Boolean.TRUE.
		assertEquals(Boolean.TRUE, LittleBridge.JpCommandRunning("jp.LittleBridge.doJoin('bob');"));
		waitFor(() -> peers().getItemCount() == 1);
		assertEquals("bob", peers().getItemAt(0));
		assertFalse(button("発言").isEnabled());
		click("追加");
		assertNotNull(in(frame, JLabel.class, l -> "会話対象者:bob:".equals(l.getText())));
		assertTrue(button("発言").isEnabled());
		click("削除");
		assertFalse(button("発言").isEnabled());
		// Leaves bob as the target for the sending tests that follow.
		click("追加");
	}

	@Test
	void y3SpeakingReachesThePeersYarnPhoneAndTheOwnLogShowsTo() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		// Turns on alice's auto-save, which y4 compares against her log file.
		click("ログを自動保存する");
		SwingUtilities.invokeAndWait(() -> area(1).setText("hello\nsee www.example.com"));
		click("発言");
		// (?s) lets .* span lines; after To:bob the Time: field is two non-space tokens, date and
		// time.
		assertTrue(area(0).getText().matches("(?s)To:bob Time:\\S+ \\S+\nhello\nsee www.example.com\n.*"), area(0).getText());
		// bob's script ticked his auto-save, so his bob_*.log gets the message.
		waitFor(() -> read(peerDir, "bob_").matches("(?s)From:alice Time:\\S+ \\S+\nhello\nsee www.example.com\n.*"));
	}

	@Test
	void y4ThePeersAnswerArrivesAsFromAndIsAutoSaved() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		waitFor(() -> area(0).getText().contains("From:bob Time:"));
		// The answer comes from bob's script, which sends "hi alice" once alice's message shows.
		assertTrue(area(0).getText().endsWith("\nhi alice\n"));
		// The saved log must match the whole view, proving auto-save writes everything.
		waitFor(() -> area(0).getText().equals(read(WORK, "alice_")));
	}

	@Test
	void y4aQuotesAndBackslashesInAMessageArriveAsTyped() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		SwingUtilities.invokeAndWait(() -> area(1).setText("see 'www.example.org', bob: \\\\srv\\share"));
		click("発言");
		waitFor(() -> read(peerDir, "bob_").endsWith("\nsee 'www.example.org', bob: \\\\srv\\share\n"));
	}

	/** carol (not joined here) talks with alice too: what she says goes on to bob, and her copy of bob's words is not sent back to him */
	@Test
	void y4bWhatAPartnerSaysGoesOnToTheOthersButACopyIsNotSentOn() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		LittleBridge.JpCommandRunning("jp.YarnPhone.setMsg('hi alice','bob','carol');");
		// \\' in Java becomes \' in the script, so the script string reads it's 'fine', bob.
		LittleBridge.JpCommandRunning("jp.YarnPhone.setMsg('it\\'s \\'fine\\', bob','carol');");
		waitFor(() -> read(peerDir, "bob_").matches("(?s).*\nFrom:carol Time:\\S+ \\S+\nit's 'fine', bob\n"));
		// bob's own words must never come back to him.
		assertFalse(read(peerDir, "bob_").contains("From:bob"));
	}

	@Test
	void y5NewLogWritesTheChosenFile() throws Exception {
		File chosen = new File(WORK, "chat.log");
		JFileChooser chooser = in(dialogOf("新規ログ作成", "新規ログ作成"), JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});
		waitFor(chosen::isFile);
		// The empty task runs only after the event thread has finished the work queued before it,
		// so the view and the file are both settled when compared.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(area(0).getText(), Files.readString(chosen.toPath()));
	}

	@Test
	void y6RightClickHandsTheSelectedAddressToLittleBridgesBrowse() throws Exception {
		// Only the messages sent in y3 and y4a hold these two texts.
		assumeTrue(peer != null, "network namespaces are unavailable: no message holds an address");
		JTextArea view = area(0);
		for (String address : List.of("www.example.com", "'www.example.org', bob")) {
			SwingUtilities.invokeAndWait(() -> {
				int at = view.getText().indexOf(address);
				// Selects exactly the address; the second case spans quotes and ", bob".
				view.select(at, at + address.length());
				// A synthetic one-click right button press at (5,5), flagged as a popup trigger
				// and sent straight to the area.
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			});
			// The popup menu may sit in its own window, so all windows are searched.
			AbstractButton open = Arrays.stream(Window.getWindows()).map(w -> in(w, AbstractButton.class, b -> "ブラウザで開く".equals(b.getText())))
					.filter(b -> b != null).findFirst().get();
			SwingUtilities.invokeAndWait(open::doClick);
			// LittleBridge opens http addresses only: this one lands in its history
			assertTrue(rereki().endsWith("|アドレスが不正です。[" + address + "]"), rereki());
		}
	}

	@Test
	void y7VersionShowsTheUnitAndQuitOnlyClosesTheWindow() throws Exception {
		JDialog version = dialogOf("バージョン", "詳細情報");
		JOptionPane pane = in(version, JOptionPane.class, p -> true);
		// The message is an array; its first element is the title line.
		assertEquals("糸電話  ver　6.1.6", ((Object[]) pane.getMessage())[0]);
		// The dialog's only button closes it.
		SwingUtilities.invokeAndWait(() -> in(version, AbstractButton.class, b -> true).doClick());
		click("終了");
		// Quitting hides the chat window while alice's bridge stays up.
		assertFalse(frame.isVisible());
		assertTrue(bridge.isShowing());
	}

	@Test
	void z1StartedAgainFromThePluginMenuItIsTheSameWindowWithItsLog() throws Exception {
		String log = area(0).getText();
		// Reopening must show the same frame with its log, not a new window.
		SwingUtilities.invokeAndWait(pluginItem()::doClick);
		assertTrue(frame.isVisible());
		assertEquals(log, area(0).getText());
		assertEquals(List.of(frame), chatWindows());
	}

	@Test
	void z2APeerLeavingLittleBridgeIsDroppedFromTheTargets() throws Exception {
		assumeTrue(peer != null, "network namespaces are unavailable");
		assertNotNull(in(frame, JLabel.class, l -> "会話対象者:bob:".equals(l.getText())));
		// Killing bob's process must be noticed: the target list empties, the label loses bob and
		// 発言 is disabled.
		peer.destroyForcibly().waitFor();
		waitFor(() -> peers().getItemCount() == 0);
		assertNotNull(in(frame, JLabel.class, l -> "会話対象者:".equals(l.getText())));
		assertFalse(button("発言").isEnabled());
	}
}
