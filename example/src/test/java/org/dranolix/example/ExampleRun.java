package org.dranolix.example;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs the example as its users do: the launcher in a JVM of its own starts Equinox with every bundle of
 * target/bundles and this module (target/classes), opens a copy of a model folder and runs the given commands.
 */
final class ExampleRun {

	private ExampleRun() {
	}

	/** A fresh copy of a model folder of src/test/resources (or of the demo with "demo"), which commands may change. */
	static File model(String name) throws IOException {
		Path from = name.equals("demo") ? Path.of("demo") : Path.of("src/test/resources", name);
		Path to = Files.createTempDirectory(name);
		try (Stream<Path> files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (f.toString().endsWith(".xml")) {
					Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return to.toFile();
	}

	/** What the example prints for these commands over that model folder. */
	static String run(File model, String... commands) throws IOException, InterruptedException {
		return run(model, commands, null);
	}

	/**
	 * What the example prints for the commands of before and after, read from its standard input; between them, once
	 * every command of before has run, edit is made (the user changing the model's files).
	 */
	static String run(File model, String[] before, Runnable edit, String... after) throws IOException, InterruptedException {
		File out = File.createTempFile("out", ".txt");
		String osgi;
		try (Stream<Path> jars = Files.list(Path.of("target/bundles"))) {
			osgi = jars.filter(j -> j.getFileName().toString().startsWith("org.eclipse.osgi-")).findFirst().get().toString();
		}
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				osgi + File.pathSeparator + "target/classes", Launcher.class.getName(), "target/bundles", model.getPath())
				.redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
			in.write(String.join("\n", before) + "\n");
			if (edit != null) {
				// echoed once the commands before it have run
				in.write("wait 0\n");
				in.flush();
				long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(180);
				while (p.isAlive() && System.nanoTime() < end && !Files.readString(out.toPath(), StandardCharsets.UTF_8).contains("> wait 0\n")) {
					Thread.sleep(50);
				}
				edit.run();
				in.write(String.join("\n", after) + "\n");
			}
		} catch (IOException e) {
			// the example ended early: what it printed tells why
		}
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("the example did not end:\n" + Files.readString(out.toPath()));
		}
		return Files.readString(out.toPath(), StandardCharsets.UTF_8);
	}
}
