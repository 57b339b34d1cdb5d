/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.internal.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.eclipse.core.runtime.IProgressMonitor;

/** File helpers for process templates. */
public final class ProcessDefinitionUtil {

    private ProcessDefinitionUtil() {
    }

    /**
     * Extracts every entry of a zip file below destination (entries accepted by filter, all when it
     * is null); an entry that would land outside destination is refused.
     */
    public static void unzip(File zip, File destination, FileFilter filter, IProgressMonitor monitor) throws IOException {
        String base = destination.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(destination, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside of the destination: " + entry.getName());
                }
                if (filter != null && !filter.accept(target)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The UTF-8 text of the file at path (relative to directory), without surrounding white space. */
    public static String createStringFromFile(File directory, String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(directory, path).toPath());
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }
}
