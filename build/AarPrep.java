/*
 * Turns the project's AAR dependencies into inputs that a plain Java build and Robolectric can
 * use. main reads the main and test AAR lists, explodes each AAR once under target/aar and unzips
 * its jars into a class directory. It then merges the main libraries' manifest elements and assets
 * into the app's, runs aapt for the resource package and R sources, and writes the test config. An
 * input fingerprint that matches the stamp file skips the whole run. The static localRepo must be
 * set before explode runs, which main does first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by exec-maven-plugin (java single-file source launch, JDK 11+).
 *
 * args: basedir targetDir aaptExecutable frameworkResApk localRepository
 *
 * Inputs : target/aars-main.txt, target/aars-test.txt (written by dependency:build-classpath,
 *          includeTypes=aar), src/main/AndroidManifest.xml, src/main/res, src/main/assets
 * Outputs: AAR classes.jar + libs/*.jar contents unpacked into target/classes (main AARs)
 *          or target/test-classes (test-only AARs);
 *          target/merged/AndroidManifest.xml (app manifest + library manifests);
 *          target/merged/assets; target/resources.ap_ and target/generated-sources/r (aapt);
 *          target/test-classes/com/android/tools/test_config.properties (read by Robolectric).
 */
public class AarPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Absolute, normalized local repository root; explode derives a group name from an AAR's path
   * relative to it.
   */
  static Path localRepo;

  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path target = Paths.get(args[1]).toAbsolutePath();
    String aapt = args[2];
    String framework = args[3];
    localRepo = Paths.get(args[4]).toAbsolutePath().normalize();

    List<Path> mainAars = readList(target.resolve("aars-main.txt"));
    List<Path> testAars = readList(target.resolve("aars-test.txt"));
    // An AAR on both lists counts as main only, so its classes are unpacked once, into
    // target/classes.
    testAars.removeAll(mainAars);

    // Up-to-date check: skip everything (so javac need not recompile the R classes) when nothing changed.
    String fingerprint = fingerprint(base, target, mainAars, testAars, aapt, framework);
    Path stampFile = target.resolve("aar-prep.stamp");
    // A matching fingerprint is not enough: if the resource package or the test config is missing,
    // everything is rebuilt.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(fingerprint)
        && Files.exists(target.resolve("resources.ap_"))
        && Files.exists(target.resolve("test-classes/com/android/tools/test_config.properties"))) {
      System.out.println("AarPrep: up to date");
      return;
    }
    // Removed before any output changes and written again only as the last step, so an exception
    // or aapt failure leaves no stamp and the next run starts over.
    Files.deleteIfExists(stampFile);

    Path explodedRoot = target.resolve("aar");
    Path classesDir = target.resolve("classes");
    Path testClassesDir = target.resolve("test-classes");
    Files.createDirectories(classesDir);
    Files.createDirectories(testClassesDir);

    // Only main AARs are collected here; test-only AARs contribute classes but no manifest
    // entries, resources or assets.
    List<Path> libDirs = new ArrayList<>();
    for (Path aar : mainAars) {
      Path dir = explode(aar, explodedRoot);
      libDirs.add(dir);
      unpackJars(dir, classesDir);
    }
    for (Path aar : testAars) {
      unpackJars(explode(aar, explodedRoot), testClassesDir);
    }

    // ---- manifest merge (simple: library <application> children + top-level permissions) ----
    Path appManifest = base.resolve("src/main/AndroidManifest.xml");
    Document doc = parse(appManifest);
    Element root = doc.getDocumentElement();
    String appPackage = root.getAttribute("package");
    Element application = firstChild(root, "application");
    // Keys are tag plus android:name, e.g. "uses-permission|android.permission.INTERNET"; a
    // library element whose key the app already has at its top level or inside application is not
    // copied.
    Set<String> seen = new HashSet<>();
    for (Element e : children(root)) seen.add(key(e));
    for (Element e : children(application)) seen.add(key(e));

    // Library packages that get their own R class from aapt; insertion order is kept and
    // duplicates collapse.
    LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
    List<Path> resDirs = new ArrayList<>();
    Path mergedAssets = target.resolve("merged/assets");
    // Cleared so assets of libraries no longer listed don't remain; the app's assets are copied
    // first and copyTree never overwrites, so app files win over library files, and earlier
    // libraries over later ones.
    deleteTree(mergedAssets);
    Files.createDirectories(mergedAssets);
    copyTree(base.resolve("src/main/assets"), mergedAssets);

    for (Path dir : libDirs) {
      Path m = dir.resolve("AndroidManifest.xml");
      if (!Files.exists(m)) continue;
      Document ld = parse(m);
      Element lroot = ld.getDocumentElement();
      String pkg = lroot.getAttribute("package");
      Path rtxt = dir.resolve("R.txt");
      Path res = dir.resolve("res");
      boolean hasRes = Files.isDirectory(res) && hasFiles(res);
      boolean hasRtxt = Files.exists(rtxt) && Files.size(rtxt) > 0;
      if (hasRes) resDirs.add(res);
      // A library needs an R class when it ships resources or a non-empty R.txt; libraries with no
      // package or with the app's package are left to the app's own R.
      if ((hasRes || hasRtxt) && !pkg.isEmpty() && !pkg.equals(appPackage)) extraPackages.add(pkg);
      copyTree(dir.resolve("assets"), mergedAssets);
      for (Element e : children(lroot)) {
        String n = e.getTagName();
        if (n.equals("uses-permission") || n.equals("permission") || n.equals("uses-feature")
            || n.equals("queries") || n.equals("uses-permission-sdk-23")) {
          // Top-level elements go before the app's application element, looked up again on each
          // call, or at the end when there is none.
          addIfNew(doc, root, e, seen, appPackage, pkg, firstChild(root, "application"));
        }
      }
      Element lapp = firstChild(lroot, "application");
      if (lapp != null) {
        for (Element e : children(lapp)) addIfNew(doc, application, e, seen, appPackage, pkg, null);
      }
    }
    Path merged = target.resolve("merged/AndroidManifest.xml");
    Files.createDirectories(merged.getParent());
    // Serializes the merged DOM with indentation; this file is both aapt's -M input and the
    // manifest named in the Robolectric config.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(merged.toFile()));

    // ---- aapt (v1) ----
    Path gen = target.resolve("generated-sources/r");
    // Emptied so R sources of libraries removed from the list are not compiled again.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = target.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", merged.toString(), "-I", framework));
    // Resource directories are passed in order: the app's own res first, then each main library's
    // res in list order.
    Path appRes = base.resolve("src/main/res");
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    cmd.add("-A"); cmd.add(mergedAssets.toString());
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    cmd.add("-J"); cmd.add(gen.toString());
    cmd.add("-F"); cmd.add(apk.toString());
    // The command is saved before it runs, so a failing aapt call can be repeated by hand from
    // this file.
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("aapt failed with exit code " + rc + " (command in target/aapt-command.txt)");
      // Exiting here skips the config file and the stamp, so the next run repeats every step.
      System.exit(rc);
    }

    // ---- Robolectric build-system integration file ----
    Path cfg = testClassesDir.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", merged.toString());
    props.setProperty("android_merged_assets", mergedAssets.toString());
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_custom_package", appPackage);
    try (Writer w = Files.newBufferedWriter(cfg, StandardCharsets.UTF_8)) { props.store(w, "written by build/AarPrep.java"); }
    Files.writeString(stampFile, fingerprint);
    System.out.println("AarPrep: " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, "
        + resDirs.size() + " res dirs, R packages: " + extraPackages.size() + ", apk " + apk);
  }

  // ---------------------------------------------------------------------------------------

  /** AAR list + sizes/mtimes of the app's manifest, res, assets and of this script. */
  static String fingerprint(Path base, Path target, List<Path> mainAars, List<Path> testAars, String aapt,
      String framework) throws IOException {
    // Files enter by path, size and modification time, not content; AARs contribute only their
    // paths in list order, so reordering the lists also forces a rerun.
    StringBuilder sb = new StringBuilder(aapt).append('|').append(framework).append('\n');
    for (Path p : mainAars) sb.append("M ").append(p).append('\n');
    for (Path p : testAars) sb.append("T ").append(p).append('\n');
    List<Path> inputs = new ArrayList<>(List.of(base.resolve("src/main/AndroidManifest.xml"),
        base.resolve("src/main/res"), base.resolve("src/main/assets"), base.resolve("build/AarPrep.java")));
    for (Path in : inputs) {
      if (!Files.exists(in)) continue;
      try (var s = Files.walk(in)) {
        // Sorting keeps the string identical between runs regardless of walk order.
        for (Path p : (Iterable<Path>) s.sorted()::iterator) {
          if (Files.isRegularFile(p)) {
            sb.append(p).append(' ').append(Files.size(p)).append(' ')
                .append(Files.getLastModifiedTime(p).toMillis()).append('\n');
          }
        }
      }
    }
    return sb.toString();
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    // Splits on the platform path separator (':' on Unix, ';' on Windows); trimming first drops
    // the trailing newline, and blank pieces are skipped.
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) {
      if (!s.isBlank()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  /**
   * Unzips an AAR into target/aar/<groupId>_<file name without .aar> unless already done.
   * The groupId matters: com.daimajia.androidanimations:library:2.4 and com.daimajia.easing:library:2.4
   * are both library-2.4.aar.
   */
  static Path explode(Path aar, Path root) throws IOException {
    Path abs = aar.toAbsolutePath().normalize();
    // Under the local repository the third parent is the group directory, e.g.
    // repo/org/example/lib/1.0/lib-1.0.aar gives "org.example" and the directory
    // "org.example_lib-1.0"; elsewhere the group part is the hex hash code of the parent
    // directory's path string.
    String group = abs.startsWith(localRepo)
        ? localRepo.relativize(abs.getParent().getParent().getParent()).toString().replace(File.separatorChar, '.')
        : Integer.toHexString(abs.getParent().toString().hashCode());
    String name = group + "_" + aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = root.resolve(name);
    Path stamp = dir.resolve(".exploded");
    // The marker is created only after unzipping and sanitizing finish, so a half-exploded
    // directory is deleted and redone; once present, the directory is reused as is.
    if (Files.exists(stamp)) return dir;
    deleteTree(dir);
    unzip(aar, dir, n -> true);
    sanitizeValues(dir.resolve("res"));
    Files.createFile(stamp);
    return dir;
  }

  /**
   * Rewrites constructs of newer AAPT2-built AARs that aapt v1 rejects (semantics unchanged):
   * <id name="x"/> becomes <item type="id" name="x"/>; a format= on an android: attr inside
   * declare-styleable is dropped (aapt v1: 'Attribute "android:alpha" has already been defined').
   */
  static void sanitizeValues(Path res) throws IOException {
    // Only files directly inside values* and layout* folders are touched, and a file is written
    // back only when its text changed.
    if (!Files.isDirectory(res)) return;
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
      for (Path d : dirs) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
          for (Path f : files) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            // Any attr whose name starts with android: loses its format, in either attribute
            // order, e.g. <attr format="float" name="android:alpha"/> becomes <attr
            // name="android:alpha"/>.
            String o = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            if (!o.equals(s)) Files.writeString(f, o, StandardCharsets.UTF_8);
          }
        }
      }
    }
    // aapt v1 wants an id declared before "@id/x" refers to it (forward references in material layouts)
    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "layout*")) {
      for (Path d : dirs) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
          for (Path f : files) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            // Every "@id/ reference in a layout becomes "@+id/, which declares the id where it is
            // used.
            String o = s.replace("\"@id/", "\"@+id/");
            if (!o.equals(s)) Files.writeString(f, o, StandardCharsets.UTF_8);
          }
        }
      }
    }
  }

  static void unpackJars(Path dir, Path out) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    Path libs = dir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { ds.forEach(jars::add); }
    }
    for (Path j : jars) {
      // Jar manifests, module descriptors and signature files are left out, so the shared class
      // directory carries none of a single jar's metadata.
      unzip(j, out, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
          && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"));
    }
  }

  interface Filter { boolean accept(String name); }

  static void unzip(Path zip, Path out, Filter f) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      ZipEntry e;
      while ((e = in.getNextEntry()) != null) {
        if (!f.accept(e.getName())) continue;
        // An entry whose normalized path falls outside out, such as one named "../x", is skipped.
        Path p = out.resolve(e.getName()).normalize();
        if (!p.startsWith(out)) continue;
        if (e.isDirectory()) { Files.createDirectories(p); continue; }
        Files.createDirectories(p.getParent());
        // Copies only the current entry's bytes; REPLACE_EXISTING lets a later jar overwrite a
        // class already unpacked.
        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Directories alone don't count, so a res tree holding only empty folders is treated as having
   * no resources.
   */
  static boolean hasFiles(Path dir) throws IOException {
    try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  /**
   * Files already at the destination are kept, so the first copy of a path wins; a missing source
   * is ignored.
   */
  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (var s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path d = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(d);
        else if (!Files.exists(d)) Files.copy(p, d);
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (var s = Files.walk(dir)) {
      // Reverse order visits children before their parent, so each directory is empty when
      // deleted; a failed delete is not reported.
      s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Needed so getAttributeNS with the android and tools namespace URIs finds prefixed
    // attributes.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    if (e == null) return out;
    // Only element nodes are returned; text and comments are skipped, and a null parent gives an
    // empty list.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) out.add((Element) n);
    }
    return out;
  }

  static Element firstChild(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * Elements without android:name share a key such as "uses-feature|", so only the first of those
   * is kept.
   */
  static String key(Element e) {
    return e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name");
  }

  /** Copies a library element into the app manifest, replacing ${applicationId}, dropping tools:* attrs. */
  static void addIfNew(Document doc, Element parent, Element e, Set<String> seen, String appPackage,
      String libPackage, Element insertBefore) {
    // Elements marked tools:node="remove" are never copied.
    if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) return;
    String k = key(e);
    // Each queries element gets a key from the set's current size, which only grows, so every
    // library queries element is copied.
    if (e.getTagName().equals("queries")) k = "queries|" + seen.size();
    if (!seen.add(k)) return;
    // A deep copy adopted into the app document; the library document is left unchanged.
    Element copy = (Element) doc.importNode(e, true);
    fix(copy, appPackage, libPackage);
    if (insertBefore != null) parent.insertBefore(copy, insertBefore);
    else parent.appendChild(copy);
  }

  static void fix(Element e, String appPackage, String libPackage) {
    String nm = e.getAttributeNS(ANDROID_NS, "name");
    // Relative class names are made absolute with the library's package, e.g. ".MyService" in
    // com.example.lib becomes "com.example.lib.MyService".
    if (nm.startsWith(".") && !libPackage.isEmpty()) e.setAttributeNS(ANDROID_NS, "android:name", libPackage + nm);
    NamedNodeMap attrs = e.getAttributes();
    // tools attributes are collected and removed after the loop, since removing them from the live
    // attribute map would shift the indices being iterated.
    List<Attr> drop = new ArrayList<>();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      // Other attributes get every ${applicationId} replaced, e.g. "${applicationId}.provider"
      // becomes "com.example.app.provider" for that app package.
      if (TOOLS_NS.equals(a.getNamespaceURI())) drop.add(a);
      else if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", appPackage));
    }
    for (Attr a : drop) e.removeAttributeNode(a);
    // Recursion applies the same rewrites to nested elements such as intent filters and meta-data.
    for (Element c : children(e)) fix(c, appPackage, libPackage);
  }
}
