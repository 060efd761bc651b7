/*
 * Supplies the shared behaviour of the app's activities: a common action bar background, a lazily
 * created loading dialog, a family of alert helpers, logout propagation through activity results,
 * and push-notification handling. While the activity is resumed it is registered with EventBus and
 * with a permission-protected broadcast receiver. Both are released in onPause, so bus events and
 * pushes only reach the foreground activity. Every alert overload funnels into one of several
 * methods that build a dialog and hand it to AlertDialogManager. Active-ride pushes either update
 * an open ride screen or offer to open ActiveRideActivity.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.Manifest;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.dialog.OkDialog;
import com.drabevia.android.sedanmagicpresto.dialog.ServerThinkingDialog;
import com.drabevia.android.sedanmagicpresto.dialog.ThreeButtonDialog;
import com.drabevia.android.sedanmagicpresto.dialog.YesNoDialog;
import com.drabevia.android.sedanmagicpresto.event.HideLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.event.UpdateActiveRideFromPushNotificationEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.InvalidateMenuOptionsInterface;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

public abstract class BaseFragmentActivity extends Activity implements InvalidateMenuOptionsInterface {
	//Tag for logging
	private final String TAG = "";

	/**
	 * Created on first show and set back to null on dismiss, so a later show always builds a new
	 * dialog.
	 */
	protected ServerThinkingDialog thinkingDialog;
	/**
	 * Loaded once in onCreate and applied by every setupActionBar call.
	 */
	Drawable background = null;
	
	/**
	 * Passed unchanged to each dialog built here. This class never assigns it, so it stays null
	 * unless a subclass fills it.
	 */
	protected Set<Integer> viewsToEnableOnResume;
	
	/** For getting push info 
	 */
	private final BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pushes arriving by broadcast pass showDialog true, so a push with message text asks
			// the user before a new screen opens.
			handlePushNotification(intent, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded here so it is ready before any subclass calls setupActionBar, typically from
		// onResume.
		background = getResources().getDrawable(R.drawable.header_bg);
	}

	/**
	 * On Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Only a sender holding this app's signature permission reaches the receiver.
		registerReceiver(pushNotificationReceiver, new IntentFilter(
				"HANDLE_PUSH_NOTIFICATION"), Manifest.permission.C2D_MESSAGE, null);
		// Registering here and unregistering in onPause limits bus delivery to the resumed
		// activity. The onEventMainThread methods here and in subclasses only fire while it is
		// resumed.
		EventBus.getDefault().register(this);

		SedanMagicPrestoApplication.getInstance().setActivityVisible(true);
		
		// Clears any loading dialog still showing from before the activity was paused.
		dismissServerThinkingDialog();
		
		// Test for voiceover - hide hackmode button
        final AccessibilityManager am = (AccessibilityManager) this
                .getSystemService(ACCESSIBILITY_SERVICE);
        
        // The hack mode buttons are hidden while accessibility services are on. Layouts without
        // these buttons are skipped by the null check.
        Button hackModeButton = (Button) findViewById(R.id.left_hackmode_button);
        if (am.isEnabled() && hackModeButton != null){
            findViewById(R.id.left_hackmode_button).setVisibility(View.GONE);
            findViewById(R.id.right_hackmode_button).setVisibility(View.GONE); 
        }

	}

	/**
	 * On Pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(pushNotificationReceiver);

		SedanMagicPrestoApplication.getInstance().setActivityVisible(false);
		
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		AlertDialogManager.getInstance().clearAllDialogs();
	}

	// Event method to show loading dialog
	public void onEventMainThread(ShowLoadingDialogEvent e) {
		// These two events let background code show or hide the loading dialog without holding a
		// reference to the activity.
		showServerThinkingDialog();
	}

	// Event method to hide loading dialog
	public void onEventMainThread(HideLoadingDialogEvent e) {
		dismissServerThinkingDialog();
	}

	// Used to set title as app_name_caps
	public void setupActionBar() {
		setupActionBar(getString(R.string.app_name_caps));
	}

	// Setup action bar
	public void setupActionBar(String title) {
		// Titles set through this overload hide the up button.
		setupActionBar(title, false);
	}

	/**
	 * Setup action bar
	 * @param title
	 * @param showBackButton
	 */
	public void setupActionBar(String title, boolean showBackButton) {
		// get Action Bar Instance
		ActionBar actionBar = getActionBar();

		// Attempt to allow the title to be wrapped
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    // getIdentifier returns 0 when the platform has no such id, and the two-line wrap is then
	    // skipped.
	    if (titleId > 0) {
	        TextView titleTextView = (TextView)findViewById(titleId);
	        if (titleTextView != null) {
	            titleTextView.setSingleLine(false);
	            titleTextView.setMaxLines(2);
	        }
	    }
		
		// getActionBar returns null for themes without an action bar. The wrap step above still
		// runs because it looks the view up by id.
		if (actionBar != null) {
			// Set title in action bar
			actionBar.setTitle(title);
			actionBar.setBackgroundDrawable(background);

			// Hide backbutton by default
			actionBar.setDisplayHomeAsUpEnabled(showBackButton);
		}
	}

	/**
	 * Show server thinking dialog
	 */
	public void showServerThinkingDialog() {
		try {
			// The isShowing check keeps a repeated call from showing an already visible dialog
			// again.
			if (thinkingDialog == null) {
				thinkingDialog = new ServerThinkingDialog(this);
			}
			if (!thinkingDialog.isShowing()) {
				thinkingDialog.show();
			}
		} catch (Exception e) {
			// Any failure while creating or showing is handled by dismissing and nulling the
			// dialog, so the next call starts from scratch.
			dismissServerThinkingDialog();
		}
	}

	protected void dismissServerThinkingDialog() {
		if (thinkingDialog != null) {
			if (thinkingDialog.isShowing()) {
				thinkingDialog.dismiss();
			}
			// Nulling forces the next show to construct a fresh dialog for the current activity.
			thinkingDialog = null;
		}
	}

	/**
	 * Display error message in alert dialog
	 * @param error
	 */
	public void displayError(String error) {

		displayAlert(null, error);
	}
	
	/**
	 * Display error message in an alert
	 * @param e
	 */
	public void displayError(RetrofitError e){
		// Utils.getErrorString turns the Retrofit failure into the message text, and the alert
		// gets no title.
		displayAlert(null, Utils.getErrorString(e));
	}

	/**
	 * Simple alert dialog
	 * @param title
	 * @param message
	 * @param runnable: optional
	 */
	public void displayAlert(String title, String message, Runnable runnable) {
		// Runnable overloads default the button to the OK string and, in this one, make the alert
		// cancelable. All of them end in the seven-argument version below.
		displayAlert(title, message, getString(R.string.ok), runnable,true);
	}
	
	public void displayAlert(String title, String message, Runnable runnable, boolean isCancelable) {
		displayAlert(title, message, getString(R.string.ok), runnable,isCancelable);
	}
	
	public void displayAlert(String title, String message, String buttonText, Runnable runnable, boolean isCancelable) {
		displayAlert(title, false, message, false, buttonText, runnable,isCancelable);
	}

	public void displayAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String buttonText, Runnable runnable, boolean isCancelable) {
		try{
			// Title and message pass through Utils.checkEmpty first. A BadTokenException, thrown
			// when the activity's window is no longer valid, is swallowed, so a late alert is
			// simply not shown.
			AlertDialogManager.getInstance().showAlertDialog(new OkDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, buttonText, runnable, viewsToEnableOnResume,isCancelable));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}

	/**
	 * Simple alert dialog
	 * @param title
	 * @param message
	 * @param onClickListener
	 */
	public void displayAlert(String title, String message, View.OnClickListener onClickListener) {
		displayAlert(title, message, getString(R.string.ok), onClickListener);
	}
		
	/**
	 * Listener overloads mirror the Runnable ones but take no cancelable flag.
	 */
	public void displayAlert(String title, String message, String buttonText, View.OnClickListener onClickListener) {
		displayAlert(title, false, message, false, buttonText, onClickListener);
	}

	public void displayAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String buttonText, View.OnClickListener onClickListener) {
		try{
			AlertDialogManager.getInstance().showAlertDialog(new OkDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, buttonText, onClickListener, viewsToEnableOnResume));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}
	
	public void displayAlert(String title, String message) {
		// The cast selects the Runnable overload. A bare null would be ambiguous between the
		// Runnable and View.OnClickListener three-argument versions.
		displayAlert(title, message, (Runnable) null);
	}

	public void displayAlert(String message) {
		displayAlert(null, message);
	}

	public void displayAlert(int msgID) {
		// A message-only resource ID uses the generic error string as its title.
		displayAlert(getString(R.string.error), getString(msgID));
	}
	
	public void displayAlert(int titleID, int msgID) {
		displayAlert(getString(titleID), getString(msgID));
	}
	
	public void displayAlert(int titleID, int msgID, Runnable runnable) {
		displayAlert(getString(titleID), getString(msgID), runnable);
	}
	
	public void displayYesNoAlert(String title, String message, Runnable yesRunnable, Runnable noRunnable) {
		// Button labels default to the yes and no strings.
		displayYesNoAlert(title, message, getString(R.string.yes), yesRunnable, getString(R.string.no), noRunnable);
	}
	
	protected void displayYesNoAlert(String title, String message, String yesButtonText, Runnable yesRunnable, String noButtonText, Runnable noRunnable) {
		displayYesNoAlert(title, false, message, false, yesButtonText, yesRunnable, noButtonText, noRunnable);
	}
	
	protected void displayYesNoAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String yesButtonText, Runnable yesRunnable, String noButtonText, Runnable noRunnable) {
		try{
			// Same checkEmpty handling and BadTokenException guard as displayAlert, but with a
			// YesNoDialog.
			AlertDialogManager.getInstance().showAlertDialog(new YesNoDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, yesButtonText, yesRunnable, noButtonText, noRunnable, viewsToEnableOnResume));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}
	
	protected void displayYesNoAlert(String title, String message, View.OnClickListener yesOnClickListener, View.OnClickListener noOnClickListener) {
		displayYesNoAlert(title, message, getString(R.string.yes), yesOnClickListener, getString(R.string.no), noOnClickListener);
	}
	
	public void displayYesNoAlert(String title, String message, String yesButtonText, View.OnClickListener yesOnClickListener, String noButtonText, View.OnClickListener noOnClickListener) {
		displayYesNoAlert(title, false, message, false, yesButtonText, yesOnClickListener, noButtonText, noOnClickListener);
	}
	
	public void displayYesNoAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String yesButtonText, View.OnClickListener yesOnClickListener, String noButtonText, View.OnClickListener noOnClickListener) {
		try{
			AlertDialogManager.getInstance().showAlertDialog(new YesNoDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, yesButtonText, yesOnClickListener, noButtonText, noOnClickListener, viewsToEnableOnResume));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}
	
	/**
	 * Three-button alerts have no default labels, so the caller supplies all three texts.
	 */
	public void displayThreeButtonAlert(String title, String message, String topButtonText, Runnable topRunnable, String middleButtonText, Runnable middleRunnable, String bottomButtonText, Runnable bottomRunnable){
		displayThreeButtonAlert(title, false, message, false, topButtonText, topRunnable, middleButtonText, middleRunnable, bottomButtonText, bottomRunnable);
	}
	
	public void displayThreeButtonAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String topButtonText, Runnable topRunnable, String middleButtonText, Runnable middleRunnable, String bottomButtonText, Runnable bottomRunnable){
		try{
			AlertDialogManager.getInstance().showAlertDialog(new ThreeButtonDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, topButtonText, topRunnable, middleButtonText, middleRunnable, bottomButtonText, bottomRunnable, viewsToEnableOnResume));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}
	
	public void displayThreeButtonAlert(String title, String message, String topButtonText, View.OnClickListener topOnClickListener, String middleButtonText, View.OnClickListener middleOnClickListener, String bottomButtonText, View.OnClickListener bottomOnClickListener){
		displayThreeButtonAlert(title, false, message, false, topButtonText, topOnClickListener, middleButtonText, middleOnClickListener, bottomButtonText, bottomOnClickListener);
	}
	
	public void displayThreeButtonAlert(String title, boolean isHtmlTitle, String message, boolean isHtmlMessage, String topButtonText, View.OnClickListener topOnClickListener, String middleButtonText, View.OnClickListener middleOnClickListener, String bottomButtonText, View.OnClickListener bottomOnClickListener){
		try{
			AlertDialogManager.getInstance().showAlertDialog(new ThreeButtonDialog(this, Utils.checkEmpty(title), isHtmlTitle, Utils.checkEmpty(message), isHtmlMessage, topButtonText, topOnClickListener, middleButtonText, middleOnClickListener, bottomButtonText, bottomOnClickListener, viewsToEnableOnResume));
		} catch (WindowManager.BadTokenException e){
			// window token no longer valid; ignore
		}
	}
	
	/**
	 * Method to handle displaying the hack mode 
	 *
	 */
	public void showHackMode(){
		
		Intent intent = new Intent(this, HackModeActivity.class);   
		// Uses request code 0. The result from HackModeActivity returns through onActivityResult
		// below, where a logout code finishes this activity too.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    boolean handled = false;

	    // Only the logout code is handled. This activity hands the same code to its own caller and
	    // finishes, so a logout closes each activity in a chain of for-result launches built on
	    // this class.
	    switch (resultCode) {
	    case Constants.RESULT_CODE_LOGOUT:
	        // Just finish this activity because the user has logged out
	        handled = true;
	        setResult(Constants.RESULT_CODE_LOGOUT);     
	        finish();
	        break;
	    default:
	        break;
	    }

	    if (!handled) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * This method is used to hide the soft keyboard
	 */
	protected void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The content view's window token identifies which window's keyboard to close. Flag 0 asks
        // for no special behaviour.
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	protected void setHackModeMenuItemVisibilty(Menu menu){	
		MenuItem menuItem = menu.findItem(R.id.action_server_settings);
		
		if (menuItem != null){
			// The server settings item is shown only in debug mode. Menus without it are left
			// untouched.
			menu.findItem(R.id.action_server_settings).setVisible(AppProperties.getInstance().getDebugMode());
		}		
	}
	
	// InvalidateMenuOptionsInterface
	@Override
	public void invalidateMenuOptions() {
		// Lets fragments and other holders of the interface rebuild this activity's options menu.
		invalidateOptionsMenu();
	}
	
	protected void handlePushNotification(Intent intent){
		// Direct callers pass showDialog false, so an active-ride push opens the ride screen at
		// once.
		handlePushNotification(intent, false);
	}
	
	/**
	 * Method to handle incoming push alerts and dialogs
	 *
	 * @param intent
	 * @param showDialog
	 */
	protected void handlePushNotification(Intent intent, boolean showDialog){
		final String pushNotificationMetadata = intent.getStringExtra("push_notification_metadata");
		String pushNotificationMessage = intent.getStringExtra("push_notification_message");
		// Intents without metadata, or metadata without msg_type, are ignored.
		if (!Utils.isEmpty(pushNotificationMetadata)){
			
			SmpLogger.i(TAG,"Received push notification with metadata: "+pushNotificationMetadata);
			
			// For example, metadata of {"msg_type":"active_ride","URI":"rides/42"} yields a map
			// whose msg_type picks the branch below. Its URI later supplies the ride number in
			// ActiveRideActivity's title.
			final Map<String, String> recMap = Utils.generateMapFromJson(pushNotificationMetadata);
			if (recMap.containsKey("msg_type")) {
				switch (recMap.get("msg_type")) {
					case "active_ride":
						//If the push notification message is set then display as alert
						if(showDialog && !Utils.isEmpty(pushNotificationMessage)){
							// If this is already Active Ride Activity 
							if (this instanceof ActiveRideActivity) {
								// An open ride screen is updated through the event bus, so no
								// second ActiveRideActivity is stacked on top.
								EventBus.getDefault().post(new UpdateActiveRideFromPushNotificationEvent(pushNotificationMetadata));
							} else if (!AlertDialogManager.getInstance().isDialogShowing()){
								// When another dialog is already up, the push is dropped.
								// Otherwise the user picks Open, which runs this, or Close, which
								// has no runnable.
								Runnable okRunnable = new Runnable(){
									public void run(){
										showActiveRideActivity(pushNotificationMetadata);
									}
								};
								displayYesNoAlert(null, pushNotificationMessage, getString(R.string.open), okRunnable, getString(R.string.close), null);
							}							
						} else {
							// When no dialog is requested or the message is empty, the ride screen
							// opens directly.
							showActiveRideActivity(pushNotificationMetadata);
						}
						break;
					default:
						// Unknown types are logged to Mint and to the local log, and nothing else
						// happens.
						Mint.logEvent("Handling unknown push notification type: "+recMap.get("msg_type") );
						SmpLogger.w(TAG, "Handling unknown push notification type: "+recMap.get("msg_type") );

						break;
				}
			}
		}
	}
	
	
	private void showActiveRideActivity(String pushNotificationMetadata){
		final Intent activeRideIntent = new Intent(this, ActiveRideActivity.class);	
		// The metadata travels under the key that ActiveRideActivity reads in onCreate and
		// onResume to set up its fragment and title.
		activeRideIntent.putExtra("push_notification_metadata", pushNotificationMetadata);
		startActivity(activeRideIntent);

	}
}
