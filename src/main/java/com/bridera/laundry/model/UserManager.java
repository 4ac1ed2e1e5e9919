/*
 * Runs the app's REST calls through one Retrofit adapter and turns each outcome into a bus event.
 * Every public request method first checks connectivity, and when there is none it shows an
 * offline dialog and does nothing else. Otherwise it shows a progress dialog kept in the shared
 * dialog field, creates the IUser proxy and calls it asynchronously. The callback dismisses that
 * dialog and posts either the typed reply or, through serverFailureResponse, a ServerResponse
 * describing the failure. No method returns a result, so callers get replies only from
 * ApplicationBus. Two flows chain requests: signUp logs in after a successful account creation,
 * and scanQrCode asks for a loyalty balance after a scan.
 */
package com.bridera.laundry.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.R;
import com.bridera.laundry.api.IUser;
import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.CurrentCustomerBalance;
import com.bridera.laundry.entity.LoyaltyBalance;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.CalculateDryerMinutesRequest;
import com.bridera.laundry.entity.request.ChangeEmailRequest;
import com.bridera.laundry.entity.request.ChangePasswordRequest;
import com.bridera.laundry.entity.request.CheckoutFailedCorrectionRequest;
import com.bridera.laundry.entity.request.LoginRequest;
import com.bridera.laundry.entity.request.LoyaltyBalanceRequest;
import com.bridera.laundry.entity.request.NetworkSSIDRequest;
import com.bridera.laundry.entity.request.NotificationRequest;
import com.bridera.laundry.entity.request.OTPRequest;
import com.bridera.laundry.entity.request.PaymentRequest;
import com.bridera.laundry.entity.request.PaymentRequestByLoyalty;
import com.bridera.laundry.entity.request.RefundRequest;
import com.bridera.laundry.entity.request.ResetPasswordRequest;
import com.bridera.laundry.entity.request.SignUpRequest;
import com.bridera.laundry.entity.request.UpdateUserRequest;
import com.bridera.laundry.entity.request.VendingChargeRequest;
import com.bridera.laundry.entity.request.VerifyCreditCardRequest;
import com.bridera.laundry.entity.request.VerifyOTPRequest;
import com.bridera.laundry.entity.response.AddCardResponse;
import com.bridera.laundry.entity.response.CalculateDryerMinutesResponse;
import com.bridera.laundry.entity.response.CheckoutFailedCorrectionResponse;
import com.bridera.laundry.entity.response.CreditCardResponse;
import com.bridera.laundry.entity.response.DeleteCardResponse;
import com.bridera.laundry.entity.response.LocationDetailsList;
import com.bridera.laundry.entity.response.LocationDetailsResponse;
import com.bridera.laundry.entity.response.LoginResponse;
import com.bridera.laundry.entity.response.MachinesStatusList;
import com.bridera.laundry.entity.response.NotificationResponse;
import com.bridera.laundry.entity.response.PaymentResponse;
import com.bridera.laundry.entity.response.RefundResponse;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.entity.response.UserWalletResponse;
import com.bridera.laundry.entity.response.VerifyCreditCardResponse;
import com.bridera.laundry.utilities.Configurations;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Usually reached through getInstance, but the constructor is public, so a caller can also build a
 * separate instance with its own HTTP client, adapter and dialog slot.
 */
public class UserManager {

    /**
     * Context captured at construction. For the singleton it is the one passed to the first
     * getInstance call. Methods without a Context parameter use it for the connectivity check, the
     * offline dialog and the progress dialog.
     */
    Context mContext;
    private static UserManager instance;
    /**
     * Built once in the constructor from the base URL read at that moment. A later change of the
     * application's base URL does not reach this adapter.
     */
    RestAdapter restAdapter;
    OkHttpClient okHttpClient;
    Gson gson;
    /**
     * Single progress dialog slot shared by all request methods. Each call replaces it with a new
     * dialog, and each callback dismisses whatever the field holds when the reply arrives.
     */
    ProgressDialog dialog;

    /**
     * Lazily creates the shared instance on the first call. The Context passed on any later call
     * is ignored, so the first caller's context stays in use for the life of the instance.
     */
    public static UserManager getInstance(Context con) {
        if (instance == null) {
            instance = new UserManager(con);
        }
        return instance;
    }

    /**
     * Gives connect, read and write a 90-second timeout each, so a progress dialog can stay up
     * that long in one phase before the failure callback runs. Retrofit logging is turned off. The
     * application context must be a BaseApplication, because the cast is what supplies the
     * endpoint URL.
     */
    public UserManager(Context context) {
        this.mContext = context;
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(90, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(90, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(90, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder().setEndpoint(((BaseApplication)mContext.getApplicationContext()).getBaseUrl())
                .setClient(new OkClient(okHttpClient)).setLogLevel(RestAdapter.LogLevel.NONE).build();
    }

    String sessionToken;


    /**
     * Posts the LoginResponse on every successful HTTP reply without inspecting its contents. Any
     * status check is left to the subscriber. Also called internally by signUp once an account has
     * been created.
     */
    public void login(LoginRequest request) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.signin_progress));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            // OkHttp 2 reports the timeout in milliseconds, so with the constructor's settings
            // this logs 90000.
            Log.d("test",""+okHttpClient.getConnectTimeout());
            // Retrofit 1 delivers these callbacks on the Android main thread, which is why they
            // can dismiss the dialog and post to the bus directly.
            userApi.login(request, new Callback<LoginResponse>() {
                @Override
                public void success(LoginResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }

    }

    /**
     * Creates the account and, if the server reports success, immediately logs in with the same
     * phone and password. On success the subscriber therefore sees a LoginResponse rather than the
     * creation reply.
     */
    public void signUp(final SignUpRequest signup) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.creating_account));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.createUser(signup, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    // Only a false status is posted as a ServerResponse. A true status is not
                    // posted; the follow-up login produces the event instead.
                    if (serverResponse.status) {
                        LoginRequest login = new LoginRequest();
                        login.password = signup.password;
                        login.phone = signup.phone;
                        login.version = signup.version;
                        login.devicetype = "android";
                        // Sends the device default locale's language code, for example "en" on an
                        // English-language device.
                        login.language = Locale.getDefault().getLanguage();
                        // login repeats the connectivity check and shows its own dialog. If the
                        // network dropped after account creation, the offline dialog appears and
                        // no event is posted for this sign-up.
                        login(login);
                    } else {
                        ApplicationBus.getInstance().post(serverResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * scanParts must hold at least three elements, or indexing it throws
     * ArrayIndexOutOfBoundsException before any request is sent. The sessionToken parameter, not
     * the field of the same name, is what the request and the chained loyalty call use.
     */
    public void scanQrCode(final String scanParts[], final Context context, final String sessionToken) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.fetching_details));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            Callback<ScanResponse> callback = new Callback<ScanResponse>() {
                @Override
                public void success(ScanResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                    // Runs after the ScanResponse has been posted, so subscribers get the scan
                    // result first and a CurrentCustomerBalance afterwards. The chained call puts
                    // a new dialog into the shared field; this one was already dismissed.
                    getLoyaltyBalanceUsingCustomerId(sessionToken, new LoyaltyBalanceRequest(scanParts[0], scanParts[1]));
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            };
            // Argument order differs from the array order: element 1 goes first, then element 0,
            // then element 2, followed by the app version constant. The loyalty request above uses
            // elements 0 and 1 in their own order.
            userApi.QRScan(sessionToken, scanParts[1], scanParts[0], scanParts[2], Configurations.APP_VERSION, callback);
        }
    }

    /**
     * Sends the ResetPasswordRequest to the forgotEmailAddress endpoint and posts the
     * ServerResponse exactly as received, whether its status is true or false.
     */
    public void forgotEmailAddress(ResetPasswordRequest resetPassword) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.reseting_pin));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.forgotEmailAddress(resetPassword, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts the server's ServerResponse unchanged. Subscribers see the same type here as from
     * several other account methods, so they need their own context to tell which request it
     * answers.
     */
    public void changeEmailAddress(String sessionToken, ChangeEmailRequest changeEmailRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.changing_email));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.changeEmail(sessionToken,changeEmailRequest, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Takes the request before the session token, the reverse of the neighbouring methods. Callers
     * that swap the arguments still compile because both are objects, though the types differ.
     */
    public void changePassword(ChangePasswordRequest changePasswordRequest,String sessionToken) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.changing_pin));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.changePassword(sessionToken,changePasswordRequest, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Uses the same updateUser endpoint and ServerResponse reply as changePhone and updateAddress.
     * Only the progress message differs, so the UpdateUserRequest contents decide what changes on
     * the server.
     */
    public void changeName(String sessionToken, UpdateUserRequest userdata) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.changing_name));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.updateUser(sessionToken, userdata, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Same updateUser call as changeName. The caller's UpdateUserRequest carries the new phone
     * number.
     */
    public void changePhone(String sessionToken, UpdateUserRequest userdata) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.changing_phone_number));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.updateUser(sessionToken, userdata, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * The card is final so that the callback can attach it to the reply.
     */
    public void addCard(String sessionToken, final CreditCard card) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.adding_card));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.addCards(sessionToken, card, new Callback<AddCardResponse>() {
                @Override
                public void success(AddCardResponse serverResponse, Response response) {
                    dialog.dismiss();
                    // Attaches the submitted card to the reply before posting, so the subscriber
                    // has the card details alongside the server's answer.
                    serverResponse.setCreditCard(card);
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Sends the whole CreditCard to deleteUserCard and posts the resulting DeleteCardResponse.
     */
    public void deleteCard(String sessionToken, final CreditCard card) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.deleting_card));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.deleteUserCard(sessionToken, card, new Callback<DeleteCardResponse>() {
                @Override
                public void success(DeleteCardResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Calls the getLoyalty overload that takes a String as its second argument and yields a
     * LoyaltyBalance. The overload with a LoyaltyBalanceRequest yields a CurrentCustomerBalance
     * instead.
     */
    public void getLoyaltyBalance(String sessionToken) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getLoyalty(sessionToken, "", new Callback<LoyaltyBalance>() {
                @Override
                public void success(LoyaltyBalance serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts a CurrentCustomerBalance, a different event type from getLoyaltyBalance, so the two
     * can be subscribed to separately. Also called by scanQrCode with element 0 and element 1 of
     * the scanned parts.
     */
    public void getLoyaltyBalanceUsingCustomerId(String sessionToken, LoyaltyBalanceRequest loyaltyBalanceRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getLoyalty(sessionToken, loyaltyBalanceRequest, new Callback<CurrentCustomerBalance>() {
                @Override
                public void success(CurrentCustomerBalance serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts PaymentResponse, the same type as payAmountByLoyalty and vendingPaymentCharge. A
     * subscriber cannot tell from the type alone which kind of payment replied.
     */
    public void payAmount(String sessionToken, PaymentRequest paymentRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.payment_in_progress));
            // Stops the back button from closing the dialog while a payment is in flight. The
            // dialog closes only from the success or failure callback.
            dialog.setCancelable(false);
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.payAmount(sessionToken, paymentRequest, new Callback<PaymentResponse>() {
                @Override
                public void success(PaymentResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Same flow and non-cancelable dialog as payAmount, but sends a PaymentRequestByLoyalty to the
     * loyalty payment endpoint.
     */
    public void payAmountByLoyalty(String sessionToken, PaymentRequestByLoyalty paymentRequestByLoyalty) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.payment_in_progress));
            dialog.setCancelable(false);
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.payAmountByLoyalty(sessionToken , paymentRequestByLoyalty, new Callback<PaymentResponse>() {
                @Override
                public void success(PaymentResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Sends a RefundRequest to the getFailureMachine endpoint and posts the RefundResponse. The
     * dialog cannot be cancelled, so it stays up until the reply arrives.
     */
    public void getFailureMachine(String sessionToken, RefundRequest refundRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.setCancelable(false);
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getFailureMachine(sessionToken, refundRequest,new Callback<RefundResponse>() {
                @Override
                public void success(RefundResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                    Log.e("response","response");
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Calls getUserWalletBalance with the session token and a String second argument, and posts a
     * UserWalletResponse. The dialog cannot be cancelled.
     */
    public void getUserWallet(String sessionToken) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.setCancelable(false);
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getUserWalletBalance(sessionToken,"" ,new Callback<UserWalletResponse>() {
                @Override
                public void success(UserWalletResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                    Log.e("response","response");
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts the NotificationResponse. The non-cancelable dialog blocks further input until the
     * update completes or fails.
     */
    public void notificationSettingUpdate(String sessionToken, NotificationRequest notificationRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.setCancelable(false);
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.notificationSettingUpdate(sessionToken, notificationRequest,new Callback<NotificationResponse>() {
                @Override
                public void success(NotificationResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                    Log.e("response","response");
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Handling errors
     */
    public void serverFailureResponse(RetrofitError error) {
        // Shared failure path for every request method. It turns a Retrofit error into one
        // ServerResponse with status false or the parsed body, a message, and the HTTP status as
        // text when one exists.
        ServerResponse serverError;
        // Starts with a non-null object so the catch block has something to fill in when Gson
        // throws before assignment. Every path posts a plain ServerResponse, so no subscriber of
        // a reply subclass, such as ScanResponse, takes an error for its reply.
        serverError = new ServerResponse();
        // A non-null response means the server answered with an HTTP error. A null one means the
        // request never got a reply.
        if (error.getResponse() != null) {
            try {
                Log.d("getResponse", "" + error.getResponse().getBody().toString());
                // The cast requires the error body to be a TypedByteArray. The bytes are decoded
                // with the platform default charset.
                String responseText = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                gson = new Gson();
                // A server-supplied error body replaces the pre-built object, so its own status
                // and message fields are kept.
                serverError = gson.fromJson(responseText, ServerResponse.class);
                // The HTTP status overwrites any code from the body, for example a 401 reply gives
                // code "401".
                if (serverError != null)
                    serverError.code = String.valueOf(error.getResponse().getStatus());
                else {
                    // empty body: build the error from the Retrofit failure instead
                    serverError = new ServerResponse();
                    serverError.status = false;
                    serverError.message = error.getMessage();
                    serverError.code = String.valueOf(error.getResponse().getStatus());
                }

                Log.v("failure", responseText);


            } catch (JsonSyntaxException j) {
                // Reached when the body is not valid JSON, for example an HTML error page. The
                // pre-built object is filled with Retrofit's message and the HTTP status.
                serverError.status = false;
                serverError.message = error.getMessage();
                serverError.code = String.valueOf(error.getResponse().getStatus());
            }
        } else {
            // No HTTP response, such as a timeout or a refused connection.
            serverError.status = false;
            // code stays as constructed here, since there is no HTTP status to report.
            serverError.message = error.getMessage();
        }
        // Exactly one ServerResponse is posted for each failure, whichever branch built it.
        ApplicationBus.getInstance().post(serverError);
    }


    /**
     * Returns true also while a network is still connecting. When false, it shows the offline
     * dialog as a side effect, and the calling request method then returns without posting
     * anything to the bus.
     */
    public static Boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, getActiveNetworkInfo returns null
        // and this is false.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            noInternet(context);
        }
        return isConnected;
    }

    /**
     * Shows a titleless, full-screen, transparent-background dialog with an animated image. The
     * dialog is not dismissed here; it stays until the user closes it. Showing a Dialog needs a
     * context that can host a window, such as an Activity.
     */
    private static void noInternet(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView ivNoInternet = (ImageView) dialog.findViewById(R.id.ivNoInternet);

        // The layout's image must use an AnimationDrawable, or this cast throws
        // ClassCastException.
        final AnimationDrawable animation_checkinternet = (AnimationDrawable) ivNoInternet.getDrawable();
        // Starting the animation from a posted Runnable defers it until the view has been laid out
        // and attached; an AnimationDrawable started earlier may not play.
        ivNoInternet.post(new Runnable() {
            @Override
            public void run() {
                animation_checkinternet.start();

            }
        });
        dialog.show();
    }

    /**
     * Uses the given context for the connectivity check and dialogs instead of mContext, so a
     * screen other than the one that created the singleton can host them.
     */
    public void getCountryList(Context context) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.fetching_details));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getCountriesList(new Callback<ArrayList<LocationDetailsList>>() {
                @Override
                public void success(ArrayList<LocationDetailsList> serverResponse, Response response) {
                    dialog.dismiss();
                    if (!serverResponse.isEmpty()) {
                        // Country and state lists arrive as the same ArrayList type, so only the
                        // first element is tagged with "country" to let subscribers tell them
                        // apart. For a 3-element list, elements 1 and 2 keep their server value.
                        // An empty list is posted untagged.
                        serverResponse.get(0).listType = "country";
                    }
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }
    /**
     * Fetches the states of countryId and tags the first element with "state", mirroring
     * getCountryList.
     */
    public void getStateList(Context context, String countryId) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.fetching_details));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getStateList(countryId,new Callback<ArrayList<LocationDetailsList>>() {
                @Override
                public void success(ArrayList<LocationDetailsList> serverResponse, Response response) {
                    dialog.dismiss();
                    // An empty list has no element to tag, so it is posted as-is and carries no
                    // marker of being a state list.
                    if(serverResponse.isEmpty()){
                        ApplicationBus.getInstance().post(serverResponse);
                    }else {
                        serverResponse.get(0).listType = "state";
                        ApplicationBus.getInstance().post(serverResponse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Third user of the updateUser endpoint, alongside changeName and changePhone. It shows an
     * address-specific progress message and posts the same ServerResponse type.
     */
    public void updateAddress(String sessionToken, UpdateUserRequest userdata) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.changing_address));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.updateUser(sessionToken, userdata, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts the CalculateDryerMinutesResponse from the server as received.
     */
    public void calculateDryerMinutes(String sessionToken, CalculateDryerMinutesRequest calculateDryerMinutesRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.applying_dryer));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.calculateDryerMinutes(sessionToken, calculateDryerMinutesRequest, new Callback<CalculateDryerMinutesResponse>() {
                @Override
                public void success(CalculateDryerMinutesResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts the VerifyCreditCardResponse unchanged. Checking whether verification passed is left
     * to the subscriber.
     */
    public void verifyCreditCard(String sessionToken, VerifyCreditCardRequest verifyCreditCardRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.verify_card));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.verifyCard(sessionToken, verifyCreditCardRequest, new Callback<VerifyCreditCardResponse>() {
                @Override
                public void success(VerifyCreditCardResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Takes its own Context for the connectivity check and dialog, like the other context-taking
     * methods, and posts the CreditCardResponse.
     */
    public void getCreditCardList(Context context, String sessionToken) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.fetching_details));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getCreditCardList(sessionToken, new Callback<CreditCardResponse>() {
                @Override
                public void success(CreditCardResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Charges through the paymentVendingCharge endpoint. Unlike payAmount, its dialog stays
     * cancelable, and a cancelled dialog does not stop the request or the later post.
     */
    public void vendingPaymentCharge(String sessionToken, VendingChargeRequest vendingChargeRequest) {
        if (isConnected(mContext)) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(mContext.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.paymentVendingCharge(sessionToken, vendingChargeRequest, new Callback<PaymentResponse>() {
                @Override
                public void success(PaymentResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Passes buildingId and locationId to getMachineStatusList in that order and posts the
     * MachinesStatusList.
     */
    public void getMachineStatusList(Context context, String sessionToken, String buildingId, String locationId) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getMachineStatusList(sessionToken, buildingId, locationId, new Callback<MachinesStatusList>() {
                @Override
                public void success(MachinesStatusList serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Sends the NetworkSSIDRequest to getLocationDetails and posts the LocationDetailsResponse.
     */
    public void getLocationDetails(Context context, String sessionToken,NetworkSSIDRequest request) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.getLocationDetails(sessionToken,request, new Callback<LocationDetailsResponse>() {
                @Override
                public void success(LocationDetailsResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts the CheckoutFailedCorrectionResponse. The progress dialog uses the given context, not
     * mContext.
     */
    public void checkOutFailedCorrection(Context context, String sessionToken,CheckoutFailedCorrectionRequest request) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.checkOutFailedCorrection(sessionToken,request, new Callback<CheckoutFailedCorrectionResponse>() {
                @Override
                public void success(CheckoutFailedCorrectionResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts a plain ServerResponse, the same type as verifyOTP and the account-update methods.
     */
    public void otpRequest(Context context, String sessionToken,OTPRequest request) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.otpRequest(sessionToken,request, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }

    /**
     * Posts a plain ServerResponse, so a subscriber handling OTP flows must track whether it last
     * sent otpRequest or verifyOTP.
     */
    public void verifyOTP(Context context, String sessionToken,VerifyOTPRequest request) {
        if (isConnected(context)) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_loading));
            dialog.show();
            IUser userApi = restAdapter.create(IUser.class);
            userApi.verifyOTP(sessionToken,request, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    dialog.dismiss();
                    ApplicationBus.getInstance().post(serverResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    serverFailureResponse(error);
                }
            });
        }
    }
}
