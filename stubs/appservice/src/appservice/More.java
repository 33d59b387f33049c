// Traffic violations on the stand-in server (WEBMETHODS.md A15): table violations, the records of a plate + 6-character frame number
// (seed data, as a traffic office would hold them); each record's photo is served by GET at its Imagesurl.
package appservice;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class More {
	private More() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("getBreakRulesList", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : st.where("violations", "CarID", p.get("CarID").toUpperCase())) {
				if (!v.get("FrameNo").equalsIgnoreCase(p.get("CarBrand"))) {
					continue;
				}
				String photo = new URL(v.get("Imagesurl")).getPath();
				if (!st.files.containsKey(photo)) {
					st.files.put(photo, Store.picture(0x607d8b + rows.size() * 0x202020));
				}
				rows.add(Store.row("Carid", v.get("CarID"), "Cartype", v.get("Cartype"), "Opdate", v.get("Opdate"), "Opaddress", v.get("Opaddress"),
						"Opresion", v.get("Opresion"), "Opdeal", v.get("Opdeal"), "Score", v.get("Score"), "Money", v.get("Money"),
						"Imagesurl", v.get("Imagesurl"), "Isdiya", v.get("Isdiya"), "Carstate", v.get("Carstate"), "Firstdate", v.get("Firstdate"),
						"Checkdate", v.get("Checkdate"), "Tongzhishu", v.get("Tongzhishu"), "Caijijiguang", v.get("Caijijiguang"),
						"Chulifangshi", v.get("Chulifangshi")));
			}
			return Soap.list("getBreakRulesList", rows);
		});
	}
}
