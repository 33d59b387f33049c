/*
 * Shows one car's details for editing, or collects a new car, and then saves it to a SOAP web
 * service. onCreate reads the intent extras. In edit mode, setcustommermsg fills the fields from
 * the passed CustomandCarmessage and starts two BrandName tasks that turn the stored brand and
 * model ids into the text of cartype. Picking a model runs through ListbyAZ, onActivityResult and
 * BindBrand, which replace the single entry in list with the new brand and model ids. On save the
 * plate is checked against fixed patterns, then AddCarid posts a full car JSON in add mode, or
 * IsnotAddcar posts a shorter update JSON in edit mode; the shared progress dialog is shown first
 * and dismissed on each rejection or in the server callback.
 */
package com.example.bradaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sortlistview.ListbyAZ;
import com.timepick.JudgeDate;
import com.timepick.ScreenInfo;
import com.timepick.WheelMain;
import com.zenvidor.analysis.ConnectToWebServerservice;
import com.zenvidor.analysis.CustomandCarmessage;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.myinterface.GetWebserverResult;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen that routes the back, delete, date, model and save controls through one onClick, switched
 * on view id.
 */
public class Mylovelycar extends Activity implements View.OnClickListener {
	private LinearLayout focusable;
	/**
	 * Car passed in by the caller, read in edit mode and for delete; getSerializableExtra returns
	 * null when the extra is absent, which add mode tolerates because it never reads it.
	 */
	private CustomandCarmessage customand;
	/**
	 * True selects add mode: the fields start empty, the delete icon is hidden and save goes to
	 * AddCarid instead of IsnotAddcar.
	 */
	private boolean isaddcar;
	/**
	 * One progress dialog reference shared by the save and model-lookup paths; each path creates a
	 * new one and overwrites this field.
	 */
	private progressDialogs dialog;
	private EditText carid;
	private TextView cartype;
	private EditText carframnum;
	private EditText carmotornum;
	private TextView carbuydt;
	private TextView baoxiandaoqi;
	private EditText curmileage;
	private TextView carcolor;
	/**
	 * Used to parse a date field's current text before the picker opens, matching the
	 * ten-character dates setcustommermsg writes.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Model choices returned by bindBrand; cleared before each lookup and shared by reference with
	 * CarAdapter and the item click handler.
	 */
	private ArrayList<Chexing> listbramname = new ArrayList<Chexing>();
	private LinearLayout paizhaomessage;
	private RelativeLayout changecarnum;
	/**
	 * Holds at most one BrandIds, the brand id and model id that save sends; setcustommermsg and
	 * the model dialog both clear it before adding.
	 */
	private ArrayList<BrandIds> list = new ArrayList<BrandIds>();
	/**
	 * Count passed by the caller; a value of one or less hides the delete icon.
	 */
	private int listsize;
	/**
	 * Model and brand ids copied from list in add mode and read by AddCarid; IsnotAddcar uses
	 * locals of the same names instead.
	 */
	private String chexing;
	private String cartypes;
	private ImageView refresh_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		setContentView(R.layout.mylovelycar);

		listsize = intent.getIntExtra("listsize", 0);
		customand = (CustomandCarmessage) intent
				.getSerializableExtra("customandCarmessage");
		isaddcar = intent.getBooleanExtra("isaddcar", false);

		// Findview must run before any visibility or text change below, since it assigns every
		// view field they use.
		Findview();

		if (listsize <= 1) {
			refresh_button.setVisibility(View.INVISIBLE);
		}

		// Add mode never fills the fields, so customand is not read on this path.
		if (isaddcar == true) {
			refresh_button.setVisibility(View.INVISIBLE);
		} else {
			setcustommermsg();
		}

	}

	/**
	 * 将传过来的自己的汽车信息展示在activity里面
	 */
	private void setcustommermsg() {

		// Each value is normalised below: ksoap2 renders an empty element as the text anyType{},
		// and the literal text null is treated the same, so both show as an empty field.
		String carBrands = customand.getCarBrand();
		String carTypes = customand.getCarType();
		String carids = customand.getCarid();
		String carFramNums = customand.getCarFramNum();
		String motorNums = customand.getMotorNum();
		String buyDTs = customand.getBuyDT();
		String safeLimitDTs = customand.getSafeLimitDT();
		String curMileages = customand.getCurMileage();
		String carcolors = customand.getCarcolor();
		if (carids.equals("anyType{}")) {
			carids = "";
		}
		if (carBrands.equals("anyType{}") || carBrands.equals("null")) {
			carBrands = "";
		}
		if (carTypes.equals("anyType{}") || carTypes.equals("null")) {
			carTypes = "";
		}
		if (carFramNums.equals("anyType{}") || carFramNums.equals("null")) {
			carFramNums = "";
		}
		if (motorNums.equals("anyType{}") || motorNums.equals("null")) {
			motorNums = "";
		}
		// Dates are cut to their first ten characters so the text has the yyyy-MM-dd form that
		// showTimepick parses; null or empty values pass through unchanged.
		if (buyDTs != null && !buyDTs.equals("")) {
			if (buyDTs.equals("anyType{}") || buyDTs.equals("null")) {
				buyDTs = "";
			} else {
				buyDTs = buyDTs.substring(0, 10);
			}
		}
		if (safeLimitDTs != null && !safeLimitDTs.equals("")
				&& !safeLimitDTs.equals("null")) {
			if (safeLimitDTs.equals("anyType{}")) {
				safeLimitDTs = "";
			} else {
				safeLimitDTs = safeLimitDTs.substring(0, 10);
			}
		}
		if (curMileages.equals("anyType{}") || curMileages.equals("null")) {
			curMileages = "";
		}
		if (carcolors.equals("anyType{}") || carcolors.equals("null")) {
			carcolors = "";
		}
		// Two lookups start together when a brand id exists: turn 1 resolves the brand id, turn 2
		// the model id, and each onPostExecute joins its name into cartype.
		if (!"".equals(carBrands) && carBrands != null
				&& !carBrands.equals("null")) {
			new BrandName(carBrands, 1).execute("");
			new BrandName(carTypes, 2).execute("");
		}

		carid.setText(carids);
		carframnum.setText(carFramNums);
		carmotornum.setText(motorNums);
		carbuydt.setText(buyDTs);
		curmileage.setText(curMileages);
		carcolor.setText(carcolors);
		baoxiandaoqi.setText(safeLimitDTs);
		// list is reset to the ids as loaded, so saving without picking a new model sends the
		// stored brand and model ids back.
		list.clear();
		BrandIds brandid = new BrandIds(carBrands, carTypes);
		list.add(brandid);
	}

	/**
	 * findviewbyid里面的方法
	 */
	private void Findview() {
		ImageView iv_orther = (ImageView) findViewById(R.id.iv_orther);
		iv_orther.setImageResource(R.drawable.regist_back);
		iv_orther.setOnClickListener(this);
		TextView tv_othershop = (TextView) findViewById(R.id.tv_othershop);
		tv_othershop.setText("我的爱车");

		// The header's right-hand icon is reused as the delete button.
		refresh_button = (ImageView) findViewById(R.id.refresh_button);
		refresh_button.setImageResource(R.drawable.deletewhite);
		refresh_button.setOnClickListener(this);

		TextView storemessage = (TextView) findViewById(R.id.storemessage);
		storemessage.setOnClickListener(this);
		focusable = (LinearLayout) findViewById(R.id.focusableforchange);

		paizhaomessage = (LinearLayout) findViewById(R.id.paizhaomessage);
		changecarnum = (RelativeLayout) findViewById(R.id.changecarnum);

		RelativeLayout rebuycardate = (RelativeLayout) findViewById(R.id.rebuycardate);// 点击弹出一个时间来选择时间
		rebuycardate.setOnClickListener(this);
		RelativeLayout rebaoxian = (RelativeLayout) findViewById(R.id.rebaoxian);// 点击弹出一个时间来选择时间
		rebaoxian.setOnClickListener(this);
		carid = (EditText) findViewById(R.id.carids);
		cartype = (TextView) findViewById(R.id.cartype);
		carframnum = (EditText) findViewById(R.id.carframnum);
		carmotornum = (EditText) findViewById(R.id.carmotornum);
		carbuydt = (TextView) findViewById(R.id.carbuydt);
		curmileage = (EditText) findViewById(R.id.curmileage);
		carcolor = (TextView) findViewById(R.id.carcolor);
		baoxiandaoqi = (TextView) findViewById(R.id.baoxiandaoqi);

		RelativeLayout carcypeselece = (RelativeLayout) findViewById(R.id.carcypeselece);
		carcypeselece.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opens the brand and model search; its result comes back through onActivityResult.
		case R.id.carcypeselece:
			Intent intent = new Intent(this, ListbyAZ.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.refresh_button:
			// Delete asks for confirmation first; only the positive button calls the service.
			new AlertDialog.Builder(Mylovelycar.this)
					.setTitle("确定删除该车辆吗？")
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									HashMap<String, String> hashmaps = new HashMap<String, String>();
									// The record to delete is identified by the CarInfoID of the
									// car passed in.
									hashmaps.put("appcarinfoid",
											customand.getCarInfoID());
									ConnectToWebServerservice connewebser = new ConnectToWebServerservice(
											"DeleteAppUserCar_2015_02_27",
											hashmaps,
											new GetWebserverResult.Getresult() {

												@Override
												public Void getresult(
														SoapObject result) {

													// Success is the string 1; a null result counts as
													// failure. On success the screen closes without
													// setting a result.
													if (result != null && result
															.getProperty(
																	"string")
															.toString()
															.equals("1")) {
														Toast.makeText(
																Mylovelycar.this,
																"删除成功",
																Toast.LENGTH_SHORT)
																.show();
														finish();
													} else {
														Toast.makeText(
																Mylovelycar.this,
																"删除失败",
																Toast.LENGTH_SHORT)
																.show();
													}

													return null;
												}
											});
									connewebser.execute("");

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		// Both date rows open the same picker, each writing into its own text view.
		case R.id.rebuycardate:
			showTimepick(carbuydt);
			break;
		case R.id.rebaoxian:
			showTimepick(baoxiandaoqi);
			break;
		case R.id.iv_orther:
			finish();
			break;
		case R.id.storemessage:// 点击保存
			String carids;
			// Owner id and unit id come from private preferences and default to empty text when
			// never stored.
			SharedPreferences sp = getSharedPreferences("touserid",
					MODE_PRIVATE);
			String carownid = sp.getString("userid", "");
			SharedPreferences spps = getSharedPreferences("nowcompany",
					MODE_PRIVATE);
			String companyid = spps.getString("companyid", "");
			if (isaddcar == true) {

				// The progress dialog is shown before validation, so every rejection path below
				// dismisses it before leaving.
				dialog = new progressDialogs(Mylovelycar.this, "数据加载中，请稍后...");
				dialog.progressbarLogin();
				carids = carid.getText().toString();
				// With no entry in list, both ids become the text null, which AddCarid later turns
				// into JSON null.
				if (list.size() > 0) {

					chexing = list.get(0).cheixngid;
					cartypes = list.get(0).brandid;

				} else {
					chexing = "null";
					cartypes = "null";
				}
				String carframnums = carframnum.getText().toString();
				String carmotornums = carmotornum.getText().toString();
				String carbuydts = carbuydt.getText().toString();
				String curmileages = curmileage.getText().toString();
				String color = carcolor.getText().toString();
				String baoxianlimitdate = baoxiandaoqi.getText().toString();
				// An empty mileage is sent as 0 and an empty model or brand id as 0; the other
				// fields keep their text as typed.
				if (curmileages.equals("")) {
					curmileages = "0";
				}
				if (carbuydts.equals("")) {
					carbuydts = "";
				}
				if (chexing.equals("")) {
					chexing = "0";
				}
				if (cartypes.equals("")) {
					cartypes = "0";
				}
				if (carframnums.equals("")) {
					carframnums = "";
				}

				if (carbuydts == null || "".equals(carbuydts)
						|| carbuydts.equals("")) {
					carbuydts = "";
				}
				if (baoxianlimitdate.equals("")) {
					baoxianlimitdate = "";
				}

				// A plate needs at least two characters before the checks below index into it.
				if (!(("").equals(carids) || carids.equals("")) && carids.length() > 1) {
					carids = carids.toUpperCase();
					String first = carids.substring(0, 1);// 判断前两位(也就是判断是否是正确的车牌号)
					String secound = carids.substring(1, 2);
					String third = carids.substring(2);
					// p_hanzi finds one CJK ideograph, p_pinyin matches letters only, p_alnum
					// letters and digits only, p_number digits only, and p_other is anchored only
					// at the start, so find tests just the first character.
					Pattern p_hanzi = Pattern.compile("[\u4E00-\u9FA5]");
					Pattern p_pinyin = Pattern.compile("^[A-Za-z]+$");
					Pattern p_alnum = Pattern.compile("^[a-zA-Z0-9]+$");
					Pattern p_number = Pattern.compile("^[0-9]*$");
					Pattern p_other = Pattern
							.compile("^[a-zA-Z0-9\u4E00-\u9FA5]");

					boolean is_hanzi = p_hanzi.matcher(first).find();
					boolean is_pinyin = p_pinyin.matcher(secound).find();
					boolean is_third = p_alnum.matcher(third).find();
					// Standard form: an ideograph, a letter, then letters or digits, seven
					// characters in all. For example an ideograph followed by a1b2c3 is
					// upper-cased to A1B2C3 and passes.
					if (is_hanzi == true && is_pinyin == true
							&& is_third == true && carids.length() == 7) {
						AddCarid(carownid, companyid, carids, carframnums,
								carmotornums, carbuydts, curmileages, color,
								baoxianlimitdate);

					} else {
						// Any other plate passes only if it starts with WJ and fits one of the two
						// forms below.
						String substring = carids.substring(0, 2);
						if (substring.equals("WJ") && carids.length() > 3) {
							// The two WJ forms are told apart by how many characters follow index
							// 4. WJ12AB123, nine characters, leaves AB123 after index 4 and 12 at
							// indexes 2 and 3, all digits, so it passes.
							String substring2 = carids.substring(4);
							if (substring2.length() == 5) {
								String substring3 = carids.substring(2, 4);
								boolean anyOne = p_number.matcher(substring3)
										.find();
								boolean anyTwo = p_other.matcher(substring2)
										.find();
								if (anyOne == true && anyTwo == true
										&& substring2.length() == 5) {

									AddCarid(carownid, companyid, carids,
											carframnums, carmotornums,
											carbuydts, curmileages, color,
											baoxianlimitdate);
								} else {
									Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
											Toast.LENGTH_SHORT).show();
									dialog.dismissthedialog();
									// break leaves the whole switch, so the change flag below is
									// not set for a rejected plate.
									break;
								}

							} else {
								// Second WJ form: an ideograph at index 2, then five characters.
								// WJ, an ideograph and AB123 make eight characters, so only four
								// follow index 4 and this branch checks the ideograph and AB123.
								String substring3 = carids.substring(2, 3);
								substring2 = carids.substring(3);
								boolean anyOne = p_hanzi.matcher(substring3)
										.find();
								boolean anyTwo = p_other.matcher(substring2)
										.find();
								if (anyTwo == true && anyOne == true
										&& substring2.length() == 5) {
									AddCarid(carownid, companyid, carids,
											carframnums, carmotornums,
											carbuydts, curmileages, color,
											baoxianlimitdate);

								} else {
									Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
											Toast.LENGTH_SHORT).show();
									dialog.dismissthedialog();
									break;
								}
							}

						} else {
							Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
									Toast.LENGTH_SHORT).show();
							dialog.dismissthedialog();
							break;
						}
					}
				} else {
					Toast.makeText(Mylovelycar.this, "请输入车牌号码",
							Toast.LENGTH_SHORT).show();
					dialog.dismissthedialog();
					break;
				}

			} else {

				// Edit mode validates and saves inside IsnotAddcar, which returns normally even
				// when it rejects the plate.
				IsnotAddcar();
			}
			// Reached after AddCarid in add mode and after every IsnotAddcar call in edit mode.
			IsAttrationChange ischanged = IsAttrationChange.getInstance();
			ischanged.setIsattchange(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the full car record as JSON text by concatenation; each user value passes through
	 * jsonText so quotes and backslashes are escaped, and the remaining fields are fixed literals.
	 */
	private void AddCarid(String carownid, String companyid, String carids,
			String carframnums, String carmotornums, String carbuydts,
			String curmileages, String color, String baoxianlimitdate) {
		String customandcar = "{\"Buyprice\":\"\",\"CarInfoID\":\"00000000-0000-0000-0000-000000000000\",\"CarOwnID\":\""
				+ jsonText(carownid)
				+ "\",\"CarID\":\""
				+ jsonText(carids.toUpperCase())
				+ "\",\"CarFramNum\":\""
				+ jsonText(carframnums)
				+ "\",\"CarBrand\":\""
				+ jsonText(cartypes)
				+ "\",\"CarType\":\""
				+ jsonText(chexing)
				+ "\",\"ServiceMileage\":null,\"BuyDT\":\""
				+ jsonText(carbuydts)
				+ "\",\"CurMileage\":\""
				+ jsonText(curmileages)
				+ "\",\"SafeLimitDT\":\""
				+ jsonText(baoxianlimitdate)
				+ "\",\"YearCheckInte\":\"\",\"MotorNum\":\""
				+ jsonText(carmotornums)
				+ "\",\"ServerDT\":\"\",\"Driver\":\"\",\"DriverPhone\":\"\",\"CarConfig\":\"\",\"CarTipDT\":null,\"CarTipDetail\":\"\",\"Remark\":\"\",\"OrderCode\":null,\"Valid\":\"false\",\"CarColor\":\""
				+ jsonText(color)
				+ "\",\"CancelDT\":null,\"CancelMan\":\"\",\"OperaterDt\":\"\",\"OperaterManID\":\"00000000-0000-0000-0000-000000000000\",\"OperaterMan\":\"App\",\"ModifyDt\":\"\",\"ModifyMan\":\"\",\"ServerNo\":\"\",\"SendType\":\"\",\"IsSend\":\"false\",\"ServiceDt\":\"\",\"YearCheckDT\":null,\"Brand\":\"\",\"ServiceUnit\":\"\",\"UnitID\":\""
				+ jsonText(companyid)
				+ "\",\"YinJian\":\"\",\"DriverPY\":\"\"}";
		// jsonText turns null into the bare word null, which lands between quotes; this replace
		// turns every quoted null into a JSON null, including both ids when list was empty in add
		// mode.
		customandcar = customandcar.replace("\"null\"", "null");
		HashMap hashmap = new HashMap();
		hashmap.put("carJson", customandcar);
		// The whole record is passed to the service as one string parameter named carJson.
		addusercar(hashmap);
	}

	/**
	 * Returns the value escaped as a JSON string body without its outer quotes, since callers add
	 * their own: for a"b, quote gives "a\"b" and the result is a\"b. Null returns the word null,
	 * which the caller's quotes turn into the text null.
	 */
	private static String jsonText(String value) {
		if (value == null) {
			return "null";
		}
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Calls addAppUserCars through ConnectToWebServerservice; the callback dismisses the shared
	 * dialog on every path.
	 */
	private void addusercar(HashMap hashmap) {
		ConnectToWebServerservice connectoweb = new ConnectToWebServerservice(
				"addAppUserCars", hashmap, new GetWebserverResult.Getresult() {

					@Override
					public Void getresult(SoapObject result) {
						if (result == null) {
							Toast.makeText(Mylovelycar.this, "请检查网络连接...",
									Toast.LENGTH_SHORT).show();
							dialog.dismissthedialog();
						} else {
							String toString = result.getProperty("string")
									.toString();
							// This service reports success as the string True, unlike the 1
							// checked for delete and update.
							if (toString.equals("True")) {
								Toast.makeText(Mylovelycar.this, "添加车辆成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Mylovelycar.this,
										SelectcarOfMine.class);
								// Result code 0 with an intent is set before finish, so the
								// calling screen's onActivityResult receives it.
								setResult(0, intent);
								finish();

							} else {
								Toast.makeText(Mylovelycar.this, "添加车辆失败",
										Toast.LENGTH_SHORT).show();
							}
							dialog.dismissthedialog();
						}
						return null;
					}
				});
		connectoweb.execute("");
	}

	/**
	 * Edit-mode save: reads the fields, validates the plate with the same rules as add mode, and
	 * sends an update JSON through UpdateAppUserCars.
	 */
	private void IsnotAddcar() {
		dialog = new progressDialogs(Mylovelycar.this, "数据加载中，请稍后...");
		dialog.progressbarLogin();
		String carids = carid.getText().toString();
		// In edit mode list always holds one entry, since onCreate runs setcustommermsg and the
		// model dialog only replaces it.
		String chexing = list.get(0).cheixngid;
		String cartypes = list.get(0).brandid;
		String carframnums = carframnum.getText().toString();
		String carmotornums = carmotornum.getText().toString();
		String carbuydts = carbuydt.getText().toString();
		String curmileages = curmileage.getText().toString();
		String color = carcolor.getText().toString();
		String baoxianlimitdate = baoxiandaoqi.getText().toString();
		String carInfoID = customand.getCarInfoID();
		if (curmileages.equals("")) {
			curmileages = "0";
		}
		// Empty date and frame fields become null here, unlike add mode; with no replace step,
		// jsonText then puts the text null inside quotes.
		if (carbuydts.equals("")) {
			carbuydts = null;
		}
		if (chexing.equals("")) {
			chexing = "0";
		}
		if (cartypes.equals("")) {
			cartypes = "0";
		}
		if (carframnums.equals("")) {
			carframnums = null;
		}

		if (carbuydts == null || "".equals(carbuydts) || carbuydts.equals("")) {
			carbuydts = null;
		}
		if (baoxianlimitdate.equals("")) {
			baoxianlimitdate = null;
		}

		// Fewer than two characters is treated as missing, since the checks below read indexes 0
		// and 1.
		if (("").equals(carids) || carids.equals("") || carids.length() < 2) {
			Toast.makeText(Mylovelycar.this, "请输入车牌号码", Toast.LENGTH_SHORT)
					.show();
			dialog.dismissthedialog();
		} else {

			carids = carids.toUpperCase();
			String first = carids.substring(0, 1);// 判断前两位(也就是判断是否是正确的车牌号)
			String secound = carids.substring(1, 2);
			String third = carids.substring(2);
			Pattern p_hanzi = Pattern.compile("[\u4E00-\u9FA5]");
			Pattern p_pinyin = Pattern.compile("^[A-Za-z]+$");
			Pattern p_alnum = Pattern.compile("^[a-zA-Z0-9]+$");
			Pattern p_number = Pattern.compile("^[0-9]*$");
			Pattern p_other = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9FA5]");
			boolean is_hanzi = p_hanzi.matcher(first).find();
			boolean is_pinyin = p_pinyin.matcher(secound).find();
			boolean is_third = p_alnum.matcher(third).find();
			if (is_hanzi == true && is_pinyin == true && is_third == true
					&& carids.length() == 7) {
				// The update payload has its own lower-case keys and carries the passed car's
				// CarInfoID as carinfoid.
				String jsonstring = "{\"carid\":\"" + jsonText(carids)
						+ "\",\"carpinpai\":\"" + jsonText(cartypes)
						+ "\",\"chexing\":\"" + jsonText(chexing)
						+ "\",\"carframnum\":\"" + jsonText(carframnums)
						+ "\",\"carmotornum\":\"" + jsonText(carmotornums)
						+ "\"," + "\"buydate\":\"" + jsonText(carbuydts)
						+ "\",\"curmileage\":\"" + jsonText(curmileages)
						+ "\",\"carColor\":\"" + jsonText(color)
						+ "\",\"safedate\":\"" + jsonText(baoxianlimitdate)
						+ "\",\"carinfoid\":\"" + jsonText(carInfoID) + "\"}";
				UpdateAppUserCars updateapp = new UpdateAppUserCars(
						jsonstring);
				updateapp.execute("");
			} else {
				String substring = carids.substring(0, 2);
				// Same two WJ forms as in the add path of onClick, each building the same update
				// JSON on success.
				if (substring.equals("WJ") && carids.length() > 3) {
					String substring2 = carids.substring(4);
					if (substring2.length() == 5) {
						String substring3 = carids.substring(2, 4);
						boolean anyOne = p_number.matcher(substring3).find();
						boolean anyTwo = p_other.matcher(substring2).find();
						if (anyOne == true && anyTwo == true
								&& substring2.length() == 5) {
							carids = carids.toUpperCase();
							String jsonstring = "{\"carid\":\"" + jsonText(carids)
									+ "\",\"carpinpai\":\"" + jsonText(cartypes)
									+ "\",\"chexing\":\"" + jsonText(chexing)
									+ "\",\"carframnum\":\"" + jsonText(carframnums)
									+ "\",\"carmotornum\":\"" + jsonText(carmotornums)
									+ "\"," + "\"buydate\":\"" + jsonText(carbuydts)
									+ "\",\"curmileage\":\"" + jsonText(curmileages)
									+ "\",\"carColor\":\"" + jsonText(color)
									+ "\",\"safedate\":\"" + jsonText(baoxianlimitdate)
									+ "\",\"carinfoid\":\"" + jsonText(carInfoID) + "\"}";

							UpdateAppUserCars updateapp = new UpdateAppUserCars(
									jsonstring);
							updateapp.execute("");

						} else {
							Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
									Toast.LENGTH_SHORT).show();
							dialog.dismissthedialog();
						}

					} else {

						String substring3 = carids.substring(2, 3);
						substring2 = carids.substring(3);
						boolean anyOne = p_hanzi.matcher(substring3).find();
						boolean anyTwo = p_other.matcher(substring2).find();
						if (anyTwo == true && anyOne == true
								&& substring2.length() == 5) {
							carids = carids.toUpperCase();
							String jsonstring = "{\"carid\":\"" + jsonText(carids)
									+ "\",\"carpinpai\":\"" + jsonText(cartypes)
									+ "\",\"chexing\":\"" + jsonText(chexing)
									+ "\",\"carframnum\":\"" + jsonText(carframnums)
									+ "\",\"carmotornum\":\"" + jsonText(carmotornums)
									+ "\"," + "\"buydate\":\"" + jsonText(carbuydts)
									+ "\",\"curmileage\":\"" + jsonText(curmileages)
									+ "\",\"carColor\":\"" + jsonText(color)
									+ "\",\"safedate\":\"" + jsonText(baoxianlimitdate)
									+ "\",\"carinfoid\":\"" + jsonText(carInfoID) + "\"}";
							UpdateAppUserCars updateapp = new UpdateAppUserCars(
									jsonstring);
							updateapp.execute("");

						} else {
							Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
									Toast.LENGTH_SHORT).show();
							dialog.dismissthedialog();
						}
					}

				} else {
					Toast.makeText(Mylovelycar.this, "请输入正确的车牌号",
							Toast.LENGTH_SHORT).show();
					dialog.dismissthedialog();
				}

			}
		}
	}

	/**
	 * 重写onActivityResult方法，传过来的参数，做最外层的textview显示使用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 is handled and the request code is ignored; RESULT_CANCELED is also
		// 0, so a return without data is skipped by the null check.
		switch (resultCode) {
		case 0:
			if (data != null) {
				String carname = data.getStringExtra("carname");
				String brandmodelsid = data.getStringExtra("brandmodelsid");
				dialog = new progressDialogs(Mylovelycar.this, "数据加载中，请稍后...");
				dialog.progressbarLogin();
				// BindBrand loads the models of the chosen brand and then opens a list to pick
				// one.
				BindBrand getbrand = new BindBrand(carname, brandmodelsid);
				getbrand.execute("");
			}
			break;
		}
	}

	/**
	 * 点击弹出一个时间选择的dialog，内部有三个滚轮来实现时间的选择，点击确定将选择的时间设置到该控件上
	 * 
	 * @param textview
	 */
	public void showTimepick(final TextView textview) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = textview.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// The wheels start at the field's current date when it parses as yyyy-MM-dd, otherwise at
		// today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button writes back, using the text WheelMain formats.
						textview.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 几个异步加载获取车类型的方法,第一个里面当车型是从列表中点击过来时 根据这个id获取车型的名称
	 *
	 */
	class BrandName extends AsyncTask<String, Void, String> {

		private String brandids;
		/**
		 * Text of the response's string property, or null when the call threw or returned no
		 * response.
		 */
		private String property;
		/**
		 * 1 for a brand id, 2 for a model id; decides which side of the dash the name goes.
		 */
		private int turn;

		public BrandName(String carBrands, int turn) {
			this.brandids = carBrands;
			this.turn = turn;
		}

		@Override
		protected String doInBackground(String... params) {
			// Calls BrandName with BrandModelsID on the AsyncTask background thread; IO and parse
			// errors are only printed, leaving property null.
			SoapObject soapObject = new SoapObject(
					"http://appservice.example/",
					"BrandName");
			soapObject.addProperty("BrandModelsID", brandids);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 base64 = new MarshalBase64();
			base64.register(envelope);
			String url = "http://www.carservice.example:8006/AppService/AppService.asmx";
			AndroidHttpTransport http = new AndroidHttpTransport(url);
			try {
				http.call("http://appservice.example/BrandName",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject sos = (SoapObject) envelope.getResponse();
					property = sos.getProperty("string").toString();

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return property;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Turn 1 puts its name before any existing text and turn 2 after it, so both finishing
			// orders give brand-model: if model name M arrives first, brand B makes B-M; if B
			// arrives first, M is appended to give B-M.
			if (turn == 1) {
				if (property != null && !"".equals(property)
						&& !property.equals("")) {
					String cartypename = cartype.getText().toString();
					if (cartypename == "" || "".equals(cartypename)
							|| cartypename.equals("")) {
						cartype.setText(property);
					} else {
						cartype.setText(property + "-" + cartypename);
					}

				} else {
					// An empty brand lookup clears cartype, while an empty model lookup leaves it
					// unchanged.
					cartype.setText("");
				}

			} else {

				if (property != null && !"".equals(property)
						&& !property.equals("")) {
					String cartypename = cartype.getText().toString();
					if (cartypename == "" || "".equals(cartypename)
							|| cartypename.equals("")) {
						cartype.setText(property);
					} else {
						cartype.setText(cartypename + "-" + property);
					}
				}
			}
		}
	}

	/**
	 * 点击进入一个新的搜索框选择车型，点击之后绑定一下车型的id，获取一个具体车型，之后可以通过id获取到具体的车型
	 *
	 */
	private class BindBrand extends AsyncTask<String, Void, String> {
		private String property;
		String brandnames;
		String brandmodelsids;

		public BindBrand(String carname, String brandmodelsid) {
			this.brandnames = carname;
			this.brandmodelsids = brandmodelsid;
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared before the call so the dialog lists only this brand's models.
			listbramname.clear();
			SoapObject soapObject = new SoapObject(
					"http://appservice.example/", "bindBrand");
			soapObject.addProperty("id", brandmodelsids);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 base64 = new MarshalBase64();
			base64.register(envelope);
			String url = "http://www.carservice.example:8006/AppService/AppService.asmx";
			AndroidHttpTransport http = new AndroidHttpTransport(url);
			try {
				http.call("http://appservice.example/bindBrand",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject sos = (SoapObject) envelope.getResponse();
					property = sos.getProperty("string").toString();

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return property;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismissthedialog();
			// A null property means the call gave nothing usable; the progress dialog was already
			// dismissed above.
			if (property == null) {
				Toast.makeText(Mylovelycar.this, "请检查网络连接...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Fills listbramname from the JSON array before the adapter reads it.
			getjsonmessage(property);
			final AlertDialog dialogs = new AlertDialog.Builder(Mylovelycar.this)
					.create();
			dialogs.show();
			Window window = dialogs.getWindow();
			// setContentView comes after show because AlertDialog installs its own content when
			// first shown, which would replace a layout set earlier.
			window.setContentView(R.layout.shrew_exit_dialog);
			TextView tv_title = (TextView) window
					.findViewById(R.id.cartpetitle);
			tv_title.setText("车型");
			ListView dialoglistview = (ListView) window
					.findViewById(R.id.dialoglistview);
			CarAdapter adapter = new CarAdapter(listbramname);
			dialoglistview.setAdapter(adapter);
			dialoglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Picking a row shows the brand name, a dash and the model name, and replaces
					// list with the brand id and the chosen model id, which save then sends.
					String chexingname = listbramname.get(position).chexingname;
					cartype.setText(brandnames + "-" + chexingname);
					dialogs.dismiss();
					list.clear();
					BrandIds brandid = new BrandIds(brandmodelsids,
							listbramname.get(position).chexingid);
					list.add(brandid);
				}
			});
		}

		/**
		 * Expects a JSON array of objects with BrandModelsID and Name; a parse error stops the
		 * loop and keeps the entries already added.
		 */
		private void getjsonmessage(String jsonText) {
			try {
				JSONArray texts = new JSONArray(jsonText);
				for (int i = 0; i < texts.length(); i++) {
					JSONObject object = texts.getJSONObject(i);
					String chexingid = object.getString("BrandModelsID");
					String chexingname = object.getString("Name");
					Chexing chexing = new Chexing(chexingid, chexingname);
					listbramname.add(chexing);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the same list object as listbramname, so entries added later show on the next redraw.
	 */
	class CarAdapter extends BaseAdapter {
		private ArrayList<Chexing> lists;
		private View inflate;

		public CarAdapter(ArrayList<Chexing> listbramname) {
			this.lists = listbramname;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public String getItem(int position) {
			// getItem and getItemId are not used for selection; the click handler reads
			// listbramname by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			inflate = getLayoutInflater().inflate(R.layout.carlistfor1, null);
			TextView cartypelist = (TextView) inflate
					.findViewById(R.id.cartypelist);
			cartypelist.setText(lists.get(position).chexingname);

			return inflate;
		}
	}

	/**
	 * One model choice from bindBrand: its id and its display name.
	 */
	class Chexing {
		String chexingid;
		String chexingname;

		public Chexing(String chexingid, String chexingname) {
			this.chexingid = chexingid;
			this.chexingname = chexingname;
		}
	}

	/**
	 * Brand id and model id for saving; cheixngid holds the model id.
	 */
	class BrandIds {
		String brandid;
		String cheixngid;

		public BrandIds(String brandid, String cheixngid) {
			this.brandid = brandid;
			this.cheixngid = cheixngid;

		}
	}

	/**
	 * Sends the edit-mode JSON to updateAppUserCars on a background thread and reports the outcome
	 * on the main thread.
	 */
	class UpdateAppUserCars extends AsyncTask<String, Void, String> {
		String carjson;
		private String property;

		public UpdateAppUserCars(String jsonstring) {
			this.carjson = jsonstring;
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject soapObject = new SoapObject(
					"http://appservice.example/",
					"updateAppUserCars");
			// The JSON text built by IsnotAddcar travels as the single carJson parameter.
			soapObject.addProperty("carJson", carjson);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			MarshalBase64 base64 = new MarshalBase64();
			base64.register(envelope);
			String url = "http://www.carservice.example:8006/AppService/AppService.asmx";
			AndroidHttpTransport http = new AndroidHttpTransport(url);
			try {
				http.call(
						"http://appservice.example/updateAppUserCars",
						envelope);
				if (envelope.getResponse() != null) {
					SoapObject sos = (SoapObject) envelope.getResponse();
					property = sos.getProperty("string").toString();

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return property;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the string 1 counts as success; a null result is reported as failure too, and
			// the shared dialog is dismissed on every path.
			if (result != null) {
				if (result.equals("1")) {
					Toast.makeText(Mylovelycar.this, "修改资料成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Mylovelycar.this, "修改资料失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Mylovelycar.this, "修改资料失败", Toast.LENGTH_SHORT)
						.show();
			}
			dialog.dismissthedialog();
		}
	}
}
