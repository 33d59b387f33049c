/*
 * An ImageView with no added behaviour, declared through the two-argument constructor used when
 * inflating from layout XML.
 */
package com.zenvidor.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
