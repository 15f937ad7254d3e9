/*
 * Checks that two R.java files agree on resource ids. Each file is read into a sorted map from
 * "class/field" to a lowercased hex value, skipping the styleable class. Every key of the first
 * file must map to the same value in the second. Each mismatch is printed, and the exit status is
 * 1 if any were found, else 0.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/** Build check: every id in aapt's R.java (arg 0) must stand with the same value in the given R.java (arg 1). */
public class CheckR {
	static Map<String, String> read(String file) throws Exception {
		Map<String, String> ids = new TreeMap<>();
		String cls = "";
		Pattern c = Pattern.compile("class (\\w+)"), f = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
		for (String line : Files.readAllLines(Paths.get(file))) {
			Matcher m = c.matcher(line);
			// A class line sets the prefix for every int that follows it, until the next class
			// line.
			if (m.find()) cls = m.group(1);
			m = f.matcher(line);
			// Only hex literals match, so decimal constants are ignored. A key absent from the
			// second file compares against null and counts as a mismatch.
			if (m.find() && !cls.equals("styleable")) ids.put(cls + "/" + m.group(1), m.group(2).toLowerCase());
		}
		return ids;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> aapt = read(args[0]), given = read(args[1]);
		List<String> bad = new ArrayList<>();
		aapt.forEach((k, v) -> { if (!v.equals(given.get(k))) bad.add("R mismatch: " + k + " aapt=" + v + " R.java=" + given.get(k)); });
		bad.forEach(System.out::println);
		System.out.println(aapt.size() + " resources checked against R.java");
		System.exit(bad.isEmpty() ? 0 : 1);
	}
}
