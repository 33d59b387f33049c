// Needs and their chats on the stand-in server (WEBMETHODS.md A1 A2 A17 A44, H1): table needs (one row per need a user posts, or opens
// with one shop), table chats (the lines of a need's chat, from "user" or "boss"); pictures are kept in Store.files and served by GET.
// reply(...) is the shop side: a shop answers a need, which records a chat line and the "服务boss" push the app then receives.
package appservice;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

public final class Needs {
	static final String CHAT_DIR = "Upload/ChatImage";

	private Needs() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("AddAppNeedM", p -> {
			int days = number(p.get("limitdt"));
			if (st.find("users", "AppUnitInfID", p.get("AppUnitInfID")) == null || p.get("NeedContent").trim().isEmpty() || days < 1 || days > 7) {
				return Soap.string("AddAppNeedM", "False");
			}
			StringBuilder pictures = new StringBuilder();
			for (String name : new String[] { "picture1", "picture2", "picture3" }) {
				byte[] picture = Base64.getMimeDecoder().decode(p.get(name));
				if (picture.length > 1) {
					pictures.append(pictures.length() > 0 ? "/" : "").append(st.putFile("Upload/NeedImage", picture));
				}
			}
			st.table("needs").add(Store.row("NeedID", st.nextId("needs", "NeedID"), "UserID", p.get("AppUnitInfID"), "UnitID", "",
					"NeedContent", p.get("NeedContent"), "Pictures", pictures.toString(), "Lng", p.get("Lng"), "Lat", p.get("Lat"),
					"type", p.get("type"), "LimitDT", time(System.currentTimeMillis() + days * 86400000L), "OperaterDt", time(System.currentTimeMillis())));
			return Soap.string("AddAppNeedM", "True");
		});
		s.on("AddAppNeedMForUnit", p -> {
			if (st.find("users", "AppUnitInfID", p.get("AppUnitInfID")) == null || st.find("shops", "CompanyInformationID", p.get("UnitID")) == null) {
				return Soap.none();
			}
			String id = st.nextId("needs", "NeedID");
			st.table("needs").add(Store.row("NeedID", id, "UserID", p.get("AppUnitInfID"), "UnitID", p.get("UnitID"), "NeedContent",
					p.get("NeedContent"), "Pictures", "", "Lng", "", "Lat", "", "type", "", "LimitDT", "", "OperaterDt", time(System.currentTimeMillis())));
			return Soap.string("AddAppNeedMForUnit", id);
		});
		s.on("SendNeedMassage", p -> {
			byte[] picture = Base64.getMimeDecoder().decode(p.get("picture1"));
			if (!open(st, p.get("NeedID"), p.get("unitid")) || p.get("NeedContent").isEmpty() && picture.length <= 1) {
				return Soap.string("SendNeedMassage", "False");
			}
			chat(st, p.get("NeedID"), p.get("unitid"), p.get("UserFrom"), p.get("NeedContent"), picture);
			return Soap.string("SendNeedMassage", "True");
		});
		s.on("GetChatDetail", p -> {
			Map<String, String> chat = st.find("chats", "ChatID", p.get("ChatID"));
			if (chat == null) {
				return Soap.string("GetChatDetail", "[]");
			}
			return Soap.string("GetChatDetail", "[" + Json.object(Store.row("NeedID", chat.get("NeedID"), "UserFrom", chat.get("UserFrom"),
					"ChatContent", chat.get("ChatContent"), "ChatPicture", chat.get("ChatPicture"), "OperaterDt", chat.get("OperaterDt"),
					"Unitid", chat.get("Unitid"), "CarID", st.find("shops", "CompanyInformationID", chat.get("Unitid")).get("ShortName"))) + "]");
		});
	}

	/**
	 * The shop unitId answers the need with text and/or a picture (null = none): a "boss" chat line and a "服务boss" push to the need's
	 * owner. Returns the push row (its "Extra" is what the push service hands the app), or null when the need is not open to that shop.
	 */
	public static Map<String, String> reply(AppService s, String needId, String unitId, String content, byte[] picture) {
		synchronized (s.store) {
			if (!open(s.store, needId, unitId)) {
				return null;
			}
			Map<String, String> chat = chat(s.store, needId, unitId, "boss", content, picture == null ? new byte[0] : picture);
			String user = s.store.find("needs", "NeedID", needId).get("UserID");
			return Pushes.add(s.store, user, unitId, "服务boss", "", content, Store.row("Key", "服务boss", "ValuesID", chat.get("ChatID")));
		}
	}

	/** A need that exists, is still valid, and is posted to all shops or opened with this one; the shop exists. */
	private static boolean open(Store st, String needId, String unitId) {
		Map<String, String> need = st.find("needs", "NeedID", needId);
		return need != null && st.find("shops", "CompanyInformationID", unitId) != null
				&& (need.get("UnitID").isEmpty() || need.get("UnitID").equals(unitId))
				&& (need.get("LimitDT").isEmpty() || need.get("LimitDT").compareTo(time(System.currentTimeMillis())) > 0);
	}

	private static Map<String, String> chat(Store st, String needId, String unitId, String from, String content, byte[] picture) {
		String path = picture.length > 1 ? CHAT_DIR + "/" + st.putFile(CHAT_DIR, picture) : "";
		Map<String, String> chat = Store.row("ChatID", st.nextId("chats", "ChatID"), "NeedID", needId, "Unitid", unitId, "UserFrom", from,
				"ChatContent", content, "ChatPicture", path, "OperaterDt", time(System.currentTimeMillis()));
		st.table("chats").add(chat);
		return chat;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
