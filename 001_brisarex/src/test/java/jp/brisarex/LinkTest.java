/*
 * Links two console processes. This JVM starts one console, launches a second JVM running Simplex
 * in a temporary folder with its output captured in a file, then waits for the link and its proxy
 * unit to appear. The tests run in a fixed order. The first loads a Probe in the other process,
 * and the second relies on that Probe to print doQuit when the process closes.
 */
package jp.brisarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.brisarex.jplink.jplink;

/**
 * A second console process joins this one over JpLink and is commanded through its proxy unit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LinkTest {

	static Process other;
	static File out;
	static String link;

	@BeforeAll
	static void start() throws Exception {
		Simplex.main(new String[0]);
		File work = Files.createTempDirectory("jpother").toFile();
		out = new File(work, "out.txt");
		// The child uses this JDK and classpath, runs in its own working folder and writes stdout
		// and stderr together to out.txt. The -Djava.security.manager=allow flag lets it install a
		// security manager at run time.
		other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.manager=allow", "-cp", System.getProperty("java.class.path"), "jp.brisarex.Simplex")
				.directory(work).redirectErrorStream(true).redirectOutput(out).start();
		waitFor(() -> jplink.size() > 0);
		link = jplink.get(0);
		waitFor(() -> JpDetailBean.getInstance().getUnit("jp." + link) instanceof ProxyUnit);
	}

	@AfterAll
	static void stop() {
		other.destroyForcibly();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 300 times at 100 ms intervals, about 30 seconds, then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static boolean printed(String text) {
		// Reads the whole file on each call. A missing or unreadable file counts as not printed,
		// so the check can be polled.
		try {
			return Files.readString(out.toPath()).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	@Order(1)
	void c6CommandsRunInTheLinkedProcess() throws Exception {
		JpDetailBean.JpCommandRunning("jp." + link + ".setUnit('probe','jp.brisarex.Probe','jp.brisarex');");
		JpDetailBean.JpCommandRunning("jp." + link + ".println('through-proxy');");
		waitFor(() -> printed("through-proxy"));
		// The same println reaches the other side through sendUnit on this side's jplink, not
		// through the proxy.
		JpDetailBean.JpCommandRunning("jp.brisarex.jplink.sendUnit." + link + ".brisarex.println('through-sendUnit');");
		waitFor(() -> printed("through-sendUnit"));

		// Viewing information on a remote unit creates a proxy for it, whose tree path ends with
		// the link name and jplink.
		JpDetailBean.JpCommandRunning("jp.brisarex.navigate.viewInfomation('jp." + link + ".jplink');");
		waitFor(() -> JpDetailBean.getInstance().getUnit("jp." + link + ".jplink") instanceof ProxyUnit);
		ProxyUnit proxy = (ProxyUnit) JpDetailBean.getInstance().getUnit("jp." + link + ".jplink");
		assertTrue(proxy.getUnitInformation().getTreePath().endsWith("." + link + ".jplink"), proxy.getUnitInformation().getTreePath());
	}

	@Test
	@Order(2)
	void c9CloseEndsTheOtherConsoleAfterDoQuit() throws Exception {
		JpDetailBean.JpCommandRunning("jp." + link + ".navigate.close();");
		assertTrue(other.waitFor(30, TimeUnit.SECONDS));
		// Exit value 0 and the doQuit line show the other console shut down through its units; the
		// proxy for the link is then removed here.
		assertEquals(0, other.exitValue());
		assertTrue(printed("Probe.doQuit"));
		waitFor(() -> JpDetailBean.getInstance().getUnit("jp." + link) == null);
	}
}
