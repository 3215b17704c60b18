/*
 * Displays the fixed activity_instruction layout and closes itself when its cancel button is
 * tapped.
 */
package com.valnefen.dashixiong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.valnefen.dashixiong.utils.MyApplication;

public class Instruction extends Activity{
	
	private ImageButton button_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The activity is handed to MyApplication before its layout is inflated.
		 MyApplication.getIntance().addactivity(this);
		setContentView(R.layout.activity_instruction);
		init_view();
	}
	
	
	private void init_view() {
		button_back=(ImageButton) findViewById(R.id.ib_cancel_instruction);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
