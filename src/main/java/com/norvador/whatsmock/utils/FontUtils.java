package com.norvador.whatsmock.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's named system font families (sans-serif, serif, monospace, casual, cursive ...)
 * with the file of each family's regular font, read from the system font configuration.
 */
public class FontUtils {

    private static final String FONTS_DIR = "/system/fonts/";
    /**
     * fonts.xml is used from Android 5.0; older devices describe their fonts in system_fonts.xml.
     */
    private static final String[] FONT_CONFIGS = {
            "/system/etc/fonts.xml",
            "/system/etc/system_fonts.xml"
    };

    public static class FontEntry {
        public String name;
        public String path;

        public FontEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Returns a new, modifiable list; it is empty when no configuration file can be read.
     */
    public static List<FontEntry> getFontEntries() {
        List<FontEntry> entries = new ArrayList<>();
        for (String config : FONT_CONFIGS) {
            File file = new File(config);
            if (!file.exists()) {
                continue;
            }
            try {
                readFontConfig(file, entries);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entries.size() > 0) {
                break;
            }
        }
        return entries;
    }

    /**
     * Handles both layouts: fonts.xml (family name attribute, one font element per weight and
     * style) and system_fonts.xml (nameset of names, fileset whose first file is the regular one).
     * Unnamed families (language fallbacks) are skipped.
     */
    private static void readFontConfig(File file, List<FontEntry> entries) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);

            List<String> names = new ArrayList<>();
            String fontFile = null;
            boolean regularFound = false;
            String currentTag = null;
            boolean currentRegular = false;

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("family".equals(tag)) {
                        names.clear();
                        fontFile = null;
                        regularFound = false;
                        String name = parser.getAttributeValue(null, "name");
                        if (name != null) {
                            names.add(name);
                        }
                    } else if ("name".equals(tag) || "font".equals(tag) || "file".equals(tag)) {
                        currentTag = tag;
                        String weight = parser.getAttributeValue(null, "weight");
                        String style = parser.getAttributeValue(null, "style");
                        currentRegular = (weight == null || "400".equals(weight))
                                && !"italic".equals(style);
                    }
                } else if (event == XmlPullParser.TEXT && currentTag != null) {
                    String text = parser.getText().trim();
                    if (text.length() > 0) {
                        if ("name".equals(currentTag)) {
                            names.add(text);
                        } else if (fontFile == null || (currentRegular && !regularFound)) {
                            fontFile = text;
                            regularFound = currentRegular;
                        }
                    }
                    currentTag = null;
                } else if (event == XmlPullParser.END_TAG) {
                    currentTag = null;
                    if ("family".equals(parser.getName()) && fontFile != null) {
                        for (String name : names) {
                            entries.add(new FontEntry(name, FONTS_DIR + fontFile));
                        }
                    }
                }
            }
        } finally {
            in.close();
        }
    }
}
