// Reply builders of the stand-in server, one per reply kind of WEBMETHODS.md §0.4. Each returns the inner XML of <XResponse>
// (AppService wraps it); rows are LinkedHashMaps written in their order, a null value is left out.
package appservice;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Soap {
	private Soap() {
	}

	/** W-STRING: {@code <XResult><string>text</string></XResult>}. */
	public static String string(String method, String text) {
		return result(method, "<string>" + esc(text) + "</string>");
	}

	/** W-PLAIN (and W-ANY): {@code <XResult>text</XResult>}. */
	public static String plain(String method, String text) {
		return result(method, esc(text));
	}

	/** W-BODYIN: the Result alone in the Response, read through bodyIn.toString(). */
	public static String bodyIn(String method, String text) {
		return plain(method, text);
	}

	/** W-DATASET: schema, then the diffgram holding NewDataSet with one Table per row (an empty diffgram when there are none). */
	public static String dataset(String method, List<Map<String, String>> rows) {
		String diffgr = "diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
		String schema = "<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"NewDataSet\"/></xs:schema>";
		if (rows.isEmpty()) {
			return result(method, schema + "<" + diffgr + "/>");
		}
		return result(method, schema + "<" + diffgr + "><NewDataSet>" + rows("Table", rows) + "</NewDataSet></diffgr:diffgram>");
	}

	/** W-LIST: one Row element per row; no rows gives an empty Result (read as anyType{}). */
	public static String list(String method, List<Map<String, String>> rows) {
		return result(method, rows("Row", rows));
	}

	/** W-RECORD: the list of one row. */
	public static String record(String method, Map<String, String> row) {
		return list(method, Collections.singletonList(row));
	}

	/** Nothing to return: an empty Response, so getResponse() is null. */
	public static String none() {
		return "";
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String result(String method, String inner) {
		return "<" + method + "Result>" + inner + "</" + method + "Result>";
	}

	private static String rows(String tag, List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> row : rows) {
			sb.append('<').append(tag).append('>');
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (e.getValue() != null) {
					sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
				}
			}
			sb.append("</").append(tag).append('>');
		}
		return sb.toString();
	}
}
