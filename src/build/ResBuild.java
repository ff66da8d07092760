import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * The build's resource step (run by Maven with the JDK's source launcher).
 *   main TARGET MANIFEST RES APK RDIR: unpacks the AARs in TARGET/aar/main (jars into TARGET/classes, res for aapt),
 *     runs aapt on the app's and the AARs' resources, writes APK (the .ap_) and R.java under RDIR, checks public.xml.
 *   test TARGET: unpacks the jars of the test-only AARs (TARGET/aar/test less TARGET/aar/main) into TARGET/test-classes.
 * aapt v1 requires type 0x01 to be attr, but the app pins its array type at 0x7f01 (and an anchor attr at 0x7f02).
 * So aapt gets a copy of the resources whose public.xml has types 0x01 and 0x02 swapped, and the two are swapped
 * back afterwards in resources.arsc, in every compiled XML and in every R.java.
 */
public class ResBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] selects the mode: "test", or anything else for the full resource step, which
        // also needs args[2] to args[5].
        Path target = Paths.get(args[1]);
        if (args[0].equals("test")) {
            // AARs also in aar/main are already unpacked into classes on the main run, so only the
            // test-only ones go into test-classes.
            for (Path aar : list(target.resolve("aar/test")))
                if (!Files.exists(target.resolve("aar/main").resolve(aar.getFileName()))) unpackJars(aar, target.resolve("test-classes"));
            Files.createDirectories(target.resolve("tmp"));
            return;
        }
        Path manifest = Paths.get(args[2]), res = Paths.get(args[3]), apk = Paths.get(args[4]), rDir = Paths.get(args[5]);
        Path aarRes = target.resolve("aar/res"), swapped = target.resolve("aar/app-res");
        List<Path> aars = list(target.resolve("aar/main"));
        // Jars are unpacked before the up-to-date check, so classes is filled even when aapt is
        // skipped.
        for (Path aar : aars) unpackJars(aar, target.resolve("classes"));
        // newest(apk) is 0 when the .ap_ is missing, and no input time is below 0, so a missing
        // APK is always rebuilt. This script counts as an input.
        if (newest(manifest, res, target.resolve("aar/main"), Paths.get("src/build/ResBuild.java")) < newest(apk)) {
            System.out.println("ResBuild: " + apk + " is up to date");
            return;
        }
        // Outputs are cleared first so resources or R classes of a removed AAR don't linger.
        delete(aarRes);
        delete(swapped);
        delete(rDir);
        Files.createDirectories(rDir);
        // -m makes aapt create the package directories under -J. --auto-add-overlay lets the later
        // -S dirs add resources the first one lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", swapped.toString()));
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            Path dir = aarRes.resolve(aar.getFileName().toString());
            try (ZipFile z = new ZipFile(aar.toFile())) {
                // Every AAR must hold an AndroidManifest.xml; without one getEntry gives null and
                // this line throws.
                packages.add(packageOf(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8")));
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    // Dropping the "res/" prefix makes dir the root of the AAR's resource tree.
                    Path to = dir.resolve(e.getName().substring(4));
                    Files.createDirectories(to.getParent());
                    Files.copy(z.getInputStream(e), to);
                }
            }
            // AARs without resources get no -S. The -S order follows the sorted AAR list.
            if (Files.isDirectory(dir)) cmd.addAll(List.of("-S", dir.toString()));
        }
        // Only the app's own res is swapped; the AARs' resources go to aapt as they are.
        copySwapped(res, swapped);
        // aapt writes to .tmp. APK itself appears only after the swap back, so the up-to-date
        // check never sees an unswapped package.
        cmd.addAll(List.of("-I", FRAMEWORK, "-F", apk + ".tmp", "-J", rDir.toString()));
        // Makes aapt write an R.java for each AAR package too. They are swapped back below like
        // the app's.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) fail("aapt failed (exit " + p.exitValue() + "): " + String.join(" ", cmd));
        // The lookahead needs exactly four more hex digits and a word boundary, so only whole
        // 8-digit ids match. The digit becomes 3 minus itself, e.g. 0x7f010003 becomes 0x7f020003.
        Pattern hex = Pattern.compile("0x7f0([12])(?=[0-9a-fA-F]{4}\\b)");
        try (Stream<Path> s = Files.walk(rDir)) {
            for (Path java : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList()))
                Files.writeString(java, hex.matcher(Files.readString(java)).replaceAll(m -> "0x7f0" + (3 - Integer.parseInt(m.group(1)))));
        }
        // Runs after the swap back, so public.xml's ids are compared with the final R.java values.
        check(res.resolve("values/public.xml"),
                rDir.resolve(packageOf(Files.readString(manifest)).replace('.', '/')).resolve("R.java"));
        rewriteApk(Paths.get(apk + ".tmp"), apk);
    }

    /** Swaps type ids 0x7f01 and 0x7f02; other ids are returned as they are. */
    static int swap(int id) {
        int t = id >>> 16;
        // The XOR flips the two low bits of the type byte: 0x01 ^ 0x03 = 0x02, so 0x7f010005
        // becomes 0x7f020005.
        return t == 0x7f01 || t == 0x7f02 ? id ^ 0x30000 : id;
    }

    /** Res_value at p: reference, attribute and their dynamic kinds hold ids. */
    static void swapValue(ByteBuffer b, int p) {
        // Byte 3 of a Res_value is its data type and the data starts at byte 4.
        int type = b.get(p + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapAt(b, p + 4);
    }

    static void swapAt(ByteBuffer b, int p) {
        b.putInt(p, swap(b.getInt(p)));
    }

    static int u16(ByteBuffer b, int p) {
        return b.getShort(p) & 0xffff;
    }

    static void fixArsc(ByteBuffer b) {
        // Starts after the table header, whose size is at offset 2, and steps by each chunk's size
        // at +4. Only the 0x7f package is changed.
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4))
            if (u16(b, p) == 0x0200 && b.getInt(p + 8) == 0x7f) fixPackage(b, p);
    }

    /** ResTable_package at p: type names, typeSpec/type chunk ids (kept ordered by id), entry values, bags. */
    static void fixPackage(ByteBuffer b, int p) {
        // 268 is the typeStrings offset after the 8-byte header, the 4-byte id and the 256-byte
        // name. Type ids are 1-based in that pool, so trading its first two string offsets trades
        // the names of types 1 and 2.
        int pool = p + b.getInt(p + 268), offs = pool + u16(b, pool + 2);
        int first = b.getInt(offs);
        b.putInt(offs, b.getInt(offs + 4));
        b.putInt(offs + 4, first);
        // The package's chunks tile [start, end), so the reordered copy fills exactly that range.
        int start = p + u16(b, p + 2), end = p + b.getInt(p + 4);
        List<int[]> chunks = new ArrayList<>(); // {offset, size, sort key}
        for (int c = start; c < end; c += b.getInt(c + 4)) {
            int type = u16(b, c), key = -1;
            if (type == 0x0201 || type == 0x0202) {
                int id = b.get(c + 8) & 0xff;
                // The new id: 1 and 2 trade places, others keep theirs. It is also the sort key.
                key = id == 1 || id == 2 ? 3 - id : id;
                b.put(c + 8, (byte) key);
                // Only type chunks (0x0201) have entries; typeSpec chunks (0x0202) hold flags
                // only.
                if (type == 0x0201) fixEntries(b, c);
            }
            chunks.add(new int[] {c, b.getInt(c + 4), key});
        }
        // The sort is stable: the string pools (key -1) stay first, and a type's spec stays before
        // its type chunks.
        chunks.sort(Comparator.comparingInt(c -> c[2]));
        byte[] out = new byte[end - start];
        int q = 0;
        for (int[] c : chunks) {
            b.get(c[0], out, q, c[1]);
            q += c[1];
        }
        b.put(start, out);
    }

    static void fixEntries(ByteBuffer b, int c) {
        int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), offs = c + u16(b, c + 2);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(offs + 4 * i);
            // -1 marks an absent entry.
            if (off == -1) continue;
            int e = entries + off, size = u16(b, e);
            // Flag bit 1 marks a map entry. A simple entry's Res_value follows its header of size
            // bytes.
            if ((u16(b, e + 2) & 1) == 0) {
                swapValue(b, e + size);
                continue;
            }
            swapAt(b, e + 8); // bag parent
            // Each map item is 12 bytes: the key id, then an 8-byte Res_value.
            for (int m = e + size, n = 0; n < b.getInt(e + 12); n++, m += 12) {
                swapAt(b, m); // bag key
                swapValue(b, m + 4);
            }
        }
    }

    /** Compiled XML: the resource map and every attribute's typed value. */
    static void fixXml(ByteBuffer b) {
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4)) {
            int type = u16(b, p), body = p + u16(b, p + 2);
            // The resource map holds one attribute id per leading string of the pool.
            if (type == 0x0180)
                for (int q = body; q < p + b.getInt(p + 4); q += 4) swapAt(b, q);
            if (type == 0x0102)
                for (int i = 0, a = body + u16(b, body + 8); i < u16(b, body + 12); i++, a += u16(b, body + 10))
                    swapValue(b, a + 12);
        }
    }

    /** Copies the .ap_ entry by entry (same order, same methods), fixing resources.arsc and compiled XML. */
    static void rewriteApk(Path from, Path to) throws IOException {
        try (ZipFile z = new ZipFile(from.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(to))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] d = z.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) fixArsc(b);
                else if (d.length > 8 && b.getInt(0) == 0x00080003) fixXml(b);
                // A fresh entry, since the old one's compressed size needn't fit the recompressed
                // data.
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                n.setTime(e.getTime());
                // ZipOutputStream needs size and CRC before a STORED entry; deflated ones are
                // measured by the stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    n.setSize(d.length);
                    n.setCompressedSize(d.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(d);
                out.closeEntry();
            }
        }
        Files.delete(from);
    }

    /** Copies the app's res for aapt, with ids 0x7f01xxxx and 0x7f02xxxx swapped in values/public.xml. */
    static void copySwapped(Path res, Path to) throws IOException {
        // Case-insensitive. Only the type digit after 0x7f0 is replaced, with 3 minus itself.
        Pattern id = Pattern.compile("(?i)(id\\s*=\\s*\"0x7f0)([12])");
        try (Stream<Path> s = Files.walk(res)) {
            // Files.walk yields a directory before its contents, so directories exist before files
            // are written into them.
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(res.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else if (res.relativize(f).toString().equals("values/public.xml"))
                    Files.writeString(t, id.matcher(Files.readString(f))
                            .replaceAll(m -> m.group(1) + (3 - Integer.parseInt(m.group(2)))));
                else Files.copy(f, t);
            }
        }
    }

    /** Fails unless every id pinned in public.xml is the one in R.java. */
    static void check(Path publicXml, Path rJava) throws Exception {
        Map<String, Integer> r = new HashMap<>();
        String cls = "";
        // Fields are credited to the last class line seen, so R's nested classes give keys like
        // drawable.icon.
        Pattern c = Pattern.compile("class (\\w+)"), f = Pattern.compile("int (\\w+)\\s*=\\s*0x([0-9a-fA-F]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher m = c.matcher(line);
            if (m.find()) cls = m.group(1);
            m = f.matcher(line);
            if (m.find()) r.put(cls + "." + m.group(1), Integer.parseUnsignedInt(m.group(2), 16));
        }
        NodeList pub = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(publicXml.toFile()).getElementsByTagName("public");
        List<String> bad = new ArrayList<>();
        for (int i = 0; i < pub.getLength(); i++) {
            Element e = (Element) pub.item(i);
            // Dots in names become underscores as in R's fields, e.g. style Theme.App is checked
            // as style.Theme_App.
            String name = e.getAttribute("type") + "." + e.getAttribute("name").replace('.', '_');
            // Every id in public.xml must start with "0x".
            int want = Integer.parseUnsignedInt(e.getAttribute("id").substring(2), 16);
            Integer got = r.get(name);
            if (got == null || got != want)
                bad.add(String.format("%s: public.xml 0x%08x, R.java %s", name, want,
                        got == null ? "missing" : String.format("0x%08x", got)));
        }
        if (!bad.isEmpty()) fail("ids differ from public.xml:\n  " + String.join("\n  ", bad));
        System.out.println("ResBuild: " + pub.getLength() + " ids of public.xml match " + rJava);
    }

    /** Unzips an AAR's classes.jar and libs/*.jar into dir. */
    static void unpackJars(Path aar, Path dir) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                    for (ZipEntry j; (j = in.getNextEntry()) != null; ) {
                        if (j.isDirectory() || j.getName().endsWith("module-info.class")) continue;
                        Path to = dir.resolve(j.getName());
                        Files.createDirectories(to.getParent());
                        // A class in several jars ends up as the copy from the last one unpacked;
                        // the AAR order is sorted.
                        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static String packageOf(String manifest) {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(manifest);
        // fail exits, so group(1) is only reached after a match.
        if (!m.find()) fail("no package in manifest");
        return m.group(1);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting keeps the AAR order, and with it the -S order, the same on every run.
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** The newest modification time of the files under these paths (0 if none exist). */
    static long newest(Path... paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Directories' own times count as well.
                for (Path f : s.collect(Collectors.toList())) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every file before its parent directory, so each directory is
            // empty when deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void fail(String message) {
        System.err.println("ResBuild: " + message);
        // Exit status 1 fails the Maven build.
        System.exit(1);
    }
}
