package jp.dralefen.yarnphone;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.JpDetailBean;

/**
 * YarnPhone started on its own by its boot in an empty folder, beside a LittleBridge ("carol") that runs by its boot in a
 * folder of its own on this machine: YarnPhone joins it over JpLink.
 */
class BootTest {

	static Process bridge;

	@AfterAll
	static void stop() throws Exception {
		if (bridge != null) bridge.destroyForcibly().waitFor();
	}

	@Test
	void y1StartedOnItsOwnItJoinsTheRunningLittleBridgeAndOpensTheChatWindow() throws Exception {
		File work = new File(System.getProperty("user.dir"));
		// The folder is wiped next, so the test refuses to run anywhere but target/work.
		assertTrue(work.getPath().endsWith("target" + File.separator + "work"), "run by surefire in target/work");
		for (File f : work.listFiles()) YarnPhoneTest.delete(f);
		// The bridge folder sits beside work, so YarnPhone's boot still starts in an empty folder.
		File dir = new File(work.getParentFile(), "bridge");
		YarnPhoneTest.delete(dir);
		dir.mkdirs();
		Files.writeString(new File(dir, "bridge.properties").toPath(), "NinkName=carol\n");
		bridge = YarnPhoneTest.startBridge(dir);
		// filedata.xml appearing is taken as the sign that the bridge is up before YarnPhone
		// boots.
		YarnPhoneTest.waitFor(() -> new File(dir, "filedata.xml").isFile());

		boot.main(new String[0]);
		assertEquals("YarnPhone", JpDetailBean.getlocalunit());
		YarnPhonePluralFrame frame = (YarnPhonePluralFrame) Arrays.stream(Frame.getFrames()).filter(f -> "糸電話".equals(f.getTitle())).findFirst().get();
		assertTrue(frame.isVisible());
		// The nickname comes from the joined bridge later, so it is polled.
		YarnPhoneTest.waitFor(() -> "carol".equals(frame.getNickname()));
	}
}
