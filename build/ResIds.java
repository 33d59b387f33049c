/*
 * Pins the resource ids that aapt assigns to the ids in R.java, and checks them afterwards. The
 * gen step reads R.java into a map of type to name to id, then scans every resource folder for the
 * resources that exist. It writes public.xml entries that pin each one to its R.java id, and
 * ids.xml declarations for every id in R.java. The check step reads aapt's R.txt and compares each
 * int entry against the same map. Both steps print every mismatch before exiting with status 1, so
 * one run lists all problems.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: keeps aapt's resource ids equal to the hand-kept R.java.
 *   java build/ResIds.java gen   R.java RESDIR  writes RESDIR/values/public.xml and ids.xml, pinning each resource to R.java's id
 *   java build/ResIds.java check R.java R.txt   fails when aapt gave a resource another id, or R.java lacks it
 */
public class ResIds {

	/**
	 * Builds a map of type to field name to id, in file order. A class line opens or reopens that
	 * type's map, and each matching int field goes into the map opened most recently. Fields that
	 * come before any class line are dropped. Integer.decode accepts both notations, so 0x7f020000
	 * and 2130837504 give the same id. A repeated field name keeps its last value.
	 */
	static Map<String, Map<String, Integer>> readRJava(File rJava) throws Exception {
		Map<String, Map<String, Integer>> types = new LinkedHashMap<>();
		Map<String, Integer> current = null;
		Pattern cls = Pattern.compile("static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
		for (String line : Files.readAllLines(rJava.toPath(), StandardCharsets.UTF_8)) {
			Matcher m = cls.matcher(line);
			if (m.find()) {
				current = types.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>());
				continue;
			}
			m = field.matcher(line);
			if (m.find() && current != null) {
				current.put(m.group(1), Integer.decode(m.group(2)));
			}
		}
		// Styleable ints are attribute indices, not resource ids, so removing them keeps gen and
		// check from treating them as ids.
		types.remove("styleable");
		return types;
	}

	public static void main(String[] args) throws Exception {
		Map<String, Map<String, Integer>> r = readRJava(new File(args[1]));
		// Any first argument other than gen runs check. args[2] is the resource folder for gen and
		// the R.txt file for check.
		if (args[0].equals("gen")) {
			gen(r, new File(args[2]));
		} else {
			check(r, new File(args[2]));
		}
	}

	static void gen(Map<String, Map<String, Integer>> r, File res) throws Exception {
		Map<String, String> found = new TreeMap<>(); // "type/name" -> name as written
		for (File dir : res.listFiles()) {
			// Qualifiers are cut at the first dash, so drawable-hdpi and drawable-mdpi both count
			// as drawable, and values-zh is read as values.
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				if (type.equals("values")) {
					readValues(f, found);
				} else {
					// Strips the extension, including a nine-patch .9, so button.9.png becomes
					// button. The TreeMap key merges a name found under several qualifiers into
					// one sorted entry.
					String name = f.getName().replaceAll("(\\.9)?\\.[a-z]+$", "");
					found.put(type + "/" + name, name);
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		int errors = 0;
		for (Map.Entry<String, String> e : found.entrySet()) {
			String type = e.getKey().split("/")[0];
			String name = e.getValue();
			Map<String, Integer> ids = r.get(type);
			// R.java field names have underscores where resource names have dots, so a style
			// Theme.App is looked up as Theme_App while public.xml keeps the dotted name.
			Integer id = ids == null ? null : ids.get(name.replace('.', '_'));
			if (id == null) {
				System.err.println("error: resource " + type + "/" + name + " is not in R.java");
				// Counts instead of stopping, so every missing resource is reported before the
				// exit.
				errors++;
				continue;
			}
			pub.append(String.format("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", type, name, id));
		}
		StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Every id in R.java is both declared in ids.xml and pinned in public.xml. readValues
		// skips id entries, so these ids are never added twice.
		for (Map.Entry<String, Integer> e : r.get("id").entrySet()) {
			idsXml.append("\t<item type=\"id\" name=\"").append(e.getKey()).append("\" />\n");
			pub.append(String.format("\t<public type=\"id\" name=\"%s\" id=\"0x%08x\" />\n", e.getKey(), e.getValue()));
		}
		// Exits before anything is written, so a failing run leaves public.xml and ids.xml as they
		// were.
		if (errors > 0) {
			System.exit(1);
		}
		File values = new File(res, "values");
		values.mkdirs();
		Files.write(new File(values, "public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(values, "ids.xml").toPath(), (idsXml + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}

	static void readValues(File f, Map<String, String> found) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String tag = e.getTagName();
			// An item takes its type from its type attribute. string-array and integer-array both
			// become array, and any other tag name is the type itself, so <dimen name="pad"> gives
			// dimen/pad.
			String type = tag.equals("item") ? e.getAttribute("type") : tag.replace("string-array", "array").replace("integer-array", "array");
			if (tag.equals("declare-styleable")) {
				for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
					// Only an attr with a format declares a new attribute. An attr inside a
					// styleable that has no format is not counted.
					if (a instanceof Element && !((Element) a).getAttribute("format").isEmpty()) {
						found.put("attr/" + ((Element) a).getAttribute("name"), ((Element) a).getAttribute("name"));
					}
				}
				continue;
			}
			// Skipping public and id entries also stops a rerun from reading back the public.xml
			// and ids.xml that gen wrote into values.
			if (type.equals("id") || tag.equals("public") || tag.equals("eat-comment")) {
				continue;
			}
			found.put(type + "/" + e.getAttribute("name"), e.getAttribute("name"));
		}
	}

	static void check(Map<String, Map<String, Integer>> r, File rTxt) throws Exception {
		int errors = 0;
		List<String> lines = Files.readAllLines(rTxt.toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			// A line such as int drawable icon 0x7f020000 splits into four tokens. Lines starting
			// with int[] and styleable entries are skipped.
			String[] p = line.trim().split("\\s+");
			if (p.length != 4 || !p[0].equals("int") || p[1].equals("styleable")) {
				continue;
			}
			Map<String, Integer> ids = r.get(p[1]);
			Integer want = ids == null ? null : ids.get(p[2]);
			// got is an int, so want is unboxed below and the ids are compared by value.
			int got = Integer.decode(p[3]);
			if (want == null) {
				System.err.println("error: aapt made " + p[1] + "/" + p[2] + ", which R.java lacks");
				errors++;
			} else if (want != got) {
				System.err.printf("error: %s/%s is 0x%08x in aapt's R.txt but 0x%08x in R.java%n", p[1], p[2], got, want);
				errors++;
			}
		}
		// The count covers every line read, including the skipped ones.
		System.out.println("resource ids checked: " + lines.size() + " entries, " + errors + " errors");
		if (errors > 0) {
			System.exit(1);
		}
	}
}
