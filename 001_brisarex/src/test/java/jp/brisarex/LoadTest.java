/*
 * Loads units from jar manifests and from JavaScript .jsu files. Setup makes a temporary folder
 * holding a jars subfolder and an autoexec.jsu, points user.dir at it, and only then starts
 * Simplex, so startup sees that folder. The jars built here contain nothing but a manifest. The
 * unit class they name, jp.brisarex.Probe, is one the test classpath already provides.
 */
package jp.brisarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.brisarex.jpcommand.JpCommand;
import jp.brisarex.unitloader.URLUnitLoader;
import jp.brisarex.unitloader.UnitManifest;

/**
 * Units from jars and JavaScript units, in a working folder that holds autoexec.jsu.
 */
class LoadTest {

	static File work;

	@BeforeAll
	static void start() throws Exception {
		work = Files.createTempDirectory("jpwork").toFile();
		new File(work, "jars").mkdir();
		Files.writeString(new File(work, "autoexec.jsu").toPath(),
				"function main(){\n\tjp.brisarex.setString('autoexec','ran');\n}\n");
		System.setProperty("user.dir", work.getPath());
		Simplex.main(new String[0]);
	}

	static Object run(String command) {
		return JpDetailBean.JpCommandRunning(command);
	}

	static UnitDetailBean udb(String path) {
		return JpDetailBean.getUnitDetail(JpDetailBean.getInstance().getUnit(path));
	}

	/**
	 * Manifest entries come as name-value pairs: jar("a.jar", "Jp-Unit", "C") writes the single
	 * attribute Jp-Unit: C. An odd count throws ArrayIndexOutOfBoundsException. The file is
	 * created under the working folder.
	 */
	static File jar(String path, String... manifest) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		for (int i = 0; i < manifest.length; i += 2) {
			mf.getMainAttributes().putValue(manifest[i], manifest[i + 1]);
		}
		File file = new File(work, path);
		new JarOutputStream(new FileOutputStream(file), mf).close();
		return file;
	}

	@Test
	void c4UnitsFromJarsHonourTheManifest() throws Exception {
		File lib = jar("lib.jar");
		File single = jar("single.jar", "Jp-Unit", "jp.brisarex.Probe", "Jp-Unit-Name", "jarprobe",
				"Jp-Unit-Group", "g", "Class-Path", lib.getPath());
		jar("jars/inset.jar", "Jp-Unit", "jp.brisarex.Probe", "Jp-Unit-Name", "setprobe", "Jp-Unit-Group", "g");

		// The unit is registered as jp.jarprobe, taken from Jp-Unit-Name. Its loader, stored under
		// URLClassLoader, includes the jar named in Class-Path.
		run("jp.brisarex.setJarFile('" + single.getPath() + "');");
		assertTrue(JpDetailBean.getInstance().getUnit("jp.jarprobe") instanceof Probe);
		URLUnitLoader loader = (URLUnitLoader) udb("jp.jarprobe").get("URLClassLoader");
		assertTrue(Arrays.asList(loader.getURLs()).contains(lib.toURI().toURL()));

		// Setting JarSet loads the unit jars in that folder. inset.jar is in group g like
		// single.jar, so both units share one loader.
		run("jp.brisarex.setString('JarSet','jars');");
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.setprobe"));
		assertSame(loader, udb("jp.setprobe").get("URLClassLoader"), "one loader for a Jp-Unit-Group");
		assertTrue(udb("jp.brisarex").getString("JarUnitList").contains("setprobe"));

		// setSubFolderUnit loads a folder's jars beneath a given unit, and setSubUnit does the
		// same with a single jar file.
		run("jp.brisarex.setSubFolderUnit('jp.jarprobe','jars');");
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.jarprobe.setprobe"));
		run("jp.brisarex.setSubUnit('jp.setprobe','" + single.getPath() + "');");
		assertNotNull(JpDetailBean.getInstance().getUnit("jp.setprobe.jarprobe"));

		// Test.class comes from the JUnit jar, and that jar's manifest must be found.
		assertNotNull(new UnitManifest().getManifestProperties(Test.class), "the manifest of the jar a class came from");
	}

	@Test
	void c4AJarWithoutAUnitClassLoadsNothing() throws Exception {
		File none = jar("nothing.jar");
		run("jp.brisarex.setJarFile('" + none.getPath() + "');");
		// Without a Jp-Unit entry no unit is registered, not even one named after the file.
		assertNull(JpDetailBean.getInstance().getUnit("jp.nothing"));
	}

	@Test
	void c5JavaScriptUnitsAndAutoexec() throws Exception {
		assertEquals("ran", udb("jp.brisarex").getString("autoexec"));
		// autoexec.jsu runs its main at startup but is not left behind as a unit under
		// jp.brisarex.
		assertTrue(JpDetailBean.getSubUnitList("jp.brisarex").stream().noneMatch(u -> u.startsWith("autoexec")));

		File jsu = new File(work, "t.jsu");
		Files.writeString(jsu.toPath(), "function hello(s){\n\tjp.brisarex.setString('fromjs', s);\n}\n"
				+ "function doAction(){\n\tjp.brisarex.setString('act', 'done');\n}\n"
				+ "function paren(){\n\tjp.brisarex.setString('paren', \"it's (a)\");\n}\n");
		// Loading t.jsu registers a unit jp.t, named after the file; calling hello on it runs the
		// script function with the argument.
		assertEquals(Boolean.TRUE, run("jp.brisarex.jsu.load('" + jsu.getPath() + "');"));
		run("jp.t.hello('abc');");
		assertEquals("abc", udb("jp.brisarex").getString("fromjs"));
		// A setString whose key matches a function name calls that function with the value.
		run("jp.t.setString('hello','xyz');");
		assertEquals("xyz", udb("jp.brisarex").getString("fromjs"));
		// A bare unit path runs the script's doAction.
		run("jp.t;");
		assertEquals("done", udb("jp.brisarex").getString("act"));
		// A quote and parentheses inside a string literal in the script must not break its
		// loading.
		run("jp.t.paren();");
		assertEquals("it's (a)", udb("jp.brisarex").getString("paren"));

		// Parsing a second command before the first one runs must not change what the first one
		// runs.
		JpCommand first = new JpCommand("jp.t.hello('first');");
		new JpCommand("jp.t;");
		first.run();
		assertEquals("first", udb("jp.brisarex").getString("fromjs"), "a command runs what it was parsed for");

		assertEquals(Boolean.FALSE, run("jp.brisarex.jsu.load('" + new File(work, "missing.jsu").getPath() + "');"));
	}
}
