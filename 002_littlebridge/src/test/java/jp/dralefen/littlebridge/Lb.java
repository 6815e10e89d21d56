package jp.dralefen.littlebridge;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Test helpers: the working folder, waiting, the frame's state, open windows and child LittleBridge processes.
 */
class Lb {

	/** the working folder surefire starts the JVM in: LittleBridge keeps its files there */
	static final File WORK = new File(System.getProperty("user.dir"));

	/** empties the working folder, as a fresh folder of the user's would be */
	static void clean() {
		// Every file under the working folder is deleted, so the folder is first checked to be
		// target/work.
		inTarget();
		for (File f : WORK.listFiles()) {
			delete(f);
		}
	}

	/**
	 * Guards clean and dir: the test fails unless the working folder ends in target/work, so
	 * nothing outside the build folder is emptied.
	 */
	static void inTarget() {
		assertTrue(WORK.getPath().endsWith("target" + File.separator + "work"), "run by surefire in target/work");
	}

	/** an empty folder of that name beside the working folder */
	static File dir(String name) {
		inTarget();
		// The folder sits beside the working folder, so clean() does not remove it and the
		// LittleBridge running in the working folder does not list it.
		File d = new File(WORK.getParentFile(), name);
		delete(d);
		d.mkdirs();
		return d;
	}

	/**
	 * Children go first because File.delete removes only empty folders; a failed delete is
	 * ignored.
	 */
	static void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, then asserts once more, so a condition still
	 * false fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String rereki() {
		return ((JTextArea) get(LittleBridge.thisFrame, "txtRereki")).getText();
	}

	static Properties props() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(WORK, "bridge.properties"))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Arguments alternate key, value, key, value; an odd count throws. Any bridge.properties
	 * already in dir is overwritten.
	 */
	static void props(File dir, String... keyValues) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "bridge.properties"))) {
			p.store(out, null);
		}
	}

	/**
	 * Walks the whole tree depth first; a matching Container is both added and searched.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type, p));
			}
		}
		return found;
	}

	/** the first showing window of the type that holds a matching component */
	static <W extends Window, T extends Component> W window(Class<W> w, Class<T> type, Predicate<T> p) {
		// Window.getWindows also returns hidden and disposed windows, hence the isShowing filter.
		return Arrays.stream(Window.getWindows()).filter(x -> w.isInstance(x) && x.isShowing() && !all(x, type, p).isEmpty())
				.map(w::cast).findFirst().orElse(null);
	}

	static Dialog titled(String title) {
		return (Dialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				.findFirst().orElse(null);
	}

	/** answers a dialog's option pane as a click would, on the Swing thread; again if the dialog's componentShown reset it since */
	static void answer(javax.swing.JOptionPane pane, Object value) throws Exception {
		// At most 20 tries of about 200 ms. The empty invokeAndWait lets events queued after
		// setValue run before the value is checked again.
		for (int i = 0; i < 20 && !value.equals(pane.getValue()); i++) {
			javax.swing.SwingUtilities.invokeAndWait(() -> pane.setValue(value));
			Thread.sleep(200);
			javax.swing.SwingUtilities.invokeAndWait(() -> { });
		}
	}

	/** a message popup showing the text */
	static boolean popup(String text) {
		return window(Window.class, JLabel.class, l -> text.equals(l.getText())) != null;
	}

	/**
	 * The jar holds only Plug.class, and its manifest names Plug under Jp-Unit.
	 */
	static void jar(File f) throws Exception {
		Manifest m = new Manifest();
		Attributes a = m.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Jp-Unit", Plug.class.getName());
		a.putValue("Jp-Unit-Name", "Plug");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), m)) {
			out.putNextEntry(new JarEntry("jp/dralefen/littlebridge/Plug.class"));
			// The entry path must match Plug's package, or the class cannot be loaded from the
			// jar.
			out.write(Plug.class.getResourceAsStream("Plug.class").readAllBytes());
		}
	}

	/** starts LittleBridge the way the README does, in its own working folder; output goes to out.txt there */
	static Process start(File dir, String... prefix) throws Exception {
		// Prefix words come before the java executable in the command.
		List<String> cmd = new ArrayList<String>(Arrays.asList(prefix));
		// java.security.manager=allow lets the child install a SecurityManager at run time on JDKs
		// that refuse it by default.
		cmd.addAll(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.security.manager=allow",
				"-cp", System.getProperty("java.class.path"), boot.class.getName()));
		// Standard error is merged into out.txt in that folder, which out(dir) reads back.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	static String out(File dir) throws Exception {
		return Files.readString(new File(dir, "out.txt").toPath());
	}
}
