// Install counting of the stand-in server (WEBMETHODS.md A43): table "installs" (EqNo, Count).
package appservice;

import java.util.Map;

final class Installs {
	private Installs() {
	}

	static void register(AppService s) {
		s.on("saveUseCount", p -> {
			Map<String, String> row = s.store.find("installs", "EqNo", p.get("EqNo"));
			if (row == null) {
				row = Store.row("EqNo", p.get("EqNo"), "Count", "0");
				s.store.table("installs").add(row);
			}
			row.put("Count", String.valueOf(Integer.parseInt(row.get("Count")) + 1));
			return Soap.plain("saveUseCount", "1");
		});
	}
}
