/*
 * Hosts the app's main screen: it picks a layout by orientation, builds the side menus, and swaps
 * fragments into the root container as menu entries are tapped. On a fresh start, onCreate calls
 * showDashboard, which reads the stored fleets and then shows the fleet list, goes straight to the
 * init fragment, or logs out. Each menu tap becomes a pending Runnable. That Runnable runs at once
 * in landscape; in portrait it is posted from onDrawerStateChange. A CGFManager fragment is
 * fetched lazily by tag, and wipeAll removes it, empties the local tables and clears the session
 * before returning to the login screen.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.MapsInitializer;
import com.renrador.android.activity.BaseActivity;
import com.renrador.android.activity.InitFragment;
import com.renrador.android.activity.LoginActivity;
import com.renrador.android.activity.SettingsActivity;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.controller.AbstractRightMenuController;
import com.renrador.android.controller.LeftMenuController;
import com.renrador.android.controller.RightMenuController;
import com.renrador.android.controller.RightMenuControllerLand;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.DashboardFragment;
import com.renrador.android.fragment.DayMapFragment;
import com.renrador.android.fragment.FleetListFragment;
import com.renrador.android.fragment.HelperFragment;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.fragment.NotificationsFragment;
import com.renrador.android.fragment.report.ReportFragment;
import com.renrador.android.gcm.GcmHelper;
import com.renrador.android.json.LoginResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.model.Car;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Shared;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.UpdateDialog;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener, MenuDrawer.OnDrawerStateChangeListener {

	public static final String MYPREFS = "MyPreferences";
	/**
	 * Cached manager reference. It is null until getManager or setManager fills it, and
	 * recycleManager and wipeAll set it back to null.
	 */
	private CGFManager manager;

	private LeftMenuController leftMenuController;
	/**
	 * Set in initRightMenu to the landscape or portrait variant. onCreate and onResume call
	 * through it, so it must be built before either uses it.
	 */
	private AbstractRightMenuController rightMenuController;

	/**
	 * Shared builder, recreated on each onCreate. updateDialog reuses it for both the normal
	 * update prompt and the failure message, so buttons set by one call stay on it for the next
	 * unless they are reset.
	 */
	public static AlertDialog.Builder dialog;

	private String logins = "";
	private String passwords = "";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MaxTrack.setLocale(this);

		dialog = new AlertDialog.Builder(this);

		// A failure here is only printed, so the activity still starts.
		try {
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		// In landscape the menus come from the activity_windowsample layout and no left drawer is
		// made, so leftMenuController stays null; each later use of it in this class checks for
		// null.
		if (isLandscape()) {
			setContentView(R.layout.activity_windowsample);
		} else {
			initLeftMenu();
		}

		initRightMenu();

		getRightMenuController().initRightMenuData();

		// initMenu looks up menu views by id, so it must run after the layout and menus exist.
		// Drawer swiping then stays off until enableLeftMenu(true) is called.
		initMenu();
		enableLeftMenu(false);

		// On recreation the fragment manager restores the previous fragments, so the start screen
		// is only chosen on a fresh start.
		if (savedInstanceState == null) {
			showDashboard();
		}

	}

	/**
	 * findViewById returns null when the current layout has no menu view, and then nothing
	 * happens.
	 */
	public void setMenuVisible() {
		View menu = findViewById(R.id.menu);
		if (menu != null)
			menu.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces whatever is in root with a new InitFragment whose arguments are the intent's
	 * extras. The transaction is executed at once, so the fragment is attached when this returns.
	 */
	public void showInitFragment(Intent intent) {
		InitFragment initFragment = new InitFragment();
		if (intent != null) {
			initFragment.setArguments(intent.getExtras());
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.root, initFragment, "init");
		ft.commit();
		fm.executePendingTransactions();
	}

	/**
	 * Chooses the start screen from the fleets stored locally. For example, 3 stored fleets put
	 * FleetListFragment in root under tag fleetList2; exactly 1 becomes the active fleet and the
	 * init fragment is shown; 0 ends the session through doLogOut. In the last two cases the outer
	 * transaction is empty when committed. A query failure is printed and leaves the screen
	 * unchanged.
	 */
	public void showDashboard() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		try {

			List<Fleet> entrys = HelperFactory.getHelper().getFleetDao().queryForAll();

			if (entrys.size() > 1) {
				ft.replace(R.id.root, getFragment(FleetListFragment.class, "fleetList2"), "fleetList2");
			} else if (entrys.size() > 0) {
				MaxTrack.setActiveFleet(entrys.get(0));
				showInitFragment(getIntent());
			} else {
				doLogOut();
			}

			ft.commit();
			fm.executePendingTransactions();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}




	private void initMenu() {
		findViewById(R.id.mFleet).setOnClickListener(this);
		findViewById(R.id.mFleet).setSelected(true);
		findViewById(R.id.mDashboard).setOnClickListener(this);

		// A section whose access flag is off is hidden rather than wired, so its taps never reach
		// onClick. Fleet, dashboard, settings, support and logout are always wired, and fleet
		// starts selected.
		if (Prefs.getAccess(Shared.MONTIORING)) {
			findViewById(R.id.mMonioring).setOnClickListener(this);
		} else {
			findViewById(R.id.mMonioring).setVisibility(View.GONE);
		}

		if (Prefs.getAccess(Shared.NOTIFICATIONS)) {
			findViewById(R.id.mNotifications).setOnClickListener(this);
			setNotificationsCount();
		} else {
			findViewById(R.id.mNotifications).setVisibility(View.GONE);
		}
		if (Prefs.getAccess(Shared.DAYMAP)) {
			findViewById(R.id.mDayMap).setOnClickListener(this);
		} else {
			findViewById(R.id.mDayMap).setVisibility(View.GONE);
		}

		if (Prefs.getAccess(Shared.REPORTS)) {
			findViewById(R.id.mReports).setOnClickListener(this);
		} else {
			findViewById(R.id.mReports).setVisibility(View.GONE);
		}

		findViewById(R.id.mSettings).setOnClickListener(this);
		findViewById(R.id.mSupport).setOnClickListener(this);
		findViewById(R.id.mLogout).setOnClickListener(this);
		updateFleetText();
	}

	/**
	 * Fills the unread-count badge. If the query throws, result stays 0 and the badge is hidden; 5
	 * unread gives the text "5" and a visible badge.
	 */
	public void setNotificationsCount() {

		TextView count = findViewById(R.id.notificationCount);
		long result = 0;
		try {
			result = HelperFactory.getHelper().getNotificationDao().getUnreadCount();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = "";
		if (result > 0) {
			text = String.valueOf(result);
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
		count.setText(text);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent with fromNotification set to true is handled. Its NotificationsFragment
		// is added on top of root, not swapped in, so the previous screen stays beneath it.
		if (intent != null) {
			if (intent.getBooleanExtra("fromNotification", false)) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = new NotificationsFragment();
				fragment.setArguments(intent.getExtras());
				ft.add(R.id.root, fragment, "notifications");
				ft.commit();
				fm.executePendingTransactions();
			}
		}

	}

	public void enableLeftMenu(boolean enable) {
		if (leftMenuController != null)
			leftMenuController.getMenuDrawer().setEnabled(enable);
	}

	/**
	 * Registers this activity for drawer state changes and creates the handler that
	 * onDrawerStateChange posts to. Both exist only in portrait, since only portrait calls this.
	 */
	public void initLeftMenu() {
		leftMenuController = new LeftMenuController(this, fragmentHelper);
		leftMenuController.getMenuDrawer().setOnDrawerStateChangeListener(this);

		mHandler = new Handler();
	}

	public void initRightMenu() {
		if (isLandscape()) {
			rightMenuController = new RightMenuControllerLand(this, fragmentHelper);
		} else {
			rightMenuController = new RightMenuController(this, fragmentHelper);
		}

	}

	/**
	 * The value comes from a boolean resource, so it depends on which resource set the system
	 * chose, not on a live rotation check.
	 */
	public Boolean isLandscape() {
		return getResources().getBoolean(R.bool.landscape);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer in portrait and acts as back in landscape. Every item
		// is reported as handled, because the method returns true in all cases.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (leftMenuController != null) {
					leftMenuController.getMenuDrawer().toggleMenu();
				} else {
					this.onBackPressed();
				}
				break;
			case 3232:

				rightMenuController.getToggleDrawer();
				break;

		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first; only with both closed does back pop or finish.
		if (leftMenuController != null) {
			final int drawerState = leftMenuController.getMenuDrawer().getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				leftMenuController.getMenuDrawer().closeMenu();
				return;
			}
		}

		// The right menu is handled the same way: when it is open, getToggleDrawer closes it and
		// consumes the back press.
		if (rightMenuController != null && rightMenuController.isOpened()) {
			rightMenuController.getToggleDrawer();
			return;
		}

		super.onBackPressed();
	}

	public AbstractRightMenuController getRightMenuController() {
		return rightMenuController;
	}

	/**
	 * Matches the tapped icon by view id. In landscape the left icon acts as back. The right icon
	 * also sets rightMenu to true, and this class never resets it.
	 */
	public void onMenuButtonClicked(View view) {

		if (view.getId() == R.id.ivLeftMenu) {
			if (leftMenuController != null) {
				leftMenuController.getMenuDrawer().toggleMenu(true);
			} else {
				this.onBackPressed();
			}

		}
		if (view.getId() == R.id.ivRightMenu) {
			rightMenuController.getToggleDrawer();
			rightMenu = true;
		}

	}

	public boolean rightMenu = false;
	private MonitoringMapFragment mapFragment;
	private ReportFragment reportFragment;

	public MonitoringMapFragment getMapFragment() {
		// The tag matches the one used when showing it, so the instance on screen (restored after
		// recreation, or put there by InitFragment for a picked fleet) is used rather than another.
		Fragment shown = getSupportFragmentManager().findFragmentByTag("mapDetails");
		if (shown != null) {
			mapFragment = (MonitoringMapFragment) shown;
		}
		// With no tagged fragment on screen, the cached instance is reused, or a new one is made
		// on the first call.
		if (mapFragment == null) {
			mapFragment = new MonitoringMapFragment();
		}

		return mapFragment;
	}

	/**
	 * Each call returns a new fragment, so nothing from an earlier day-map visit is reused.
	 */
	public DayMapFragment getDayMapFragment() {
		return new DayMapFragment();
	}

	public HelperFragment getHelperFragment() {
		return new HelperFragment();
	}


	/**
	 * The tag lookup happens only while the field is null. After that, the same instance is
	 * returned even if it is no longer in the fragment manager.
	 */
	public ReportFragment getReportFragment() {
		if (reportFragment == null) {
			reportFragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag("ReportFragment");
		}

		if (reportFragment == null) {
			reportFragment = new ReportFragment();
		}
		return reportFragment;
	}


	public void setManager(CGFManager cgfManager) {
		manager = cgfManager;
	}

	/**
	 * Fills the field through initData when it is empty, so the result is never null.
	 */
	public CGFManager getManager() {
		if (manager == null) {
			initData();
		}
		return manager;
	}

	/**
	 * Reuses a manager fragment already registered under tag manager. Otherwise it makes a new
	 * CGFManagerImpl, which this method does not add to the fragment manager.
	 */
	public void initData() {
		manager = (CGFManager) getSupportFragmentManager().findFragmentByTag("manager");
		if (manager == null) {
			manager = new CGFManagerImpl();
		}
	}

	private Handler mHandler;
	/**
	 * The menu action waiting to run. onClick sets it, and either onDrawerStateChange (portrait)
	 * or onClick itself (landscape) runs it.
	 */
	private Runnable mPendingRunnable;

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		// Highlights the tapped section first, then closes the drawer with animation. The chosen
		// action waits in mPendingRunnable until the drawer reports a state change.
		setSelect(v.getId());

		if (leftMenuController != null) {
			leftMenuController.getMenuDrawer().closeMenu(true);
		}

		// In portrait the action runs once the drawer has finished closing
		mPendingRunnable = new Runnable() {
			public void run() {

				switch (v.getId()) {
					case R.id.mFleet:
						fragmentHelper.replaceFragment(R.id.root,
								getFragment(FleetListFragment.class, "fleetList2"), "fleetList2");
						break;
					case R.id.mDashboard:
						fragmentHelper.replaceFragment(R.id.root,
								getFragment(DashboardFragment.class, "dashboard"), "dashboard");
						break;
					case R.id.mMonioring:
						// The open-monitoring preference is turned on here, turned off for day map
						// and reports, and left unchanged by the other entries.
						Prefs.setOpenMonitoring(true);
						fragmentHelper.replaceFragment(R.id.root, getMapFragment(), "mapDetails");
						break;
					case R.id.mNotifications:
						// Opening notifications also starts the update check in the background.
						updateDialog();
						Fragment fragment = new NotificationsFragment();
						fragmentHelper.replaceFragment(R.id.root, fragment, "notifications");
						break;
					case R.id.mDayMap:
						Prefs.setOpenMonitoring(false);
						fragmentHelper.replaceFragment(R.id.root, getDayMapFragment(), "mDayMap");
						break;
					case R.id.mReports:
						Prefs.setOpenMonitoring(false);
						fragmentHelper.replaceFragment(R.id.root, getReportFragment(), "ReportFragment");
						break;
					case R.id.mSettings:
						Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
						startActivityForResult(intent, 123);
						break;
					case R.id.mSupport:
						fragmentHelper.replaceFragment(R.id.root, getHelperFragment(), "mHelper");
						break;
					case R.id.mLogout:
						// Only the yes button leads to doLogOut; no just dismisses the dialog.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(MaxTrack.getContext());
						alertDialog.setTitle(R.string.attention);
						alertDialog.setMessage(R.string.exit);
						alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								doLogOut();
							}
						});
						alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialog.show();
						break;
				}
			}
		};

		// Landscape has no drawer callback, so the action runs straight away here.
		if (isLandscape()) {
			if (mPendingRunnable != null) {
				mPendingRunnable.run();
			}
		}
	}

	/**
	 * Asks the server whether a newer version exists, sending the stored user hash and this
	 * build's version string. A prompt appears only when compareVersions ranks the returned
	 * version above 3.3.41. Type normal uses the shared builder with download and cancel buttons;
	 * type force builds a new dialog with a download button and no cancel button. An error of ses
	 * triggers a silent re-login, and any other error is ignored.
	 */
	public void updateDialog() {

		ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
		Call<UpdateDialog> call = client.updateVersion("YOUR_API_KEY", Prefs.getUserHash(), "1", "3.3.41");
		call.enqueue(new Callback<UpdateDialog>() {

			@Override
			public void onResponse(Call<UpdateDialog> call, Response<UpdateDialog> response) {
				UpdateDialog updateDialog = response.body();
				if (updateDialog != null && updateDialog.isSuccess()) {
					// success; nothing is shown once this screen is gone (left, or recreated)
					if (!isFinishing() && !isDestroyed() && MaxTrack.compareVersions(updateDialog.getUpdate_version(), "3.3.41") > 0) {
						if (updateDialog.getUpdate_type().equals("normal")) {
							{
								dialog.setMessage(updateDialog.getUpdate_message());
								dialog.setTitle(R.string.attention);

								// Tries the store app's URI first. If starting that activity
								// throws, it retries with the web address on the same intent.
								dialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										final String appPackageName = "com.renrador.android";
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("market://details?id=" + appPackageName));
										try {
											startActivity(intent);
										} catch (Exception e) {
											intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
											startActivity(intent);
										}

									}

								});
								dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								dialog.show();
							}
						} else if (updateDialog.getUpdate_type().equals("force")) {
							{
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
								alertDialog.setMessage("Обновите приложение");
								alertDialog.setTitle(R.string.attention);
								alertDialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										final String appPackageName = "com.renrador.android";
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse("market://details?id=" + appPackageName));
										try {
											startActivity(intent);
										} catch (Exception e) {
											intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
											startActivity(intent);
										}

									}
								});
								alertDialog.show();
							}
						}
					}
				} else if (updateDialog != null && updateDialog.getError() != null) {
					if (updateDialog.getError().equalsIgnoreCase("ses")) {
						// session expired, log in again
						login();
					}
				}

			}

			@Override
			public void onFailure(Call<UpdateDialog> call,Throwable t) {
				// A closed or destroyed screen gets no dialog.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				{
					dialog.setMessage(R.string.no_data_on_this_date);
					dialog.setTitle(R.string.attention);
					// The shared builder may still hold an earlier prompt's download button.
					dialog.setPositiveButton(null, null);
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}

			}
		});


	}

	/**
	 * Logs in again with the saved user name and password. On success it stores the new user hash
	 * and the current time as its timestamp; a failure is only written to the client log.
	 */
	private void login() {
        ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
        Call<LoginResult> call = client.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    Prefs.saveUserHash(response.body().getUserHash());
                    Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ClientLogger.appendLog("LoginUserFailure");
                ClientLogger.appendLog(t.getMessage());
            }
        });
    }


	/**
	 * Called on every drawer state change, so the first change after a tap posts the pending
	 * action and clears it. Posting through the handler runs the action on a later pass of the
	 * main loop, not inside the drawer callback. The fleet name and unread badge are refreshed on
	 * each change.
	 */
	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		updateFleetText();
		setNotificationsCount();
		if (mPendingRunnable != null) {
			mHandler.post(mPendingRunnable);
			mPendingRunnable = null;
		}
	}

	public void updateFleetText() {
		// Does nothing when the layout has no fleet label or no fleet is active.
		if (findViewById(R.id.mFleetText) != null && MaxTrack.getActiveFleet() != null) {
			((TextView) findViewById(R.id.mFleetText)).setText(MaxTrack.getActiveFleet().getName());
		}
	}

	/**
	 * Drops only the cached reference; the next getManager looks the manager up again by tag.
	 */
	public void recycleManager() {
		this.manager = null;
	}

	public void setSelect(int id) {
		// Only the six section ids change the selection, which leaves exactly the tapped one
		// selected. Settings, support and logout taps keep the current highlight.
		if (id == R.id.mFleet || id == R.id.mDashboard || id == R.id.mMonioring || id == R.id.mDayMap
				|| id == R.id.mNotifications || id == R.id.mReports) {
			findViewById(R.id.mFleet).setSelected(id == R.id.mFleet);
			findViewById(R.id.mDashboard).setSelected(id == R.id.mDashboard);
			findViewById(R.id.mMonioring).setSelected(id == R.id.mMonioring);
			findViewById(R.id.mDayMap).setSelected(id == R.id.mDayMap);
			findViewById(R.id.mNotifications).setSelected(id == R.id.mNotifications);
			findViewById(R.id.mReports).setSelected(id == R.id.mReports);
		}

	}



	/**
	 * Copies the live fields of each received car onto the car with the same id in the manager's
	 * fleet map and marks it loaded. Cars not found in the map are skipped, so this never adds
	 * cars to the map.
	 */
	private void mergeCars(List<Car> list) {
		Iterator<Car> it = list.iterator();
		Car remote = null;
		Car local = null;
		while (it.hasNext()) {
			remote = it.next();
			local = getManager().getFleetCars().get(remote.getId());
			if (local != null) {
				local.setLoaded(true);
				local.setAdditional(remote.getAdditional());
				local.setMuAdditional(remote.getMuAdditional());
				local.setCustomization(remote.getCustomization());
				local.setNumber(remote.getNumber());
				local.setBattery66(remote.getBattery66());
				local.setBatteryLvl(remote.getBatteryLvl());
				local.setIgnition(remote.getIgnition());
				local.setDirection(remote.getDirection());
				local.setFuel(remote.getFuel());
				local.setFuelVal(remote.getFuelVal());
				local.setGsmSignal(remote.getGsmSignal());
				local.setTime(remote.getTime());
				local.setLatitude(remote.getLatitude());
				local.setLongitude(remote.getLongitude());
				local.setSat(remote.getSat());
				local.setSeat(remote.getSeat());
				local.setColor(remote.getColor());
			}
		}
	}


	/**
	 * Shows the loading indicator and tells the server to log out. Local state is then cleared the
	 * same way on success, on an error response and on failure, so every outcome ends at the login
	 * screen.
	 */
	public void doLogOut() {
		showLoading(this,true);
		ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
		Call<ResponseBody> call = client.logout();
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					wipeAll();
					hideLoading();
				}else {
					wipeAll();
					hideLoading();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				wipeAll();
				hideLoading();
			}

		});
	}

	/**
	 * Clears the retain flag, then nulls the field so that getManager on the remove line looks the
	 * manager up by tag again. If the removal or a table delete throws, it is printed and the
	 * remaining steps still run.
	 */
	public void wipeAll(){
		Prefs.saveUserHash("");
		getManager().setRetainInstance(false);
		manager = null;

		try {
			getSupportFragmentManager().beginTransaction().remove(getManager()).commit();
			getSupportFragmentManager().executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Empties the five local tables: notifications, car group fleets, cars, fleets and
			// groups.
			HelperFactory.getHelper().getNotificationDao().deleteBuilder().delete();
			HelperFactory.getHelper().getCarGroupFleetDao().deleteBuilder().delete();
			HelperFactory.getHelper().getCarDao().deleteBuilder().delete();
			HelperFactory.getHelper().getFleetDao().deleteBuilder().delete();
			HelperFactory.getHelper().getGroupDao().deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Zeroes the hash timestamp and drops push registration, then finishes this activity and
		// starts the login screen. The active fleet is cleared last.
		Prefs.saveUserHashTimestamp(0L);
		GcmHelper gcmHelper = new GcmHelper(this);
		gcmHelper.unRegister();

		finish();
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);

		MaxTrack.activeFleet = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// hideSoftKeyboard when touch outside of EditText
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftKeyboard();
		}
		// The event is still dispatched, so the touch reaches its target after the keyboard is
		// hidden.
		return super.dispatchTouchEvent(ev);
	}

	private void hideSoftKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the drawer and is consumed even in landscape, where there
		// is no drawer to toggle.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (leftMenuController != null && leftMenuController.getMenuDrawer() != null) {
				leftMenuController.getMenuDrawer().toggleMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * MaxTrack.context points at this activity while it is resumed and goes back to the
	 * application context in onPause. The right-menu data is reloaded on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MaxTrack.context = this;
		getRightMenuController().initRightMenuData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MaxTrack.context = getApplicationContext();

	}

}
