/*
 * Account screen that shows the signed-in user's profile, loyalty, dryer-minute and wallet
 * balances, saved credit cards, notification switches and language, each in a section opened or
 * closed by its header. initView binds the views and fills them from the inherited profile and
 * balance getters, then asks the server for the card list. Replies arrive later on the @Subscribe
 * methods, which store the data back and redraw the matching rows through updateBalanceUI or
 * updateCreditCardList. Email, name, phone, password and address edits open child fragments inside
 * this one, while a new card goes through NewCardActivity and onActivityResult. A missing session
 * token, or a reply with code "401", clears the basket and sends the user to LoginActivity.
 */
package com.bridera.laundry.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.R;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.LoyaltyBalance;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.entity.request.NotificationRequest;
import com.bridera.laundry.entity.response.AddCardResponse;
import com.bridera.laundry.entity.response.CreditCardResponse;
import com.bridera.laundry.entity.response.DeleteCardResponse;
import com.bridera.laundry.entity.response.NotificationResponse;
import com.bridera.laundry.entity.response.UserWalletResponse;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.activity.NewCardActivity;
import com.bridera.laundry.ui.activity.SplashScreenActivity;
import com.bridera.laundry.ui.adapter.CustomAdapter;
import com.bridera.laundry.ui.adapter.CustomAlertAdapter;
import com.bridera.laundry.ui.adapter.CustomAlertWalletAdapter;
import com.bridera.laundry.ui.custom_view.CreditCardRow;
import com.bridera.laundry.ui.custom_view.LoyaltyCustomerRow;
import com.bridera.laundry.ui.custom_view.WalletCustomerRow;
import com.bridera.laundry.utilities.LocaleHelper;
import com.bridera.laundry.utilities.StringFormatter;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountFragment extends BaseFragment {
    public static final String ADD_CARD = "ADDCARD";
    /**
     * Extra key holding the card index in a DIALOG_CODE result.
     */
    private static final String POSITION = "position";
    /**
     * Request code for NewCardActivity; its RESULT_OK reply carries the new card's fields as
     * string extras.
     */
    private static final int RESULT_KEY = 100;
    /**
     * Request code whose RESULT_OK reply names a card position to drop from both creditCards and
     * creditCardView.
     */
    private static final int DIALOG_CODE = 101;
    /**
     * Choices for the custom language dialog; showAlert clears and refills it on each open so
     * entries never pile up, and getSelectedLanguageIndex searches it.
     */
    ArrayList<String> languagesList = new ArrayList<String>();
    /**
     * Kept from onCreateView because the bus callbacks rebuild rows after the view exists and need
     * an inflater to do it.
     */
    LayoutInflater inflater;
    private Button emailText;
    private Button nameText;
    private Button phoneText;
    private TextView loyaltyBalance;
    private TextView walletBalance;
    private TextView DryerBalance;
    private Button addCreditCard;
    /**
     * Its order must match creditCardView's children, because the delete dialog finds a card by
     * its row's child index. It is pointed at the inherited getCreditCard() list on each card-list
     * or add-card reply.
     */
    private ArrayList<CreditCard> creditCards;
    private LinearLayout creditCardView;
    private LinearLayout loyaltyBalanceCustomerList;
    private LinearLayout walletBalanceCustomerList;
    private LinearLayout DryerBalanceCustomerList;
    private LinearLayout accountDetails;
    /**
     * In each up/down arrow pair, the visible arrow is the only record of whether its section is
     * open; a visible down arrow means closed.
     */
    private ImageView downWallet;
    private ImageView upWallet;
    private ImageView downCredit;
    private ImageView upCredit;
    private ImageView downNotification;
    private ImageView upNotification;
    private ImageView downAccount;
    private ImageView upAccount;
    private RelativeLayout LoyaltyClick;
    private RelativeLayout DryerClick;
    private RelativeLayout WalletClick;
    private RelativeLayout smsNotification;
    private RelativeLayout mobileNotification;
    private Switch swtSmsNotification;
    private Switch swtMobileNotification;
    private TextView tvUserLanguage;
    private View vMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        this.inflater = inflater;
        initView(view);
        return view;
    }

    private void initView(View view) {
        vMobile = view.findViewById(R.id.v_mobile);
        creditCardView = (LinearLayout) view.findViewById(R.id.list_account_credit_cards);
        loyaltyBalanceCustomerList = (LinearLayout) view.findViewById(R.id.list_loyalty_balance);
        DryerBalanceCustomerList = (LinearLayout) view.findViewById(R.id.list_dryer_balance);
        walletBalanceCustomerList = (LinearLayout) view.findViewById(R.id.list_wallet_balance);
        accountDetails = (LinearLayout) view.findViewById(R.id.account_details);
        DryerBalance = (TextView) view.findViewById(R.id.txt_dryer_balance);
        DryerClick = (RelativeLayout) view.findViewById(R.id.dryer_click);
        final RelativeLayout accountDropDownClick = (RelativeLayout) view.findViewById(R.id.account_drop_down_click);
        final RelativeLayout notificationDropDownClick = (RelativeLayout) view.findViewById(R.id.notification_drop_down_click);
        final RelativeLayout creditCardDropDownClick = (RelativeLayout) view.findViewById(R.id.credit_card_drop_down_click);
        final RelativeLayout loyaltyDropDownClick = (RelativeLayout) view.findViewById(R.id.loyalty_drop_down_click);
        LoyaltyClick = (RelativeLayout) view.findViewById(R.id.loyalty_click);
        WalletClick = (RelativeLayout) view.findViewById(R.id.wallet_click);
        mobileNotification = (RelativeLayout) view.findViewById(R.id.mobile_notification);
        smsNotification = (RelativeLayout) view.findViewById(R.id.sms_notification);
        emailText = (Button) view.findViewById(R.id.btn_account_change_email);
        nameText = (Button) view.findViewById(R.id.btn_account_change_name);
        phoneText = (Button) view.findViewById(R.id.btn_account_change_phone);
        Button changePasswordButton = (Button) view.findViewById(R.id.btn_account_change_password);
        ImageView btn_loyalty_refresh = (ImageView) view.findViewById(R.id.img_loyalty_refresh);
        ImageView btn_dryer_refresh = (ImageView) view.findViewById(R.id.img_dryer_refresh);
        downWallet = (ImageView) view.findViewById(R.id.img_arrow_down_wallet);
        upWallet = (ImageView) view.findViewById(R.id.img_arrow_up_wallet);
        downCredit = (ImageView) view.findViewById(R.id.img_arrow_down_credit);
        upCredit = (ImageView) view.findViewById(R.id.img_arrow_up_credit);
        downNotification = (ImageView) view.findViewById(R.id.img_arrow_down_notification);
        upNotification = (ImageView) view.findViewById(R.id.img_arrow_up_notification);
        downAccount = (ImageView) view.findViewById(R.id.img_arrow_down_account);
        upAccount = (ImageView) view.findViewById(R.id.img_arrow_up_account);
        loyaltyBalance = (TextView) view.findViewById(R.id.txt_loyalty_balance);
        walletBalance = (TextView) view.findViewById(R.id.txt_wallet_balance);
        addCreditCard = (Button) view.findViewById(R.id.btn_account_add_credit_card);
        final Button logoutButton = (Button) view.findViewById(R.id.account_logout);
        ImageView btnBalEasyPayRefresh = (ImageView)view.findViewById(R.id.img_wallet_refresh);
        swtSmsNotification = (Switch) view.findViewById(R.id.swt_sms_notification);
        swtMobileNotification = (Switch) view.findViewById(R.id.swt_mobile_notification);
        Button btnAddress = (Button)view.findViewById(R.id.btnAddress);
        tvUserLanguage = (TextView) view.findViewById(R.id.tvUserLanguage);
        RelativeLayout rlSwitchLanguage = (RelativeLayout) view.findViewById(R.id.rlSwitchLanguage);
        // Asynchronous: the cards arrive in onCreditCard, so creditCardView starts empty.
        apiCallGetCreditCardList();
        emailText.setText(getProfile().email);
        nameText.setText(getProfile().name);
        phoneText.setText(getProfile().phone);
        // These three labels and the three list loads below repeat what updateBalanceUI does, so
        // the screen looks the same before and after a refresh.
        loyaltyBalance.setText(getResources().getString(R.string.account_loyalty_balance) + "$" + StringFormatter.formatDoubleAsPrice(getLoyaltyBalance().doubleValue()));
        DryerBalance.setText(getResources().getString(R.string.account_dryer_minutes) + " " + String.valueOf(getDryerMinutes()));
        walletBalance.setText(getResources().getString(R.string.account_wallet_balance) + " $" + StringFormatter.formatDoubleAsPrice(getUserWalletBalance().doubleValue()));
        // Dryer rows are built from the same loyalty list as loyalty rows; only the flag passed to
        // setLoyaltyBalance differs.
        loadWalletCustomerList(this.getUserWallets(),inflater);
        loadLoyaltyCustomerList(this.getLoyalties(), inflater);
        loadDryerCustomerList(this.getLoyalties(), inflater);
        //notification Setting
        if (getProfile().sendPushNotification) {
            // The switches are set before their listeners are attached further down, so this
            // initial state is not sent back to the server.
            swtMobileNotification.setChecked(true);
        } else {
            swtMobileNotification.setChecked(false);
        }

        if (getProfile().sendSMSNotification) {
            swtSmsNotification.setChecked(true);
        } else {
            swtSmsNotification.setChecked(false);
        }
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChangeEmail fragmentChangeEmail = new FragmentChangeEmail();
                // Using the child manager and the fragment_account container keeps the edit screen
                // inside this fragment; addToBackStack lets Back return to the account view.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_account, fragmentChangeEmail);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChangePassword fragmentChangePassword = new FragmentChangePassword();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_account, fragmentChangePassword);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChangeName changeFragment = new FragmentChangeName();
                Bundle args = new Bundle();
                // The name screen also receives the current phone number, and the phone screen
                // below receives the name.
                args.putString("Name", getProfile().name);
                args.putString("PhoneNumber", getProfile().phone);
                changeFragment.setArguments(args);

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_account, changeFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChangePhoneNumber changeFragment = new FragmentChangePhoneNumber();
                Bundle args = new Bundle();
                args.putString("PhoneNumber", getProfile().phone);
                args.putString("Name", getProfile().name);
                changeFragment.setArguments(args);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_account, changeFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChangeAddress changeFragment = new FragmentChangeAddress();
                Bundle args = new Bundle();
                // Arguments are attached only when an address exists; with no address
                // FragmentChangeAddress is given no arguments bundle at all.
                if (getProfile().address != null) {
                    args.putString("Country", getProfile().address.Country);
                    args.putString("Address Line 1", getProfile().address.AddressLine1);
                    args.putString("Address Line 2", getProfile().address.AddressLine2);
                    args.putString("City", getProfile().address.City);
                    args.putString("State", getProfile().address.State);
                    args.putString("Zip Code", getProfile().address.ZipCode);
                    changeFragment.setArguments(args);
                }
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_account, changeFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        //DryerRefresh
        btn_dryer_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dryer rows come from the loyalty list, so this button sends the same request as
                // the loyalty refresh; the reply is handled in getLoyalty.
                UserManager userManager = new UserManager(getContext());
                userManager.getLoyaltyBalance(getUserSessionToken());
            }
        });
        //loyaltyRefresh to fetch Loyalty
        btn_loyalty_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager = new UserManager(getContext());
                userManager.getLoyaltyBalance(getUserSessionToken());
            }
        });

        btnBalEasyPayRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager = new UserManager(getContext());
                // The reply is handled in getUserWallet, which stores the wallets and redraws all
                // balance sections.
                userManager.getUserWallet(getUserSessionToken());
            }
        });
        addCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NewCardActivity.class);
                // The result comes back under RESULT_KEY in onActivityResult.
                startActivityForResult(i, RESULT_KEY);
            }
        });
        loyaltyDropDownClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header tap first runs the session check in checkUserSession.
                checkUserSession();
                // One header drives all three balance groups: their click rows and customer lists
                // open and close together with the arrow.
                if (downWallet.getVisibility() == View.VISIBLE) {
                    upWallet.setVisibility(View.VISIBLE);
                    downWallet.setVisibility(View.GONE);
                    LoyaltyClick.setVisibility(View.VISIBLE);
                    WalletClick.setVisibility(View.VISIBLE);
                    DryerClick.setVisibility(View.VISIBLE);
                    loyaltyBalanceCustomerList.setVisibility(View.VISIBLE);
                    DryerBalanceCustomerList.setVisibility(View.VISIBLE);
                    walletBalanceCustomerList.setVisibility(View.VISIBLE);
                } else {
                    upWallet.setVisibility(View.GONE);
                    downWallet.setVisibility(View.VISIBLE);
                    LoyaltyClick.setVisibility(View.GONE);
                    WalletClick.setVisibility(View.GONE);
                    DryerClick.setVisibility(View.GONE);
                    loyaltyBalanceCustomerList.setVisibility(View.GONE);
                    DryerBalanceCustomerList.setVisibility(View.GONE);
                    walletBalanceCustomerList.setVisibility(View.GONE);
                }

            }
        });
        creditCardDropDownClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserSession();
                // Opening the card section also reveals the add-card button; closing hides both.
                if (downCredit.getVisibility() == View.VISIBLE) {
                    upCredit.setVisibility(View.VISIBLE);
                    downCredit.setVisibility(View.GONE);
                    creditCardView.setVisibility(View.VISIBLE);
                    addCreditCard.setVisibility(View.VISIBLE);
                } else {
                    upCredit.setVisibility(View.GONE);
                    downCredit.setVisibility(View.VISIBLE);
                    creditCardView.setVisibility(View.GONE);
                    addCreditCard.setVisibility(View.GONE);
                }
            }
        });
        notificationDropDownClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserSession();
                // The divider vMobile is shown and hidden together with the two notification rows.
                if (downNotification.getVisibility() == View.VISIBLE) {
                    downNotification.setVisibility(View.GONE);
                    upNotification.setVisibility(View.VISIBLE);
                    smsNotification.setVisibility(View.VISIBLE);
                    mobileNotification.setVisibility(View.VISIBLE);
                    vMobile.setVisibility(View.VISIBLE);
                } else {
                    downNotification.setVisibility(View.VISIBLE);
                    upNotification.setVisibility(View.GONE);
                    smsNotification.setVisibility(View.GONE);
                    mobileNotification.setVisibility(View.GONE);
                    vMobile.setVisibility(View.GONE);
                }
            }
        });
        accountDropDownClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserSession();
                if (downAccount.getVisibility() == View.VISIBLE) {
                    downAccount.setVisibility(View.GONE);
                    upAccount.setVisibility(View.VISIBLE);
                    accountDetails.setVisibility(View.VISIBLE);
                } else {
                    downAccount.setVisibility(View.VISIBLE);
                    upAccount.setVisibility(View.GONE);
                    accountDetails.setVisibility(View.GONE);
                }
            }
        });

        //swt button setting
        swtSmsNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserManager userManager = new UserManager(getContext());
                NotificationRequest notificationRequest = new NotificationRequest();
                // The request always carries both flags, so the other switch's current state is
                // read and sent along unchanged.
                if (isChecked) {
                    notificationRequest.SendSMSNotification = true;
                    notificationRequest.SendPushNotification = swtMobileNotification.isChecked();
                    userManager.notificationSettingUpdate(getUserSessionToken(), notificationRequest);
                } else {
                    notificationRequest.SendSMSNotification = false;
                    notificationRequest.SendPushNotification = swtMobileNotification.isChecked();
                    userManager.notificationSettingUpdate(getUserSessionToken(), notificationRequest);
                }
            }
        });
        swtMobileNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserManager userManager = new UserManager(getContext());
                NotificationRequest notificationRequest = new NotificationRequest();
                if (isChecked) {
                    notificationRequest.SendSMSNotification = swtSmsNotification.isChecked();
                    notificationRequest.SendPushNotification = true;
                    userManager.notificationSettingUpdate(getUserSessionToken(), notificationRequest);
                } else {
                    notificationRequest.SendSMSNotification = swtSmsNotification.isChecked();
                    notificationRequest.SendPushNotification = false;
                    userManager.notificationSettingUpdate(getUserSessionToken(), notificationRequest);
                }
            }
        });
        rlSwitchLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert(tvUserLanguage.getText().toString());
            }
        });
        // An empty stored language means none was chosen, so the device language name is shown;
        // unless that text equals one of the labels, the language dialog then preselects index 0.
        if(LocaleHelper.getLanguage(getActivity()).equals("")){
            tvUserLanguage.setText(Locale.getDefault().getDisplayLanguage());
        }else if(LocaleHelper.getLanguage(getActivity()).equalsIgnoreCase("en")){
            tvUserLanguage.setText(getResources().getString(R.string.label_english));
        }else{
            tvUserLanguage.setText(getResources().getString(R.string.label_spanish));
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout happens only after the user confirms in logoutAlert.
                logoutAlert();
            }
        });
    }

    //api Call For Credit Card
    private void apiCallGetCreditCardList() {
        // Nothing is returned here; the fragment's @Subscribe methods receive the response types.
        UserManager userManager = new UserManager(getContext());
        userManager.getCreditCardList(getContext(), getUserSessionToken());
    }

    //session Handling
    private void checkUserSession() {
        // A null or empty token from BaseApplication counts as signed out.
        if (((BaseApplication) getActivity().getApplicationContext()).getUserSessionToken() == null
                || ((BaseApplication) getActivity().getApplicationContext()).getUserSessionToken().isEmpty()
                || ((BaseApplication) getActivity().getApplicationContext()).getUserSessionToken().length() == 0) {
            notifyUser(R.string.error_unauthorized_user);
            // The basket is cleared and this activity finished before login starts; the flags
            // clear the task so Back cannot reach the old screens.
            clearBasketItem();
            getActivity().finish();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

    }

    private void logoutAlert() {

        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity());
        logoutDialog.setPositiveButton(getString(R.string.account_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // logout() runs first, then the dialog is dismissed.
                logout();
                dialog.dismiss();
            }
        });

        logoutDialog.setNegativeButton(getString(R.string.account_dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        logoutDialog.setTitle(getString(R.string.app_name));
        logoutDialog.setMessage(getString(R.string.logout_dialog_content));
        logoutDialog.show();
    }

    public void logout() {
        // The pager's logout, also reached by Back, clears this account's data and opens login.
        ((LaundryBossPagerActivity) getActivity()).logout();
    }

    /**
     * Old rows are removed first so each refresh replaces rather than appends. i counts only
     * non-null entries, and a row is flagged last when i reaches list.size(); three loyalties give
     * false, false, true, but if any entry is null no row is flagged last.
     */
    private void loadLoyaltyCustomerList(ArrayList<Loyalty> list, LayoutInflater inflater) {
        loyaltyBalanceCustomerList.removeAllViews();
        int i = 0;
        for (Loyalty loyalty : list) {
            if (loyalty == null) continue;
            addLoyaltyCustomerList(inflater, loyalty, list.size() == ++i);
        }
    }

    /**
     * Same counting as the loyalty list over the same loyalty data, with rows set up for dryer
     * minutes.
     */
    private void loadDryerCustomerList(ArrayList<Loyalty> list, LayoutInflater inflater) {
        DryerBalanceCustomerList.removeAllViews();
        int i = 0;
        for (Loyalty loyalty : list) {
            if (loyalty == null) continue;
            addDryerCustomerList(inflater, loyalty, list.size() == ++i);
        }
    }

    /**
     * Same counting and clearing as the loyalty list, over the wallet entries.
     */
    private void loadWalletCustomerList(ArrayList<UserWallet> list, LayoutInflater inflater) {
        walletBalanceCustomerList.removeAllViews();
        int i = 0;
        for (UserWallet userWallet : list) {
            if (userWallet == null) continue;
            addWalletCustomerList(inflater, userWallet, list.size() == ++i);
        }
    }
    private void addLoyaltyCustomerList(LayoutInflater inflater, Loyalty loyalty, boolean last) {
        LoyaltyCustomerRow userRow = (LoyaltyCustomerRow) inflater.inflate(R.layout.row_loyalty_dialog, loyaltyBalanceCustomerList, false);
        // true selects the loyalty form of the row; the dryer list passes false.
        userRow.setLoyaltyBalance(loyalty, true, last);
        loyaltyBalanceCustomerList.addView(userRow);
    }

    private void addDryerCustomerList(LayoutInflater inflater, Loyalty loyalty, boolean last) {
        LoyaltyCustomerRow userRow = (LoyaltyCustomerRow) inflater.inflate(R.layout.row_loyalty_dialog, DryerBalanceCustomerList, false);
        userRow.setLoyaltyBalance(loyalty, false, last);
        DryerBalanceCustomerList.addView(userRow);
    }

    private void addWalletCustomerList(LayoutInflater inflater, UserWallet userWallet, boolean last) {
        WalletCustomerRow userRow = (WalletCustomerRow) inflater.inflate(R.layout.row_wallet_balance, walletBalanceCustomerList, false);
        userRow.setWalletBalance(userWallet, last);
        walletBalanceCustomerList.addView(userRow);
    }

    //Customer credit card started
    protected void updateCreditCardList(List<CreditCard> creditCards, LayoutInflater inflater) {
        creditCardView.removeAllViews();
        for (CreditCard cc : creditCards) {
            if (cc == null) continue;
            addCreditCardToView(inflater, cc);
        }
    }

    private void addCreditCardToView(LayoutInflater inflater, final CreditCard creditCard) {
        // Inflated with creditCardView as parent so layout params apply, but not attached until
        // addView at the end.
        final CreditCardRow ccRow = (CreditCardRow) inflater.inflate(R.layout.credit_card_row, creditCardView, false);
        ccRow.setCreditCard(creditCard);
        ccRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder deleteCardDialog = new AlertDialog.Builder(getActivity());
                deleteCardDialog.setTitle(getString(R.string.account_dialog_title));
                deleteCardDialog.setMessage(getString(R.string.account_dialog_content));
                deleteCardDialog.setPositiveButton(getString(R.string.account_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The index is read when OK is pressed, so it is the row's current
                                // position, which matches the card's place in creditCards.
                                int position = creditCardView.indexOfChild(ccRow);
                                UserManager userManager = new UserManager(getContext());
                                CreditCard selectedCard = new CreditCard();
                                // Only the card id is sent. The card is removed from the list and
                                // the rows rebuilt at once without waiting for
                                // onDeleteCardResponse, which only shows a message.
                                selectedCard.setCcId(creditCards.get(position).getCcId());
                                userManager.deleteCard(getUserSessionToken(), selectedCard);
                                creditCards.remove(position);
                                updateCreditCardList(creditCards, AccountFragment.this.inflater);
                            }
                        });

                deleteCardDialog.setNegativeButton(getString(R.string.account_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = deleteCardDialog.create();
                alert.show();
            }
        });
        creditCardView.addView(ccRow);
    }

    /**
     * Re-reads email, name and phone from getProfile() into the three profile buttons.
     */
    public void updateUI() {
        emailText.setText(getProfile().email);
        nameText.setText(getProfile().name);
        phoneText.setText(getProfile().phone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_KEY:
                if (resultCode == Activity.RESULT_OK) {
                    // Extras written by NewCardActivity; data must be non-null when resultCode is
                    // RESULT_OK.
                    String name = data.getExtras().getString("NameOnCard");
                    String number = data.getExtras().getString("CardNumber");
                    String expiration = data.getExtras().getString("ExpirationDate");
                    String cardTypeKey = data.getExtras().getString("CardTypeKey");
                    String zipCode = data.getExtras().getString("CardZipCode");
                    String cvvCode = data.getExtras().getString("Cvv");

                    CreditCard newCard = new CreditCard();
                    newCard.holderName = name;
                    newCard.card_number = number;
                    newCard.expirationDate = expiration;
                    newCard.cardType = cardTypeKey;
                    newCard.zip = zipCode;
                    newCard.cvv = cvvCode;
                    newCard.isForAuthenticationOnly = false;
                    // Keeps the last four characters, e.g. a 16-digit number keeps digits 13 to
                    // 16; a number shorter than four characters would make substring throw.
                    newCard.lastFourDigits = (number.substring(number.length() - 4));
                    newCard.setVerified(true);
                    UserManager userManager = new UserManager(getContext());
                    // The saved card comes back in onAddCardSuccess; the local list is not touched
                    // here.
                    userManager.addCard(getUserSessionToken(), newCard);
                }
                break;
            case DIALOG_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    int cardPosition = data.getExtras().getInt(POSITION);

                    // List and view lose the same index so they stay aligned for later deletes.
                    creditCards.remove(cardPosition);
                    creditCardView.removeViewAt(cardPosition);
                }
                break;
        }
    }

    @Subscribe
    public void onAddCardSuccess(AddCardResponse response) {
        if (response.status) {
            CreditCard creditCard = response.getCreditCard();
            // The returned card is appended only when checkNotExistCard passes for its ccId, so a
            // card id already known is not added twice; the rows are redrawn and success shown
            // either way.
            if (((BaseApplication) getActivity().getApplicationContext()).checkNotExistCard(creditCard.ccId)) {
                this.getCreditCard().add(creditCard);
            }
            // creditCards is pointed at the inherited list each time, so the delete dialog and the
            // list drawn here are the same object.
            creditCards = this.getCreditCard();
            updateCreditCardList(creditCards, inflater);
            notifyUser(R.string.card_add_success);
        } else {
            notifyUser(response.getError());
        }
    }

    @Subscribe
    public void onDeleteCardResponse(DeleteCardResponse response) {
        if (response.status) {
            // Success and failure both just show a message; the local list was already changed
            // when the delete was confirmed.
            notifyUser(response.message);
        } else {
            notifyUser(response.getError());
        }
    }

    @Subscribe
    public void getLoyalty(LoyaltyBalance loyaltyBalance) {
        // Null replies are ignored; otherwise the loyalty list inside result replaces the stored
        // one and all balance sections, dryer included, are redrawn.
        if (loyaltyBalance != null) {
            setLoyalty(loyaltyBalance.result.loyalty);
            updateBalanceUI();
        }
    }

    @Subscribe
    public void onSuccessNotificationSetting(NotificationResponse response) {
        if (response.status) {
            notifyUser(response.message);
        } else {
            notifyUser(response.getError());
        }
    }

    @Subscribe
    public void getUserWallet(UserWalletResponse userWallet) {
        // On success the stored wallets are replaced and every balance section redrawn; on failure
        // only the error is shown.
        if (userWallet.status) {
            this.setUserWallets(userWallet.userWallets);
            updateBalanceUI();
        } else {
            notifyUser(userWallet.getError());
        }
    }

    /**
     * Redraws the three balance labels and all three row lists from the stored data; each list
     * load clears its rows first, so calling this after every reply leaves one row per entry.
     */
    private void updateBalanceUI() {
        loyaltyBalance.setText(getResources().getString(R.string.account_loyalty_balance) + "$" + StringFormatter.formatDoubleAsPrice(getLoyaltyBalance().doubleValue()));
        DryerBalance.setText(getResources().getString(R.string.account_dryer_minutes) + " " + String.valueOf(getDryerMinutes()));
        walletBalance.setText(getResources().getString(R.string.account_wallet_balance) + " $" + StringFormatter.formatDoubleAsPrice(getUserWalletBalance().doubleValue()));
        loadWalletCustomerList(this.getUserWallets(), inflater);
        loadLoyaltyCustomerList(this.getLoyalties(), inflater);
        loadDryerCustomerList(this.getLoyalties(), inflater);
    }
    /**
     * Builds, but does not show, a list dialog of loyalty entries; isDryer picks the title and is
     * passed to CustomAlertAdapter. isDryer must not be null, because it is unboxed by the if.
     */
    protected Dialog onCreateDialog(ArrayList<Loyalty> loyalty, Boolean isDryer) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog);

        dialog.setContentView(R.layout.dialog_loyalty);

        /**
         * Set the title
         */
        if(isDryer){
            dialog.setTitle("Dryer Mintutes:-");
        }
        else {
            dialog.setTitle(getString(R.string.loyalty_txt));
        }
        // Back and taps outside both close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        ListView dialogList = (ListView) dialog.findViewById(R.id.dialoglist);
        // With a null list the ListView is left without an adapter and shows nothing.
        if (loyalty != null) {
            dialogList.setAdapter(new CustomAlertAdapter(getActivity(), loyalty,isDryer));
            dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }

        return dialog;
    }
    /**
     * Wallet version of onCreateDialog: same dialog layout and closing rules, filled through
     * CustomAlertWalletAdapter; the caller must show it.
     */
    protected Dialog onCreateWalletDialog(ArrayList<UserWallet> userWallet) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_loyalty);
        dialog.setTitle("Wallet Balance:-");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        ListView dialogList = (ListView) dialog.findViewById(R.id.dialoglist);
        if (userWallet != null) {
            dialogList.setAdapter(new CustomAlertWalletAdapter(getActivity(), userWallet));
            dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }

        return dialog;
    }

    //priceFormat
    public static String priceFormat(String price) {
        // Formats to exactly two decimals, e.g. "12" gives "12.00" and "3.5" gives "3.50"; the
        // decimal separator follows the default locale, and text that is not a number makes
        // parseDouble throw NumberFormatException.
        DecimalFormat formatter = new DecimalFormat("0.00");
        return formatter.format(Double.parseDouble(price));
    }
    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse serverResponse) {
        // Only failed replies are handled; a code of "401" ends the session like checkUserSession,
        // except the activity is finished before the basket is cleared.
        if (!serverResponse.status) {
            notifyUser(serverResponse.getError());
            if(serverResponse.code.equalsIgnoreCase("401"))
            {
                getActivity().finish();
                clearBasketItem();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            };
        }
    }
    @Subscribe
    public void onCreditCard(CreditCardResponse response) {
        // A failure follows the same "401" handling as onFailureResponse; a success replaces the
        // stored card list and redraws the rows.
        if (!response.status) {
            notifyUser(response.getError());
            if(response.code.equalsIgnoreCase("401"))
            {
                getActivity().finish();
                clearBasketItem();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            };
        } else {
            // creditCards is filled only here and in onAddCardSuccess; the delete dialog reads
            // from it. It is the app's list, so the basket sees the same cards.
            setCreditCard(response.creditCards);
            creditCards = getCreditCard();
            updateCreditCardList(creditCards, inflater);
        }
    }

    /**
     * List form of the language picker: tapping an entry applies it at once, whereas showAlert
     * waits for OK.
     */
    public void showLanguageDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle(R.string.label_select_language);


        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.label_english));
        arrayAdapter.add(getResources().getString(R.string.label_spanish));

        builderSingle.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        // Picking the language already shown only closes the dialog, so the app is
                        // not restarted for nothing.
                        if (tvUserLanguage.getText().toString().equalsIgnoreCase(strName)) {
                            dialog.dismiss();
                            return;
                        }

                        tvUserLanguage.setText(strName);
                        // Only the Spanish label maps to "es"; every other choice stores "en".
                        if (strName.equalsIgnoreCase(getResources().getString(R.string.label_spanish))) {
                            LocaleHelper.setLocale(getActivity(), "es");
                        } else {
                            LocaleHelper.setLocale(getActivity(), "en");
                        }
                        dialog.dismiss();
                        // The activity is finished and SplashScreenActivity started so the app
                        // starts over under the locale just stored.
                        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                });
        builderSingle.show();
    }

    /**
     * Language picker opened from rlSwitchLanguage; selectedLang is the label now shown and
     * decides which row starts selected.
     */
    private void showAlert(String selectedLang) {

        languagesList.clear();

        languagesList.add(getContext().getResources().getString(R.string.label_english));
        languagesList.add(getContext().getResources().getString(R.string.label_spanish));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_select_item_listview, null);

        AlertDialog.Builder languageDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        languageDialog.setView(dialogView);

        ListView rvOptionsList = (ListView) dialogView.findViewById(R.id.rvOptionsList);

        final CustomAdapter customAdapter = new CustomAdapter(getActivity(), R.layout.item_select_options,
                languagesList, getSelectedLanguageIndex(selectedLang));
        rvOptionsList.setAdapter(customAdapter);


        languageDialog.setPositiveButton(getContext().getResources().getString(R.string.btn_ok), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {

                // The highlighted choice comes from customAdapter; the rest matches the tap
                // handler in showLanguageDialog, including the early return and the restart.
                String strName = customAdapter.getSelectedItem();
                if (tvUserLanguage.getText().toString().equalsIgnoreCase(strName)) {
                    dialog.dismiss();
                    return;
                }

                tvUserLanguage.setText(strName);
                if (strName.equalsIgnoreCase(getResources().getString(R.string.label_spanish))) {
                    LocaleHelper.setLocale(getActivity(), "es");
                } else {
                    LocaleHelper.setLocale(getActivity(), "en");
                }
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                getActivity().finish();
                startActivity(intent);

            }
        });

        languageDialog.setNegativeButton(getContext().getResources().getString(R.string.btn_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = languageDialog.create();

        // Only the two buttons close this dialog; Back and outside taps do not.
        alert.setCancelable(false);
        alert.show();

        // The buttons are fetched after show() because an AlertDialog creates them only when it is
        // shown.
        final Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setTextColor(ContextCompat.getColor(getContext(), R.color.easypay));
        btnNegative.setTextColor(ContextCompat.getColor(getContext(), R.color.easypay));
    }

    /**
     * Case-insensitive linear search over languagesList, so showAlert must fill the list first.
     * The last match wins and 0 is the default: with the English and Spanish labels, the Spanish
     * label gives 1 and text matching neither gives 0.
     */
    private Integer getSelectedLanguageIndex(String language) {

        int index = 0;
        for (int i = 0; i < languagesList.size(); i++) {
            if (languagesList.get(i).equalsIgnoreCase(language)) {
                index = i;
            }
        }
        return index;

    }
}
