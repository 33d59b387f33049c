// Accounts of the stand-in server (WEBMETHODS.md A5 A6 A9 A10 A11 A37 N1): tables users, logins (UserID, Uid: the latest
// session of each user) and sms (each message sent, as an SMS gateway would deliver it).
package appservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Accounts {
	private Accounts() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("AppUserLoginByMobile_2015_03_02", p -> login(st, "AppUserLoginByMobile_2015_03_02",
				st.find("users", "Mobile", p.get("Telphone")), p.get("Pwd"), p.get("Uid")));
		s.on("AppUserLoginByCarID_2015_03_02", p -> login(st, "AppUserLoginByCarID_2015_03_02",
				ownerOfPlate(st, p.get("CarID")), p.get("Pwd"), p.get("Uid")));
		s.on("checkByMobile", p -> Soap.plain("checkByMobile", String.valueOf(st.where("users", "Mobile", p.get("Mobile")).size())));
		s.on("checkMobileAndCarID", p -> {
			boolean phone = st.find("users", "Mobile", p.get("Mobile")) != null;
			boolean plate = ownerOfPlate(st, p.get("CarID")) != null;
			return Soap.plain("checkMobileAndCarID", phone && plate ? "12" : phone ? "1" : plate ? "2" : "0");
		});
		s.on("CustomerAdd", p -> Soap.bodyIn("CustomerAdd", add(st, p.get("UserNameMoblie"), p.get("UserNameCarID").toUpperCase(), p.get("Password"))));
		s.on("newMobileMessageSend", p -> {
			if (p.get("Mobile").isEmpty()) {
				return Soap.plain("newMobileMessageSend", "0");
			}
			st.table("sms").add(Store.row("Mobile", p.get("Mobile"), "type", p.get("type"), "SendContent", p.get("SendContent"), "SendTime", now()));
			return Soap.plain("newMobileMessageSend", "1");
		});
		s.on("setPasswordByMobile", p -> {
			List<Map<String, String>> users = st.where("users", "Mobile", p.get("Mobile"));
			for (Map<String, String> u : users) {
				u.put("Password", p.get("Password"));
			}
			return Soap.plain("setPasswordByMobile", String.valueOf(users.size()));
		});
	}

	/** A wrong login gives "[]"; a right one starts a new session and pushes its id to the user's devices ("logged in elsewhere"). */
	private static String login(Store st, String method, Map<String, String> user, String password, String uid) {
		if (user == null || !user.get("Password").equals(password)) {
			return Soap.string(method, "[]");
		}
		String id = user.get("AppUnitInfID");
		Map<String, String> session = st.find("logins", "UserID", id);
		if (session == null) {
			st.table("logins").add(session = Store.row("UserID", id, "Uid", uid));
		}
		session.put("Uid", uid);
		Pushes.add(st, id, "", "", "", "", Store.row("Key", "UserLogin", "Values", uid));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(Store.row("AppUnitInfID", id, "Mobile", user.get("Mobile"), "carid", user.get("carid"), "Birthday", user.get("Birthday"),
				"Sex", user.get("Sex"), "CustomerName", user.get("CustomerName")));
		return Soap.string(method, Json.array(rows));
	}

	/** The user whose login plate or one of whose cars has this plate (any letter case), or null. */
	private static Map<String, String> ownerOfPlate(Store st, String plate) {
		if (plate.isEmpty()) {
			return null;
		}
		for (Map<String, String> u : st.table("users")) {
			if (plate.equalsIgnoreCase(u.get("carid"))) {
				return u;
			}
		}
		for (Map<String, String> car : st.table("cars")) {
			if (plate.equalsIgnoreCase(car.get("CarID"))) {
				return st.find("users", "AppUnitInfID", car.get("CarOwnID"));
			}
		}
		return null;
	}

	/** 0 created, -1 refused (a field missing), -2 mobile taken, -3 plate taken. */
	private static String add(Store st, String mobile, String plate, String password) {
		if (mobile.isEmpty() || plate.isEmpty() || password.isEmpty()) {
			return "-1";
		}
		if (st.find("users", "Mobile", mobile) != null) {
			return "-2";
		}
		if (ownerOfPlate(st, plate) != null) {
			return "-3";
		}
		String id = st.nextId("users", "AppUnitInfID");
		st.table("users").add(Store.row("AppUnitInfID", id, "Mobile", mobile, "Password", password, "carid", plate, "Birthday", "", "Sex", "",
				"CustomerName", ""));
		st.table("cars").add(Store.row("CarInfoID", st.nextId("cars", "CarInfoID"), "CarOwnID", id, "CarID", plate, "CarFramNum", "",
				"MotorNum", "", "CarBrand", "", "CarType", "", "BuyDT", "", "SafeLimitDT", "", "CurMileage", "", "CarColor", ""));
		return "0";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
