/*
 * Stand-in for iText html2pdf's com.itextpdf.html2pdf.resolver.font.DefaultFontProvider (its licence
 * rules it out here): the font files (TrueType/OpenType, and TrueType collections) found under the
 * added directories, with their family names (a collection's first one), for the openhtmltopdf renderer.
 */
package com.itextpdf.html2pdf.resolver.font;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class DefaultFontProvider {
    private final Map<File, String> fonts = new LinkedHashMap<>();

    /**
     * The flags ask for the standard, bundled and system fonts; the renderer always has its standard
     * PDF fonts, and only fonts of added directories are embedded.
     */
    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts, boolean registerSystemFonts) {
    }

    public int addDirectory(String dir) {
        Path root = Paths.get(dir);
        if (!Files.isDirectory(root)) {
            return 0;
        }
        int before = fonts.size();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().toLowerCase().matches(".*\\.(ttf|otf|ttc)$")).forEach(p -> {
                try {
                    fonts.put(p.toFile(), Font.createFont(Font.TRUETYPE_FONT, p.toFile()).getFamily());
                } catch (Exception e) {
                    // not a readable font file: skipped
                }
            });
        } catch (IOException e) {
            return 0;
        }
        return fonts.size() - before;
    }

    public Map<File, String> getFonts() {
        return fonts;
    }
}
