/*
 * Shows a splash screen and then registers the device for push messages before moving on. onCreate
 * asks for the phone-state permission on Android M and later and sets up a bottom sheet. After
 * 2000 ms it checks the network. When online, it waits another splashDelayMs, stores the device id
 * in deviceId, fetches a Firebase instance token, and posts both to the register endpoint. A
 * successful reply picks the next screen from the language and login flags in SessionPrefs. When
 * offline, the sheet expands; its connect action opens Wi‑Fi settings, and returning from there
 * reruns the same network check.
 */
package com.evnoren.krishisewa.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. Navigation forward depends only on registering the device with the server. If the
 * token lookup fails, or the server reply does not match, the splash screen stays shown; a failed
 * reply also shows a message, and no reply at all expands the no-internet sheet.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Second wait, applied after a network check succeeds; from onCreate, about 4 s pass before
     * the token lookup starts.
     */
    private static int splashDelayMs = 2000;
    private static String logTag = "SplashActivity";

    LinearLayout bottomSheet;
    BottomSheetBehavior bottomSheetBehavior;
    TextView closeTextView, connectTextView;

    /**
     * gcmToken is set in the token callback just before registerDevice reads it. deviceId is set
     * by fetchImei only when READ_PHONE_STATE is granted, and otherwise stays null.
     */
    String gcmToken;
    String deviceId;

    /**
     * The Firebase lookup is asynchronous, so registration happens in its completion callback,
     * after fetchImei has already run. On success the token and device id are saved to
     * SessionPrefs before the server request is made.
     */
    private void registerFirebaseToken() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId  = getString(R.string.default_notification_channel_id);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
        }

        // Log any data extras delivered with the launching intent.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(logTag, "Key: " + key + " Value: " + value);
            }
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // A failed lookup only logs and returns, so nothing further happens on this
                // screen.
                if (!task.isSuccessful()) {
                    Log.w(logTag, "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                InstanceIdResult result = task.getResult();
                gcmToken = result.getToken();
                Log.d(logTag, gcmToken);
                SessionPrefs.saveGcmToken(SplashActivity.this, gcmToken);
                SessionPrefs.saveDeviceId(SplashActivity.this, deviceId);
                registerDevice();
            }
        });
    }

    /**
     * Posts deviceid, devicetype "android" and gcmId. Navigation happens only when the status is
     * "true" and the message equals the success text, ignoring case; a true status with any other
     * message does nothing. A "false" status shows an indefinite error snackbar whatever its
     * message.
     */
    private void registerDevice() {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("deviceid",deviceId);
            params.put("devicetype","android");
            params.put("gcmId",gcmToken);
            ApiCall apiCall = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.GCM_REGISTER);
            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int responseCode, String responseData) {
                    Log.d(logTag, responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String status = jsonObject.getString("status");
                        // "message" is read before the status is checked, so a reply that has a
                        // status but no message goes to the catch and shows the error.
                        String message = jsonObject.getString("message");
                        if(status.equalsIgnoreCase("true")) {
                            if (message.equalsIgnoreCase("Data Successfully Added !")) {
                                // The registered flag is saved before leaving the screen.
                                SessionPrefs.setDeviceRegistered(SplashActivity.this, true);
                                navigateNext();
                            }
                        } else if (status.equalsIgnoreCase("false")) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.cannot_login), Snackbar.LENGTH_INDEFINITE).show();
                            if(message.equalsIgnoreCase("Error on data store !")) {
                            } else {
                            }
                        }
                    } catch (JSONException e) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.cannot_login), Snackbar.LENGTH_INDEFINITE).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int responseCode) {
                    // No reply came: the sheet offers to close the app or to connect and try again.
                    toggleBottomSheet();
                }
            });
            RequestParams params1 = new RequestParams();
            params1.setUrl("https://www.agroportal.example/api/user/gcmregister");
            params1.setParams(params);
            MessageHelper.showMessage(logTag,"datapost:::"+params.toString());
            ApiExecutor apiExecutor = new ApiExecutor(apiCall, params1);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device identifier through TelephonyManager into deviceId. It only does so when
     * READ_PHONE_STATE has been granted; otherwise deviceId is left unchanged. Callers use the
     * field, not the returned value.
     */
    public String fetchImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // return null if permission to read phone state not granted
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        } else {
            deviceId = telephonyManager.getDeviceId();
            Log.d(logTag, "imei "+deviceId);
        }
        return null;
    }

    /**
     * Passes pos as a String extra named "index" and finishes the splash screen. navigateNext
     * passes 0 when the user is logged in without a language set, and 1 when neither flag is set.
     */
    public void openLanguageActivity(int pos) {
        Intent i = new Intent(this,LanguageActivity.class);
        i.putExtra("index", String.valueOf(pos));
        startActivity(i);
        finish();
    }

    /**
     * Flips the sheet between expanded and collapsed; any state other than expanded becomes
     * expanded. Failure paths and the two buttons share it. For example, an offline start expands
     * the sheet, tapping connect collapses it, and still being offline on return expands it again.
     */
    public void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // already expanded.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Does nothing once the permission is granted. The request is asynchronous, so the 2000 ms
     * timer in onCreate runs whatever the user answers. If access is still not granted when
     * fetchImei runs, deviceId stays null. requestPermissions exists only from Android M, which is
     * why onCreate guards this call by SDK level.
     */
    public void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_PHONE_STATE)) {
                Snackbar.make(findViewById(android.R.id.content),
                        "Please Grant Permissions to read phone state",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(
                                        new String[]{android.Manifest.permission
                                                .READ_PHONE_STATE},
                                        123);
                            }
                        }).show();
            } else {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        123);
            }
        }
    }

    /**
     * Covers the four combinations of the language-set and logged-in flags, and each opens exactly
     * one screen. Language set but not logged in goes to login. Logged in without a language goes
     * to the language screen with index 0. Neither flag goes there with index 1. Both flags open
     * MainActivity with "solution" set to "home". Every branch finishes the splash screen.
     */
    public void navigateNext() {
        Intent i;
        if (SessionPrefs.isLanguageSet(SplashActivity.this) && !SessionPrefs.isLoggedIn(SplashActivity.this)) {
            i = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            if (!SessionPrefs.isLanguageSet(SplashActivity.this) && SessionPrefs.isLoggedIn(SplashActivity.this)) {
                openLanguageActivity(0);
            } else if (!SessionPrefs.isLanguageSet(SplashActivity.this) && !SessionPrefs.isLoggedIn(SplashActivity.this)){
                openLanguageActivity(1);
            } else if (SessionPrefs.isLanguageSet(SplashActivity.this) && SessionPrefs.isLoggedIn(SplashActivity.this)) {
                i = new Intent(SplashActivity.this, MainActivity.class);
                i.putExtra("solution","home");
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the connect button. The result code is ignored and the network
        // is checked directly, because the settings screen itself reports nothing useful.
        if (requestCode == 2) {
            // Check if the Wifi is turned on
            if (AppUtils.isNetworkAvailable(this)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fetchImei(SplashActivity.this);
                        registerFirebaseToken();
                    }
                }, splashDelayMs);
            } else {
                // The connect tap collapsed the sheet before leaving, so this call expands it
                // again.
                toggleBottomSheet();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is placed before the 2000 ms timer so the answer can arrive
        // before fetchImei runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        closeTextView = (TextView) findViewById(R.id.close_tv);
        connectTextView = (TextView) findViewById(R.id.connect_tv);
        bottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from requires the view to sit in a CoordinatorLayout with a bottom
        // sheet behavior, otherwise it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Fixed first wait that keeps the splash on screen before the network check.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if the Wifi is turned on
                if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchImei(SplashActivity.this);
                            registerFirebaseToken();
                        }
                    }, splashDelayMs);
                } else {
                    toggleBottomSheet();
                }
            }
        }, 2000);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
                // Exits the whole process with status 1 rather than only finishing this activity.
                System.exit(1);
            }
        });
        connectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 2 is the value onActivityResult checks when the user returns from
                // settings.
                startActivityForResult(i, 2);
            }
        });
    }
}
