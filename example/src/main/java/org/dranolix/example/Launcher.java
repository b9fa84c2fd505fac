/*
 * The platform's part of the example: a plain main (classpath = org.eclipse.osgi + this jar) that starts Equinox with
 * every bundle of a folder, wraps the folder's non-OSGi jars (batik, xmlgraphics, xml-apis-ext) into one bundle
 * org.apache.batik.css, resolves and starts everything, then hands the arguments to Commands inside the framework.
 * usage: Launcher <bundles folder> [<model folder> [script file]]; with the bundles folder alone it only starts and
 * stops the framework, printing the bundles that do not resolve or start.
 */
package org.dranolix.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

public class Launcher {

	private static final String WRAPPER = "org.apache.batik.css";
	private static final Pattern VERSION = Pattern.compile("-(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?[^/]*\\.jar$");

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: Launcher <bundles folder> <model folder> [script file]");
			System.exit(2);
		}
		File bundles = new File(args[0]).getAbsoluteFile();
		File run = new File(bundles.getParentFile(), "run");
		deleteTree(run.toPath());
		run.mkdirs();

		Map<String, String> cfg = new HashMap<String, String>();
		cfg.put("osgi.configuration.area", new File(run, "configuration").getPath());
		cfg.put("osgi.instance.area", new File(run, "instance").getPath());
		cfg.put("osgi.clean", "true");
		cfg.put("eclipse.consoleLog", "true");
		// jface requires eclipse.swt;image.format=svg, whose bundle (org.eclipse.swt.svg) needs Java 21
		cfg.put("org.osgi.framework.system.capabilities.extra", "eclipse.swt;image.format=svg;version:Version=\"1.0\"");
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(cfg);
		fw.start();
		BundleContext ctx = fw.getBundleContext();

		List<File> jars = new ArrayList<File>(Arrays.asList(bundles.listFiles((d, n) -> n.endsWith(".jar"))));
		jars.sort(null);
		jars.add(new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		List<File> plain = new ArrayList<File>();
		List<Bundle> installed = new ArrayList<Bundle>();
		for (File jar : jars) {
			Manifest mf = manifest(jar);
			String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			if (bsn == null) {
				plain.add(jar);
			} else if (!bsn.startsWith("org.eclipse.osgi;") && !bsn.equals("org.eclipse.osgi")) {
				installed.add(ctx.installBundle("reference:" + jar.toURI()));
			}
		}
		if (!plain.isEmpty()) {
			installed.add(ctx.installBundle("reference:" + wrap(plain, new File(run, WRAPPER + ".jar")).toURI()));
		}

		fw.adapt(FrameworkWiring.class).resolveBundles(null);
		Bundle example = null;
		boolean verbose = Boolean.getBoolean("example.bundles");
		for (Bundle b : installed) {
			if ("org.dranolix.example".equals(b.getSymbolicName())) {
				example = b;
			}
			if (b.getHeaders().get("Fragment-Host") != null) {
				if (b.getState() == Bundle.INSTALLED) {
					System.out.println("unresolved fragment " + b.getSymbolicName());
				}
				continue;
			}
			try {
				b.start();
			} catch (BundleException e) {
				System.out.println("not started " + b.getSymbolicName() + ": " + e.getMessage());
			}
		}
		if (verbose) {
			for (Bundle b : installed) {
				System.out.println("bundle " + b.getSymbolicName() + " " + b.getVersion() + " " + state(b.getState()));
			}
		}

		int status = 0;
		if (args.length > 1 && example != null && example.getState() == Bundle.ACTIVE) {
			try {
				example.loadClass("org.dranolix.example.Commands").getMethod("run", String[].class)
						.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
				status = 1;
			}
		} else if (args.length > 1) {
			System.out.println("the example bundle is not active");
			status = 1;
		}
		fw.stop();
		fw.waitForStop(10000);
		// animations keep their executor threads, so the JVM is ended here
		System.exit(status);
	}

	/** The manifest of a jar, or of a folder bundle (this module run from target/classes by its tests). */
	private static Manifest manifest(File jar) throws IOException {
		if (jar.isDirectory()) {
			try (InputStream in = new FileInputStream(new File(jar, "META-INF/MANIFEST.MF"))) {
				return new Manifest(in);
			}
		}
		try (JarFile jf = new JarFile(jar)) {
			return jf.getManifest();
		}
	}

	private static String state(int s) {
		switch (s) {
		case Bundle.ACTIVE: return "ACTIVE";
		case Bundle.RESOLVED: return "RESOLVED";
		case Bundle.STARTING: return "STARTING";
		default: return "INSTALLED";
		}
	}

	/**
	 * One bundle that holds the given jars on its Bundle-ClassPath and exports their packages, each with the version
	 * of its jar; the bundle version is that of batik-css, which e4.ui.css.core requires by name.
	 */
	private static File wrap(List<File> jars, File out) throws IOException {
		StringBuilder exports = new StringBuilder();
		StringBuilder classpath = new StringBuilder(".");
		String version = "0.0.0";
		for (File jar : jars) {
			String v = version(jar.getName());
			if (jar.getName().startsWith("batik-css-")) {
				version = v;
			}
			TreeSet<String> packages = new TreeSet<String>();
			try (JarFile jf = new JarFile(jar)) {
				for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
					String n = en.nextElement().getName();
					if (n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF/")) {
						packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
					}
				}
			}
			for (String p : packages) {
				exports.append(exports.length() == 0 ? "" : ",").append(p).append(";version=\"").append(v).append('"');
			}
			classpath.append(',').append(jar.getName());
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", WRAPPER);
		a.putValue("Bundle-Version", version);
		a.putValue("Bundle-ClassPath", classpath.toString());
		a.putValue("Export-Package", exports.toString());
		a.putValue("DynamicImport-Package", "*");
		try (OutputStream os = new FileOutputStream(out); JarOutputStream jo = new JarOutputStream(os, mf)) {
			for (File jar : jars) {
				jo.putNextEntry(new JarEntry(jar.getName()));
				Files.copy(jar.toPath(), jo);
				jo.closeEntry();
			}
		}
		return out;
	}

	private static String version(String name) {
		Matcher m = VERSION.matcher(name);
		if (!m.find()) {
			return "0.0.0";
		}
		StringBuilder v = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			v.append(i == 1 ? "" : ".").append(m.group(i) == null ? 0 : Integer.parseInt(m.group(i)));
		}
		return v.toString();
	}

	private static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p)) {
			return;
		}
		try (var walk = Files.walk(p)) {
			walk.sorted((x, y) -> y.compareTo(x)).forEach(q -> q.toFile().delete());
		}
	}
}
