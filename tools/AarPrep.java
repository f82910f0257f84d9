// Build helper run by exec-maven-plugin in generate-sources: unpacks the AARs that
// maven-dependency-plugin copied, puts their classes on the class path and runs Debian's aapt
// once over the app's and the libraries' resources, so that R comes out for every package.
// Usage: java AarPrep.java <aar dir> <test aar dir> <target dir> <manifest> <app res> <framework-res.apk>
//        [packages of stubs/ that read the app's resources, ':'-separated]
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All methods are static and no state is kept between runs; main calls the others in one pass and
 * ends the JVM with aapt's exit status, so a failed aapt run fails the build.
 */
public class AarPrep {
    // src/main/java holds androidx.cardview.R already.
    static final Set<String> OWN_R = Set.of("androidx.cardview");

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), testAarDir = Paths.get(args[1]), target = Paths.get(args[2]);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path work = target.resolve("aar-unpacked");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Names of the main AARs, so a test AAR of the same file name is not unpacked a second
        // time.
        Set<String> seen = new HashSet<>();
        // Sorted by name, so the -S order is the same on every run; where two jars hold the same
        // class file, the later one overwrites the earlier.
        for (Path aar : list(aarDir)) {
            seen.add(aar.getFileName().toString());
            Path dir = unpack(aar, work, classes);
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            Path res = dir.resolve("res");
            // Classes are always unpacked, but resources only count when there is a res folder, a
            // manifest package and no R of its own; androidx.cardview is skipped so aapt makes no
            // second androidx.cardview.R.
            if (Files.isDirectory(res) && pkg != null && !OWN_R.contains(pkg)) {
                // Rewritten in place before aapt reads them.
                fixIds(res);
                resDirs.add(res.toString());
                packages.add(pkg);
            }
        }
        // Test AARs only add classes to test-classes and never add resources or packages.
        for (Path aar : list(testAarDir)) {
            if (!seen.contains(aar.getFileName().toString())) unpack(aar, work, testClasses);
        }
        // A value such as "a.b:c.d" adds two packages; the TreeSet drops any duplicates.
        if (args.length > 6) packages.addAll(Arrays.asList(args[6].split(":")));
        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        // -m puts R in package folders under -J, -I gives the framework's resources for android:
        // references, and --auto-add-overlay lets library resources absent from the app's res be
        // added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args[3], "-I", args[5], "-J", rOut.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", args[4]));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // Each extra package gets its own R with the same ids; the flag is left out when there are
        // none.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // inheritIO sends aapt's messages to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        System.exit(p.waitFor());
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder, such as when there are no test AARs, counts as empty.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips the AAR into its own folder and extracts its jars into classesDir. */
    static Path unpack(Path aar, Path work, Path classesDir) throws IOException {
        String name = aar.getFileName().toString();
        // Drops ".aar": "foo-1.0.aar" unpacks into aar-unpacked/foo-1.0.
        Path dir = work.resolve(name.substring(0, name.length() - 4));
        // The stream is closed by unzip when the ZipInputStream closes.
        unzip(Files.newInputStream(aar), dir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(Files.newInputStream(jar), classesDir);
        return dir;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                // Each jar's manifest and any module-info.class, also under META-INF/versions, are
                // left out, so no jar's manifest or module descriptor lands in the classes folder.
                if (n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
                Path out = dest.resolve(n).normalize();
                // Entries that normalize outside dest, such as "../x", are skipped.
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are made here too, since an archive need not list its folders before
                // their files.
                Files.createDirectories(out.getParent());
                // Copies only up to the end of the current entry.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." in the manifest; null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** aapt v1 rejects the short {@code <id name="x"/>} tag. */
    static void fixIds(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly in a values folder, such as values/ids.xml or
            // values-v21/attrs.xml.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                // `<id name="x"/>` becomes `<item type="id" name="x"/>`, and `<id name="y">…</id>`
                // ends in `</item>`; `<ids` is not touched, as whitespace must follow `<id`.
                String fixed = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                // Unchanged files are not written again.
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }
}
