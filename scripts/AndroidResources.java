/*
 * Prepares Android resources and classes for a Maven build that links against aapt1. main stages
 * the app sources, unpacks each .aar into target/aars, copies its jars' classes into the main or
 * test class directory, and rewrites each main library's res files in place so aapt1 accepts them.
 * One aapt run then covers the app and every library res dir. Its R.txt is read into Symbols, and
 * one R.java per package is cut from that single table, so every package shares the ids packed in
 * resources.ap_. frameworkAttrs must be filled before the first fixResources call;
 * droppedStyleableAttrs, filled while rewriting, is read after aapt to restore the dropped
 * framework attrs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run from the pom (exec-maven-plugin, generate-sources), as a single-file Java program:
 *   java scripts/AndroidResources.java key=value ...
 *
 * 1. unpacks every .aar that maven-dependency-plugin copied (main + test scope),
 * 2. puts the classes of each aar's classes.jar (and libs/*.jar) into target/classes or target/test-classes,
 * 3. rewrites aar resources that aapt1 (Android 10) cannot read (AAPT2-only syntax, API > 29 attrs),
 * 4. runs aapt to generate R.java (app + every library package) and target/resources.ap_,
 * 5. writes the merged manifest and Robolectric's com/android/tools/test_config.properties,
 * 6. stages the app's sources (src/main/java and stubs/) into target/generated-sources/app, leaving
 *    out the files that excluded-sources.txt lists (files that do not compile yet, each with its why).
 */
public class AndroidResources {
  /**
   * Options parsed from the key=value arguments; required keys are read through opt(String),
   * optional ones through getOrDefault.
   */
  static Map<String, String> opt = new HashMap<>();

  /**
   * Fails with the key's name at the point the option is first needed, so androidJar, for
   * instance, is only required when framework attrs were dropped.
   */
  static String opt(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k);
    return v;
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      // Splits at the first '=', so a value may itself contain '='; a repeated key keeps its last
      // value.
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path target = Paths.get(opt("target"));
    Path aarDir = Paths.get(opt("aars"));
    Path testAarDir = Paths.get(opt("testAars"));
    Path classes = Paths.get(opt("classes"));
    Path testClasses = Paths.get(opt("testClasses"));
    String pkg = opt("package");
    Path manifest = Paths.get(opt("manifest"));
    Path appRes = Paths.get(opt("res"));
    Path appAssets = Paths.get(opt("assets"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
    Path exploded = target.resolve("aars");
    Path genR = target.resolve("generated-sources/r");
    Path apk = target.resolve("resources.ap_");
    Path mergedDir = target.resolve("merged");
    Path testConfigDir = target.resolve("generated-test-resources/robolectric");

    // Source staging runs first and uses none of the aar, aapt or output paths set up below.
    stageSources(Paths.get(opt("staged")), opt("sources").split(","), Paths.get(opt("excluded")));
    // The exploded aars and generated R sources are wiped every run so files from dependencies
    // removed since the last build do not linger; the class directories are only created, so
    // extracted classes are added to what is already there.
    deleteTree(exploded);
    deleteTree(genR);
    Files.createDirectories(exploded);
    Files.createDirectories(genR);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    List<Path> libs = new ArrayList<>();
    // Main-scope aars are handled in sorted file-name order, each in a directory named after the
    // file without .aar; only these aars feed resources and library R classes.
    for (Path aar : list(aarDir, ".aar")) {
      Path dir = exploded.resolve(stripExt(aar));
      unzip(aar, dir);
      extractJars(dir, classes);
      libs.add(dir);
    }
    for (Path aar : list(testAarDir, ".aar")) { // all test-classpath aars; the main ones are done
      // An aar whose file name is also in the main directory was already handled; the rest are
      // test-only, unpacked under a test- prefix so their directories cannot clash with main ones,
      // and give classes to the test output only, never resources.
      if (Files.exists(aarDir.resolve(aar.getFileName()))) continue;
      Path dir = exploded.resolve("test-" + stripExt(aar));
      unzip(aar, dir);
      extractJars(dir, testClasses);
    }

    Path aaptJ = target.resolve("aapt-r"), symbols = target.resolve("aapt-symbols");
    // Cleared so the -J output is from this run only; the R.java aapt writes there is not used,
    // only the R.txt in the symbols directory.
    deleteTree(aaptJ);
    Files.createDirectories(aaptJ);
    Files.createDirectories(symbols);
    // aapt's own R.java (-J) has every symbol + javadoc (2.6 MB per package); we generate slimmer
    // R.java files from its R.txt instead (--output-text-symbols), like AGP does for libraries.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework, "-J", aaptJ.toString(),
        "--output-text-symbols", symbols.toString(), "-F", apk.toString()));
    // App res and assets are passed only when their directories exist, and the app's -S comes
    // before every library's.
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    if (Files.isDirectory(appAssets)) cmd.addAll(List.of("-A", appAssets.toString()));
    // Has to run before any fixResources call, because dedupeStyleables drops each android: attr
    // missing from this set; frameworkAttrs() throws rather than return an empty set.
    frameworkAttrs = frameworkAttrs(aapt, framework);
    Map<String, Path> libPackages = new LinkedHashMap<>(); // package -> its R.txt
    for (Path lib : libs) {
      Path res = lib.resolve("res");
      if (Files.isDirectory(res)) {
        // Rewrites the exploded copy in place, leaving the aar file untouched; library res dirs
        // are added in sorted aar order.
        fixResources(res);
        cmd.addAll(List.of("-S", res.toString()));
      }
      Path rtxt = lib.resolve("R.txt");
      String libPkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
      // A library gets its own R class only when its manifest names a package other than the app's
      // and it has resources or a non-empty R.txt; two aars with one package leave the later R.txt
      // in the map, since put replaces.
      if (libPkg != null && !libPkg.equals(pkg)
          && (Files.isDirectory(res) || (Files.exists(rtxt) && Files.size(rtxt) > 0))) {
        libPackages.put(libPkg, rtxt);
      }
    }

    System.out.println("[aapt] " + libs.size() + " aars, " + libPackages.size() + " library R packages");
    Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on a
    // full pipe; the output is printed before the exit code check so the error text appears when
    // the build fails.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (!out.isBlank()) System.out.print(out);
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

    Symbols table = Symbols.read(symbols.resolve("R.txt"));
    // Only runs when dedupeStyleables dropped attrs, the one case that needs the androidJar
    // option.
    if (!droppedStyleableAttrs.isEmpty()) table.addFrameworkAttrs(droppedStyleableAttrs, Paths.get(opt("androidJar")));
    // The app's R gets every symbol (no R.txt filter); each library's R keeps only the names in
    // its own R.txt.
    table.writeR(genR, pkg, null);
    for (Map.Entry<String, Path> e : libPackages.entrySet()) table.writeR(genR, e.getKey(), e.getValue());

    // "Merged" manifest: the app's own manifest (library manifests are not merged).
    Files.createDirectories(mergedDir);
    Path merged = mergedDir.resolve("AndroidManifest.xml");
    // Copied verbatim, replacing any manifest from an earlier run.
    Files.copy(manifest, merged, StandardCopyOption.REPLACE_EXISTING);

    Path cfg = testConfigDir.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    // Absolute paths let the test JVM find the files whatever its working directory; assets are
    // listed only when the app has an assets directory.
    props.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
    props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    props.setProperty("android_custom_package", pkg);
    if (Files.isDirectory(appAssets)) props.setProperty("android_merged_assets", appAssets.toAbsolutePath().toString());
    try (Writer w = Files.newBufferedWriter(cfg)) {
      props.store(w, "generated by scripts/AndroidResources.java");
    }
  }

  // ---- source staging ----------------------------------------------------------------------

  /** Copies each source root into staged, minus the files (paths from the project root) listed in excluded. */
  static void stageSources(Path staged, String[] roots, Path excluded) throws IOException {
    // Each listed path leaves this set when its file is found, so a name matching no file stays
    // behind and fails the build after copying.
    Set<String> left = new HashSet<>();
    for (String line : Files.readAllLines(excluded)) {
      // Everything from '#' on is a comment: "src/main/java/a/B.java  # why" yields
      // "src/main/java/a/B.java"; blank and comment-only lines are skipped.
      String path = line.replaceAll("#.*", "").trim();
      if (!path.isEmpty()) left.add(path);
    }
    // Cleared first so files deleted from a source root do not survive in the staged tree.
    deleteTree(staged);
    int copied = 0;
    for (String root : roots) {
      Path dir = Paths.get(root);
      if (!Files.isDirectory(dir)) continue;
      List<Path> files;
      try (Stream<Path> s = Files.walk(dir)) {
        files = s.filter(f -> f.toString().endsWith(".java") || f.toString().endsWith(".kt")).collect(Collectors.toList());
      }
      for (Path f : files) {
        // Paths are compared relative to the directory holding the exclusion list, taken as the
        // project root, using the platform's separator.
        String rel = excluded.toAbsolutePath().getParent().relativize(f.toAbsolutePath()).toString();
        if (left.remove(rel)) continue;
        // Files keep their path relative to their own root, so the same relative path in two roots
        // ends as one file, the later root's copy replacing the earlier.
        Path out = staged.resolve(dir.relativize(f));
        Files.createDirectories(out.getParent());
        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        copied++;
      }
    }
    if (!left.isEmpty()) throw new IllegalStateException("excluded-sources.txt names files that are not there: " + left);
    System.out.println("[sources] " + copied + " files staged into " + staged);
  }

  // ---- resource rewriting for aapt1 -------------------------------------------------------

  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  static final Pattern SIMPLE_ATTR = Pattern.compile("\\s*<attr\\s+[^>]*?name=\"([^\"]+)\"[^>]*/>");
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>");

  static final int FRAMEWORK_API = 29; // Debian's aapt/framework-res.apk = Android 10
  /**
   * Matches a -vNN qualifier that ends the name or is followed by another qualifier:
   * values-night-v31 gives 31, above FRAMEWORK_API, so it is deleted; drawable-v21 stays.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");

  static void fixResources(Path res) throws IOException {
    // 0. resource dirs for API levels above the framework-res.apk aapt links against
    //    (values-v31, color-v31, ...) reference attrs/colors aapt1 does not know: drop them.
    try (Stream<Path> s = Files.list(res)) {
      for (Path d : s.collect(Collectors.toList())) {
        Matcher m = API_QUALIFIER.matcher(d.getFileName().toString());
        if (m.find() && Integer.parseInt(m.group(1)) > FRAMEWORK_API) deleteTree(d);
      }
    }
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) {
      xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    // 1. collect + drop <macro> definitions (AAPT2 only)
    Map<String, String> macros = new HashMap<>();
    for (Path f : xmls) {
      // Macros are collected only from values* directories; a later definition of a name replaces
      // the earlier one.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String s = Files.readString(f);
      Matcher m = MACRO.matcher(s);
      boolean found = false;
      while (m.find()) { macros.put(m.group(1), m.group(2).trim()); found = true; }
      if (found) Files.writeString(f, MACRO.matcher(s).replaceAll(""));
    }
    for (Path f : xmls) {
      String s = Files.readString(f);
      String o = s;
      if (!macros.isEmpty() && s.contains("@macro/")) {
        // Five passes resolve chains up to five deep: with a -> @macro/b and b -> @string/x, pass
        // two yields @string/x; unknown names stay as written.
        for (int i = 0; i < 5 && s.contains("@macro/"); i++) { // macros may reference macros
          Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
          StringBuilder sb = new StringBuilder();
          while (m.find()) {
            String v = macros.get(m.group(1));
            // quoteReplacement keeps any $ or backslash in a macro body literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
          }
          m.appendTail(sb);
          s = sb.toString();
        }
      }
      // Other directories only get the @id rewrite, and only on quoted values that start with
      // @id/.
      if (!f.getParent().getFileName().toString().startsWith("values")) {
        // 5. forward references to ids declared later in the file: aapt1 wants @+id
        s = s.replace("\"@id/", "\"@+id/");
      } else {
        // 2. <id name="x"/> -> <item type="id" name="x"/>
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // 3. duplicate <attr> inside one declare-styleable
        s = dedupeStyleables(s);
        // 6. <dimen name="x">30%</dimen>: aapt1 rejects fractions in <dimen>
        s = s.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9.]+%p?)\\s*</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // 4. <attr format="dimension" name="android:translationX"/> -> re-definition error in aapt1
        s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll("<attr name=\"$1\"/>");
      }
      if (!s.equals(o)) Files.writeString(f, s);
    }
  }

  /**
   * In each declare-styleable, keeps the first self-closing <attr .../> of a name and removes
   * later ones with their leading whitespace; attrs with child elements do not match and pass
   * through. An android: attr absent from frameworkAttrs is removed too and recorded under the
   * styleable's name, or "?" when the tag has none; because it still counts as seen, a repeat of
   * it is removed but recorded once. Text outside the blocks is copied unchanged.
   */
  static String dedupeStyleables(String s) {
    Matcher m = STYLEABLE.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      Set<String> seen = new HashSet<>();
      Matcher a = SIMPLE_ATTR.matcher(m.group(2));
      Matcher sn = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group(1));
      String styleable = sn.find() ? sn.group(1) : "?";
      StringBuilder body = new StringBuilder();
      while (a.find()) {
        String name = a.group(1);
        boolean keep = seen.add(name);
        if (keep && name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
          // e.g. <attr name="android:lStar"/> (API 31): unknown to aapt1; R field re-added by patchR()
          droppedStyleableAttrs.computeIfAbsent(styleable, k -> new TreeSet<>()).add(name.substring(8));
          keep = false;
        }
        a.appendReplacement(body, Matcher.quoteReplacement(keep ? a.group() : ""));
      }
      a.appendTail(body);
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Attr names without the android: prefix, from the framework-res.apk aapt links against; main
   * fills this before any rewriting.
   */
  static Set<String> frameworkAttrs = new HashSet<>();
  /**
   * Styleable name to the framework attr names removed from it, gathered across all libraries;
   * sorted maps keep the re-added order and log stable.
   */
  static Map<String, Set<String>> droppedStyleableAttrs = new TreeMap<>();

  /**
   * Collects names from the spec lines of aapt's resource dump, e.g. "spec resource 0x...
   * android:attr/textColor" adds textColor; output is read fully before waitFor, and a non-zero
   * exit or no attrs fails the build.
   */
  static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> attrs = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)")
        .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    while (m.find()) attrs.add(m.group(1));
    if (p.waitFor() != 0 || attrs.isEmpty()) throw new IllegalStateException("aapt dump resources failed");
    return attrs;
  }

  // ---- helpers ----------------------------------------------------------------------------

  static String manifestPackage(Path manifest) throws IOException {
    // A missing file or no package attribute gives null, which main treats as no library R class;
    // the first package="..." in the text is taken.
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static List<Path> list(Path dir, String ext) throws IOException {
    // A missing directory gives an empty list; sorting keeps aar and jar order the same every run.
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(f -> f.toString().endsWith(ext)).sorted().collect(Collectors.toList());
    }
  }

  static String stripExt(Path f) {
    String n = f.getFileName().toString();
    // Cuts at the last dot; its only caller passes names from list(..., ".aar"), which always have
    // one.
    return n.substring(0, n.lastIndexOf('.'));
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      copyEntries(in, dest, false);
    }
  }

  static void copyEntries(ZipInputStream in, Path dest, boolean classesOnly) throws IOException {
    ZipEntry e;
    while ((e = in.getNextEntry()) != null) {
      String name = e.getName();
      if (e.isDirectory()) continue;
      // Jar contents merged into a class directory leave out each jar's manifest and Java 9 module
      // descriptor; other same-named files from later jars overwrite earlier ones.
      if (classesOnly && (name.equals("META-INF/MANIFEST.MF") || name.startsWith("META-INF/versions/9/module-info"))) continue;
      // Normalizing and checking the prefix rejects entries such as ../x that would land outside
      // dest.
      Path out = dest.resolve(name).normalize();
      if (!out.startsWith(dest)) throw new IOException("bad zip entry " + name);
      Files.createDirectories(out.getParent());
      // ZipInputStream stops at the end of the current entry, so only that entry's bytes are
      // copied.
      Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void extractJars(Path aarDir, Path classesDir) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    jars.addAll(list(aarDir.resolve("libs"), ".jar"));
    for (Path jar : jars) {
      try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
        copyEntries(in, classesDir, true);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse path order puts children before their parent, so each directory is empty when
      // deleted; a missing path is a no-op.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  /** aapt's R.txt, i.e. "int type name 0x7f..." and "int[] styleable Name { ... }" lines. */
  static class Symbols {
    /**
     * Values stay as the hex text from R.txt and are written back unchanged.
     */
    final Map<String, Map<String, String>> ints = new TreeMap<>(); // type -> name -> value
    final Map<String, List<Long>> arrays = new TreeMap<>();        // styleable -> attr ids
    /**
     * Index field name to the position of its attr in the matching arrays list.
     */
    final Map<String, Map<String, Integer>> indexes = new TreeMap<>(); // styleable -> field -> index

    static Symbols read(Path rtxt) throws IOException {
      Symbols t = new Symbols();
      String currentArray = null;
      for (String line : Files.readAllLines(rtxt)) {
        // At most four fields, so an int[] line's brace list stays whole in f[3]; shorter lines
        // are skipped.
        String[] f = line.trim().split("\\s+", 4);
        if (f.length < 4) continue;
        if (f[0].equals("int[]")) {
          currentArray = f[2];
          List<Long> ids = new ArrayList<>();
          // "int[] styleable Foo { 0x7f040001, 0x7f040002 }" gives arrays[Foo] = [0x7f040001,
          // 0x7f040002]; Long.decode reads the hex.
          for (String v : f[3].replaceAll("[{}]", " ").trim().split("[\\s,]+")) if (!v.isEmpty()) ids.add(Long.decode(v));
          t.arrays.put(currentArray, ids);
          t.indexes.put(currentArray, new TreeMap<>());
        } else if (f[1].equals("styleable")) {
          // Index lines such as "int styleable Foo_bar 1" go to the latest int[], so each array
          // must precede its index fields in R.txt.
          t.indexes.get(currentArray).put(f[2], Integer.parseInt(f[3]));
        } else {
          // Other lines, e.g. "int attr foo 0x7f040001", are filed under their type.
          t.ints.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], f[3]);
        }
      }
      return t;
    }

    /**
     * Puts attrs that had to be dropped from declare-styleables (android:lStar, API 31) back:
     * the real id (from android-all's android.R$attr, the runtime SDK) goes into the sorted
     * int[] and the index constants are renumbered, so library code such as
     * R.styleable.ColorStateListItem_android_lStar links and works at runtime.
     */
    void addFrameworkAttrs(Map<String, Set<String>> dropped, Path androidJar) throws Exception {
      // A null parent loader makes android.R$attr resolve from androidJar alone.
      try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[] {androidJar.toUri().toURL()}, null)) {
        Class<?> attr = Class.forName("android.R$attr", false, cl);
        for (Map.Entry<String, Set<String>> e : dropped.entrySet()) {
          String s = e.getKey();
          List<Long> ids = arrays.get(s);
          // Styleables aapt did not emit, including "?", are skipped.
          if (ids == null) continue;
          Map<String, Integer> idx = indexes.get(s);
          Map<Long, String> byId = new HashMap<>();
          // Maps each current id back to its index field name so the names survive the reorder.
          for (Map.Entry<String, Integer> i : idx.entrySet()) byId.put(ids.get(i.getValue()), i.getKey());
          for (String n : e.getValue()) {
            // Masked to an unsigned 32-bit value to match ids read from R.txt; an id already
            // present is not added twice.
            long id = attr.getField(n).getInt(null) & 0xffffffffL;
            if (!ids.contains(id)) { ids.add(id); byId.put(id, s + "_android_" + n); }
          }
          // Sorting then renumbering keeps each index on its attr: with [0x7f040001, 0x7f040002],
          // Foo_a=0 and Foo_b=1, a re-added framework id (package 0x01) sorts first, giving
          // Foo_android_lStar=0, Foo_a=1, Foo_b=2.
          Collections.sort(ids);
          idx.clear();
          for (int i = 0; i < ids.size(); i++) idx.put(byId.get(ids.get(i)), i);
        }
      }
      System.out.println("[aapt] re-added to R.styleable: " + dropped);
    }

    /** Writes R.java for pkg: all symbols, or (libraries) only those named in the aar's R.txt. */
    void writeR(Path genR, String pkg, Path libRtxt) throws IOException {
      // Null means every symbol; it stays null for the app and for a library whose R.txt is
      // missing.
      Set<String> wanted = null; // "type/name"
      if (libRtxt != null && Files.exists(libRtxt)) {
        wanted = new HashSet<>();
        for (String line : Files.readAllLines(libRtxt)) {
          String[] f = line.trim().split("\\s+", 4);
          // Keys come from the second and third fields: "int color primary 0x7f050001" gives
          // color/primary, "int styleable Foo_bar 0" gives styleable/Foo_bar.
          if (f.length >= 3) wanted.add(f[1] + "/" + f[2]);
        }
      }
      StringBuilder sb = new StringBuilder();
      sb.append("/* Generated from aapt's R.txt by scripts/AndroidResources.java. */\n");
      sb.append("package ").append(pkg).append(";\n\npublic final class R {\n");
      Set<String> types = new TreeSet<>(ints.keySet());
      // Index fields live in indexes, not ints, so styleable is added only when some int[] exists.
      if (!arrays.isEmpty()) types.add("styleable");
      int missing = 0;
      for (String type : types) {
        StringBuilder body = new StringBuilder();
        if (type.equals("styleable")) {
          for (String s : arrays.keySet()) {
            // Styleables are filtered by array name alone; a wanted array brings all its index
            // fields.
            if (wanted != null && !wanted.contains("styleable/" + s)) continue;
            StringBuilder ids = new StringBuilder();
            for (Long id : arrays.get(s)) ids.append(ids.length() == 0 ? "" : ", ").append(String.format("0x%08x", id));
            body.append("    public static final int[] ").append(s).append(" = { ").append(ids).append(" };\n");
            for (Map.Entry<String, Integer> i : indexes.get(s).entrySet())
              body.append("    public static final int ").append(i.getKey()).append(" = ").append(i.getValue()).append(";\n");
          }
        } else {
          for (Map.Entry<String, String> e : ints.getOrDefault(type, Map.of()).entrySet()) {
            if (wanted != null && !wanted.contains(type + "/" + e.getKey())) continue;
            body.append("    public static final int ").append(e.getKey()).append(" = ").append(e.getValue()).append(";\n");
          }
        }
        // A type with no symbols left produces no nested class.
        if (body.length() > 0)
          sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n").append(body).append("  }\n");
      }
      if (wanted != null) {
        // symbols a library's R.txt names but the final table lacks (e.g. resources that only
        // exist in dropped -v31 dirs): emit 0 so library bytecode still links (getstatic);
        // using such an id at runtime gives Resources.NotFoundException instead of NoSuchFieldError.
        Map<String, List<String>> stubs = new TreeMap<>();
        for (String w : new TreeSet<>(wanted)) {
          String[] tn = w.split("/", 2);
          // A styleable name counts as built when it is an array or an index field of any array.
          boolean ok = tn[0].equals("styleable")
              ? arrays.containsKey(tn[1]) || indexes.values().stream().anyMatch(m -> m.containsKey(tn[1]))
              : ints.getOrDefault(tn[0], Map.of()).containsKey(tn[1]);
          if (!ok) { missing++; stubs.computeIfAbsent(tn[0], k -> new ArrayList<>()).add(tn[1]); }
        }
        if (!stubs.isEmpty()) {
          sb.append("  /** Symbols of this library that aapt1 did not build (e.g. -v31 only): value 0. */\n");
          sb.append("  public static final class missing { private missing() {} }\n");
          // append into the per-type classes: re-open by regenerating those classes
          String src = sb.toString();
          for (Map.Entry<String, List<String>> e : stubs.entrySet()) {
            StringBuilder extra = new StringBuilder();
            for (String n : e.getValue())
              extra.append("    public static final int").append(e.getKey().equals("styleable") && !n.contains("_") ? "[] " + n + " = {};\n" : " " + n + " = 0;\n");
            String head = "  public static final class " + e.getKey() + " {\n    private " + e.getKey() + "() {}\n";
            // Stubs go right after the private constructor of the class emitted above, found by
            // its exact header text; a type with no class gets a new one appended.
            if (src.contains(head)) src = src.replace(head, head + extra);
            else src = src + head + extra + "  }\n";
          }
          // The builder is swapped for the edited text so the final brace lands after the stubs.
          sb.setLength(0);
          sb.append(src);
          System.out.println("[aapt] " + pkg + ": " + missing + " symbols from its R.txt not built by aapt1, stubbed as 0: " + stubs.keySet());
        }
      }
      sb.append("}\n");
      // Placed under genR by package path, so a.b gets a/b/R.java.
      Path out = genR.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb);
    }
  }
}
