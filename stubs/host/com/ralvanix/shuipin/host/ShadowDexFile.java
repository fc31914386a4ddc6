package com.ralvanix.shuipin.host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part (Robolectric is no phone): a phone opens the app's dex; here the app's classes
 * are the compiled class files, so entries() lists the names of those in the class path folder
 * that holds the app's own classes.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (Files.exists(root.resolve("com/ralvanix/shuipin/core/CoreApp.class"))) {
                try (Stream<Path> files = Files.walk(root)) {
                    List<String> names = files
                            .map(path -> root.relativize(path).toString())
                            .filter(name -> name.endsWith(".class"))
                            .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                            .collect(Collectors.toList());
                    return Collections.enumeration(names);
                }
            }
        }
        return Collections.emptyEnumeration();
    }
}
