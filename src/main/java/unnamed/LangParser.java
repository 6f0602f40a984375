/*
 * Reads a UTF-8 text resource into one string per line. txt.lang holds the game's texts, one
 * entry per line in index order; a model's .xml index holds alternating name and node id lines.
 * Inside an entry the two characters \n stand for a line break.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class LangParser {

	/**
	 * A missing resource gives an empty table.
	 */
	public final String[] parse(String path) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) {
				return new String[0];
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				lines.addElement(unescape(line));
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static String unescape(String line) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
