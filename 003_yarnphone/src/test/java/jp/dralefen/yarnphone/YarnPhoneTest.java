package jp.dralefen.yarnphone;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.brisarex.JpDetailBean;
import jp.brisarex.Simplex;

/**
 * YarnPhone started as a LittleBridge plug-in: registered under its Jp-Unit-Name and started by the プラグイン menu's JpCommand,
 * with a root unit in LittleBridge's place; peers' calls arrive as the JpCommands jplink runs.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class YarnPhoneTest {

	static File dir;
	static YarnPhonePluralFrame frame;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("yarnphone").toFile();
		System.setProperty("user.dir", dir.getPath());
		Simplex.main(new String[0]);
		run("jp.brisarex.setUnit('LittleBridge','jp.dralefen.yarnphone.Bridge');");
		JpDetailBean.setrootunit("LittleBridge");
		run("jp.LittleBridge.setString('nickname','alice');");
		run("jp.brisarex.setUnit('YarnPhone','jp.dralefen.yarnphone.YarnPhone');");
		run("jp.YarnPhone;");
		SwingUtilities.invokeAndWait(() -> { });
		frame = (YarnPhonePluralFrame) Arrays.stream(Frame.getFrames()).filter(f -> "糸電話".equals(f.getTitle())).findFirst().orElse(null);
	}

	static Object run(String command) {
		return JpDetailBean.JpCommandRunning(command);
	}

	static <T extends Component> List<T> find(Container c, Class<T> type, Predicate<T> p, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child))) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, p, found);
		}
		if (c instanceof javax.swing.JMenu) find(((javax.swing.JMenu) c).getPopupMenu(), type, p, found);
		return found;
	}

	static <T extends Component> T in(Container c, Class<T> type, Predicate<T> p) {
		List<T> found = find(c, type, p, new ArrayList<>());
		return found.isEmpty() ? null : found.get(0);
	}

	static AbstractButton button(String text) {
		return in(frame, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	static JTextArea area(int i) {
		return find(frame, JTextArea.class, a -> true, new ArrayList<>()).get(i);
	}

	/** a dialog opened by a menu item: waits for it while the item's action holds the event thread */
	static JDialog dialogOf(String item) throws Exception {
		SwingUtilities.invokeLater(() -> button(item).doClick());
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static void targets(String... names) throws Exception {
		run("jp.LittleBridge.setString('NickList','bob,carol');");
		for (String name : names) {
			SwingUtilities.invokeAndWait(() -> in(frame, JComboBox.class, c -> true).setSelectedItem(name));
			click("追加");
		}
	}

	@Test
	void y1PluginStartOpensTheChatWindowWithLittleBridgesNickname() {
		assertTrue(frame.isVisible());
		assertEquals("alice", frame.getNickname());
	}

	@Test
	void y2NickListFillsThePeersAndOnlyTargetsEnableSpeaking() throws Exception {
		run("jp.LittleBridge.setString('NickList','bob,carol');");
		JComboBox<?> names = in(frame, JComboBox.class, c -> true);
		assertEquals(List.of("bob", "carol"), List.of(names.getItemAt(0), names.getItemAt(1)));
		assertFalse(button("発言").isEnabled());
		targets("bob");
		assertNotNull(in(frame, JLabel.class, l -> "会話対象者:bob:".equals(l.getText())));
		assertTrue(button("発言").isEnabled());
		click("削除");
		assertFalse(button("発言").isEnabled());
	}

	@Test
	void y3SpeakingSendsToEachTargetThroughLittleBridgeAndLogsTo() throws Exception {
		targets("bob", "carol");
		Bridge.sent.clear();
		area(1).setText("hello\nworld");
		click("発言");
		assertEquals(List.of("bob.YarnPhone.setMsg('hello@@retworld','alice');", "carol.YarnPhone.setMsg('hello@@retworld','alice');"), Bridge.sent);
		assertTrue(area(0).getText().contains("To:bob,carol Time:"));
	}

	@Test
	void y4AMessageFromAPeerShowsFromIsCopiedToTheOtherTargetsRingsAndIsAutoSaved() throws Exception {
		Bridge.sent.clear();
		click("ログを自動保存する");
		run("jp.YarnPhone.setMsg('hi@@retthere','bob');");
		assertTrue(area(0).getText().contains("From:bob Time:") && area(0).getText().contains("hi\nthere\n"));
		assertEquals(List.of("carol.YarnPhone.setMsg('hi@@retthere','bob','alice');"), Bridge.sent);
		assertNotNull(YarnPhonePluralFrame.class.getResource("on.wav"));
		File[] saved = dir.listFiles((d, n) -> n.startsWith("alice_") && n.endsWith(".log"));
		assertEquals(1, saved.length);
		assertEquals(area(0).getText(), Files.readString(saved[0].toPath()));
	}

	@Test
	void y5NewLogWritesTheChosenFileWhichLaterMessagesUpdate() throws Exception {
		File chosen = new File(dir, "chat.log");
		JFileChooser chooser = in(dialogOf("新規ログ作成"), JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(chosen); chooser.approveSelection(); });
		for (int i = 0; i < 50 && !chosen.exists(); i++) Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(area(0).getText(), Files.readString(chosen.toPath()));
		run("jp.YarnPhone.setMsg('later','bob');");
		assertTrue(Files.readString(chosen.toPath()).endsWith("later\n"));
	}

	@Test
	void y6RightClickHandsTheSelectedAddressToLittleBridgesBrowse() throws Exception {
		run("jp.YarnPhone.setMsg('see http://example.com/a','bob');");
		JTextArea view = area(0);
		SwingUtilities.invokeAndWait(() -> {
			int at = view.getText().lastIndexOf("http");
			view.select(at, at + "http://example.com/a".length());
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		AbstractButton open = Arrays.stream(Window.getWindows()).map(w -> in(w, AbstractButton.class, b -> "ブラウザで開く".equals(b.getText())))
				.filter(b -> b != null).findFirst().get();
		SwingUtilities.invokeAndWait(open::doClick);
		assertEquals(List.of("http://example.com/a"), Bridge.browsed);
	}

	@Test
	void y7VersionShowsTheUnitAndQuitClosesTheWindow() throws Exception {
		JDialog version = dialogOf("バージョン");
		JOptionPane pane = in(version, JOptionPane.class, p -> true);
		assertEquals("糸電話  ver　6.1.6", ((Object[]) pane.getMessage())[0]);
		SwingUtilities.invokeAndWait(() -> in(version, AbstractButton.class, b -> true).doClick());
		click("終了");
		assertFalse(frame.isVisible());
	}

	@Test
	void z1StartedAgainFromThePluginMenuItIsTheSameWindowWithItsLog() throws Exception {
		String log = area(0).getText();
		run("jp.YarnPhone;");
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(frame.isVisible());
		assertEquals(log, area(0).getText());
		assertEquals(1, Arrays.stream(Frame.getFrames()).filter(f -> "糸電話".equals(f.getTitle())).count());
	}

	@Test
	void z2APeerLeavingLittleBridgeIsDroppedFromTheTargets() throws Exception {
		targets("bob", "carol");
		run("jp.LittleBridge.setString('NickList','carol');");
		assertNotNull(in(frame, JLabel.class, l -> "会話対象者:carol:".equals(l.getText())));
		run("jp.LittleBridge.setString('NickList','');");
		assertEquals(0, in(frame, JComboBox.class, c -> true).getItemCount());
		assertFalse(button("発言").isEnabled());
	}
}
