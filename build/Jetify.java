/*
 * Streams each .class entry of the jar named by the first argument through an ASM ClassRemapper
 * and writes the result under the second argument, at the entry's own path. One remapper is built
 * up front and shared by every class. It rewrites internal names by prefix. Entries are handled
 * one at a time in jar order, and entries that are not class files are skipped, not copied.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: copies the classes of a jar built on the old support library (Caldroid) into a
 * folder, with the support-library names it uses rewritten to their androidx names.
 * Usage: java Jetify.java <in.jar> <out dir>
 */
public class Jetify {

    /**
     * Internal names use slashes, so each prefix ends in '/' to match a whole package. The first
     * matching pair wins, so a narrower prefix must come before a broader one.
     */
    private static final String[][] NAMES = {
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v4/view/", "androidx/viewpager/widget/"},
            {"android/support/annotation/", "androidx/annotation/"}};

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] pair : NAMES) {
                    if (name.startsWith(pair[0])) {
                        // Example: android/support/v4/app/Fragment becomes
                        // androidx/fragment/app/Fragment. Names with no matching prefix fall
                        // through unchanged.
                        return pair[1] + name.substring(pair[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.getName().endsWith(".class")) {
                    continue;
                }
                // Flag 0 recomputes no frames or stack sizes; only names change, so the values
                // read are written back as they are.
                ClassWriter writer = new ClassWriter(0);
                // readAllBytes reads only up to the end of the current entry, which leaves the
                // stream ready for getNextEntry.
                new ClassReader(in.readAllBytes()).accept(new ClassRemapper(writer, remapper), 0);
                Path out = Paths.get(args[1], entry.getName());
                // Entry names include package folders, so the parent folders are created first.
                // Files.write then replaces any existing file.
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
