/*
 * Drives the login screen. It fills the phone and PIN fields from saved storage, validates them
 * and passes a login request to UserManager, and it reacts to LoginResponse and ServerResponse
 * events in its @Subscribe methods. On creation it also asks for coarse location permission; once
 * granted, it connects a GoogleApiClient whose onConnected checks the location settings, and
 * onResult may then launch the system resolution dialog. Other paths switch the UI language and
 * restart from the splash screen, open account creation in the shared container, or open PIN
 * reset. A successful login hands the session, cards, profile, loyalty and wallet data to the
 * inherited setters before it clears the task and opens the main pager.
 */
package com.bridera.laundry.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.LoginRequest;
import com.bridera.laundry.entity.request.OTPRequest;
import com.bridera.laundry.entity.request.VerifyOTPRequest;
import com.bridera.laundry.entity.response.LoginResponse;
import com.bridera.laundry.helper.StorageHelper;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.activity.ResetPasswordActivity;
import com.bridera.laundry.ui.activity.SplashScreenActivity;
import com.bridera.laundry.ui.adapter.CustomAdapter;
import com.bridera.laundry.utilities.LocaleHelper;
import com.bridera.laundry.utilities.Util;
import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class LoginFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * Request code attached to the location-settings resolution dialog that onResult starts.
     */
    int REQUEST_CHECK_SETTINGS = 100;
    UserManager userManager;
    CallbackManager callBackManager;
    Button btnSignin;
    TextInputEditText etPhoneNumber;
    TextInputEditText etPin;
    public TextView txtvwForgetPin;
    CheckBox checkboxSavePin;
    RelativeLayout rlSwitchLanguage;
    TextView tvUserLanguage;
    RelativeLayout rlSignUp;
    /**
     * Shared element passed to addNextFragment, so the logo animates into the account-creation
     * screen.
     */
    private ImageView squareBlue;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on this value.
     */
    private final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 1;
    // Google API client for location services
    protected GoogleApiClient mGoogleApiClient;
    // Location Request
    protected LocationRequest locationRequest;
    /**
     * Rebuilt on every showAlert call with English first and Spanish second; that order fixes the
     * indices used by getSelectedLanguageIndex and the adapter.
     */
    ArrayList<String> languagesList = new ArrayList<>();



    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are wired first, then the permission and location-settings flow
        // starts; the API client is built only once the permission is held.
        View llLogin = inflater.inflate(R.layout.login_fragment, container, false);
        initView(llLogin);
        checkPermission();
        return llLogin;
    }

    /**
     * If coarse location is not yet granted, it asks for it and leaves client creation to
     * onRequestPermissionsResult; otherwise it connects straight away.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
        } else {
            initGoogleApiClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_ACCESS_COARSE_LOCATION) {
            // Only the first entry is read because one permission was requested. An empty result
            // array, as from a dismissed prompt, or a denial leaves the client unbuilt, so no
            // settings check ever runs.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initGoogleApiClient();
            }
        }
    }

    // Create GoogleApiClient instance
    private void initGoogleApiClient() {
        // Connection callbacks arrive after this method returns on the main thread, so
        // locationRequest, which is assigned below, is ready by the time onConnected reads it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The values are in milliseconds: 30 seconds normal, 5 seconds fastest, at high accuracy.
        // In this class they only feed the settings check in onConnected; no location updates are
        // requested here.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
    }

    private void initView(View itemView) {
        userManager = new UserManager(getContext());
        squareBlue = (ImageView) itemView.findViewById(R.id.square_blue);
        btnSignin = (Button) itemView.findViewById(R.id.btnSignin);
        txtvwForgetPin = (TextView) itemView.findViewById(R.id.txtvwForgetPin);
        checkboxSavePin = (CheckBox) itemView.findViewById(R.id.checkboxSavePin);
        rlSwitchLanguage = itemView.findViewById(R.id.rlSwitchLanguage);
        tvUserLanguage = itemView.findViewById(R.id.tvUserLanguage);
        // Picks the label for the language row: the device locale's display name when nothing is
        // stored, the English label for "en", and the Spanish label for any other stored value.
        // showAlert later matches this text against its list.
        if(LocaleHelper.getLanguage(getActivity()).equals("")){
            tvUserLanguage.setText(Locale.getDefault().getDisplayLanguage());
        }
        else {
            if (LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase("en")) {
                tvUserLanguage.setText(getResources().getString(R.string.label_english));
            } else {
                tvUserLanguage.setText(getResources().getString(R.string.label_spanish));
            }
        }
        rlSignUp = (RelativeLayout) itemView.findViewById(R.id.rlSignUp);
        rlSignUp.setVisibility(View.VISIBLE);
        btnSignin.setVisibility(View.VISIBLE);
        Log.d("INFO", "needed");
        // Load the animation like this
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_left_to_right);
        btnSignin.startAnimation(rotateAnimation);
        // Hides the sign-up row, then swaps CreateAccountFragment into the shared container.
        rlSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rlSignUp.setVisibility(View.GONE);
                // Slide, ChangeBounds and shared-element transitions need API 21, so older devices
                // get a plain replace.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    addNextFragment(squareBlue, true);
                } else {
                    addNextSupportFragment();
                }
            }
        });

        rlSwitchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showAlert(tvUserLanguage.getText().toString());
            }
        });

        etPhoneNumber = (TextInputEditText) itemView.findViewById(R.id.etPhoneNumber);
        etPin = (TextInputEditText) itemView.findViewById(R.id.etPin);
        etPin.setTypeface(Typeface.DEFAULT);
        btnSignin = (Button) itemView.findViewById(R.id.btnSignin);
        // Validation and storage happen inside apiCallLoginIn, so a click with bad input only
        // shows a message.
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                apiCallLoginIn();
            }
        });

        txtvwForgetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextScreen = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(nextScreen);
            }
        });
        // Must run after both text fields and the checkbox are bound, because it writes into them.
        setSavedData();
        setupUI(itemView.findViewById(R.id.parent));
    }

    /**
     * Plain replace with no transitions, added to the back stack so Back returns to login.
     */
    private void addNextSupportFragment() {
        CreateAccountFragment createAccountFragment = new CreateAccountFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_Login_Createaccount_Continer, createAccountFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Prefills the fields from storage. The checkbox is ticked only when the saved phone is
     * non-blank. Because apiCallLoginIn saves empty strings when the box is unticked, a login
     * without it leaves the box unticked on the next visit.
     */
    public void setSavedData() {

        etPhoneNumber.setText(StorageHelper.getInstance(getActivity()).getUserNumber(getContext()));
        etPin.setText(StorageHelper.getInstance(getActivity()).getUserPassword(getContext()));
        Log.e("test", TextUtils.isEmpty(etPhoneNumber.getText().toString().trim()) + "");
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
            checkboxSavePin.setChecked(false);
        } else {
            checkboxSavePin.setChecked(true);
        }
    }

    /**
     * Both transitions last 200 ms. ChangeBounds is set as the new fragment's shared-element enter
     * transition. The logo is paired by the transition name from R.string.logo_name, which the
     * target layout's view must carry for the shared animation to happen.
     */
    public void addNextFragment(ImageView logoImage, boolean overlap) {
        CreateAccountFragment nextFrag = new CreateAccountFragment();
        Slide slideTransition = new Slide(Gravity.RIGHT);
        slideTransition.setDuration(200);
        ChangeBounds changeBoundsTransition = new ChangeBounds();
        changeBoundsTransition.setDuration(200);
        nextFrag.setAllowEnterTransitionOverlap(overlap);
        nextFrag.setAllowReturnTransitionOverlap(overlap);
        nextFrag.setSharedElementEnterTransition(changeBoundsTransition);

        getFragmentManager().beginTransaction()
                .replace(R.id.fl_Login_Createaccount_Continer, nextFrag)
                .addToBackStack(null)
                .addSharedElement(logoImage, getString(R.string.logo_name))
                .commit();
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. For example,
     * "0123456789" passes the phone pattern, the PIN check and the all-zero check, then fails on
     * the leading zero. The all-zero test comes before the leading-zero test so that "0000000000"
     * gets its own message. Every check uses trimmed text.
     */
    public boolean isValidForLogin() {

        if (etPhoneNumber.getText().toString().trim().isEmpty()) {
            notifyUser(getString(R.string.phone_number_missing));
            return false;
        } else if (!Patterns.PHONE.matcher(etPhoneNumber.getText().toString().trim()).matches()) {
            notifyUser(R.string.error_phone_wrong);
            return false;
        } else if (etPin.getText().toString().trim().isEmpty()) {
            notifyUser(getString(R.string.pin_number_missing));
            return false;
        } else if (etPhoneNumber.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            notifyUser(getString(R.string.error_phone_all_zero));
            return false;
        } else if (etPhoneNumber.getText().toString().trim().startsWith("0")) {
            notifyUser(getString(R.string.error_phone_start_zero));
            return false;
        } else {
            return true;
        }
    }

    ///////////////////////////////network call////////////////////////

    private void apiCallLoginIn() {

        // Credentials, or blanks when the box is unticked, are written before the request goes
        // out, so they persist whether or not login succeeds. The untrimmed text is stored and
        // sent, while validation looked at trimmed text.
        if (isValidForLogin()) {
            if (checkboxSavePin.isChecked()) {
                StorageHelper.getInstance(getActivity()).saveUserNumberPassword(getContext(),
                        etPhoneNumber.getText().toString(), etPin.getText().toString());
            } else {
                StorageHelper.getInstance(getActivity()).saveUserNumberPassword(getContext(),
                        "", "");
            }
            LoginRequest request = new LoginRequest();
            request.phone = etPhoneNumber.getText().toString();
            request.password = etPin.getText().toString();
            request.devicetoken = FirebaseInstanceId.getInstance().getToken();
            request.devicetype = "android";
            request.language = Locale.getDefault().getLanguage();
            // login returns nothing here; this class reacts to the outcome through its @Subscribe
            // methods onLoginResponse and onServerResponse.
            userManager.login(request);
        }
    }

    /**
     * Offers the system wireless settings screen; "no thanks" just closes the dialog.
     */
    private void turnOnWifiAlert() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.label_wifi)
                .setMessage(R.string.label_turn_on_wifi)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.label_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The dialog cannot be closed by Back or an outside tap, only by its buttons, and the keyboard
     * is forced open for the code entry.
     */
    public void showVerifyOTPDialog() {

        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify_otp);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);

        EditText etOTP = dialog.findViewById(R.id.etOTP);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty or blank input keeps the dialog open with an error. Otherwise the trimmed
                // code is sent with the current session token through a fresh UserManager.
                if (etOTP.getText().toString().trim().isEmpty()) {
                    notifyUser(getString(R.string.error_please_enter_the_otp));
                } else {
                    dialog.dismiss();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    UserManager userManager = new UserManager(getContext());
                    VerifyOTPRequest request = new VerifyOTPRequest();
                    request.otp = etOTP.getText().toString().trim();
                    userManager.verifyOTP(getContext(), getUserSessionToken(), request);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds an OTP request for the given number and sends it with the session token through a new
     * UserManager instance.
     */
    public void apiCallRequestOTP(String phoneNo) {
        UserManager userManager = new UserManager(getContext());
        OTPRequest request = new OTPRequest();
        request.PhoneNumber = phoneNo;
        userManager.otpRequest(getContext(), getUserSessionToken(), request);
    }

    @Subscribe
    public void onLoginResponse(final LoginResponse response) {
        if (response != null) {
            // When compareVersions, given the installed version name and the server minimum,
            // returns a negative value, only an update prompt is shown. No session data is stored
            // and the user stays on this screen.
            if (Util.compareVersions(Util.getVersionName(getContext()), response.minimumSupportedAppVersions) < 0) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.label_new_version)
                        .setMessage(R.string.label_new_version_alert_msg)
                        .setPositiveButton(R.string.label_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's store listing through ACTION_VIEW; the prompt
                                // has no negative button.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.bcclogin.laundryboss.android"));
                                startActivity(intent);
                            }
                        }).show();
            } else {
                // Session and account data are handed to the inherited setters before navigation,
                // so the pager activity starts with them already set.
                setUserSessionToken(response.sessionToken);
                setCreditCard(response.getCreditCards());
                setProfile(response.profile);
                setLoyalty(response.loyalties);
                setUserWallets(response.userWallets);
                Intent nextScreen = new Intent(getActivity(), LaundryBossPagerActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK. Together they remove the
                // login activity, so Back from the pager cannot return here.
                nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(nextScreen);
            }
        }
    }

    @Subscribe
    public void onServerResponse(ServerResponse serverResponse) {
        // Only failed responses are acted on: the error text is shown, and a code of "401"
        // (compared as a string, ignoring case) also relaunches LoginActivity with CLEAR_TOP.
        if (!serverResponse.status) {
            notifyUser(serverResponse.getError());
            if (serverResponse.code.equalsIgnoreCase("401")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only when a callback manager has been assigned.
        if (callBackManager != null) {
            callBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null when permission was never granted, because it is built only after
        // permission is held.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // setAlwaysShow(true) makes the resolution dialog offer only yes or no, with no "never"
        // choice. The outcome is delivered to this fragment's onResult.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        builder.build()
                );
        result.setResultCallback(LoginFragment.this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onResult(Result result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    if(getActivity() != null) {
                        startIntentSenderForResult(status.getResolution().getIntentSender(),
                                REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
                    }
                } catch (IntentSender.SendIntentException e) {

                }
                break;
        }
    }

    /**
     * Opens a language picker preselected on the current label. OK with the same label only
     * dismisses. A different label stores "es" for Spanish or "en" for anything else, then
     * finishes the activity and starts SplashScreenActivity so the app restarts in the new locale.
     * Cancel only dismisses.
     */
    private void showAlert(String oldSelectedLanguage) {
        languagesList.clear();
        languagesList.add(getContext().getResources().getString(R.string.label_english));
        languagesList.add(getContext().getResources().getString(R.string.label_spanish));

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View customAlertview = layoutInflater.inflate(R.layout.dialog_select_item_listview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        builder.setView(customAlertview);

        ListView listView = customAlertview.findViewById(R.id.rvOptionsList);
        CustomAdapter adapter = new CustomAdapter(
                getActivity(), R.layout.item_select_options, languagesList, getSelectedLanguageIndex(oldSelectedLanguage));

        listView.setAdapter(adapter);

        final AlertDialog alertDialog;
        builder.setPositiveButton(getContext().getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                final String selectedItem = adapter.getSelectedItem();
                // Compared with the row's current label rather than the stored locale code,
                // ignoring case.
                if(tvUserLanguage.getText().toString().equalsIgnoreCase(selectedItem)) {
                    dialog.dismiss();
                } else {
                    tvUserLanguage.setText(selectedItem);
                    if (selectedItem.equalsIgnoreCase(getResources().getString(R.string.label_spanish))) {
                        LocaleHelper.setLocale(getActivity(), "es");
                    } else {
                        LocaleHelper.setLocale(getActivity(), "en");
                    }
                    dialog.dismiss();
                    // finish() and startActivity run in the same click, while the fragment is
                    // still attached, so the restart intent still has a valid context.
                    Intent i = new Intent(getActivity(), SplashScreenActivity.class);
                    getActivity().finish();
                    startActivity(i);
                }
            }
        });

        builder.setNegativeButton(getContext().getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // getButton returns the buttons only after show(), which is why the colours are applied
        // afterwards.
        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonPositive.setTextColor(ContextCompat.getColor(getContext(), R.color.easypay));
        buttonNegative.setTextColor(ContextCompat.getColor(getContext(), R.color.easypay));
    }

    /**
     * Linear scan with case-insensitive matching. It returns the last match, or 0 when nothing
     * matches. For example, the Spanish label gives 1, while a device-locale display name not in
     * the list gives 0, which preselects English.
     */
    private Integer getSelectedLanguageIndex(String oldSelectedLanguage) {
        int selectedIndex = 0;
        for(int index = 0; index < languagesList.size(); index++) {
            if(languagesList.get(index).equalsIgnoreCase(oldSelectedLanguage)){
                selectedIndex = index;
            }
        }
        return selectedIndex;
    }
}
