// Shops of the stand-in server (WEBMETHODS.md A4 A14 A25 A26 F11): the shop directory (table shops), who follows which shop
// (table follows) and the shops' reviews (table reviews, written by the review area).
package appservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shops {
	private Shops() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("getCompanyInfoByLngLat1", p -> {
			double lat = number(p.get("Lat")), lng = number(p.get("Lng")), range = number(p.get("Range"));
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> shop : st.table("shops")) {
				double km = km(lat, lng, number(shop.get("maplat")), number(shop.get("maplng")));
				if (km <= range && matches(st, shop, p.get("search"))) {
					found.add(shop);
				}
			}
			Comparator<Map<String, String>> byDistance = Comparator
					.comparingDouble(shop -> km(lat, lng, number(shop.get("maplat")), number(shop.get("maplng"))));
			if ("星级".equals(p.get("order"))) {
				found.sort(Comparator.comparingDouble((Map<String, String> shop) -> -number(shop.get("identification"))).thenComparing(byDistance));
			} else if ("工位".equals(p.get("order"))) {
				found.sort(Comparator.comparingInt((Map<String, String> shop) -> waiting(st, shop) - Integer.parseInt(shop.get("gongwei")))
						.thenComparing(byDistance));
			} else {
				found.sort(byDistance);
			}
			int size = (int) number(p.get("pageSize")), from = ((int) number(p.get("pageIndex")) - 1) * size;
			List<Map<String, String>> page = new ArrayList<Map<String, String>>();
			for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
				Map<String, String> shop = found.get(i);
				page.add(Store.row("FullName", shop.get("FullName"), "ShortName", shop.get("ShortName"), "Address", shop.get("Address"), "gongwei",
						shop.get("gongwei"), "waitshigong", String.valueOf(waiting(st, shop)), "identification", shop.get("identification"),
						"cardstockname", shop.get("cardstockname"), "maplng", shop.get("maplng"), "maplat", shop.get("maplat"), "ischeck",
						shop.get("ischeck"), "BGImage", shop.get("BGImage"), "Introduction", shop.get("Introduction"), "CompanyInformationID",
						shop.get("CompanyInformationID"), "businessdt", shop.get("businessdt"), "Phone", shop.get("Phone"), "ServicePrice",
						shop.get("ServicePrice"), "Oldprice", shop.get("Oldprice"), "BlendMode", shop.get("BlendMode"), "attentionstock",
						shop.get("attentionstock"), "isnightwash", shop.get("isnightwash")));
			}
			return Soap.string("getCompanyInfoByLngLat1", Json.array(page));
		});
		s.on("getCompanyInfo", p -> {
			Map<String, String> shop = st.find("shops", "CompanyInformationID", p.get("UnitID"));
			if (shop == null) {
				return Soap.string("getCompanyInfo", "[]");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(Store.row("companyinformationid", shop.get("CompanyInformationID"), "fullname", shop.get("FullName"), "address",
					shop.get("Address"), "identification", shop.get("identification"), "maplng", shop.get("maplng"), "maplat", shop.get("maplat"),
					"ischeck", shop.get("ischeck"), "BGImage", shop.get("BGImage"), "Phone", shop.get("Phone"), "gongwei", shop.get("gongwei"),
					"waitshigong", String.valueOf(waiting(st, shop)), "businessdt", shop.get("businessdt"), "cardstockname",
					shop.get("cardstockname"), "isnightwash", shop.get("isnightwash"), "BlendMode", shop.get("BlendMode")));
			return Soap.string("getCompanyInfo", Json.array(rows));
		});
		s.on("AddOrDeleteUserCompAttention", p -> {
			String user = p.get("StrUserInfoID"), unit = p.get("CompanyID");
			if (st.find("users", "AppUnitInfID", user) == null || st.find("shops", "CompanyInformationID", unit) == null) {
				return Soap.plain("AddOrDeleteUserCompAttention", "0");
			}
			Map<String, String> follow = follow(st, user, unit);
			if ("新增".equals(p.get("type"))) {
				if (follow == null) {
					st.table("follows").add(Store.row("UserID", user, "CompanyInfoID", unit, "Isrelate", String.valueOf(customer(st, user, unit))));
				}
			} else if ("删除".equals(p.get("type"))) {
				st.table("follows").remove(follow);
			} else {
				return Soap.plain("AddOrDeleteUserCompAttention", "0");
			}
			return Soap.plain("AddOrDeleteUserCompAttention", "1");
		});
		s.on("GetAppUserAttentionByUserIDForAndroid", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : st.where("follows", "UserID", p.get("StrUserid"))) {
				Map<String, String> shop = st.find("shops", "CompanyInformationID", f.get("CompanyInfoID"));
				if (shop != null) {
					rows.add(Store.row("CompanyInfoID", f.get("CompanyInfoID"), "CompanyInfoName", shop.get("FullName"), "Isrelate", f.get("Isrelate")));
				}
			}
			return Soap.dataset("GetAppUserAttentionByUserIDForAndroid", rows);
		});
		s.on("GetDataFCarNew", p -> {
			List<Map<String, String>> reviews = st.where("reviews", "UnitID", p.get("UnitID"));
			reviews.sort((a, b) -> b.get("OperData").compareTo(a.get("OperData")));
			int size = (int) number(p.get("pageSize")), from = ((int) number(p.get("pageIndex")) - 1) * size;
			List<Map<String, String>> page = new ArrayList<Map<String, String>>();
			for (int i = Math.max(from, 0); i < reviews.size() && i < from + size; i++) {
				Map<String, String> r = reviews.get(i);
				page.add(Store.row("UserName", r.get("UserName"), "OperData", r.get("OperData"), "Content", r.get("Content"), "Picture",
						r.get("Picture"), "Servicetype", r.get("Servicetype"), "UnitID", r.get("UnitID")));
			}
			return Soap.string("GetDataFCarNew", Json.array(page));
		});
	}

	static Map<String, String> follow(Store st, String user, String unit) {
		for (Map<String, String> f : st.where("follows", "UserID", user)) {
			if (unit.equals(f.get("CompanyInfoID"))) {
				return f;
			}
		}
		return null;
	}

	/** Whether the user is the shop's customer: a member card there for one of the user's plates, or a record from before the app. */
	private static boolean customer(Store st, String user, String unit) {
		for (Map<String, String> car : st.where("cars", "CarOwnID", user)) {
			for (Map<String, String> card : st.where("cards", "UnitID", unit)) {
				if (card.get("CarID").equalsIgnoreCase(car.get("CarID"))) {
					return true;
				}
			}
		}
		Map<String, String> u = st.find("users", "AppUnitInfID", user);
		for (Map<String, String> past : st.where("pastcustomers", "UnitID", unit)) {
			if (past.get("Mobile").equals(u.get("Mobile"))) {
				return true;
			}
		}
		return false;
	}

	/** Cars now waiting: the queue of a shop that takes numbers, else the count the shop keeps itself. */
	private static int waiting(Store st, Map<String, String> shop) {
		String unit = shop.get("CompanyInformationID");
		if (st.find("washstats", "UnitID", unit) != null) {
			return st.where("queue", "UnitID", unit).size();
		}
		return Integer.parseInt(shop.get("waitshigong"));
	}

	/** No search, a keyword in the name or address, or the filter JSON of the filter tab (its non-empty conditions all hold). */
	private static boolean matches(Store st, Map<String, String> shop, String search) {
		search = search.trim();
		if (search.isEmpty()) {
			return true;
		}
		if (!search.startsWith("{")) {
			return shop.get("ShortName").contains(search) || shop.get("FullName").contains(search) || shop.get("Address").contains(search);
		}
		String mode = shop.get("BlendMode");
		return (filter(search, "yuyuewash").isEmpty() || !mode.isEmpty() && !"1".equals(mode))
				&& (filter(search, "renzhegn").isEmpty() || "true".equals(shop.get("ischeck")))
				&& (filter(search, "yejian").isEmpty() || "true".equals(shop.get("isnightwash")))
				&& (filter(search, "youhui").isEmpty() || !shop.get("cardstockname").isEmpty());
	}

	private static String filter(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
