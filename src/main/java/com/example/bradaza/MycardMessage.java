/*
 * Shows one vehicle card's balance and its combos, each with its item list, and on tap the card's
 * transaction records or one combo's records. The startup chain starts in onCreate with
 * GetcardMoney. Its reply sets cardInfID and the balance, then calls GetComboMsg. That reply fills
 * list_combo and asks for each combo's item list. Once combolisthash holds one entry per combo,
 * ComboAdapter is bound. The adapters read the activity's lists and maps, and
 * setListViewHeightBasedOnChildren gives each list a fixed height that fits every row.
 */
package com.example.bradaza;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.analysis.ConnectToWebServerfast;
import com.zenvidor.analysis.progressDialogs;
import com.welmerix.dataclass.CardRecord;
import com.welmerix.dataclass.CombocardList;
import com.welmerix.dataclass.IsAttrationChange;
import com.welmerix.dataclass.KanePacka;
import com.welmerix.dataclass.MycardCombo;
import com.welmerix.myinterface.GetWebserverResult.Getresult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class MycardMessage extends Activity implements OnClickListener{
	private ImageView cardrecordupordown;
	/**
	 * True means the next tap on showmessage fetches and shows the card records; false means it
	 * hides them.
	 */
	private boolean isshowingmessage = true;
	/**
	 * One flag for every combo row, so expanding any row makes the next tap on any row take the
	 * collapse branch.
	 */
	private boolean iscombomessage = true;
	private RelativeLayout showmessage;
	private ListView combolistview;
	private ListView cardrecordlistview;
	private progressDialogs progredialog;
	private TextView nowmymoney;
	/**
	 * Read from the "unitids" extra and sent as UnitID with every request except AppGetComCard.
	 */
	private String unitid;
	/**
	 * Filled once by the combo reply; its size is also the count of item replies the completion
	 * check in GetcombocardList waits for.
	 */
	private ArrayList<MycardCombo> list_combo = new ArrayList<MycardCombo>();
	private ArrayList<CardRecord> list_cardreconrd = new ArrayList<CardRecord>();
	/**
	 * Read from the "carid" extra and sent only to AppGetCardPosi.
	 */
	private String carid;
	/**
	 * Null until the balance reply is parsed; when that reply holds several cards, the last one
	 * parsed wins.
	 */
	private String cardInfID;
	private HashMap<String, ArrayList<KanePacka>> hashchild = new HashMap<String, ArrayList<KanePacka>>();
	/**
	 * Keyed by ComboCardMID, so its size reaches list_combo's size only when every combo's reply
	 * has been stored under a distinct ID.
	 */
	private HashMap<String, ArrayList<CombocardList>> combolisthash = new HashMap<String, ArrayList<CombocardList>>();
	private progressDialogs dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycard_message);
		Intent intent = getIntent();
		unitid = intent.getStringExtra("unitids");
		carid = intent.getStringExtra("carid");

		// Views must be bound before GetcardMoney, because its callbacks write into nowmymoney and
		// the lists.
		FindView();
		// This dialog stays up through the whole chain started below. It is closed by a null
		// result, by an empty balance reply, by a card with no combos, or once every combo's item
		// list has arrived.
		progredialog = new progressDialogs(this, "");
		progredialog.progressbarLogin();
		GetcardMoney();

	}

	/**
	 * Second step of the startup chain, run only from the balance reply once cardInfID has been
	 * set.
	 */
	private void GetComboMsg() {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("CardInfID", cardInfID);
		String url = "AppGetComCard";
		ConnectToWebServerfast connectofast = new ConnectToWebServerfast(url,
				hashmap, new Getresult() {

					// Created only by the last item-list reply that completes the map.
					private ComboAdapter adapter;

					@Override
					public Void getresult(SoapObject result) {
						if (result == null) {
							Toast.makeText(MycardMessage.this, "请检查网络连接...",
									Toast.LENGTH_SHORT).show();
							progredialog.dismissthedialog();
							return null;
						}
						// Each reply carries its JSON text in the SOAP property "string".
						String Jsondate = result.getProperty("string")
								.toString();
						int i;
						try {
							JSONArray array = new JSONArray(Jsondate);
							// A JSONException stops parsing at the bad element, but the combos
							// read before it are kept and still get item requests.
							for (i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// Json解析到数据表
								String combocardMID = obj
										.getString("ComboCardMID");
								String comboName = obj.getString("ComboName");
								String comboMoney = obj.getString("ComboMoney");
								String limitData = obj.getString("LimitData");
								MycardCombo combo = new MycardCombo(
										combocardMID, comboName, comboMoney,
										limitData);

								list_combo.add(combo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sends one item-list request per combo; the replies may arrive in any
						// order.
						for (i = 0; i < list_combo.size(); i++) {
							GetcombocardList(list_combo.get(i).combocardMID);
						}
						// With no combos no item reply ever arrives, so the completion check never
						// runs and the dialog has to be closed here.
						if (list_combo.size() == 0) {
							progredialog.dismissthedialog();
						}

						return null;
					}

					// Each call adds one key to combolisthash. The call whose entry makes the map
					// as large as list_combo closes the dialog and binds the combo list.
					private void GetcombocardList(String combocardMID) {
						HashMap<String, String> hashmap1 = new HashMap<String, String>();
						hashmap1.put("ComboCardMID",combocardMID);
						hashmap1.put("UnitID", unitid);
						String url1 = "AppGetComCardLis";
						ConnectToWebServerfast connectfast = new ConnectToWebServerfast(
								url1, hashmap1, new Getresult() {
									@Override
									public Void getresult(SoapObject result) {
										// A null reply closes the dialog but stores nothing, so
										// the completion check can no longer pass and the combo
										// list stays empty.
										if (result == null) {
											Toast.makeText(MycardMessage.this, "请检查网络连接...",
													Toast.LENGTH_SHORT).show();
											progredialog.dismissthedialog();
											return null;
										}
										String Jsondate = result.getProperty(
												"string").toString();
										ArrayList<CombocardList> list_combocard = new ArrayList<CombocardList>();
										try {
											JSONArray array1 = new JSONArray(
													Jsondate);
											for (int i = 0; i < array1.length(); i++) {
												JSONObject obj1 = array1
														.getJSONObject(i);
												String itemName = obj1
														.getString("ItemName");
												String buyType = obj1
														.getString("BuyType");
												String serviceTimes = obj1
														.getString("ServiceTimes");
												CombocardList combocardlist = new CombocardList(
														itemName, buyType,
														serviceTimes);

												list_combocard.add(combocardlist);

											}
											
											// For a card with 3 combos, the third reply stored
											// here raises the map size to 3, which matches
											// list_combo.
											combolisthash.put(combocardMID,
													list_combocard);

										} catch (JSONException e) {
											e.printStackTrace();
											// Stored with the items read so far, so a bad reply
											// still counts towards the check below.
											combolisthash.put(combocardMID,
													list_combocard);
										}

										if (combolisthash.size() == list_combo
												.size()) {
											progredialog.dismissthedialog();
											adapter = new ComboAdapter();
											// The height is computed from the adapter's own row
											// views before it is attached, so the ListView can
											// show every combo in full.
											setListViewHeightBasedOnChildren(
													adapter, combolistview);
											combolistview.setAdapter(adapter);
										}
										return null;
									}
								});
						connectfast.execute("");
					}
				});
		connectofast.execute("");
	}

	/**
	 * Rows are built only through getView; getItem and getItemId return placeholders.
	 */
	class ComboAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_combo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored;
			// setListViewHeightBasedOnChildren depends on this because it passes null.
			final MycardCombo combo = list_combo.get(position);
			final View view = getLayoutInflater().inflate(
					R.layout.mycard_combo, null);
			TextView comboname = (TextView) view.findViewById(R.id.comboname);
			TextView combodate = (TextView) view.findViewById(R.id.combodate);
			TextView combocost = (TextView) view.findViewById(R.id.combocost);
			final ImageView comboimageview = (ImageView) view
					.findViewById(R.id.comboimageview);
			RelativeLayout showcombomessage = (RelativeLayout) view
					.findViewById(R.id.showcombomessage);
			final ListView comborecordmsg = (ListView) view
					.findViewById(R.id.comborecordmsg);
			// Expanding fetches this combo's records afresh on every expand, under a new dialog;
			// collapsing only hides the list.
			showcombomessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iscombomessage) {
						progressDialogs dialog = new progressDialogs(
								MycardMessage.this, "");
						dialog.progressbarLogin();
						comborecordmsg.setVisibility(View.VISIBLE);
						GetComborecord(combo.combocardMID, dialog, comborecordmsg);
						comboimageview.setImageResource(R.drawable.mycardup);
						iscombomessage = false;
					} else {
						comborecordmsg.setVisibility(View.GONE);
						comboimageview.setImageResource(R.drawable.mycarddown);
						iscombomessage = true;
					}
				}

				// 展开套餐套餐流水
				private void GetComborecord(String combocardMID,
						final progressDialogs dialog,
						final ListView comborecordmsg) {
					// Each row's record list is rebuilt from the reply; a parse error keeps the
					// rows read before it.
					final ArrayList<CombocardList> comborecordlist = new ArrayList<CombocardList>();
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("ComboCardMID", combocardMID);
					hashmap.put("UnitID", unitid);
					String url = "AppTCRel";
					ConnectToWebServerfast connetofast = new ConnectToWebServerfast(
							url, hashmap, new Getresult() {
								@Override
								public Void getresult(SoapObject result) {
									// A null reply only closes the dialog; no message is shown and
									// the record list keeps whatever it showed before.
									if (result == null) {
										dialog.dismissthedialog();
									} else {
										String jsondate = result.getProperty(
												"string").toString();
										try {
											JSONArray array = new JSONArray(
													jsondate);
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												String ItemName = obj
														.getString("ItemName");
												String realnumber = obj
														.getString("RealNumber");
												String operaterdt = obj
														.getString("OperaterDt");
												// CombocardList is reused here: RealNumber goes into
												// buyType and OperaterDt into serviceTimes.
												CombocardList com = new CombocardList(
														ItemName, realnumber,
														operaterdt);
												comborecordlist.add(com);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										ComboRecordmsgAdapter combocardmsg = new ComboRecordmsgAdapter(
												comborecordlist);
										setListViewHeightBasedOnChildren(
												combocardmsg, comborecordmsg);
										comborecordmsg
												.setAdapter(combocardmsg);
										dialog.dismissthedialog();
									}
									return null;
								}
							});
					connetofast.execute("");
				}
			});
			ListView combocardlistview = (ListView) view
					.findViewById(R.id.combocardlistview);
			// The list is null when this combo's item reply never arrived. The adapter is attached
			// only when it is non-null, since getCount would otherwise dereference null.
			ArrayList<CombocardList> list = combolisthash.get(combo.combocardMID);
			CombocardListAdapter combocardadapter = new CombocardListAdapter(list);
			if (list != null) {
				setListViewHeightBasedOnChildren(combocardadapter, combocardlistview);
				combocardlistview.setAdapter(combocardadapter);
			}
			comboname.setText(combo.comboName);
			combocost.setText(combo.comboMoney);
			combodate.setText(combo.limitData);

			return view;
		}

	}

	// 展开套餐中的流水
	class ComboRecordmsgAdapter extends BaseAdapter {
		private ArrayList<CombocardList> comborelist;

		public ComboRecordmsgAdapter(ArrayList<CombocardList> comborecordlist) {
			this.comborelist = comborecordlist;
		}

		@Override
		public int getCount() {
			return comborelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.recordnews, null);
			TextView buytypes = (TextView) view.findViewById(R.id.buytypes);
			TextView decideAmount = (TextView) view
					.findViewById(R.id.decideAmount);
			TextView sumAmount = (TextView) view.findViewById(R.id.sumAmount);
			CombocardList combo = comborelist.get(position);

			buytypes.setText(combo.itemName);
			decideAmount.setText(combo.buyType);
			sumAmount.setText(combo.serviceTimes);
			return view;
		}

	}

	// 套餐中的集合
	class CombocardListAdapter extends BaseAdapter {
		private ArrayList<CombocardList> list;

		public CombocardListAdapter(ArrayList<CombocardList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.recordnews2, null);
			TextView buytypes = (TextView) view.findViewById(R.id.buytypes);
			TextView sumAmount = (TextView) view.findViewById(R.id.sumAmount);
			CombocardList combo = list.get(position);
			buytypes.setText(combo.itemName);
			// For the "次数" buy type the count gets the "次" suffix, so serviceTimes "5" shows as
			// "5次"; other types show the raw value.
			if (combo.buyType.equals("次数")) {
				sumAmount.setText(combo.serviceTimes + "次");
			} else {
				sumAmount.setText(combo.serviceTimes);
			}
			return view;
		}
	}

	/**
	 * Loads the card's transaction records, sending the card ID under the key "CardInfoID". It
	 * closes the dialog passed in by onClick.
	 */
	private void GetcardRecord(final progressDialogs dialog) {

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("CardInfoID", cardInfID);
		hash.put("UnitID", unitid);
		String url = "AppKKRec";
		ConnectToWebServerfast connecttofast = new ConnectToWebServerfast(url,
				hash, new Getresult() {
					@Override
					public Void getresult(SoapObject result) {

						// Dismissed first so that a null reply also closes the dialog.
						dialog.dismissthedialog();
						if (result != null) {
							String Jsondate = result.getProperty("string")
									.toString();
							// Cleared so that expanding again does not append a second copy of the
							// records.
							list_cardreconrd.clear();
							try {
								JSONArray array = new JSONArray(Jsondate);
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// Json解析到数据表
									String date = object.getString("BalanceDT");
									String paymoney = object
											.getString("prepaycardpay");
									String costname = object
											.getString("AccessType");
									CardRecord record = new CardRecord(date,
											paymoney, costname);
									list_cardreconrd.add(record);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							RecordAdapter adapter = new RecordAdapter();
							setListViewHeightBasedOnChildren(adapter,
									cardrecordlistview);
							cardrecordlistview.setAdapter(adapter);
							dialog.dismissthedialog();
						}
						return null;
					}
				});
		connecttofast.execute("");

	}

	/**
	 * Each row shows the access type, the prepaid-card payment and the balance date, in that
	 * order.
	 */
	class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_cardreconrd.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.recordnews, null);

			TextView buytypes = (TextView) view.findViewById(R.id.buytypes);
			TextView decideAmount = (TextView) view
					.findViewById(R.id.decideAmount);
			TextView sumAmount = (TextView) view.findViewById(R.id.sumAmount);
			CardRecord para = list_cardreconrd.get(position);

			buytypes.setText(para.costname);
			decideAmount.setText(para.paymoney);
			sumAmount.setText(para.date);

			return view;
		}
	}

	/**
	 * First step of the startup chain: it fetches the card's balance and ID, then hands on to
	 * GetComboMsg.
	 */
	private void GetcardMoney() {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("CarID", carid);
		hashmap.put("UnitID", unitid);
		String url = "AppGetCardPosi";
		ConnectToWebServerfast connecttoweb = new ConnectToWebServerfast(url,
				hashmap, new Getresult() {
					@Override
					public Void getresult(SoapObject result) {
						if (result == null) {
							Toast.makeText(MycardMessage.this, "请检查网络连接...",
									Toast.LENGTH_SHORT).show();
							progredialog.dismissthedialog();
						} else {
							String Jsondate = result.getProperty("string")
									.toString();
							// An exact "[]" reply means no card data; the balance shows "0" and
							// the chain stops here.
							if (Jsondate.equals("[]")) {
								Toast.makeText(MycardMessage.this, "您无消费记录",
										Toast.LENGTH_SHORT).show();
								progredialog.dismissthedialog();
								nowmymoney.setText("0");
							} else {
								try {
									JSONArray array = new JSONArray(Jsondate);
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										// Json解析到数据表
										obj.getString("UnitID");
										obj.getString("CarID");
										cardInfID = obj
												.getString("CardInfID");
										obj.getString("CardNum");
										String mycardmoney = obj
												.getString("Position");
										nowmymoney.setText(mycardmoney);
										IsAttrationChange change = IsAttrationChange.getInstance();
										// The balance is also passed to the shared
										// IsAttrationChange instance.
										change.setCardmoney(mycardmoney);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs even after a parse error, in which case cardInfID may still
								// be null when it is sent.
								GetComboMsg();
							}
						}
						return null;
					}
				});
		connecttoweb.execute("");
	}
	
	/**
	 * Binds the header and the sections. The back button and the records header both route to this
	 * activity's onClick.
	 */
	private void FindView() {
		ImageView flashbtn = (ImageView) findViewById(R.id.refresh_button);
		// The shared header's refresh button is hidden.
		flashbtn.setVisibility(View.INVISIBLE);
		ImageView backbutton = (ImageView) findViewById(R.id.iv_orther);
		backbutton.setImageResource(R.drawable.regist_back);
		backbutton.setOnClickListener(this);
		TextView textview = (TextView) findViewById(R.id.tv_othershop);
		textview.setText("我的卡信息");
		showmessage = (RelativeLayout) findViewById(R.id.showmessage);
		showmessage.setOnClickListener(this);
		cardrecordupordown = (ImageView) findViewById(R.id.cardrecordupordown);
		cardrecordlistview = (ListView) findViewById(R.id.cardrecordlistview);
		nowmymoney = (TextView) findViewById(R.id.nowmymoney);
		combolistview = (ListView) findViewById(R.id.combolistview);
	}

	public void onClick(View view) {

		// Dispatches on view ID: the records header toggles the record list, and the back image
		// closes the activity.
		switch (view.getId()) {
		case R.id.showmessage:
			if (isshowingmessage) {
				progressDialogs dialog = new progressDialogs(
						MycardMessage.this, "");
				dialog.progressbarLogin();
				// The records are fetched again on every expand; the list is shown at once and
				// fills in when the reply arrives.
				GetcardRecord(dialog);
				cardrecordlistview.setVisibility(View.VISIBLE);
				cardrecordupordown.setImageResource(R.drawable.mycardup);
				isshowingmessage = false;
			} else {
				cardrecordlistview.setVisibility(View.GONE);
				cardrecordupordown.setImageResource(R.drawable.mycarddown);
				isshowingmessage = true;
			}

			break;
		case R.id.iv_orther:
			finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Sets a ListView's height to the sum of its row heights plus the dividers between rows, so
	 * that all rows show without scrolling inside the list. For example, 3 rows of 40px with a 2px
	 * divider give 120 + 2×2 = 124.
	 */
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(Adapter adapters,
			ListView listView) {
		if (adapters != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapters.getCount(); i++) {

				// Calls getView with no view to reuse, so every row is newly built just to measure
				// it.
				View listItem = adapters.getView(i, null, listView);

				listItem.setLayoutParams(new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
				// measure(0, 0) passes the unspecified mode for both sides, so each row reports
				// its natural size.
				listItem.measure(0, 0);

				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapters.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
}
