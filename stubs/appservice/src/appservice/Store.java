// State of the stand-in server: named tables of rows (column -> text), seeded from seed.txt, and the files served by GET.
// seed.txt: "[table]" opens a section, its next line holds the tab-separated column names, each further line is a row
// (tab-separated, missing cells are ""); blank lines and lines starting with '#' are skipped. Tables not in the seed start empty.
package appservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Store {
	public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	/** Files served by GET, by URL path ("/Upload/logo/c001.jpg"). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int fileCount;

	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			tables.put(name, t = new ArrayList<Map<String, String>>());
		}
		return t;
	}

	/** The first row of the table whose column holds the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> rows = where(table, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(column))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** One more than the largest number in the column (1 for none). */
	public String nextId(String table, String column) {
		long max = 0;
		for (Map<String, String> row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.get(column)));
			} catch (NumberFormatException e) {
				// not a number: not an id of this series
			}
		}
		return String.valueOf(max + 1);
	}

	/** A row from column/value pairs, in that order. */
	public static Map<String, String> row(String... columnsAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}

	/** Stores the data under a new name (longer than 6 characters, no '/') in the directory, served by GET at "/dir/name"; returns the name. */
	public String putFile(String dir, byte[] data) {
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + (++fileCount) + ".jpg";
		String d = dir.replace('\\', '/').replaceAll("^/+|/+$", "");
		files.put("/" + (d.isEmpty() ? "" : d + "/") + name, data);
		return name;
	}

	/** A small JPEG of one solid colour (placeholder art). */
	public static byte[] picture(int rgb) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Serves a logo at each shop's BGImage path, one colour per shop. */
	void logos() {
		int[] colours = { 0x1e88e5, 0x43a047, 0xfb8c00, 0x8e24aa, 0xe53935, 0x00897b };
		int i = 0;
		for (Map<String, String> shop : table("shops")) {
			String path = shop.get("BGImage").replace('\\', '/');
			if (path.startsWith("/")) {
				files.put(path, picture(colours[i++ % colours.length]));
			}
		}
	}

	static Store load(InputStream in) throws IOException {
		Store s = new Store();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<Map<String, String>> table = null;
		String[] columns = null;
		for (String line; (line = r.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				table = s.table(line.trim().substring(1, line.trim().length() - 1));
				columns = null;
			} else if (columns == null) {
				columns = line.split("\t");
			} else {
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], i < cells.length ? cells[i] : "");
				}
				table.add(row);
			}
		}
		r.close();
		return s;
	}
}
