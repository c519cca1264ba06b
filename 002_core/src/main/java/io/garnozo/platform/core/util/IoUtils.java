/*
 * Locates files on the local disk or through the class loader's class path, and reads them into
 * strings or line lists. Lookups return null instead of throwing: missing files, resources and
 * streams pass through Optional2.ofNullSafe or explicit null checks, so each reader step gets null
 * and returns null. The content readers close the stream they are given, so callers must not reuse
 * it. getAllFiles separately flattens directories into plain files.
 */
package io.garnozo.platform.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public interface IoUtils {

    /**
     * Walks directories depth first and puts each directory's contents in its place, in the order
     * listFiles returns them. Plain files and paths that do not exist are kept as given, since
     * isDirectory is false for both.
     */
    static List<File> getAllFiles(File... files) {
        var absoluteFiles = new ArrayList<File>();
        if (!Utils.isNullOrEmpty(files)) {
            for (var file : files) {
                if (file.isDirectory()) {
                    absoluteFiles.addAll(getAllFiles(file.listFiles()));
                } else {
                    absoluteFiles.add(file);
                }
            }
        }
        return absoluteFiles;
    }

    static File getFile(String filePath) {
        // Checks the path on disk first and asks the class path only when no local file exists.
        return Utils.orElseGet(getLocalFile(filePath), () -> getClassPathFile(filePath));
    }

    static File getLocalFile(String filePath) {
        var absolute = new File(filePath);
        if (absolute.exists()) {
            return absolute;
        }
        return null;
    }

    static File getClassPathFile(String filePath) {
        // A missing resource gives a null URL; the null-safe mapper catches the
        // NullPointerException thrown in the lambda, and get returns null.
        return Optional2.ofNullSafe(IoUtils.class.getClassLoader().getResource(filePath))
                .map(r -> new File(r.getFile())).get();
    }

    static FileInputStream getFileInputStreamFromPath(String filePath) {
        return getFileInputStream(getFile(filePath));
    }

    static FileInputStream getFileInputStream(String filePath) {
        return getFileInputStream(getFile(filePath));
    }

    static InputStream getFileInputStreamFromClassPath(String filePath) {
        return Optional2.ofNullSafe(IoUtils.class.getClassLoader().getResourceAsStream(filePath)).get();
    }

    static String fileContentFromClassPath(String filePath) {
        return getStreamContent(getFileInputStreamFromClassPath(filePath));
    }

    static String fileContentFromPath(String filePath) {
        return Optional2.ofNullSafe(getLocalFile(filePath)).map(IoUtils::getFileContent).get();
    }

    // If null or empty try get from path
    static String fileContentFromClassPathOrPath(String file) {
        var fileContent = fileContentFromClassPath(file);
        if (!Strings.isNullOrEmpty(fileContent)) {
            return fileContent;
        }
        return fileContentFromPath(file);
    }

    // If null or empty try get from class path
    static String fileContentFromPathOrClassPath(String file) {
        var fileContent = fileContentFromPath(file);
        if (!Strings.isNullOrEmpty(fileContent)) {
            return fileContent;
        }
        return fileContentFromClassPath(file);
    }

    static String getStreamContent(InputStream is) {
        if (is != null) {
            var lines = new StringBuilder();

            // Closing the reader also closes the given stream. Bytes are decoded with the platform
            // default charset.
            try (var br = new BufferedReader(new InputStreamReader(is))) {
                // Lines are joined with single newlines and no trailing one, so "a\r\nb\n" yields
                // "a\nb"; an empty stream yields an empty string.
                boolean appendNewLine = false;
                String line;
                while ((line = br.readLine()) != null) {
                    if (appendNewLine) {
                        lines.append("\n");
                    } else {
                        appendNewLine = true;
                    }
                    lines.append(line);
                }
            } catch (IOException e) {
                // NOP
            }

            // If reading fails partway, the lines read before the failure are still returned.
            return lines.toString();
        }
        return null;
    }

    static List<String> getFileContentLines(File file) {
        try {
            // A missing or unopenable file gives null, while a file that fails partway through
            // reading gives the lines read so far.
            return getStreamContentLines(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    static FileInputStream getFileInputStream(File file) {
        try {
            return file == null ? null : new FileInputStream(file);
        } catch (FileNotFoundException ignored) {
            return null;
        }
    }

    static String getFileContent(File file) {
        return getStreamContent(getFileInputStream(file));
    }

    static List<String> getStreamContentLines(InputStream is) {
        if (is != null) {
            var lines = new ArrayList<String>();
            try (var br = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // NOP
            }
            return lines;
        }

        return null;
    }

    /**
     * Abstract accessor for implementing types; none of the static helpers here call it.
     */
    File getFile();

}
