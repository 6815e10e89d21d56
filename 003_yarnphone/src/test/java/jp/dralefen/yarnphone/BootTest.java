package jp.dralefen.yarnphone;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.brisarex.JpDetailBean;

/**
 * YarnPhone started on its own: boot hands itself to Simplex, which reads the unit from the MANIFEST.MF beside boot.
 */
class BootTest {

	@Test
	void y1StartedOnItsOwnYarnPhoneIsTheLocalUnitAndOpensTheChatWindow() throws Exception {
		boot.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("YarnPhone", JpDetailBean.getlocalunit());
		assertTrue(JpDetailBean.getInstance().getUnit("jp.YarnPhone") instanceof YarnPhone);
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && "糸電話".equals(f.getTitle())));
	}
}
