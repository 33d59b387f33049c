// Cards, packages, consumption records and reviews of the stand-in server (WEBMETHODS.md A18 A21-A24 A35 A36 F3-F7 F10 F13 F14 N2).
// Tables: combos / comboitems (each shop's package templates and their items), combocards / combocarditems (packages a customer owns,
// items left), combouses (use of an owned package), cards / cardlog (member card per plate and shop, its transactions),
// works / workitems (consumption records of a plate and their items), reviews (written here, one row per review; pictures in Store.files).
package appservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Cards {
	private Cards() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("getComboMForAndroid", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : st.where("combos", "UnitID", p.get("UnitID"))) {
				rows.add(Store.row("ComboName", c.get("ComboName"), "ComboMoney", c.get("ComboMoney"), "ComboMID", c.get("ComboMID"), "OperaterDt",
						c.get("OperaterDt")));
			}
			return Soap.dataset("getComboMForAndroid", rows);
		});
		s.on("getComboSByComboMidForAndroid", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> i : st.where("comboitems", "ComboMID", p.get("ComboMid"))) {
				boolean term = "期限".equals(i.get("BuyType"));
				rows.add(Store.row("ItemName", i.get("ItemName"), "BuyType", i.get("BuyType"), "Limits", term ? i.get("Limits") : null, "LimitUnit",
						term ? i.get("LimitUnit") : null, "ServiceTimes", term ? null : i.get("ServiceTimes")));
			}
			return Soap.dataset("getComboSByComboMidForAndroid", rows);
		});
		s.on("getComboSByCustomerIDForAndroid", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cc : st.where("combocards", "CustomerID", p.get("CustomerID"))) {
				Map<String, String> c = template(st, cc);
				rows.add(Store.row("ComboCardMID", cc.get("ComboCardMID"), "ComboName", c.get("ComboName"), "ComboMoney", c.get("ComboMoney")));
			}
			return Soap.dataset("getComboSByCustomerIDForAndroid", rows);
		});
		s.on("getComboSByCustomerID", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cc : st.where("combocards", "CustomerID", p.get("CustomerID"))) {
				Map<String, String> c = template(st, cc);
				Map<String, String> shop = st.find("shops", "CompanyInformationID", cc.get("UnitID"));
				rows.add(Store.row("ComboCardMID", cc.get("ComboCardMID"), "ComboName", c.get("ComboName"), "ComboMoney", c.get("ComboMoney"),
						"FullName", shop == null ? "" : shop.get("FullName"), "remark", cc.get("Remark")));
			}
			return Soap.string("getComboSByCustomerID", Json.array(rows));
		});
		s.on("getComboCardByCardMidForAndroid", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> cc = st.find("combocards", "ComboCardMID", p.get("ComboCardMid"));
			for (Map<String, String> i : st.where("combocarditems", "ComboCardMID", p.get("ComboCardMid"))) {
				boolean term = "期限".equals(i.get("BuyType"));
				rows.add(Store.row("ItemName", i.get("ItemName"), "BuyType", i.get("BuyType"), "UnitID", cc.get("UnitID"), "StopDt",
						term ? i.get("StopDt") : null, "ServiceTimes", term ? null : i.get("ServiceTimes")));
			}
			return Soap.dataset("getComboCardByCardMidForAndroid", rows);
		});
		s.on("AppGetCardPosi", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : st.where("cards", "UnitID", p.get("UnitID"))) {
				if (c.get("CarID").equalsIgnoreCase(p.get("CarID"))) {
					rows.add(Store.row("UnitID", c.get("UnitID"), "CarID", c.get("CarID"), "CardInfID", c.get("CardInfID"), "CardNum", c.get("CardNum"),
							"Position", c.get("Position")));
				}
			}
			return Soap.string("AppGetCardPosi", Json.array(rows));
		});
		s.on("AppGetComCard", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cc : st.where("combocards", "CardInfID", p.get("CardInfID"))) {
				Map<String, String> c = template(st, cc);
				rows.add(Store.row("ComboCardMID", cc.get("ComboCardMID"), "ComboName", c.get("ComboName"), "ComboMoney", c.get("ComboMoney"),
						"LimitData", cc.get("LimitData")));
			}
			return Soap.string("AppGetComCard", Json.array(rows));
		});
		s.on("AppGetComCardLis", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (owned(st, p.get("ComboCardMID"), p.get("UnitID"))) {
				for (Map<String, String> i : st.where("combocarditems", "ComboCardMID", p.get("ComboCardMID"))) {
					boolean term = "期限".equals(i.get("BuyType"));
					rows.add(Store.row("ItemName", i.get("ItemName"), "BuyType", i.get("BuyType"), "ServiceTimes",
							term ? "至" + i.get("StopDt").substring(0, 10) : i.get("ServiceTimes")));
				}
			}
			return Soap.string("AppGetComCardLis", Json.array(rows));
		});
		s.on("AppTCRel", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (owned(st, p.get("ComboCardMID"), p.get("UnitID"))) {
				for (Map<String, String> u : newest(st.where("combouses", "ComboCardMID", p.get("ComboCardMID")), "OperaterDt")) {
					rows.add(Store.row("ItemName", u.get("ItemName"), "RealNumber", u.get("RealNumber"), "OperaterDt", u.get("OperaterDt")));
				}
			}
			return Soap.string("AppTCRel", Json.array(rows));
		});
		s.on("AppKKRec", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Map<String, String> card = st.find("cards", "CardInfID", p.get("CardInfoID"));
			if (card != null && card.get("UnitID").equals(p.get("UnitID"))) {
				for (Map<String, String> l : newest(st.where("cardlog", "CardInfID", p.get("CardInfoID")), "BalanceDT")) {
					rows.add(Store.row("BalanceDT", l.get("BalanceDT"), "prepaycardpay", l.get("prepaycardpay"), "AccessType", l.get("AccessType")));
				}
			}
			return Soap.string("AppKKRec", Json.array(rows));
		});
		s.on("newGetConsumingRecordsForAndroid", p -> {
			List<Map<String, String>> works = new ArrayList<Map<String, String>>();
			for (Map<String, String> w : st.table("works")) {
				if (w.get("CarNumber").equalsIgnoreCase(p.get("carnum"))) {
					works.add(w);
				}
			}
			works = newest(works, "BalanceDT");
			int size = Integer.parseInt(p.get("PageSize")), from = (Integer.parseInt(p.get("PageIndex")) - 1) * size;
			List<Map<String, String>> page = new ArrayList<Map<String, String>>();
			for (int i = Math.max(from, 0); i < works.size() && i < from + size; i++) {
				Map<String, String> w = works.get(i);
				Map<String, String> shop = st.find("shops", "CompanyInformationID", w.get("UnitID"));
				page.add(Store.row("WorksMID", w.get("WorksMID"), "ShortName", shop == null ? "" : shop.get("ShortName"), "WillCash", w.get("WillCash"),
						"PayType", w.get("PayType"), "CashPay", w.get("CashPay"), "TransferPay", w.get("TransferPay"), "PrepayCardPay",
						w.get("PrepayCardPay"), "CouponPay", w.get("CouponPay"), "BrushPay", w.get("BrushPay"), "CarNumber", w.get("CarNumber"),
						"ctype", w.get("ctype"), "Remark", w.get("Remark"), "BalanceDT", w.get("BalanceDT")));
			}
			return Soap.string("newGetConsumingRecordsForAndroid", Json.array(page));
		});
		s.on("newgetConsumingRecordsByWorksNum", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> i : st.where("workitems", "WorksMID", p.get("WorksMID"))) {
				rows.add(Store.row("ItemName", i.get("ItemName"), "ItemAmount", i.get("ItemAmount"), "SumAmount", i.get("SumAmount"), "RealNumber",
						i.get("RealNumber")));
			}
			return Soap.list("newgetConsumingRecordsByWorksNum", rows);
		});
		s.on("GetDataFCarByWorksm", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (!p.get("worksmid").isEmpty()) {
				for (Map<String, String> r : st.where("reviews", "WorksMID", p.get("worksmid"))) {
					rows.add(Store.row("Picture", r.get("Picture"), "Content", r.get("Content")));
				}
			}
			return Soap.string("GetDataFCarByWorksm", Json.array(rows));
		});
		s.on("SetDataFCar", p -> Soap.string("SetDataFCar", review(st, p, p.get("UnitId"), "", "商家评价")));
		s.on("SetDataFCarNew", p -> Soap.string("SetDataFCarNew", review(st, p, p.get("UnitId"), "", "结算评价")));
		s.on("SetDataFCarByWorksm", p -> {
			Map<String, String> work = st.find("works", "WorksMID", p.get("worksmid"));
			if (work == null || !st.where("reviews", "WorksMID", p.get("worksmid")).isEmpty()) {
				return Soap.string("SetDataFCarByWorksm", "0");
			}
			return Soap.string("SetDataFCarByWorksm", review(st, p, work.get("UnitID"), work.get("WorksMID"), "消费评价"));
		});
	}

	/** Adds a review of the shop (its pictures stored and named in Picture); "1", or "0" when the shop or the text is missing. */
	private static String review(Store st, Map<String, String> p, String unit, String worksmid, String servicetype) {
		if (st.find("shops", "CompanyInformationID", unit) == null || p.get("Content").isEmpty()) {
			return "0";
		}
		StringBuilder pictures = new StringBuilder();
		for (String name : new String[] { "picture1", "picture2", "picture3" }) {
			byte[] picture = Base64.getMimeDecoder().decode(p.get(name));
			if (picture.length > 1) {
				pictures.append(pictures.length() > 0 ? "/" : "").append(st.putFile("", picture));
			}
		}
		st.table("reviews").add(Store.row("ReviewID", st.nextId("reviews", "ReviewID"), "UnitID", unit, "WorksMID", worksmid, "UserID",
				p.get("UserID"), "UserName", p.get("UserName"), "OperData", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "Content",
				p.get("Content"), "Picture", pictures.toString(), "Servicetype", servicetype, "Xingji", p.get("xingji")));
		return "1";
	}

	/** The shop's package template an owned package was bought from. */
	private static Map<String, String> template(Store st, Map<String, String> combocard) {
		return st.find("combos", "ComboMID", combocard.get("ComboMID"));
	}

	/** Whether the owned package exists and was bought at the shop. */
	private static boolean owned(Store st, String combocardmid, String unit) {
		Map<String, String> cc = st.find("combocards", "ComboCardMID", combocardmid);
		return cc != null && cc.get("UnitID").equals(unit);
	}

	/** The rows, newest first by a "yyyy-MM-dd HH:mm:ss" column. */
	private static List<Map<String, String>> newest(List<Map<String, String>> rows, String column) {
		rows.sort((a, b) -> b.get(column).compareTo(a.get(column)));
		return rows;
	}
}
