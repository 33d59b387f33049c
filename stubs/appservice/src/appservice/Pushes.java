// Push messages of the stand-in server (WEBMETHODS.md A13 A31 A32 A45, §0.8): table pushes, one row per push sent to a user.
// Extra is the JSON the push service hands the app (JPushInterface.EXTRA_EXTRA); a push with no pushContent (e.g. "UserLogin")
// is a signal to the app, not a message, and stays out of the message list.
package appservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pushes {
	private Pushes() {
	}

	/**
	 * Records a push to the user from the shop unitId ("" = none) and returns its row; an empty "ValuesID" in extra becomes the new
	 * PushID (a settlement push names its own record). Deliver it with JPushInterface.deliver(..., row.get("Extra"), ...).
	 */
	public static Map<String, String> add(Store s, String userId, String unitId, String modelName, String content, String detail,
			Map<String, String> extra) {
		String id = s.nextId("pushes", "PushID");
		if ("".equals(extra.get("ValuesID"))) {
			extra.put("ValuesID", id);
		}
		Map<String, String> row = Store.row("PushID", id, "UserID", userId, "UnitID", unitId, "PushModelName", modelName, "PushSendTime",
				Accounts.now(), "pushContent", content, "PushContentDetail", detail, "IsRead", "false", "Extra", Json.object(extra));
		s.table("pushes").add(row);
		return row;
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("getUserPushMessage", p -> {
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : st.where("users", "Mobile", p.get("Mobile"))) {
				for (Map<String, String> push : st.where("pushes", "UserID", u.get("AppUnitInfID"))) {
					if (!push.get("pushContent").isEmpty()) {
						mine.add(push);
					}
				}
			}
			mine.sort((a, b) -> {
				int t = b.get("PushSendTime").compareTo(a.get("PushSendTime"));
				return t != 0 ? t : Long.compare(Long.parseLong(b.get("PushID")), Long.parseLong(a.get("PushID")));
			});
			int size = number(p.get("pageSize"), 10), from = (number(p.get("pageIndex"), 1) - 1) * size;
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = Math.max(from, 0); i < mine.size() && i < from + size; i++) {
				Map<String, String> push = mine.get(i);
				rows.add(Store.row("PushID", push.get("PushID"), "IsRead", push.get("IsRead"), "FullName", shop(st, push, "FullName"),
						"PushSendTime", push.get("PushSendTime"), "pushContent", push.get("pushContent")));
			}
			return Soap.list("getUserPushMessage", rows);
		});
		s.on("getUserPushMessageDetail", p -> {
			Map<String, String> push = st.find("pushes", "PushID", p.get("PushID"));
			if (push == null) {
				return Soap.list("getUserPushMessageDetail", new ArrayList<Map<String, String>>());
			}
			return Soap.record("getUserPushMessageDetail", Store.row("FullName", shop(st, push, "FullName"), "Address", shop(st, push, "Address"),
					"Phone", shop(st, push, "Phone"), "PushSendTime", push.get("PushSendTime"), "PushContentDetail", push.get("PushContentDetail")));
		});
		s.on("GetAppPushMessage", p -> {
			Map<String, String> push = st.find("pushes", "PushID", p.get("PushID"));
			if (push == null) {
				return Soap.list("GetAppPushMessage", new ArrayList<Map<String, String>>());
			}
			return Soap.record("GetAppPushMessage", Store.row("PushModelName", push.get("PushModelName"), "PushSendTime", push.get("PushSendTime"),
					"PushContentDetail", push.get("PushContentDetail")));
		});
		s.on("setReadUserPushMessage", p -> {
			Map<String, String> push = st.find("pushes", "PushID", p.get("PushID"));
			if (push != null) {
				push.put("IsRead", "true");
			}
			return Soap.plain("setReadUserPushMessage", push == null ? "0" : "1");
		});
	}

	/** A column of the push's shop, or null (left out of the reply) when the push comes from no shop. */
	private static String shop(Store st, Map<String, String> push, String column) {
		Map<String, String> shop = st.find("shops", "CompanyInformationID", push.get("UnitID"));
		return shop == null ? null : shop.get(column);
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
