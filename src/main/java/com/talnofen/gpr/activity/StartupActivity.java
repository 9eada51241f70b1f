package com.talnofen.gpr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnorel.R;

import java.io.IOException;
import java.util.List;

/**
 * Entry screen. A stored user goes to the main or login view. Otherwise lookup data is loaded
 * before the welcome sign-up screen opens.
 */
public class StartupActivity extends BaseActivity implements GenericCallback<List<? extends ServiceReturn>> {
	private final String TAG = "StartupActivity";
	
	private ProgressBar mProgressBar;
	private TextView mMessage;
	/**
	 * Counts lookup loads that finished, whether they succeeded or failed. The welcome screen
	 * opens once it reaches 2.
	 */
	private int asyncCount = 0;
	GoogleCloudMessaging gcm;
	String registrationId;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		context = getApplicationContext();
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mMessage = (TextView) findViewById(R.id.message);		
		init();
	}
	
	private void setupWelcomeView(){
		Intent intent = new Intent(this, SignupWelcomeActivity.class);
		finish();
		startActivity(intent);
	}
	
	/**
	 * These loads pass no callback, so the main view opens without waiting for them.
	 */
	private void initLookupData(){
		//load the countries, specialities and super-specialities that are not loaded yet
		if(DataHolder.getCountries()==null)  DataHolder.initCountries(this, null);
		if(DataHolder.getSpecialities()==null)  DataHolder.initSpecialities(this, null);
		if(DataHolder.getSuperSpecialities()==null) DataHolder.initSuperSpecialities(this, null);
	}
	
	private void setupMainView(){
		initLookupData();
		Intent intent = new Intent(this, MainActivity.class);		
		finish();
		startActivity(intent);
	}
	
	private void init(){
		handleGcmRegistration();
		// Reset so the count in onComplete and onError starts from this run.
		asyncCount = 0;
		User user = GPRContext.getInstance().getCurrentUser(this);
		CommonUtils.track(this, "StartupActivity");
		if (user != null) {
			//a valid stored user goes straight to the main view, otherwise to the login screen
			if(user.isValid()){
				setupMainView();
			}
			else {
				finish();
				Intent intent = new Intent(this, LoginActivity.class);
				// The stored username is passed on only when present, so the login screen can fill
				// it in.
				if(!TextUtils.isEmpty(user.getUsername())){
					intent.putExtra("com.bostonnh.gpr.extra.USER_ID", user.getUsername());
				}
				startActivity(intent);
			}
		}
		else if (isNetworkConnected(this)){
			// With no stored user and a connection, countries are loaded with this activity as
			// callback. If they are already loaded, the welcome screen opens at once.
			if (DataHolder.getCountries()==null)  DataHolder.initCountries(this, this);
			else setupWelcomeView();
		}
		else {			
			Log.i(TAG, "No internet connection");
			mMessage.setText(R.string.no_internet);
			// With no connection the welcome screen still opens. The message is set just before
			// the screen finishes.
			setupWelcomeView();
		}
	}	
	
	
	private void handleGcmRegistration(){
		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            registrationId = CommonUtils.getRegistrationId(context);
            // Registration is requested only when no ID is stored.
            if (registrationId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
	}
	
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // On a recoverable error a dialog is shown with request code 9000. Otherwise the activity
        // finishes. In both cases no GCM registration happens.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID through CommonUtils.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // Falls back to the application context if no instance was made on the UI
                    // thread.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + registrationId;

                    // Persist the regID - no need to register again.
                    CommonUtils.storeRegistrationId(context, registrationId);
                } catch (IOException ex) {
                    // Failures are only logged, and no ID is stored.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, msg);
            }
        }.execute(null, null, null);
    }
	
	@Override
	public void onComplete(List<? extends ServiceReturn> result) {
		// After the countries load, specialities are loaded with this activity as callback. Its
		// completion brings the count to 2; specialities loaded earlier count at once. Without a
		// connection the welcome screen opens, once.
		asyncCount++;
		if (isNetworkConnected(this)){
			if (DataHolder.getSpecialities()==null)  DataHolder.initSpecialities(this, this);
			else if (asyncCount<2) asyncCount++;
		}
        else if (asyncCount<2) {
			setupWelcomeView();
		}
		if(asyncCount>=2){
			setupWelcomeView();
		}
	}	

	@Override
	public void onError(List<? extends ServiceReturn> result, GPRException aException) {
		// Only an I/O failure on the first load shows the no-backend message. The progress bar and
		// text are updated on the UI thread.
		if(aException!=null && aException.getOriginalException() instanceof IOException){
			Log.e(TAG, "" + aException.getOriginalException().getMessage());
			if(asyncCount==0){
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						mProgressBar.setVisibility(View.INVISIBLE);
						mMessage.setText(R.string.no_backend_connection);
					}
				});			
			}
		}
		// A failure counts toward the 2 loads just like a completion.
		asyncCount++;
		if(asyncCount>=2){
			setupWelcomeView();
		}
	}

	@Override
	public void onCancel() {
		
	}
}
