package com.bellaza.portal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bellaza.portal.fragments.Md1Fragment;

/**
 * Master-data screen. A save answered 4 or 14 finishes it with that code as result.
 */
public class Md1Activity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new Md1Fragment()).commit();
		}
	}
}
