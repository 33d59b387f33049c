// The queue area of the stand-in server (WEBMETHODS.md A16 A27 A28 A30 A33 A34 A38-A42): the member page of a followed shop and the
// shop's live boards. Tables: bays (cars in the bays now), queue (tickets in order), queuenotify (notify-me requests of a full queue),
// washstats (per shop that takes bookings: queue cells, today's count and average minutes), pastcustomers (the shops' own records).
package appservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Queue {
	private Queue() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("GetInfoByUserID", p -> Soap.string("GetInfoByUserID", Json.array(member(st, p.get("UserID"), p.get("CompanyID")))));
		s.on("GetCarListByCustomerId", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> car : st.where("cars", "CarOwnID", p.get("CustomerID"))) {
				rows.add(Store.row("CarInfoID", car.get("CarInfoID"), "CarID", car.get("CarID")));
			}
			return Soap.string("GetCarListByCustomerId", Json.array(rows));
		});
		s.on("GetWorksCurstateList1New", p -> {
			if (stats(st, p.get("UnitID")) == null) {
				return Soap.none();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> bay : st.where("bays", "UnitID", p.get("UnitID"))) {
				rows.add(Store.row("CarID", bay.get("CarID"), "CurStateApp", bay.get("CurStateApp"), "WorkEndDate", today() + " " + bay.get("Start")));
			}
			return Soap.string("GetWorksCurstateList1New", Json.array(rows));
		});
		s.on("GetPaihaoListNew", p -> {
			if (stats(st, p.get("UnitID")) == null) {
				return Soap.none();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : st.where("queue", "UnitID", p.get("UnitID"))) {
				boolean mine = !p.get("CarInfoId").isEmpty() && p.get("CarInfoId").equals(t.get("CarInfoID"));
				rows.add(Store.row("RowNumber", String.valueOf(rows.size() + 1), "CarID", t.get("CarID"), "isyuyue", t.get("isyuyue"),
						"iscarowner", mine ? "True" : "False", "timeout", t.get("timeout")));
			}
			return Soap.string("GetPaihaoListNew", Json.array(rows));
		});
		s.on("GetWashCarAvgTime", p -> {
			Map<String, String> w = stats(st, p.get("UnitID"));
			return w == null ? Soap.none()
					: Soap.string("GetWashCarAvgTime", Json.array(list(Store.row("avgdt", w.get("avgdt"), "sumcount", w.get("sumcount")))));
		});
		s.on("PaiHaoAble202New", p -> {
			String unit = p.get("UnitID");
			if (stats(st, unit) == null) {
				return Soap.string("PaiHaoAble202New", "该商家暂停排号");
			}
			if (st.find("cars", "CarInfoID", p.get("CarInfoId")) == null) {
				return Soap.string("PaiHaoAble202New", "请先选择车辆");
			}
			String answer = ticket(st, unit, p.get("CarInfoId")) != null ? "已排号" : full(st, unit) ? "满号" : "有号";
			return Soap.string("PaiHaoAble202New", answer);
		});
		s.on("PaiHaoinfo", p -> {
			String unit = p.get("unitid");
			Map<String, String> w = stats(st, unit);
			if (w == null) {
				return Soap.none();
			}
			Map<String, String> shop = st.find("shops", "CompanyInformationID", unit);
			int waiting = st.where("queue", "UnitID", unit).size();
			return Soap.string("PaiHaoinfo", Json.array(list(Store.row("companyinformationid", unit, "FullName", shop.get("FullName"),
					"WorkPlaceCount", shop.get("gongwei"), "nowtime", now(), "washtime", w.get("avgdt"), "waitWashCar", String.valueOf(waiting),
					"washtimesum", String.valueOf(minutes(st, unit, waiting)), "PaiHaoCount", w.get("PaiHaoCount"), "lastHao",
					String.valueOf(waiting)))));
		});
		s.on("PaiHaoSaveNew", p -> Soap.string("PaiHaoSaveNew", Json.object(save(st, p.get("UnitID"), p.get("CarInfoId"), p.get("mobile")))));
		s.on("PaiHaoDeleteNew", p -> {
			Map<String, String> t = ticket(st, p.get("UnitID"), p.get("CarInfoId"));
			if (t != null) {
				leave(st, t);
			}
			return Soap.plain("PaiHaoDeleteNew", t != null ? "1" : "0");
		});
		s.on("PaiHaoDelete", p -> {
			int n = 0;
			for (Map<String, String> car : st.where("cars", "CarOwnID", p.get("appuserid"))) {
				Map<String, String> ask = notifyRequest(st, p.get("UnitID"), car.get("CarInfoID"));
				if (ask != null) {
					st.table("queuenotify").remove(ask);
					n++;
				}
				Map<String, String> t = ticket(st, p.get("UnitID"), car.get("CarInfoID"));
				if (t != null) {
					leave(st, t);
					n++;
				}
			}
			return Soap.plain("PaiHaoDelete", n > 0 ? "1" : "0");
		});
		s.on("GetCompanyUnitIDNew_2015_02_26", p -> Soap.string("GetCompanyUnitIDNew_2015_02_26", Json.array(pastShops(st, p.get("StrUserID")))));
	}

	/** The shop calls the next car of its queue into a bay (finishing the longest-running car when every bay is taken). */
	public static void serveNext(Store st, String unit) {
		List<Map<String, String>> queue = st.where("queue", "UnitID", unit);
		if (queue.isEmpty()) {
			return;
		}
		List<Map<String, String>> bays = st.where("bays", "UnitID", unit);
		Map<String, String> shop = st.find("shops", "CompanyInformationID", unit);
		if (bays.size() >= Integer.parseInt(shop.get("gongwei"))) {
			st.table("bays").remove(bays.get(0));
			Map<String, String> w = stats(st, unit);
			w.put("sumcount", String.valueOf(Integer.parseInt(w.get("sumcount")) + 1));
		}
		Map<String, String> next = queue.get(0);
		st.table("bays").add(Store.row("UnitID", unit, "CarID", next.get("CarID"), "CurStateApp", "施工中", "Start", time()));
		leave(st, next);
	}

	/** The shop cancels a car's number (e.g. its kept minutes ran out) and tells the owner. */
	public static void cancel(Store st, String unit, String carInfoId) {
		Map<String, String> t = ticket(st, unit, carInfoId);
		String user = owner(st, carInfoId);
		if (t != null && user != null) {
			leave(st, t);
			Pushes.add(st, user, unit, "排号", "您的排号已取消", "您的排号已取消", Store.row("Key", "PaiHaoCancel", "Values", "您的排号已取消", "Cn",
					st.find("shops", "CompanyInformationID", unit).get("FullName")));
		}
	}

	/** One element per car of the user, the car with a card at the shop first (WEBMETHODS.md A28). */
	private static List<Map<String, String>> member(Store st, String user, String unit) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> shop = st.find("shops", "CompanyInformationID", unit);
		if (shop == null) {
			return rows;
		}
		Map<String, String> w = stats(st, unit);
		for (Map<String, String> car : st.where("cars", "CarOwnID", user)) {
			Map<String, String> card = null;
			for (Map<String, String> c : st.where("cards", "UnitID", unit)) {
				if (c.get("CarID").equalsIgnoreCase(car.get("CarID"))) {
					card = c;
				}
			}
			Map<String, String> row = Store.row("CarID", car.get("CarID"), "CarInfoID", car.get("CarInfoID"), "ShortName", shop.get("ShortName"),
					"companyAddress", shop.get("Address"), "gongwei", shop.get("gongwei"), "waitshigong",
					String.valueOf(st.where("queue", "UnitID", unit).size()), "identification", shop.get("identification"), "Position",
					card == null ? "0" : card.get("Position"), "Phone", shop.get("Phone"), "businessdt", shop.get("businessdt"), "CarOwnID", user,
					"ischeck", shop.get("ischeck"), "mycomboname", card == null ? "" : card.get("CardName"), "comboname",
					shop.get("attentionstock"), "cardstockname", shop.get("cardstockname"), "shigonging",
					String.valueOf(st.where("bays", "UnitID", unit).size()), "BlendMode", shop.get("BlendMode"), "PaiHaoCount",
					w == null ? "0" : w.get("PaiHaoCount"));
			rows.add(card != null ? 0 : rows.size(), row);
		}
		return rows;
	}

	/** Takes a number, or (queue full) records a notify-me request; a car that holds a number gets its ticket back (A42). */
	private static Map<String, String> save(Store st, String unit, String carInfoId, String mobile) {
		Map<String, String> reply = Store.row("yujitime", "", "Operaterdt", "", "washtimesum", "", "waitWashCar", "", "message", "");
		Map<String, String> car = st.find("cars", "CarInfoID", carInfoId);
		if (stats(st, unit) == null) {
			reply.put("message", "该商家暂停排号");
			return reply;
		}
		if (car == null) {
			reply.put("message", "请先选择车辆");
			return reply;
		}
		Map<String, String> t = ticket(st, unit, carInfoId);
		if (t == null && full(st, unit)) {
			if (notifyRequest(st, unit, carInfoId) == null) {
				st.table("queuenotify").add(Store.row("UnitID", unit, "CarInfoID", carInfoId, "Mobile", mobile, "Told", "false"));
			}
			reply.put("message", "当前排号已满，有空号时将通知您");
			return reply;
		}
		if (t == null) {
			t = Store.row("TicketID", st.nextId("queue", "TicketID"), "UnitID", unit, "CarInfoID", carInfoId, "CarID", car.get("CarID"), "Mobile",
					mobile, "isyuyue", "True", "Taken", time(), "timeout", "");
			st.table("queue").add(t);
			board(st, unit);
			Map<String, String> ask = notifyRequest(st, unit, carInfoId);
			if (ask != null) {
				st.table("queuenotify").remove(ask);
			}
		}
		int ahead = st.where("queue", "UnitID", unit).indexOf(t);
		int wait = minutes(st, unit, ahead);
		reply.put("yujitime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + wait * 60000L)));
		reply.put("Operaterdt", today() + " " + t.get("Taken"));
		reply.put("washtimesum", String.valueOf(wait));
		reply.put("waitWashCar", String.valueOf(ahead));
		reply.put("message", "成功");
		return reply;
	}

	/** A ticket leaves the queue: the app users behind it hear how far they are, a notify-me request hears of the free number. */
	private static void leave(Store st, Map<String, String> ticket) {
		String unit = ticket.get("UnitID");
		int from = st.where("queue", "UnitID", unit).indexOf(ticket);
		st.table("queue").remove(ticket);
		board(st, unit);
		Map<String, String> shop = st.find("shops", "CompanyInformationID", unit);
		List<Map<String, String>> queue = st.where("queue", "UnitID", unit);
		for (int i = from; i < queue.size(); i++) {
			String user = owner(st, queue.get(i).get("CarInfoID"));
			if (user != null) {
				String text = "您前面还有" + i + "位等待洗车，预计" + minutes(st, unit, i) + "分钟可以安排您洗车";
				Pushes.add(st, user, unit, "排号", text, text, Store.row("Key", "排号", "Values", i + "," + minutes(st, unit, i), "Cn", shop.get("FullName")));
			}
		}
		if (!full(st, unit)) {
			for (Map<String, String> ask : st.where("queuenotify", "UnitID", unit)) {
				String user = owner(st, ask.get("CarInfoID"));
				if (user != null && "false".equals(ask.get("Told"))) {
					ask.put("Told", "true");
					Pushes.add(st, user, unit, "排号", "您预约的洗车已经有空号！", "您预约的洗车已经有空号！",
							Store.row("Key", "排号1", "Values", "", "Cn", shop.get("FullName")));
				}
			}
		}
	}

	/** The shop's queue changed: its followers' boards reload on the signal, which stays out of their message lists. */
	private static void board(Store st, String unit) {
		for (Map<String, String> f : st.where("follows", "CompanyInfoID", unit)) {
			Pushes.add(st, f.get("UserID"), unit, "", "", "", Store.row("Key", "PaiHao", "Values", unit));
		}
	}

	/** Shops whose own records hold the user's mobile or plates and that the user does not follow, by kind of match (A27). */
	private static List<Map<String, String>> pastShops(Store st, String userId) {
		Map<String, String> user = st.find("users", "AppUnitInfID", userId);
		Map<String, StringBuilder> byType = new LinkedHashMap<String, StringBuilder>();
		if (user == null) {
			return new ArrayList<Map<String, String>>();
		}
		List<String> plates = new ArrayList<String>();
		for (Map<String, String> car : st.where("cars", "CarOwnID", userId)) {
			plates.add(car.get("CarID"));
		}
		for (Map<String, String> r : st.table("pastcustomers")) {
			boolean followed = false;
			for (Map<String, String> f : st.where("follows", "UserID", userId)) {
				followed |= f.get("CompanyInfoID").equals(r.get("UnitID"));
			}
			boolean phone = r.get("Mobile").equals(user.get("Mobile"));
			boolean plate = plates.contains(r.get("CarID"));
			Map<String, String> shop = st.find("shops", "CompanyInformationID", r.get("UnitID"));
			if (followed || shop == null || !(phone || plate)) {
				continue;
			}
			String type = phone && plate ? "A" : phone ? "B" : "C";
			if (!byType.containsKey(type)) {
				byType.put(type, new StringBuilder());
			}
			if (byType.get(type).indexOf(shop.get("FullName") + "/") < 0) {
				byType.get(type).append(shop.get("FullName")).append('/');
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
			rows.add(Store.row("Type", e.getKey(), "Message", e.getValue().toString()));
		}
		return rows;
	}

	/** Minutes until a car with this many cars ahead gets a bay: free bays first, then one average wash per round of all bays. */
	private static int minutes(Store st, String unit, int ahead) {
		int bays = Integer.parseInt(st.find("shops", "CompanyInformationID", unit).get("gongwei"));
		int free = bays - st.where("bays", "UnitID", unit).size();
		return ahead < free ? 0 : ((ahead - free) / bays + 1) * Integer.parseInt(stats(st, unit).get("avgdt"));
	}

	/** The queue settings of a shop that takes bookings (BlendMode "2"), or null. */
	private static Map<String, String> stats(Store st, String unit) {
		Map<String, String> shop = st.find("shops", "CompanyInformationID", unit);
		return shop == null || !"2".equals(shop.get("BlendMode")) ? null : st.find("washstats", "UnitID", unit);
	}

	private static boolean full(Store st, String unit) {
		return st.where("queue", "UnitID", unit).size() >= Integer.parseInt(stats(st, unit).get("PaiHaoCount"));
	}

	private static Map<String, String> ticket(Store st, String unit, String carInfoId) {
		for (Map<String, String> t : st.where("queue", "UnitID", unit)) {
			if (!carInfoId.isEmpty() && carInfoId.equals(t.get("CarInfoID"))) {
				return t;
			}
		}
		return null;
	}

	private static Map<String, String> notifyRequest(Store st, String unit, String carInfoId) {
		for (Map<String, String> r : st.where("queuenotify", "UnitID", unit)) {
			if (carInfoId.equals(r.get("CarInfoID"))) {
				return r;
			}
		}
		return null;
	}

	private static String owner(Store st, String carInfoId) {
		Map<String, String> car = carInfoId.isEmpty() ? null : st.find("cars", "CarInfoID", carInfoId);
		return car == null ? null : car.get("CarOwnID");
	}

	private static List<Map<String, String>> list(Map<String, String> row) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row);
		return rows;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String time() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	private static String now() {
		return today() + " " + time();
	}
}
