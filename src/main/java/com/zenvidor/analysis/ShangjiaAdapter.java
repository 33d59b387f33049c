/*
 * An adapter that turns a list of Youhuiquan coupons into inflated rows. Each text field goes
 * through text() so that null or ksoap2's empty-element text shows as blank. The expiry date is
 * cut to its date part and compared as a string with the today value given at construction.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bradaza.R;
import com.welmerix.dataclass.Youhuiquan;

import java.util.ArrayList;

/**
 * Rows of a shop's coupons; a coupon whose LimitDate is not after today (yyyy-MM-dd) shows the
 * expired mark.
 */
public class ShangjiaAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter holds this list itself, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<Youhuiquan> list;
	/**
	 * Expected as yyyy-MM-dd, so that plain string comparison matches date order.
	 */
	private String today;

	public ShangjiaAdapter(Context context, ArrayList<Youhuiquan> list, String today) {
		this.context = context;
		this.list = list;
		this.today = today;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no state from
		// earlier rows can carry over.
		View view = LayoutInflater.from(context).inflate(R.layout.youhuiquan, null);
		TextView quanname = (TextView) view.findViewById(R.id.quanname);
		TextView quantype = (TextView) view.findViewById(R.id.quantype);
		TextView companyname = (TextView) view.findViewById(R.id.companyname_youhui);
		TextView remark = (TextView) view.findViewById(R.id.remark_youhui);
		View youhuiguoqi = view.findViewById(R.id.youhuiguoqi);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		TextView carnumber = (TextView) view.findViewById(R.id.carnumber);
		Youhuiquan youhuiquan = list.get(position);
		String limitDate = text(youhuiquan.limitDate).trim();
		// Keeps only the first 10 characters, the yyyy-MM-dd part. For example, a 19-character
		// date-and-time text is cut down to its date.
		if (limitDate.length() > 10) {
			limitDate = limitDate.substring(0, 10);
		}
		quanname.setText(text(youhuiquan.stockType));
		quantype.setText(text(youhuiquan.cardStockName));
		companyname.setText(text(youhuiquan.fullName));
		remark.setText(text(youhuiquan.remark));
		textView1.setText("有效期至：");
		carnumber.setText(limitDate);
		// Zero-padded yyyy-MM-dd strings sort like dates. An equal date gives 0, so a coupon whose
		// last day is today already shows the expired mark.
		youhuiguoqi.setVisibility(today.compareTo(limitDate) >= 0 ? View.VISIBLE : View.GONE);
		return view;
	}

	private static String text(String value) {
		// ksoap2 renders an empty SOAP element as "anyType{}"; both that text and null show as
		// blank.
		if (value == null || value.equals("anyType{}")) {
			return "";
		}
		return value;
	}

}
