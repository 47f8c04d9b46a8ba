package com.bellaza.portal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.bellaza.interfaces.LoginPageChanger;
import com.bellaza.portal.api.json.JsonOverallResponse;
import com.bellaza.portal.fragments.LoginLoginFragment;
import com.bellaza.portal.fragments.LoginPasswordFragment;

import java.util.List;

/**
 * Login screen: shows the login page first and swaps to the password-reset page and back.
 */
public class FragmentLoginActivity extends AppCompatActivity implements LoginPageChanger {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (savedInstanceState == null) {
			doPageChange(changeType.LOGIN);
		}
	}

	@Override
	public void doPageChange(changeType type) {
		Fragment page = (type == changeType.PASSWORD) ? new LoginPasswordFragment() : new LoginLoginFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.login_container, page)
				.commit();
	}

	/**
	 * Hands the panels of a code-19 answer to the page on screen.
	 */
	public void displayPanelList(List<JsonOverallResponse.Panels> panels) {
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.login_container);
		if (page instanceof LoginLoginFragment) {
			((LoginLoginFragment) page).displayPanelList(panels);
		} else if (page instanceof LoginPasswordFragment) {
			((LoginPasswordFragment) page).displayPanelList(panels);
		}
	}
}
