/*
 * Declares the Retrofit 1 HTTP interface for the app's server calls: sign-up, login and profile
 * changes, cards, charges and refunds, loyalty and wallet balances, machine lookups, location
 * search, and country and state lists. Retrofit builds the implementation from the annotations and
 * joins each relative path to a base URL supplied when it creates that implementation. Every
 * method returns void and hands the parsed reply to its Callback later, so callers act on results
 * inside success or failure, not after the call returns. All calls except createUser, login,
 * forgotEmailAddress, getCountriesList and getStateList send the session token in a session_token
 * header.
 */
package com.bridera.laundry.api;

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

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IUser {

    /**
     * User Registration
     */
    @POST("/account/create")
    void createUser(@Body SignUpRequest request, Callback<ServerResponse> callback);

    /**
     * Update profile
     */
    @POST("/account/updateuser")
    void updateUser(@Header("session_token") String sessionToken, @Body UpdateUserRequest request, Callback<ServerResponse> callback);

    /**
     * Login user
     */
    @POST("/user/login")
    void login(@Body LoginRequest request, Callback<LoginResponse> callback);


    /**
     * Get machine status list
     */
    @Headers({
            "Content-Type: application/json"
    })
    @GET("/{customerCode}/{locationCode}/machines")
    void getMachineStatusList(@Header("session_token") String sessionToken, @Path("customerCode") String customerCode, @Path("locationCode") String locationCode, Callback<MachinesStatusList> callback);

    /**
     * Look up the machine from a scanned QR code
     */
    @GET("/qrscan/machines/v2")
    void QRScan(@Header("session_token") String sessionToken, @Query("location_id") String location_id, @Query("cust_id") String cust_id, @Query("machine_id") String machine_id, @Query("version") String version, Callback<ScanResponse> callback);

    /**
     * payment add card
     */
    @POST("/account/addcard/v3")
    void addCards(@Header("session_token") String sessionToken, @Body CreditCard verifyCard, Callback<AddCardResponse> callback);

    /**
     * Delete user card
     */
    @POST("/account/DeleteCard")
    void deleteUserCard(@Header("session_token") String sessionToken, @Body CreditCard usersCard, Callback<DeleteCardResponse> callback);

    /**
     * Get credit card list
     */
    @GET("/account/cards")
    void getCreditCardList(@Header("session_token") String sessionToken, Callback<CreditCardResponse> callback);

    /**
     * payment charge
     */
    @POST("/payments/transaction/charge/v3")
    void payAmount(@Header("session_token") String sessionToken, @Body PaymentRequest paymentRequest, Callback<PaymentResponse> callback);

    /**
     * payment charge
     */
    @POST("/payments/transaction/charge/v3")
    void payAmountByLoyalty(@Header("session_token") String sessionToken, @Body PaymentRequestByLoyalty paymentRequest, Callback<PaymentResponse> callback);

    /**
     * payment charge
     */
    @POST("/payments/vending/charge")
    void paymentVendingCharge(@Header("session_token") String sessionToken, @Body VendingChargeRequest paymentRequest, Callback<PaymentResponse> callback);

    /**
     * Search location details
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/locations/search")
    void getLocationDetails(@Header("session_token") String sessionToken, @Body NetworkSSIDRequest locationDetailsRequest, Callback<LocationDetailsResponse> callback);

    /**
     * Get current customer balance for loyalty
     */
    @POST("/account/loyaltybalance")
    void getLoyalty(@Header("session_token") String sessionToken, @Body String loyaltyBalanceRequest, Callback<LoyaltyBalance> callback);

    /**
     * Second overload on the same loyalty endpoint: it posts a LoyaltyBalanceRequest object
     * instead of a String and parses the reply into CurrentCustomerBalance instead of
     * LoyaltyBalance. Java chooses between the two overloads at compile time from the body
     * argument's declared type, so passing a String reaches the other method. Both reply classes
     * share one layout, a result holding a list of Loyalty entries.
     */
    @POST("/account/loyaltybalance")
    void getLoyalty(@Header("session_token") String sessionToken, @Body LoyaltyBalanceRequest loyaltyBalanceRequest, Callback<CurrentCustomerBalance> callback);

    /**
     * Get user wallet balance
     */
    @POST("/account/walletbalance")
    void getUserWalletBalance(@Header("session_token") String sessionToken, @Body String balanceRequest, Callback<UserWalletResponse> callback);

    /**
     * Request a refund for a failed machine
     */
    @POST("/payments/transaction/refund")
    void getFailureMachine(@Header("session_token") String sessionToken, @Body RefundRequest failureMachineRequest, Callback<RefundResponse> callback);


    /**
     * Request OTP
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/account/requestotp")
    void otpRequest(@Header("session_token") String sessionToken, @Body OTPRequest otpRequest, Callback<ServerResponse> callback);

    /**
     * Verify OTP
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/account/verifyotp")
    void verifyOTP(@Header("session_token") String sessionToken, @Body VerifyOTPRequest verifyOTPRequest, Callback<ServerResponse> callback);

    /**
     * Verify credit card
     */
    @POST("/account/verifycard")
    void verifyCard(@Header("session_token") String sessionToken, @Body VerifyCreditCardRequest request, Callback<VerifyCreditCardResponse> callback);

    /**
     * Change password
     */
    @POST("/account/change/password")
    void changePassword(@Header("session_token") String sessionToken, @Body ChangePasswordRequest request, Callback<ServerResponse> callback);

    /**
     * Change email
     */
    @POST("/account/change/email")
    void changeEmail(@Header("session_token") String sessionToken, @Body ChangeEmailRequest request, Callback<ServerResponse> callback);

    /**
     * Forgot Password
     */
    @POST("/account/forgotpassword")
    void forgotEmailAddress(@Body ResetPasswordRequest resetPasswordRequest, Callback<ServerResponse> callback);

    /**
     * Send request to update notification setting
     */
    @POST("/account/change/notificationsettings")
    void notificationSettingUpdate(@Header("session_token") String sessionToken, @Body NotificationRequest notificationRequest, Callback<NotificationResponse> callback);

    /**
     * Calculate dryer minutes
     */
    @POST("/loyalty/dryerminutes/calculateforredeem")
    void calculateDryerMinutes(@Header("session_token") String sessionToken, @Body CalculateDryerMinutesRequest minutesRequest, Callback<CalculateDryerMinutesResponse> callback);

    /**
     * checkout failed correction
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/payments/transaction/CheckoutFailedCorrection")
    void checkOutFailedCorrection(@Header("session_token") String sessionToken, @Body CheckoutFailedCorrectionRequest checkoutFailedCorrectionRequest, Callback<CheckoutFailedCorrectionResponse> callback);

    /**
     * Get list of countries
     */
    @GET("/countries")
    void getCountriesList(Callback<ArrayList<LocationDetailsList>> countryListCallback);

    /**
     * Get list of States
     */
    @GET("/countries/{countrycode}/states")
    void getStateList(@Path("countrycode") String countryCode, Callback<ArrayList<LocationDetailsList>> stateCallback);
}
