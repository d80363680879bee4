/*
 * Shared base for activities that have a toolbar and an overflow menu. Subclasses call
 * initActionBar after setting a layout that contains the MyToolbar container. That call installs
 * the toolbar and creates the SessionManager, which onCreateOptionsMenu uses to pick the logged-in
 * or logged-out menu. onOptionsItemSelected routes menu items to the store page, the help and
 * about dialogs, the contact page in WebActivity, or logout.
 */
package com.welvabex.brainchampion.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.welvabex.brainchampion.App;
import com.welvabex.brainchampion.R;
import com.welvabex.brainchampion.SessionManager;

public abstract class BaseActivity extends ActionBarActivity {

	/** Name of Extra variable containing URL address */
	public static String EXTRA_URL = "URL";
	
	private RelativeLayout rl;
	private Toolbar toolbar;
	private SessionManager session;
	
	/**
	 * Must run after setContentView and before the options menu is built; otherwise the toolbar
	 * lookup fails, or session is still null when onCreateOptionsMenu reads it.
	 */
	protected void initActionBar() {

		rl = (RelativeLayout) findViewById(R.id.MyToolbar);
		toolbar = (Toolbar) rl.findViewById(R.id.Toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.ic_launcher);
		
		// initialize font
		Typeface.createFromAsset(getAssets(),App.DEFAULT_FONT_LIGHT);

        session = new SessionManager(this);
	}

	private void setOverflowIcon() {
	}
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
		// inflate your menu
        MenuInflater inflater = getMenuInflater();
        // Login state is read each time the menu is built, so rebuilding the menu after login or
        // logout switches between the two menu resources.
        if ( session.isLoggedIn() ) {
        	inflater.inflate(R.menu.overflow, menu);         
        }
        else {
			inflater.inflate(R.menu.overflow_unauth, menu);         
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**Event handler for overflow menu. ID is associated given menu item.**/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Built up front but used only by the contact item.
		Intent intentWebActivity = new Intent(this, WebActivity.class);

		switch (item.getItemId()) {
		case R.id.overflow_menu_rate:
			// Opens the store listing URI in whatever app handles ACTION_VIEW; startActivity
			// throws ActivityNotFoundException if no app does.
			Intent intentActionView = new Intent(Intent.ACTION_VIEW);
			intentActionView.setData(Uri.parse(App.URL_APP));
			startActivity(intentActionView);
			break;

		case R.id.overflow_menu_help:
			openHelpDialog();
			break;

		case R.id.overflow_menu_contact:
			intentWebActivity.putExtra(BaseActivity.EXTRA_URL,
					App.URL_CONTACT);
			startActivity(intentWebActivity);
			break;

		case R.id.overflow_menu_about:
			openAboutDialog();
			break;
		case R.id.overflow_menu_logout:
			// A new SessionManager over the same preferences file. Because this is an Activity,
			// deleteSession also finishes it and opens the login screen.
			SessionManager session = new SessionManager(
					BaseActivity.this);
			session.deleteSession();
			break;
		default:
			// Items not handled here, such as the home button, are left to the superclass.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected Toolbar getToolbar() {
		return toolbar;
	}
	
	/**Open predefined dialog and describe application purpose.**/
	private void openHelpDialog() {
		// Show dialog with yes/no buttons
		String message = getString(R.string.dialog_help);
		// The empty title hides the dialog header. Only the OK button stays visible, and it just
		// dismisses the dialog.
		final DialogYesNo dialog = new DialogYesNo(this,
			"", message);
	
		dialog.setButtonYesText(getString(R.string.button_ok));
		dialog.hideButtonNo();
		dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
		@Override
		public void OnButtonClick(boolean isYes) {
				// Close dialog
				if (isYes == true) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	/**Open predefined about dialog showing application version.**/
	private void openAboutDialog() {
		// Show dialog with yes/no buttons
		String message = getString(R.string.dialog_about);
		String versionName = "";
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		// Every "@1" in the about text is replaced by the version name; if the package lookup
		// failed, the placeholder becomes empty.
		message = message.replace("@1", versionName);
		final DialogYesNo dialog = new DialogYesNo(this,
			"", message);
	
		dialog.setButtonYesText(getString(R.string.button_ok));
		dialog.hideButtonNo();
		dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
		@Override
		public void OnButtonClick(boolean isYes) {
				// Close dialog
				if (isYes == true) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

}
