// The users' cars on the stand-in server (WEBMETHODS.md A3 A7 A8 A12 A46 N3 N4): table cars (CarOwnID = the user's AppUnitInfID) and
// table brands (BrandModelsID, Name, Parent: "" for a brand, else the brand id of a model; brands and models share one id space).
package appservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cars {
	private Cars() {
	}

	static void register(AppService s) {
		Store st = s.store;
		s.on("getAppUserCars", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> car : st.where("cars", "CarOwnID", p.get("AppUnitInfID"))) {
				rows.add(Store.row("CarInfoID", car.get("CarInfoID"), "CarID", car.get("CarID"), "CarFramNum", car.get("CarFramNum"), "MotorNum",
						car.get("MotorNum"), "CarBrand", car.get("CarBrand"), "CarType", car.get("CarType"), "BuyDT", car.get("BuyDT"), "SafeLimitDT",
						car.get("SafeLimitDT"), "CurMileage", car.get("CurMileage"), "CarColor", car.get("CarColor")));
			}
			return Soap.string("getAppUserCars", Json.array(rows));
		});
		s.on("addAppUserCars", p -> {
			Map<String, String> c = object(p.get("carJson"));
			String plate = c.get("CarID").toUpperCase();
			if (st.find("users", "AppUnitInfID", c.get("CarOwnID")) == null || plate.isEmpty() || plate(st, plate) != null) {
				return Soap.string("addAppUserCars", "False");
			}
			st.table("cars").add(Store.row("CarInfoID", st.nextId("cars", "CarInfoID"), "CarOwnID", c.get("CarOwnID"), "CarID", plate, "CarFramNum",
					c.get("CarFramNum"), "MotorNum", c.get("MotorNum"), "CarBrand", c.get("CarBrand"), "CarType", c.get("CarType"), "BuyDT",
					c.get("BuyDT"), "SafeLimitDT", c.get("SafeLimitDT"), "CurMileage", c.get("CurMileage"), "CarColor", c.get("CarColor")));
			return Soap.string("addAppUserCars", "True");
		});
		s.on("updateAppUserCars", p -> {
			Map<String, String> c = object(p.get("carJson"));
			Map<String, String> car = st.find("cars", "CarInfoID", c.get("carinfoid"));
			Map<String, String> other = plate(st, c.get("carid").toUpperCase());
			if (car == null || c.get("carid").isEmpty() || other != null && other != car) {
				return Soap.string("updateAppUserCars", "0");
			}
			String[] columns = { "CarID", "carid", "CarBrand", "carpinpai", "CarType", "chexing", "CarFramNum", "carframnum", "MotorNum",
					"carmotornum", "BuyDT", "buydate", "CurMileage", "curmileage", "CarColor", "carColor", "SafeLimitDT", "safedate" };
			for (int i = 0; i < columns.length; i += 2) {
				car.put(columns[i], c.get(columns[i + 1]));
			}
			car.put("CarID", car.get("CarID").toUpperCase());
			return Soap.string("updateAppUserCars", "1");
		});
		s.on("DeleteAppUserCar_2015_02_27", p -> {
			Map<String, String> car = st.find("cars", "CarInfoID", p.get("appcarinfoid"));
			if (car == null) {
				return Soap.string("DeleteAppUserCar_2015_02_27", "0");
			}
			st.table("cars").remove(car);
			st.table("queue").removeAll(st.where("queue", "CarInfoID", car.get("CarInfoID")));
			return Soap.string("DeleteAppUserCar_2015_02_27", "1");
		});
		s.on("getBrandList", p -> Soap.string("getBrandList", Json.array(brands(st, ""))));
		s.on("bindBrand", p -> Soap.string("bindBrand", Json.array(p.get("id").isEmpty() ? new ArrayList<Map<String, String>>() : brands(st, p.get("id")))));
		s.on("BrandName", p -> {
			Map<String, String> b = st.find("brands", "BrandModelsID", p.get("BrandModelsID"));
			return b == null ? Soap.none() : Soap.string("BrandName", b.get("Name"));
		});
	}

	private static List<Map<String, String>> brands(Store st, String parent) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : st.where("brands", "Parent", parent)) {
			rows.add(Store.row("BrandModelsID", b.get("BrandModelsID"), "Name", b.get("Name")));
		}
		return rows;
	}

	/** The car with this plate (any owner), or null. */
	private static Map<String, String> plate(Store st, String plate) {
		for (Map<String, String> car : st.table("cars")) {
			if (car.get("CarID").equalsIgnoreCase(plate)) {
				return car;
			}
		}
		return null;
	}

	/** The members of one flat JSON object as text; null, a missing member and the text "null" read as "". */
	private static Map<String, String> object(String json) {
		Map<String, String> m = new LinkedHashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null || "null".equals(v) ? "" : v;
			}
		};
		int[] at = { json.indexOf('{') + 1 };
		while (true) {
			skip(json, at);
			if (at[0] >= json.length() || json.charAt(at[0]) == '}') {
				return m;
			}
			String key = string(json, at);
			skip(json, at);
			at[0]++;
			skip(json, at);
			String value;
			if (json.charAt(at[0]) == '"') {
				value = string(json, at);
			} else {
				int end = at[0];
				while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) {
					end++;
				}
				value = json.substring(at[0], end).trim();
				at[0] = end;
			}
			m.put(key, value);
			skip(json, at);
			if (at[0] < json.length() && json.charAt(at[0]) == ',') {
				at[0]++;
			}
		}
	}

	private static void skip(String json, int[] at) {
		while (at[0] < json.length() && Character.isWhitespace(json.charAt(at[0]))) {
			at[0]++;
		}
	}

	private static String string(String json, int[] at) {
		StringBuilder sb = new StringBuilder();
		for (int i = at[0] + 1; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '"') {
				at[0] = i + 1;
				return sb.toString();
			}
			if (c == '\\') {
				c = json.charAt(++i);
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 't':
					c = '\t';
					break;
				case 'r':
					c = '\r';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case 'u':
					c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
					i += 4;
					break;
				default:
					break;
				}
			}
			sb.append(c);
		}
		throw new IllegalArgumentException("unterminated JSON string");
	}
}
