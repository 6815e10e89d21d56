/*
 * Runs two LittleBridge instances across a virtual link. Setup creates a network namespace named
 * after this process id and joins it to the host with a veth pair. It then starts a peer inside
 * the namespace and starts this side with boot.main. Tests run in order because each builds on the
 * last: join, view the peer's folder, send, fetch, cancel, popups, then cut. Progress is watched
 * by polling the history text, the tabs, the peer's folder tree and the files in both folders.
 */
package jp.dralefen.littlebridge;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.brisarex.socket.JpServerSocket;

/**
 * Two LittleBridges on two hosts: this one, and a peer started by boot in a network namespace of its own
 * (10.200.1.2, joined to this host's 10.200.1.1 by a veth pair). Needs root and iproute2; skipped where namespaces are unavailable.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BridgeTest {

	static final String NS = "lbt" + ProcessHandle.current().pid();
	static File peer;
	static Process other;
	static BridgeFrame frame;

	/**
	 * Reads all output before waiting so the child cannot block on a full pipe; returns true only
	 * for exit code 0.
	 */
	static boolean sh(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		return p.waitFor() == 0;
	}

	static void random(File f, int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding by size makes each file's content the same on every run.
		new Random(size).nextBytes(b);
		Files.write(f.toPath(), b);
	}

	@BeforeAll
	static void start() throws Exception {
		// If the namespace cannot be created, the whole class is skipped rather than failed.
		assumeTrue(sh("ip", "netns", "add", NS), "network namespaces are unavailable (root and iproute2 needed)");
		// Each step runs only if the previous one succeeded, and any failure fails setup.
		assertTrue(sh("ip", "link", "add", NS + "a", "type", "veth", "peer", "name", NS + "b") && sh("ip", "link", "set", NS + "b", "netns", NS)
				&& sh("ip", "addr", "add", "10.200.1.1/24", "dev", NS + "a") && sh("ip", "link", "set", NS + "a", "up")
				&& sh("ip", "netns", "exec", NS, "ip", "addr", "add", "10.200.1.2/24", "dev", NS + "b")
				&& sh("ip", "netns", "exec", NS, "ip", "link", "set", NS + "b", "up") && sh("ip", "netns", "exec", NS, "ip", "link", "set", "lo", "up"));
		// the peer sends at 8 Mbit/s, as over a network, not faster than a cancelled fetch can stop it
		sh("ip", "netns", "exec", NS, "tc", "qdisc", "add", "dev", NS + "b", "root", "tbf", "rate", "8mbit", "burst", "32kbit", "latency", "400ms");
		Lb.clean();
		peer = Lb.dir("peer");
		Lb.props(peer, "ServIP", "10.200.1.2");
		// This side lists two links: peer at the namespace address, and nobody on loopback at port
		// 1, which the first test expects to fail to join.
		Lb.props(Lb.WORK, "ServIP", "10.200.1.1", "LinkList", "peer", "ServName.peer", "10.200.1.2", "Port.10.200.1.2", "10412",
				"Pass.10.200.1.2", "anonymous", "ServName.nobody", "127.0.0.1", "Port.127.0.0.1", "1", "Pass.127.0.0.1", "anonymous");
		random(new File(Lb.WORK, "toPeer.bin"), 300000);
		random(new File(Lb.WORK, "bigToPeer.bin"), 6000000);
		random(new File(peer, "fromPeer.bin"), 310000);
		// Fetching this file means sending 6,100,000 bytes, about 48.8 Mbit. At the peer's 8
		// Mbit/s that takes about 6 seconds, long enough for the cancel test to stop it midway.
		random(new File(peer, "bigFromPeer.bin"), 6100000);
		// Apostrophes and commas in these names check that file names survive quoting inside
		// commands.
		random(new File(Lb.WORK, "boys', girls'.bin"), 1000);
		random(new File(peer, "girls', boys'.bin"), 1100);
		other = Lb.start(peer, "ip", "netns", "exec", NS);
		// Waits until the peer has written filedata.xml in its folder before this side starts.
		Lb.waitFor(() -> new File(peer, "filedata.xml").isFile());
		boot.main(new String[0]);
		frame = LittleBridge.thisFrame;
	}

	@AfterAll
	static void stop() throws Exception {
		if (other != null) {
			other.destroyForcibly().waitFor();
		}
		sh("ip", "netns", "del", NS);
	}

	static Object run(String command) {
		return LittleBridge.JpCommandRunning(command);
	}

	static void menu(String command) {
		// Hands the command string straight to the frame's handler, as a menu item would.
		frame.actionPerformed(new ActionEvent(frame, 0, command));
	}

	static List<String> tabs() {
		JTabbedPane tabs = frame.getTblBridge();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}

	static JTree peerTree() {
		return (JTree) ((Map<?, ?>) Lb.get(frame, "mapIdTreeOther")).get(frame.getNameLink("peer"));
	}

	/**
	 * Searches only the root's direct children. A FileTreeNode is matched by its file name and any
	 * other node by its user object; returns null when nothing matches.
	 */
	static Object child(JTree tree, String name) {
		TreeModel m = tree.getModel();
		for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
			Object node = m.getChild(m.getRoot(), i);
			if (name.equals(node instanceof FileTreeNode ? ((FileTreeNode) node).getFile().getName() : ((DefaultMutableTreeNode) node).getUserObject())) {
				return node;
			}
		}
		return null;
	}

	static void select(JTree tree, String name) {
		tree.setSelectionPath(new TreePath(new Object[] { tree.getModel().getRoot(), child(tree, name) }));
	}

	/**
	 * Returns false instead of throwing when the copy is missing or unreadable, so it can be
	 * polled until the transfer ends.
	 */
	static boolean same(File a, File b) {
		try {
			return b.isFile() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
		} catch (Exception e) {
			return false;
		}
	}

	/** presses Cancel on the progress of the file's transfer */
	static void cancel(String file) throws Exception {
		// The progress dialog is recognised by the first element of its message, which holds the
		// file name; option 0 is then pressed.
		Lb.waitFor(() -> Lb.window(JDialog.class, JOptionPane.class, o -> o.getMessage() instanceof Object[]
				&& ("転送中[" + file + "]").equals(((Object[]) o.getMessage())[0])) != null);
		JOptionPane progress = Lb.all(Lb.window(JDialog.class, JOptionPane.class, o -> o.getMessage() instanceof Object[]
				&& ("転送中[" + file + "]").equals(((Object[]) o.getMessage())[0])), JOptionPane.class, o -> true).get(0);
		Lb.answer(progress, progress.getOptions()[0]);
	}

	@Test
	@Order(1)
	void l03JoinGivesEachSideATabAndAFailedJoinIsReported() throws Exception {
		// Joining nobody returns FALSE at once, and the failure then appears in the history.
		assertEquals(Boolean.FALSE, run("jp.LittleBridge.doJoin('nobody');"));
		Lb.waitFor(() -> Lb.rereki().contains("|Error:[nobody]との接続に失敗しました"));
		Thread.sleep(1100); // a join is named by the second it starts in

		assertEquals(Boolean.TRUE, run("jp.LittleBridge.doJoin('peer');"));
		Lb.waitFor(() -> tabs().equals(List.of("相手情報", "peer")));
		// the peer's sendAll goes to each of its tabs: ours among them
		run("jp.LittleBridge.sendUnit.peer.LittleBridge.sendAll.LittleBridge.setRereki('peer-has-a-tab');");
		Lb.waitFor(() -> Lb.rereki().contains("|peer-has-a-tab"));
		// the keep-alive ping goes to each connection, whichever tab is shown
		frame.getTblBridge().setSelectedIndex(0);
		frame.ping();
		assertEquals(frame.getNameLink("peer") + ".LittleBridge.ping();", LittleBridge.getString("sendUnit"));
	}

	@Test
	@Order(2)
	void l05ThePeersFolderTreeShowsInItsTab() throws Exception {
		menu("ReView");
		Lb.waitFor(() -> child(peerTree(), "fromPeer.bin") != null && child(peerTree(), "bigFromPeer.bin") != null);
	}

	@Test
	@Order(3)
	void l06AFileSentArrivesWholeInThePeersFolder() throws Exception {
		select(Lb.get(frame, "treeMe"), "toPeer.bin");
		menu("Send");
		Lb.waitFor(() -> same(new File(Lb.WORK, "toPeer.bin"), new File(peer, "toPeer.bin")));
		Lb.waitFor(() -> Lb.rereki().contains("|橋渡し完了!"));
		select(Lb.get(frame, "treeMe"), "boys', girls'.bin");
		menu("Send");
		Lb.waitFor(() -> same(new File(Lb.WORK, "boys', girls'.bin"), new File(peer, "boys', girls'.bin")));

		// a file the peer sends that breaks off midway is an error, not a file received
		try (ServerSocket server = new JpServerSocket(0)) {
			// The local socket writes 1000 bytes, waits, and closes with SO_LINGER 0. That resets
			// the connection instead of ending it cleanly, so the receiver hits an error partway
			// through.
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getOutputStream().write(new byte[1000]);
					Thread.sleep(500);
					s.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			// Points sendLink at the local socket's port, so the transfer reads from it.
			run("jp.LittleBridge.sendLink('127.0.0.1'," + server.getLocalPort() + ",'cut.bin','./','" + frame.getNameLink("peer") + "','File');");
			Lb.waitFor(() -> Lb.rereki().contains("(streamCopy)"));
		}
		Thread.sleep(1000);
		// After a second, no line saying cut.bin was received may appear.
		assertFalse(Lb.rereki().contains("相手から取得[cut.bin]"));
	}

	@Test
	@Order(4)
	void l07AFetchedFileArrivesWholeInTheLocalFolder() throws Exception {
		select(peerTree(), "fromPeer.bin");
		menu("Gain");
		Lb.waitFor(() -> same(new File(peer, "fromPeer.bin"), new File(Lb.WORK, "fromPeer.bin")));
		select(peerTree(), "girls', boys'.bin");
		menu("Gain");
		Lb.waitFor(() -> same(new File(peer, "girls', boys'.bin"), new File(Lb.WORK, "girls', boys'.bin")));
	}

	@Test
	@Order(5)
	void l06l07CancelStopsASendAndAFetchMidway() throws Exception {
		select(Lb.get(frame, "treeMe"), "bigToPeer.bin");
		menu("Send");
		cancel("bigToPeer.bin");
		Lb.waitFor(() -> Lb.rereki().contains("|[peer]との転送を中断しました。"));
		// A length below the full size shows that the copy stopped partway.
		assertTrue(new File(peer, "bigToPeer.bin").length() < 6000000);

		select(peerTree(), "bigFromPeer.bin");
		menu("Gain");
		cancel("bigFromPeer.bin");
		Lb.waitFor(() -> Lb.rereki().contains("|[peer]からの取得を中断しました。"));
		assertTrue(new File(Lb.WORK, "bigFromPeer.bin").length() < 6100000);
	}

	@Test
	@Order(6)
	void l13PrintlnAndNoticeOnOneSidePopUpOnTheOther() throws Exception {
		// The doubled backslashes become \' in the command, so the value arrives as peer's',
		// println, and the popup must show it.
		run("jp.LittleBridge.sendUnit.peer.LittleBridge.setString('println','peer\\'s\\', println');");
		run("jp.LittleBridge.sendUnit.peer.LittleBridge.setString('notice','peer-notice');");
		Lb.waitFor(() -> Lb.popup("peer's', println") && Lb.popup("peer-notice"));
	}

	@Test
	@Order(7)
	void l08CutAfterConfirmingDropsTheTab() throws Exception {
		// LinkCut acts on the selected tab, so the peer tab is selected first; the confirmation is
		// then answered yes.
		frame.getTblBridge().setSelectedIndex(tabs().indexOf("peer"));
		menu("LinkCut");
		Lb.waitFor(() -> Lb.titled("切断確認") != null);
		Lb.answer(Lb.all(Lb.titled("切断確認"), JOptionPane.class, o -> true).get(0), JOptionPane.YES_OPTION);
		Lb.waitFor(() -> tabs().equals(List.of("相手情報")));
		Lb.waitFor(() -> Lb.rereki().contains("|[peer]との接続が切断しました"));
	}
}
