package com.sysazo.config.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Entries are named by their path relative to the zipped folder, with "/" as separator; folders
 * get their own entries ending in "/".
 */
public class ZipUtil {

    public static byte[] zipDir(String dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        zip(new File(dir), out);
        return out.toByteArray();
    }

    public static void zipFolder(File dir, File outZip) throws IOException {
        try (OutputStream out = new FileOutputStream(outZip)) {
            zip(dir, out);
        }
    }

    private static void zip(File dir, OutputStream out) throws IOException {
        Path root = dir.toPath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            // The root gets no entry. Sorting gives a stable order and puts each folder before its
            // contents, since "a" sorts before "a/b".
            paths = walk.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path path : paths) {
                // Platform separators become "/" so that names are the same on every OS.
                String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(path, zip);
                }
                zip.closeEntry();
            }
        }
    }

    public static void unpackZip(byte[] zip, File dest) throws IOException {
        unpackZip(new ByteArrayInputStream(zip), dest, false);
    }

    public static void unpackZip(InputStream in, File dest, boolean closeStream) throws IOException {
        Path root = dest.toPath();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Names such as "../x" or absolute names would resolve outside dest. After
            // normalizing, any target outside the root is refused.
            Path target = root.resolve(entry.getName()).toAbsolutePath().normalize();
            if (!target.startsWith(root.toAbsolutePath().normalize())) {
                throw new IOException("Zip entry outside destination folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                Files.createDirectories(target);
            } else {
                // Parents are created here because an archive need not list folder entries before
                // their files.
                Files.createDirectories(target.getParent());
                try (OutputStream out = Files.newOutputStream(target)) {
                    // transferTo stops at the end of the current entry, not at the end of the
                    // archive.
                    zip.transferTo(out);
                }
            }
        }
    }

    /**
     * Returns null when the zip has no entry of that name.
     */
    public static byte[] unpackZipEntry(InputStream in, String entryName) throws IOException {
        // Entries are scanned in order and the first with exactly this name wins. The stream is
        // left open.
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.getName().equals(entryName)) {
                // Reads only the current entry's data.
                return zip.readAllBytes();
            }
        }
        return null;
    }
}
