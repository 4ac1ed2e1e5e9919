/*
 * Shows the login fragment and registers the device for push notifications through Google Cloud
 * Messaging and Amazon SNS. Creating the activity checks Play Services. If no GCM token is stored,
 * a background task gets one, saves it and starts SNS registration; otherwise setSNSClient runs.
 * SNS registration creates a platform endpoint tagged with the device's ANDROID_ID, finds or
 * creates the topic, and removes this device's older endpoints and their subscriptions. It then
 * subscribes the new endpoint and saves the subscription and topic ARNs. Activity and permission
 * results are forwarded to the login fragment.
 */
package com.bridera.laundry.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.CreateTopicResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.Endpoint;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationRequest;
import com.amazonaws.services.sns.model.ListEndpointsByPlatformApplicationResult;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicRequest;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicResult;
import com.amazonaws.services.sns.model.ListTopicsRequest;
import com.amazonaws.services.sns.model.ListTopicsResult;
import com.amazonaws.services.sns.model.SetTopicAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.Subscription;
import com.amazonaws.services.sns.model.Topic;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.bridera.laundry.R;
import com.bridera.laundry.helper.StorageHelper;
import com.bridera.laundry.ui.fragment.LoginFragment;
import com.bridera.laundry.utilities.Configurations;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Hosts the login fragment and registers the device for push notifications.
 */
public class LoginActivity extends BaseActivity {
	private final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Lollipop and later, the system-bar-background flag must be set and translucent status
		// cleared for setStatusBarColor to take effect.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.new_blue_text_color));
		}

		setContentView(R.layout.new_activity_login);
		// Runs each time onCreate runs, including recreation, so the registration path below can
		// repeat.
		checkGoogleServices();

		// Both branches put a LoginFragment in the same container; only the Lollipop branch adds a
		// shared-element transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setupLayout();
		} else {
			setupSupportLayout();
		}
		// The token can be null if Firebase has not generated one yet; here it is only logged.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.e("token", " " + refreshedToken);
	}

	/**
	 * Replaces whatever is in the container with a new LoginFragment that uses ChangeBounds as its
	 * shared-element enter transition.
	 */
	private void setupLayout() {
		Slide slide = new Slide(Gravity.LEFT);
		slide.setDuration(200);
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setSharedElementEnterTransition(new ChangeBounds());
		// The same container id is later used to find the fragment that receives activity and
		// permission results.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_Login_Createaccount_Continer, loginFragment)
				.commit();
	}

	private void setupSupportLayout() {
		LoginFragment loginFragment = new LoginFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_Login_Createaccount_Continer, loginFragment)
				.commit();
	}

	/**
	 * Push registration happens only when Play Services reports SUCCESS; any other status skips it
	 * with no message.
	 */
	public void checkGoogleServices() {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			// GCM registration
			registerGCM();
		}
	}

	/**
	 * TextUtils.isEmpty treats a missing (null) and an empty stored token alike, so both lead to a
	 * fresh GCM registration.
	 */
	private void registerGCM() {
		String registrationId = StorageHelper.getInstance(this).getStringPreferences(this,
				getString(R.string.gcm_pref_token));
		Log.e(getClass().getSimpleName(), "DEVICE ALREADY REGISTERED FOR GCM, Token : " + registrationId);

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		if (TextUtils.isEmpty(registrationId)) {
			new GCMRegisterTask(this, gcm).execute();
		} else {
			setSNSClient();
		}
	}

	/**
	 * Runs the blocking GCM registration off the main thread; its Boolean result is not read,
	 * since no onPostExecute is defined.
	 */
	public class GCMRegisterTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private GoogleCloudMessaging gcm;

		public GCMRegisterTask(Context context, GoogleCloudMessaging gcm) {
			this.context = context;
			this.gcm = gcm;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (gcm != null) {
					// The token is written to preferences before it is checked, so an empty token
					// is stored as is and causes registration again on the next launch.
					String token = gcm.register("YOUR_GCM_SENDER_ID");
					StorageHelper.getInstance(LoginActivity.this).writeStringPreferences(LoginActivity.this,
							context.getString(R.string.gcm_pref_token), token);

					Log.e(getClass().getSimpleName(), "DEVICE REGISTERED, Token : " + token);

					if (!TextUtils.isEmpty(token)) {
						// SNS registration starts only for a non-empty token, from this worker
						// thread, as a second AsyncTask.
						registerForSNS();
					}

				}
				// Also returns true when gcm is null; only an IOException from register gives
				// false.
				return true;
			} catch (IOException e) {
				Log.i("Registration Error", e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Runs the whole SNS sequence in one background task: create endpoint, resolve topic, prune
	 * stale endpoints, subscribe, then store ARNs.
	 */
	private void registerForSNS() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					String endPointArn = "";
					String registrationId = StorageHelper.getInstance(LoginActivity.this)
							.getStringPreferences(LoginActivity.this, getString(R.string.gcm_pref_token));
					Log.i("registrationId", registrationId);
					BasicAWSCredentials clientCredentials = new BasicAWSCredentials("", "");
					AmazonSNSClient client = new AmazonSNSClient(clientCredentials);
					client.setRegion(Region.getRegion(Regions.US_WEST_2));
					// An explicit endpoint set after setRegion takes precedence over the region's
					// default endpoint.
					client.setEndpoint(Configurations.SNS_ENDPOINT);

					CreatePlatformEndpointRequest createPlatformEndpointRequest = new CreatePlatformEndpointRequest();
					createPlatformEndpointRequest
							.setCustomUserData(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					createPlatformEndpointRequest.setToken(registrationId);
					createPlatformEndpointRequest.setPlatformApplicationArn(
							"arn:aws:sns:us-west-2:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");

					CreatePlatformEndpointResult result = client.createPlatformEndpoint(createPlatformEndpointRequest);
					Log.e("Registration result", result.toString());
					endPointArn = result.getEndpointArn();

					// Toasts must be shown from the UI thread
					final String toastText = "" + endPointArn;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, toastText, Toast.LENGTH_SHORT).show();
						}
					});

					String topicArn = "";
					String nextToken = "";
					// Pages through all topics until SNS returns no next token; the first request
					// uses an empty token to start from the beginning.
					do {
						// List all topics.
						ListTopicsResult topicsResult = client.listTopics(new ListTopicsRequest(nextToken));
						Log.e(getClass().getSimpleName(), "ListTopicResult : " + topicsResult.toString());
						if (null != topicsResult) {

							List<Topic> topics = topicsResult.getTopics();
							Log.e(getClass().getSimpleName(), "Topic list size : " + topics.size());
							for (int i = 0; i < topics.size(); i++) {
								Topic eachTopic = topics.get(i);
								// Matches by substring; break leaves only the for loop, so paging
								// continues and a match on a later page replaces an earlier one.
								if (eachTopic.getTopicArn().contains("LaundryBoss_LaundryBoss")) {
									topicArn = eachTopic.getTopicArn();
									break;
								}
							}

							nextToken = topicsResult.getNextToken();
						}
					} while (!TextUtils.isEmpty(nextToken));
					// When no topic matched, creates it, sets its DisplayName and uses the new
					// ARN.
					if (TextUtils.isEmpty(topicArn)) {
						final CreateTopicRequest createTopicRequest = new CreateTopicRequest("LaundryBoss_LaundryBoss");
						final CreateTopicResult createTopicResult = client.createTopic(createTopicRequest);
						Log.e("Topic result", createTopicResult.toString());

						SetTopicAttributesRequest setTopicAttributesRequest = new SetTopicAttributesRequest(
								createTopicResult.getTopicArn(), "DisplayName", "LaundryBoss_LaundryBoss");
						client.setTopicAttributes(setTopicAttributesRequest);
						topicArn = createTopicResult.getTopicArn();
					}
					ListSubscriptionsByTopicRequest listSubscriptionRequest = new ListSubscriptionsByTopicRequest();
					listSubscriptionRequest.setTopicArn(topicArn);
					// Subscriptions are read from a single response, so only those it returns are
					// checked when unsubscribing stale endpoints.
					ListSubscriptionsByTopicResult subscriptionsByTopicResult = client
							.listSubscriptionsByTopic(listSubscriptionRequest);
					List<Subscription> subscriptionList = subscriptionsByTopicResult.getSubscriptions();

					ListEndpointsByPlatformApplicationRequest listEndpointsByPlatformApplicationRequest = new ListEndpointsByPlatformApplicationRequest();
					listEndpointsByPlatformApplicationRequest.setPlatformApplicationArn(
							"arn:aws:sns:us-west-2:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");
					// The first endpoint page is fetched before the loop; each pass fetches the
					// next page at its end.
					ListEndpointsByPlatformApplicationResult listEndPointResult = client
							.listEndpointsByPlatformApplication(listEndpointsByPlatformApplicationRequest);
					Log.e(getClass().getSimpleName(), "ListEndPointResult : " + listEndPointResult.toString());
					Log.e(getClass().getSimpleName(), "Comparing with Endpoint Arn : " + result.getEndpointArn());

					String endPointNextToken = "";
					do {
						// Remove older endpoints of this device, keeping the one just created.

						if (listEndPointResult != null) {
							List<Endpoint> endPointList = listEndPointResult.getEndpoints();
							Log.e(getClass().getSimpleName(), "EndPoint list size : " + endPointList.size());
							for (int i = 0; i < endPointList.size(); i++) {
								Endpoint eachEndPoint = endPointList.get(i);
								Log.e(getClass().getSimpleName(), "Attributes : " + eachEndPoint.getAttributes());
								JSONObject mJsonObject = new JSONObject(eachEndPoint.getAttributes());
								Log.e(getClass().getSimpleName(),
										"UserData : " + mJsonObject.optString("CustomUserData"));

								// Case-insensitive match on this device's ANDROID_ID selects
								// endpoints from earlier registrations of the same device.
								if (mJsonObject.optString("CustomUserData")
										.equalsIgnoreCase(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
									if (eachEndPoint.getEndpointArn()
											.equalsIgnoreCase(result.getEndpointArn())) {
										// Skips the endpoint created above so the current
										// registration survives the cleanup.
										continue;
									}
									// Every listed subscription pointing at the stale endpoint is
									// removed before the endpoint itself is deleted.
									for (int j = 0; j < subscriptionList.size(); j++) {
										Subscription eachSubscription = subscriptionList.get(j);
										if (eachSubscription.getEndpoint()
												.equalsIgnoreCase(eachEndPoint.getEndpointArn())) {
											Log.e(getClass().getSimpleName(),
													"Unsubscribing from Topic : " + eachEndPoint.getEndpointArn());
											UnsubscribeRequest unsubscribeRequest = new UnsubscribeRequest();
											unsubscribeRequest.setSubscriptionArn(eachSubscription.getSubscriptionArn());

											client.unsubscribe(unsubscribeRequest);

										}
									}
									DeleteEndpointRequest deleteEndpointRequest = new DeleteEndpointRequest();
									Log.e(getClass().getSimpleName(),
											"Deleting Endpoint : " + eachEndPoint.getEndpointArn());
									deleteEndpointRequest.setEndpointArn(eachEndPoint.getEndpointArn());
									client.deleteEndpoint(deleteEndpointRequest);
								}

							}
							// An empty or null next token ends the loop after this page.
							endPointNextToken = listEndPointResult.getNextToken();
							// Fetch the next page of endpoints
							if (!TextUtils.isEmpty(endPointNextToken)) {
								listEndpointsByPlatformApplicationRequest.setNextToken(endPointNextToken);
								listEndPointResult = client
										.listEndpointsByPlatformApplication(listEndpointsByPlatformApplicationRequest);
							}
						}

					} while (!TextUtils.isEmpty(endPointNextToken));

					// The application protocol delivers topic messages to the platform endpoint
					// created above.
					SubscribeRequest subRequest = new SubscribeRequest(topicArn, "application", result.getEndpointArn());
					final SubscribeResult subscribeResult = client.subscribe(subRequest);
					Log.e("Subscribe result", subscribeResult.toString());

					String subscriptionArn = subscribeResult.getSubscriptionArn();

					// Stores the subscription ARN from the subscribe result under the endpoint ARN
					// key, along with the topic ARN.
					StorageHelper.getInstance(LoginActivity.this).writeStringPreferences(LoginActivity.this,
							getString(R.string.pref_key_result_endpoint_arn), subscriptionArn);
					StorageHelper.getInstance(LoginActivity.this).writeStringPreferences(LoginActivity.this,
							getString(R.string.pref_key_result_topic_arn), topicArn);
					Log.e("endPointArn", subscriptionArn + "");
				} catch (Exception e) {
					// Any failure stops the remaining steps and is only printed; stored
					// preferences are left unchanged and nothing retries.
					e.printStackTrace();
				}

				return null;
			}

		}.execute();
	}

	/**
	 * Reads the stored GCM token on a background thread and builds an SNS client and endpoint
	 * request for it; only the objects are built, with no call made to SNS.
	 */
	public void setSNSClient() {
		try {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					String registrationId = StorageHelper.getInstance(LoginActivity.this)
							.getStringPreferences(LoginActivity.this, getString(R.string.gcm_pref_token));
					Log.i("registrationId", registrationId);

					BasicAWSCredentials clientCredentials = new BasicAWSCredentials("", "");
					AmazonSNSClient client = new AmazonSNSClient(clientCredentials);

					CreatePlatformEndpointRequest createPlatformEndpointRequest = new CreatePlatformEndpointRequest();
					createPlatformEndpointRequest
							.setCustomUserData(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					createPlatformEndpointRequest.setToken(registrationId);
					createPlatformEndpointRequest.setPlatformApplicationArn(
							"arn:aws:sns:us-west-2:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");

					client.setRegion(Region.getRegion(Regions.US_WEST_2));

					return null;

				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a UUID from hashes of the ANDROID_ID, the telephony device id and the SIM serial;
	 * returns null if any step throws.
	 */
	public String deviceUniqueId(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Concatenating with an empty string turns a null result into the text null, so
			// hashCode never fails here.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = ""
					+ android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

			// The ANDROID_ID hash forms the high 64 bits; the device id hash is shifted into the
			// upper half of the low 64 bits and OR-ed with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach only a LoginFragment found in the container; the base implementation is
		// not called.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_Login_Createaccount_Continer);
		if (fragment instanceof LoginFragment)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The cast expects the container to hold a LoginFragment.
		LoginFragment fragment = (LoginFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fl_Login_Createaccount_Continer);
		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
