/*
 * Displays the activity_time layout, registers the activity with MyApplication, and closes when
 * its cancel button is tapped.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.valnefen.dashixiong.R;
import com.valnefen.dashixiong.utils.MyApplication;

public class TimeActivity extends Activity
{

	private ImageButton ibCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		MyApplication.getIntance().addactivity(this);
		ibCancel = (ImageButton) findViewById(R.id.ib_cancel_time);

		ibCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only closes this screen and passes no result back to the caller.
				finish();
			}
		});
	}
}
