// Coupons of the stand-in server (WEBMETHODS.md A19 A20 A29 F1 F2 F8 F9 F12): the shops' coupon stocks (table coupons, Remain = how
// many can still be claimed), their promotion themes (table themes) and the coupons users hold (table carcoupons: State 1 usable,
// 2 deleted, 3 used; a usable one past its LimitDate is expired, 4).
package appservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Coupons {
	private Coupons() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("GetComboCardThemeM", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : st.where("themes", "UnitID", p.get("UnitID"))) {
				picture(st, t.get("ThemeImageUrl").replaceFirst("^https?://[^/]*", ""));
				rows.add(Store.row("ComboCardThemeID", t.get("ComboCardThemeID"), "ThemeTitle", t.get("ThemeTitle"), "ThemeImageUrl",
						t.get("ThemeImageUrl"), "UnitID", t.get("UnitID")));
			}
			return Soap.string("GetComboCardThemeM", Json.array(rows));
		});
		s.on("GetComboCardThemeS", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : st.where("coupons", "ThemeID", p.get("ComboCardThemeID"))) {
				rows.add(Store.row("CardStockId", c.get("CardStockId"), "CardStockName", c.get("CardStockName"), "LimitDateBegin",
						c.get("LimitDateBegin").replace('-', '/'), "LimitDate", c.get("LimitDate").replace('-', '/'), "DetailContent",
						c.get("DetailContent"), "PicUrl", picUrl(st, c), "remark", c.get("Remark")));
			}
			return Soap.string("GetComboCardThemeS", Json.array(rows));
		});
		s.on("AppCardStockFUnit", p -> {
			Map<String, String> shop = st.find("shops", "CompanyInformationID", p.get("Unitid"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : shop == null ? rows : st.where("coupons", "Unitid", p.get("Unitid"))) {
				rows.add(Store.row("FullName", shop.get("FullName"), "CardStockId", c.get("CardStockId"), "CardStockName", c.get("CardStockName"),
						"StockType", c.get("StockType"), "StockClass", c.get("StockClass"), "LimitDate", c.get("LimitDate"), "StockCate",
						c.get("StockCate"), "Unitid", c.get("Unitid"), "IsHPro", c.get("IsHPro"), "Sumamount", c.get("Sumamount"), "PicUrl",
						picUrl(st, c), "Remark", c.get("Remark"), "MapLng", shop.get("maplng"), "MapLat", shop.get("maplat")));
			}
			return Soap.list("AppCardStockFUnit", rows);
		});
		s.on("AppCarCardStock", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : st.where("users", "Mobile", p.get("Mobile"))) {
				for (Map<String, String> h : st.where("carcoupons", "UserID", u.get("AppUnitInfID"))) {
					Map<String, String> c = st.find("coupons", "CardStockId", h.get("CardStockId"));
					if (state(h, c).equals(p.get("State"))) {
						Map<String, String> shop = st.find("shops", "CompanyInformationID", c.get("Unitid"));
						rows.add(Store.row("FullName", shop.get("FullName"), "CarID", h.get("CarID"), "CardStockId", c.get("CardStockId"),
								"CardStockName", c.get("CardStockName"), "StockType", c.get("StockType"), "StockClass", c.get("StockClass"),
								"LimitDate", c.get("LimitDate"), "StockCate", c.get("StockCate"), "Unitid", c.get("Unitid"), "IsHPro", c.get("IsHPro"),
								"Sumamount", c.get("Sumamount"), "PicUrl", picUrl(st, c), "Remark", c.get("Remark"), "MapLng", shop.get("maplng"),
								"MapLat", shop.get("maplat"), "CardStockMake", h.get("CardStockMake"), "Address", shop.get("Address"), "Phone",
								shop.get("Phone"), "Valid", String.valueOf(!"2".equals(h.get("State")))));
					}
				}
			}
			return Soap.list("AppCarCardStock", rows);
		});
		s.on("DeleteCardStock", p -> {
			for (Map<String, String> h : st.where("carcoupons", "CardStockId", p.get("CardStockId"))) {
				if (!"2".equals(h.get("State")) && (p.get("CarId").isEmpty() || p.get("CarId").equalsIgnoreCase(h.get("CarID")))) {
					h.put("State", "2");
					return Soap.string("DeleteCardStock", "1");
				}
			}
			return Soap.none();
		});
		s.on("GetCardStock", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> c = st.find("coupons", "CardStockId", p.get("CardStockId"));
			for (Map<String, String> u : c == null ? rows : st.where("users", "Mobile", p.get("Mobile"))) {
				Map<String, String> h = holding(st, u.get("AppUnitInfID"), p.get("CardStockId"));
				if (h != null) {
					Map<String, String> shop = st.find("shops", "CompanyInformationID", c.get("Unitid"));
					rows.add(Store.row("CardStockId", c.get("CardStockId"), "CardStockName", c.get("CardStockName"), "LimitDate", c.get("LimitDate"),
							"PicUrl", picUrl(st, c), "Remark", c.get("Remark"), "FullName", shop.get("FullName"), "CardStockMake",
							h.get("CardStockMake"), "Address", shop.get("Address"), "Phone", shop.get("Phone")));
				}
			}
			return Soap.string("GetCardStock", Json.array(rows));
		});
		s.on("GetInfoByUserIDForAndroid", p -> {
			String user = p.get("UserID"), unit = p.get("CompanyID");
			Map<String, String> u = st.find("users", "AppUnitInfID", user);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			int last = -1;
			for (Map<String, String> car : st.where("cars", "CarOwnID", user)) {
				for (Map<String, String> card : st.where("cards", "UnitID", unit)) {
					if (card.get("CarID").equalsIgnoreCase(car.get("CarID"))) {
						last = rows.size();
					}
				}
				if (last < 0 && car.get("CarID").equals(u.get("carid"))) {
					last = rows.size();
				}
				rows.add(Store.row("CarID", car.get("CarID")));
			}
			// the car known at the shop, else the login plate, comes last: the app takes the last row
			if (last >= 0) {
				rows.add(rows.remove(last));
			}
			return Soap.dataset("GetInfoByUserIDForAndroid", rows);
		});
		s.on("ReceiveCardStock", p -> {
			Map<String, String> car = null;
			for (Map<String, String> c : st.table("cars")) {
				if (c.get("CarID").equalsIgnoreCase(p.get("CarId").trim())) {
					car = c;
				}
			}
			Map<String, String> c = st.find("coupons", "CardStockId", p.get("CardStockId"));
			if (car == null || c == null) {
				return Soap.string("ReceiveCardStock", "0");
			}
			String user = car.get("CarOwnID");
			Map<String, String> h = holding(st, user, c.get("CardStockId"));
			if (h != null && !"2".equals(h.get("State"))) {
				return Soap.string("ReceiveCardStock", "-1");
			}
			if (h != null) {
				h.put("State", "1");
				h.put("CarID", car.get("CarID"));
			} else if (Integer.parseInt(c.get("Remain")) <= 0) {
				return Soap.string("ReceiveCardStock", "2");
			} else {
				String id = st.nextId("carcoupons", "HoldID");
				c.put("Remain", String.valueOf(Integer.parseInt(c.get("Remain")) - 1));
				st.table("carcoupons").add(Store.row("HoldID", id, "CardStockId", c.get("CardStockId"), "UserID", user, "CarID", car.get("CarID"),
						"State", "1", "CardStockMake", String.format("CS%s-%06d", c.get("CardStockId"), Integer.parseInt(id))));
			}
			Map<String, String> u = st.find("users", "AppUnitInfID", user);
			Map<String, String> extra = Store.row("CardStockName", c.get("CardStockName"), "CardStockId", c.get("CardStockId"), "Mobile",
					u == null ? "" : u.get("Mobile"));
			Pushes.add(st, user, c.get("Unitid"), "优惠券", "恭喜您获得优惠券：" + c.get("CardStockName"), Json.object(extra), extra);
			return Soap.string("ReceiveCardStock", "1");
		});
	}

	/** The user's holding of the coupon stock, or null. */
	private static Map<String, String> holding(Store st, String user, String cardStockId) {
		for (Map<String, String> h : st.where("carcoupons", "UserID", user)) {
			if (cardStockId.equals(h.get("CardStockId"))) {
				return h;
			}
		}
		return null;
	}

	private static String state(Map<String, String> h, Map<String, String> c) {
		boolean expired = c.get("LimitDate").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0;
		return "1".equals(h.get("State")) && expired ? "4" : h.get("State");
	}

	/** The coupon's picture as the app names it (../path: the app drops the first two characters), served at /path. */
	private static String picUrl(Store st, Map<String, String> c) {
		picture(st, c.get("PicUrl").substring(2));
		return c.get("PicUrl");
	}

	private static void picture(Store st, String path) {
		if (!st.files.containsKey(path)) {
			st.files.put(path, Store.picture(0xf4511e));
		}
	}
}
