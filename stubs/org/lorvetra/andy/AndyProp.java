/*
 * Stand-in for the Andy host's property store. The real host keeps these properties itself; here
 * they live in a properties file (system property andy.prop.file, by default
 * target/andy.properties), so that the app and the host stand-in, in one process or two, see the
 * same values.
 */
package org.lorvetra.andy;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

public final class AndyProp {
    private AndyProp() {
    }

    /** Gives the value of the property, or null when it is unset. */
    public static synchronized String get(String name) {
        return load().getProperty(name);
    }

    public static synchronized void set(String name, String value) {
        Properties properties = load();
        properties.setProperty(name, value);
        try (Writer writer = new FileWriter(file())) {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File file() {
        return new File(System.getProperty("andy.prop.file", "target/andy.properties"));
    }

    private static Properties load() {
        Properties properties = new Properties();
        if (file().exists()) {
            try (Reader reader = new FileReader(file())) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }
}
