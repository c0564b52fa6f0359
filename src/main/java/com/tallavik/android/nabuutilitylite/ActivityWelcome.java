/*
 * Shows swipeable welcome pages with a circle indicator bound to the pager. A start button sends
 * users who are not logged in to the login screen with a fade transition and sends logged-in users
 * to device setup, finishing this activity either way.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ActivityWelcome extends Activity {

	ViewPager viewPager;
	PageIndicator pageIndicator;
	WelcomePagerAdapter pagerAdapter;

	Button startButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.a_welcome_to_nabu);

		startButton = (Button) findViewById(R.id.btnStart);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!SynapseAccountManager.getInstance().isLoggedIn(getApplicationContext())) {
					Intent loginIntent = new Intent(ActivityWelcome.this, ActivityLogin.class);
					finish();
					startActivity(loginIntent);
					// overridePendingTransition comes right after startActivity so the fade
					// applies to this switch.
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				} else {
					Intent i = new Intent(ActivityWelcome.this, ActivitySetup.class);
					startActivity(i);
					finish();
				}
			}
		});

		pagerAdapter = new WelcomePagerAdapter(this, getFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);

		super.onCreate(savedInstanceState);
	}

}
