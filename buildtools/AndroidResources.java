/*
 * Build step: merges the app manifest with each library's permissions, queries and components, links the app's
 * and the libraries' resources with Debian's aapt into R classes and a resource apk, and writes the
 * test_config.properties that Robolectric reads. framework-res.apk is API 29, so a tiny extra framework apk
 * declares the API 31 attribute android:lStar that androidx.core needs.
 * Usage: java AndroidResources.java MANIFEST RES_DIR BUILD_DIR PACKAGE AAR_RES_DIR...
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidResources {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path manifest = Paths.get(args[0]).toAbsolutePath(), appRes = Paths.get(args[1]).toAbsolutePath();
        Path build = Paths.get(args[2]).toAbsolutePath(), work = build.resolve("android");
        String appPackage = args[3];
        List<Path> libs = new ArrayList<>();
        for (int i = 4; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles(File::isDirectory);
            if (dirs == null) continue;
            Arrays.sort(dirs);
            for (File d : dirs) libs.add(d.toPath());
        }
        Files.createDirectories(work);

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(manifest.toFile());
        Element root = app.getDocumentElement();
        fill(root, appPackage);
        Element application = first(root, "application");
        Set<String> extraPackages = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        if (Files.isDirectory(appRes)) resDirs.add(appRes.toString());
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) resDirs.add(lib.resolve("res").toString());
            Path libManifest = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(libManifest)) continue;
            Element libRoot = f.newDocumentBuilder().parse(libManifest.toFile()).getDocumentElement();
            String pkg = libRoot.getAttribute("package");
            Path rTxt = lib.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && !pkg.equals(appPackage)) extraPackages.add(pkg);
            for (Element e : children(libRoot)) {
                String tag = e.getLocalName();
                if (tag.startsWith("uses-permission")) mergeNamed(root, e, pkg, appPackage);
                else if (tag.equals("queries")) {
                    Element q = first(root, "queries");
                    if (q == null) q = (Element) root.insertBefore(app.createElement("queries"), application);
                    for (Element c : children(e)) q.appendChild(fill(app.importNode(c, true), appPackage));
                } else if (tag.equals("application")) {
                    for (Element c : children(e)) {
                        if (!c.getLocalName().equals("uses-library")) mergeNamed(application, c, pkg, appPackage);
                    }
                }
            }
        }
        dropTools(root);
        Path merged = work.resolve("AndroidManifest.xml");
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(app), new StreamResult(merged.toFile()));

        Path lstar = work.resolve("lstar");
        Files.createDirectories(lstar.resolve("res/values"));
        Files.writeString(lstar.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"" + ANDROID + "\" package=\"android\"/>\n");
        Files.writeString(lstar.resolve("res/values/lstar.xml"), "<resources>\n"
                + "  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path lstarApk = work.resolve("lstar.apk");
        run(List.of("aapt", "package", "-f", "-x", "-M", lstar.resolve("AndroidManifest.xml").toString(),
                "-S", lstar.resolve("res").toString(), "-F", lstarApk.toString()));

        Path rOut = build.resolve("generated-sources/r"), apk = work.resolve("resources.ap_");
        Files.createDirectories(rOut);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", merged.toString(), "-I", FRAMEWORK, "-I", lstarApk.toString(),
                "-J", rOut.toString(), "-F", apk.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        run(cmd);

        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /** Adds a library element to parent, or merges its children into the parent's element of the same name. */
    static void mergeNamed(Element parent, Element libElement, String libPackage, String appPackage) {
        Document doc = parent.getOwnerDocument();
        Element e = (Element) fill(doc.importNode(libElement, true), appPackage);
        expandName(e, libPackage);
        String name = e.getAttributeNS(ANDROID, "name");
        Element same = null;
        for (Element c : children(parent)) {
            if (c.getLocalName().equals(e.getLocalName()) && c.getAttributeNS(ANDROID, "name").equals(name)) same = c;
        }
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) {
            if (same != null) parent.removeChild(same);
            return;
        }
        if (same == null) {
            parent.appendChild(e);
            return;
        }
        for (Element c : children(e)) mergeNamed(same, c, libPackage, appPackage);
    }

    static void expandName(Element e, String pkg) {
        String name = e.getAttributeNS(ANDROID, "name");
        String tag = e.getLocalName();
        boolean component = Set.of("activity", "activity-alias", "service", "receiver", "provider").contains(tag);
        if (name.startsWith(".")) e.setAttributeNS(ANDROID, "android:name", pkg + name);
        else if (component && !name.isEmpty() && !name.contains(".")) e.setAttributeNS(ANDROID, "android:name", pkg + "." + name);
        for (Element c : children(e)) if (c.getLocalName().equals("meta-data")) expandName(c, pkg);
    }

    static Node fill(Node n, String appPackage) {
        if (n instanceof Element e) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                a.setValue(a.getValue().replace("${applicationId}", appPackage));
            }
            for (Element c : children(e)) fill(c, appPackage);
        }
        return n;
    }

    static void dropTools(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI()) || TOOLS.equals(a.getValue())) e.removeAttributeNode(a);
        }
        for (Element c : children(e)) {
            if ("remove".equals(c.getAttributeNS(TOOLS, "node"))) e.removeChild(c);
            else dropTools(c);
        }
    }

    static Element first(Element parent, String tag) {
        for (Element c : children(parent)) if (c.getLocalName().equals(tag)) return c;
        return null;
    }

    static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) out.add(e);
        }
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
            if (!line.isBlank() && !line.contains("ResourceType W")) System.out.println(line);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
