package com.bellaza.portal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bellaza.portal.fragments.ContactFragment;

/**
 * Contact screen. A message answered 4 or 14 finishes it with that code as result.
 */
public class ContactActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ContactFragment()).commit();
		}
	}
}
