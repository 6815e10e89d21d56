/*
 * Checks that a new LittleBridge takes up earlier settings: @BeforeAll writes bridge.properties
 * and installs plug.jar in plugin/ before boot.main, and the one test reads the frame, the
 * plug-in's record and LittleBridge.getString values back.
 */
package jp.dralefen.littlebridge;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * LittleBridge started again in a working folder where an earlier run kept its settings and installed a plug-in.
 */
class RestartTest {

	static File share;

	@BeforeAll
	static void start() throws Exception {
		Lb.clean();
		share = new File(Lb.WORK, "share");
		share.mkdir();
		new File(Lb.WORK, "plugin").mkdir();
		Lb.jar(new File(Lb.WORK, "plugin/plug.jar"));
		// Keys and values alternate; PluginBoot true with PluginArgs makes Plug start at boot with
		// a1 b2.
		Lb.props(Lb.WORK, "NinkName", "Eve", "LinkList", "x,y", "ServName.x", "10.0.0.7", "MyDir", share.toURI().toString(),
				"InfoMessage", "false", "DesktopOpen", "false", "ServAdress", "false", "Iconfied", "true", "ServIP", "10.0.0.8",
				"ServPort", "10999", "PluginBoot.jp.Plug", "true", "PluginArgs.jp.Plug", "a1 b2", "Anonymous", "false");
		boot.main(new String[0]);
	}

	@Test
	void l09l10SettingsKeptInBridgePropertiesAreUsedAtTheNextStart() throws Exception {
		BridgeFrame frame = LittleBridge.thisFrame;
		// Exactly one start, made at boot with the saved arguments.
		assertEquals(List.of("a1 b2"), Plug.started);
		assertEquals("プラグ", ((javax.swing.JMenu) Lb.get(frame, "menuPlugin")).getItem(0).getText());
		// Iconfied=true may leave the frame iconified or, where a tray takes it, hidden.
		assertTrue(frame.getExtendedState() == Frame.ICONIFIED || !frame.isVisible());
		assertFalse(frame.getCheckViewInfoMessage());
		assertFalse(frame.getCheckDesktopOpen());
		assertFalse(frame.getCheckViewNickListPanel());
		assertFalse(frame.getAnonymousState());
		assertFalse(jp.brisarex.jplink.jplink.getAnonymous());
		assertEquals("Eve", LittleBridge.getString("nickname"));
		// LinkList x,y gives two names even though only x has a server.
		assertEquals(List.of("x", "y"), frame.getNameList());
		assertEquals("10.0.0.7", frame.getJoinList("x"));
		assertEquals("10.0.0.8", LittleBridge.getString("LB_IP"));
		assertEquals("10999", LittleBridge.getString("LB_PORT"));
		assertEquals(share, ((FileTreeNode) ((JTree) Lb.get(frame, "treeMe")).getModel().getRoot()).getFile());
	}
}
