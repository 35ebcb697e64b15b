package cn.fenrovex.agp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packaged program (target/agp.jar, after repackage): every class that the project's own parts,
 * the stand-ins and the example app use is in the jar (the JDK's jdeps over BOOT-INF).
 */
class PackagedJarIT {

    @Test
    void theJarHoldsEveryClassItsOwnCodeUses(@TempDir Path dir) throws Exception {
        List<String> own = new ArrayList<>();
        List<String> libs = new ArrayList<>();
        // The path is relative to the working directory, so this runs only after the jar is
        // packaged.
        try (JarFile jar = new JarFile("target/agp.jar")) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                // Only BOOT-INF is unpacked: the app's classes and its library jars.
                if (entry.isDirectory() || !entry.getName().startsWith("BOOT-INF/"))
                    continue;
                Path to = dir.resolve(entry.getName().substring("BOOT-INF/".length()));
                Files.createDirectories(to.getParent());
                try (InputStream in = jar.getInputStream(entry)) {
                    Files.copy(in, to);
                }
                // -SNAPSHOT jars count as the project's own and are analysed; the others only go
                // on the class path.
                if (entry.getName().endsWith(".jar"))
                    (entry.getName().endsWith("-SNAPSHOT.jar") ? own : libs).add(to.toString());
            }
        }
        // --missing-deps reports only references that nothing on the path resolves, so empty
        // output means every class was found.
        List<String> args = new ArrayList<>(List.of("--multi-release", "17", "--missing-deps", "-cp", String.join(File.pathSeparator, libs)));
        args.addAll(own);
        // BOOT-INF/classes, the example app's own classes, is analysed too.
        args.add(dir.resolve("classes").toString());
        StringWriter out = new StringWriter();
        ToolProvider.findFirst("jdeps").orElseThrow().run(new PrintWriter(out), new PrintWriter(out), args.toArray(String[]::new));
        assertEquals("", out.toString().trim());
    }
}
