/*
 * Build step: unpacks every AAR of a folder. Each AAR's classes.jar and libs/*.jar go into one classes folder
 * (service files are joined), and its res/, R.txt and AndroidManifest.xml are kept in a folder of its own for
 * the resource step. Debian's aapt 1 rejects aapt2's short <id name="x"/>, so it is written as an item.
 * Usage: java MergeAars.java AAR_DIR CLASSES_DIR RES_DIR
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class MergeAars {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]), classes = Paths.get(args[1]), res = Paths.get(args[2]);
        Path stamp = res.resolve(".done");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() >= newest(aars)) return;
        Files.createDirectories(classes);
        Map<String, StringBuilder> services = new TreeMap<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(files);
        for (File aar : files) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path out = res.resolve(name);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes, services);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path target = out.resolve(n);
                        Files.createDirectories(target.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(target, data);
                    }
                }
            }
        }
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            Path target = classes.resolve(s.getKey());
            Files.createDirectories(target.getParent());
            Files.writeString(target, s.getValue());
        }
        Files.createDirectories(res);
        Files.writeString(stamp, "");
    }

    static long newest(Path dir) throws IOException {
        try (var s = Files.list(dir)) {
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(Long.MAX_VALUE);
        }
    }

    static void unjar(InputStream in, Path classes, Map<String, StringBuilder> services) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
            if (n.startsWith("META-INF/services/")) {
                services.computeIfAbsent(n, k -> new StringBuilder())
                        .append(new String(jar.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            Path target = classes.resolve(n);
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
