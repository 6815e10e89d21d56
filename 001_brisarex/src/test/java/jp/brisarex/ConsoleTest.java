/*
 * Starts the whole console once through Simplex.main, then drives it with JpCommand strings as a
 * user would type them. Each test checks one of four places: the return value of run, a unit's
 * data through udb, the static calls and log lists of the Probe registered at start, or Swing
 * components in the visible console frame. The running system and Probe's lists are shared by all
 * tests and all Probe instances, so assertions test membership rather than exact contents. Tests
 * that change the default logger or anonymous access restore it in finally.
 */
package jp.brisarex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.info.UnitInformation;
import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.jplink.jplink;
import jp.brisarex.socket.JpSocket;

/**
 * The なびGate console started as Simplex starts it, driven by the JpCommands a user types.
 */
class ConsoleTest {

	@BeforeAll
	static void start() throws Exception {
		Simplex.main(new String[0]);
		run("jp.brisarex.setUnit('probe','jp.brisarex.Probe','jp.brisarex');");
		// An empty task passed to invokeAndWait returns only after the events queued before it
		// have run. UI work posted during startup is therefore done before any test inspects the
		// frame.
		SwingUtilities.invokeAndWait(() -> { });
	}

	static Object run(String command) {
		return JpDetailBean.JpCommandRunning(command);
	}

	static UnitDetailBean udb(String path) {
		return JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit(path));
	}

	static Frame console() {
		// Takes the first visible frame titled なびGate, or null when none is showing.
		return Arrays.stream(Frame.getFrames()).filter(f -> f.isVisible() && "なびGate".equals(f.getTitle())).findFirst().orElse(null);
	}

	/**
	 * Searches nested containers depth first and adds matches in visiting order, so get(0) in the
	 * tests means the first match in that order. A matching container is also searched for its own
	 * children.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, found);
		}
		return found;
	}

	@Test
	void c1StartRegistersCoreUnitsServesJpLinkAndOpensConsole() throws Exception {
		for (String unit : new String[] {"navigate", "logprint", "jplink", "jsu", "xml", "navigate.default"}) {
			assertNotNull(JpDetailBean.getInstance().getUnit("jp.brisarex." + unit), unit);
		}
		assertEquals("JpSystem", run("jp.localunit.getString('UnitName');"));
		assertEquals("JpSystem", run("jp.rootunit.getString('UnitName');"));
		// The JpLink server is already listening on jplink.DEFAULT_PORT once startup returns.
		try (JpSocket socket = new JpSocket("localhost", jplink.DEFAULT_PORT)) {
			assertTrue(socket.isConnected());
		}
		try (ServerSocket local = new ServerSocket(0)) {
			assertTrue(local.isBound(), "listening on this machine is a local connection");
		}
		// Passes only if a security manager is in place and refuses to be removed.
		assertThrows(SecurityException.class, () -> System.setSecurityManager(null));
		assertNotNull(console());
		assertTrue(find(console(), JTree.class, new ArrayList<>()).size() > 0);
	}

	@Test
	void c2TypedArgumentsChainsRepliesAndListeners() {
		// The suffixes select the parameter types: l long, s short, b byte, f float, and &x; a
		// char. That makes the eight-argument take match, and the floats print as 1.5 and 2.5.
		run("jp.brisarex.probe.take(1,2l,3s,4b,1.5f,2.5,true,&x;);");
		assertTrue(Probe.calls.contains("take:1,2,3,4,1.5,2.5,true,x"));

		run("jp.brisarex.setString('k','v');");
		// jp.brisarex.k arrives as a JpPath whose data is v, and the cast supplies a typed null
		// for the String parameter.
		run("jp.brisarex.probe.path(jp.brisarex.k,(java.lang.String)null);");
		assertTrue(Probe.calls.contains("path:v,null"));

		// Assigning by path keeps the trailing semicolon in the stored value and fires the watch
		// listener.
		run("jp.brisarex.probe.watch.chained;");
		assertEquals("chained;", udb("jp.brisarex.probe").getString("watch"));
		assertTrue(Probe.calls.contains("listener:watch=chained;"));
		run("jp.brisarex.probe.removeUnitListener('watch');");
		run("jp.brisarex.probe.addUnitListener('watch');");
		run("jp.brisarex.probe.watch.again;");
		assertTrue(Probe.calls.contains("listener:watch=again;"), "a listener removed and added again is called");

		String said = "say 'hi', then C:\\dir\\";
		run("jp.brisarex.setString('said'," + JpCommand.getParamWord(said) + ");");
		assertEquals(said, udb("jp.brisarex").getString("said"));
		run("jp.brisarex.remove('said');");
		run("jp.brisarex.setString('said','again');");
		// Removing a key and setting it again must leave exactly one entry with that name.
		assertEquals(1, udb("jp.brisarex").getDataList().stream().filter("said"::equals).count());

		// After setReply, each later change to k on jp.brisarex is copied into fromReply on the
		// probe.
		run("jp.brisarex.setReply('k','jp.brisarex.probe','fromReply');");
		run("jp.brisarex.setString('k','w');");
		assertEquals("w", udb("jp.brisarex.probe").getString("fromReply"));
	}

	@Test
	void c2UnknownUnitMethodOrMalformedCommandIsAnError() {
		// The probe is the default logger while these commands run, so each failure shows up in
		// Probe.log.
		run("jp.brisarex.logprint.setDefaultLogger('jp.brisarex.probe');");
		try {
			// An unknown unit, an unknown method, a path not starting with jp, and a malformed
			// numeric argument must each return null and log the failure.
			for (String bad : new String[] {"jp.nounit.foo();", "jp.brisarex.nomethod();", "brisarex.println('x');", "jp.brisarex.waiting(1x);"}) {
				Probe.log.clear();
				assertNull(run(bad), bad);
				assertTrue(Probe.log.stream().anyMatch(l -> l.startsWith("E:コマンドの実行に失敗しました")), bad);
			}
		} finally {
			run("jp.brisarex.logprint.setDefaultLogger('jp.brisarex.navigate.default');");
		}
	}

	@Test
	void c3InformationAndTreeFollowTheUnits() throws Exception {
		UnitInformation info = JpDetailBean.getUnitInformation("jp.brisarex.probe");
		assertEquals("Probe", info.getInfoFirstValue(UnitInformation.NAME));
		// The value comes from the version string that Probe's constructor sets.
		assertEquals("9.9", info.getInfoFirstValue(UnitInformation.VERSION));
		assertEquals("jp.brisarex.probe", info.getInfoFirstValue(UnitInformation.UNIT_PATH));
		assertTrue(info.getUnitInfoData(UnitInformation.UNIT_LISTENER).getDataList().contains("watch"));
		assertTrue(info.getUnitInfoData(UnitInformation.METHOD).getDataList()
				.contains("jp.brisarex.probe.take(int,long,short,byte,float,double,boolean,char);"));
		assertTrue(JpDetailBean.getSubUnitList("jp.brisarex").contains("probe"));

		run("jp.brisarex.setUnit('treeprobe','jp.brisarex.Probe','jp.brisarex');");
		run("jp.brisarex.navigate.viewInfomation('jp.brisarex.treeprobe');");
		SwingUtilities.invokeAndWait(() -> { });
		JTree tree = find(console(), JTree.class, new ArrayList<>()).get(0);
		// The root's first child is taken as the node for jp.brisarex.
		TreeNode brisarex = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertTrue(Arrays.stream(childNames(brisarex)).anyMatch("treeprobe"::equals));
		JTable table = find(console(), JTable.class, new ArrayList<>()).get(0);
		List<Object> cells = new ArrayList<>();
		// Column 1 of the information table holds the values, and the unit name must be among
		// them.
		for (int r = 0; r < table.getRowCount(); r++) cells.add(table.getValueAt(r, 1));
		assertTrue(cells.contains("Probe"));

		// The kill must remove the node once the event queue has drained.
		run("jp.brisarex.doUnitKill('jp.brisarex.treeprobe');");
		SwingUtilities.invokeAndWait(() -> { });
		brisarex = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertFalse(Arrays.stream(childNames(brisarex)).anyMatch("treeprobe"::equals));
	}

	static String[] childNames(TreeNode node) {
		String[] names = new String[node.getChildCount()];
		for (int i = 0; i < names.length; i++) names[i] = node.getChildAt(i).toString();
		return names;
	}

	@Test
	void c7LoggerUnitsAreListedAndTheDefaultSwitches() throws Exception {
		run("jp.brisarex.logprint.setLogger('jp.brisarex.probe');");
		// Entries in the list take the form UnitName:path.
		assertTrue(udb("jp.brisarex.navigate.default").getString("LOGGER_UNIT_LIST").contains("Probe:jp.brisarex.probe"));
		SwingUtilities.invokeAndWait(() -> { });
		JMenu logMenu = (JMenu) Arrays.stream(((javax.swing.JFrame) console()).getContentPane().getComponents())
				.flatMap(c -> find((Container) c, JMenu.class, new ArrayList<>()).stream())
				.filter(m -> "ログ出力先".equals(m.getText())).findFirst().get();
		JRadioButtonMenuItem probeItem = (JRadioButtonMenuItem) Arrays.stream(logMenu.getMenuComponents()).filter(
				c -> c instanceof JRadioButtonMenuItem && "jp.brisarex.probe".equals(((JRadioButtonMenuItem) c).getActionCommand())).findFirst().get();

		// Clicking the radio item on the event thread makes the probe the default logger, just as
		// choosing it from the ログ出力先 menu does.
		SwingUtilities.invokeAndWait(probeItem::doClick);
		LogPrint.setLogPrint("to probe", "I");
		run("jp.brisarex.logprint.setDefaultLogger('jp.brisarex.navigate.default');");
		LogPrint.setLogPrint("to console", "I");
		assertTrue(Probe.log.contains("I:to probe"));
		assertFalse(Probe.log.contains("I:to console"));

		JTextPane pane = find(console(), JTextPane.class, new ArrayList<>()).get(0);
		// The message is logged on the event thread while the pane is waiting for layout. The
		// empty invokeAndWait that follows lets any deferred append finish before the text is
		// checked.
		SwingUtilities.invokeAndWait(() -> {
			pane.invalidate();
			LogPrint.setLogPrint("while the pane awaits layout", "I");
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(pane.getText().contains("while the pane awaits layout"));
	}

	@Test
	void c8UnitManagementCommands() throws Exception {
		run("jp.brisarex.setProxyUnit('jp.brisarex.probe','probeproxy');");
		// setProxyUnit registers jp.probeproxy. A call made on it reaches the probe and raises its
		// ProxyCount to 1.
		assertTrue(JpDetailBean.getInstance().getUnit("jp.probeproxy") instanceof ProxyUnit);
		run("jp.probeproxy.take(7,0l,0s,0b,0f,0d,false,&p;);");
		assertTrue(Probe.calls.contains("take:7,0,0,0,0.0,0.0,false,p"));
		assertEquals("1", udb("jp.brisarex.probe").getString("ProxyCount"));

		run("jp.brisarex.setString('src','copied');");
		// The four-argument form names the source unit and key, then the target unit and key. The
		// two-argument form below takes two data paths, and because its target is watch it also
		// fires the listener.
		run("jp.brisarex.setCopyObject('jp.brisarex','src','jp.brisarex.probe','dest');");
		assertEquals("copied", udb("jp.brisarex.probe").getString("dest"));
		run("jp.brisarex.setCopyObject(jp.brisarex.src,jp.brisarex.probe.watch);");
		assertTrue(Probe.calls.contains("listener:watch=copied"));

		run("jp.brisarex.setUnit('sub','jp.brisarex.Probe','jp.brisarex.probe');");
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.brisarex.probe.sub"));
		run("jp.brisarex.setString('keep','x');");
		run("jp.brisarex.setUnit('moved','jp.brisarex.Probe','jp.brisarex');");
		run("jp.brisarex.setSubUnit('jp.brisarex.probe','moved2','jp.brisarex','moved');");

		// In closed mode getString by command returns null; reopening returns the stored value
		// again.
		run("jp.brisarex.probe.setClosedMode(true);");
		assertNull(run("jp.brisarex.probe.getString('dest');"));
		run("jp.brisarex.probe.setClosedMode(false);");
		assertEquals("copied", run("jp.brisarex.probe.getString('dest');"));

		File dir = Files.createTempDirectory("c8").toFile();
		String a = new File(dir, "a.txt").getPath(), b = new File(dir, "b.txt").getPath();
		// mkdir, cp and rm each return Boolean.TRUE here; all the files live in a fresh temporary
		// folder.
		assertEquals(Boolean.TRUE, run("jp.brisarex.mkdir('" + new File(dir, "sub").getPath() + "');"));
		Files.writeString(new File(a).toPath(), "data");
		assertEquals(Boolean.TRUE, run("jp.brisarex.cp('" + a + "','" + b + "');"));
		assertEquals("data", Files.readString(new File(b).toPath()));
		assertEquals(Boolean.TRUE, run("jp.brisarex.rm('" + b + "');"));
		assertFalse(new File(b).exists());
		assertTrue(((String) run("jp.brisarex.getnodeid();")).startsWith("jp"));

		// Cleared so that the kill below is the only thing recorded: one doQuit from the sub unit
		// and nothing from any other Probe.
		Probe.calls.clear();
		run("jp.brisarex.doUnitKill('jp.brisarex.probe.sub');");
		assertNull(JpDetailBean.getInstance().getUnit("jp.brisarex.probe.sub"));
		assertEquals(List.of("doQuit"), Probe.calls);
	}

	@Test
	void c6LinkAccountsAndAnonymousConnections() {
		jplink link = (jplink) JpDetailBean.getInstance().getUnit("jp.brisarex.jplink");
		// Anonymous access is on after startup, and the finally block turns it back on for the
		// other tests.
		assertTrue(link.chkAccessUnit("anyone", "anonymous"));
		run("jp.brisarex.jplink.setAnonymous(false);");
		try {
			assertFalse(link.chkAccessUnit("anyone", "anonymous"));
			run("jp.brisarex.jplink.setNewAccessUnit('acc','pw');");
			assertFalse(link.chkAccessUnit("acc", "wrong"));
			assertTrue(link.chkAccessUnit("acc", "pw"));
			assertFalse(link.chkAccessUnit("acc", "pw"), "an account admits one connection");
			run("jp.brisarex.jplink.setNewAccessUnit('gone','pw');");
			run("jp.brisarex.jplink.removeNewAccessUnit('gone');");
			assertFalse(link.chkAccessUnit("gone", "pw"), "a removed account is refused");
		} finally {
			run("jp.brisarex.jplink.setAnonymous(true);");
		}
	}
}
