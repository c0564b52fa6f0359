/*
 * Shows a prompt to proceed or cancel. Proceeding opens the link-start screen with
 * FROMCREATERAZERID set to true, and that screen then labels its skip text as cancel. Either
 * choice finishes this activity.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityWeChatCreateRazerId extends Activity {

	TextView cancelText;
	Button proceedButton;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.a_we_chat_create_razerid);
		super.onCreate(savedInstanceState);
		
		cancelText = (TextView) findViewById(R.id.tvCancel);
		proceedButton = (Button) findViewById(R.id.btnProceed);
		
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityWeChatCreateRazerId.this, ActivityWeChatLinkStart.class);
				i.putExtra("FROMCREATERAZERID", true);
				startActivity(i);
				finish();
				
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		

	}


}
