/*
 * Shows the basket of chosen machines and lets the user take loyalty, wallet or dryer-minute
 * discounts off the total, pick a saved card and pay. initView builds the list with a header and a
 * footer of totals and buttons. Each apply or unapply step sets its amount fields, relabels its
 * button and redraws the totals from onGrandTotalCalculation. Start Payment sends a vending
 * charge, a loyalty-only cart, a card cart or a card check through UserManager. Replies arrive at
 * the @Subscribe methods, which show the result screen, a failed-machines dialog or, on code 401,
 * the login screen.
 */
package com.bridera.laundry.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.DryerVendDetail;
import com.bridera.laundry.entity.LoyaltyBalance;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.PricingInfo;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.Transaction;
import com.bridera.laundry.entity.Vend;
import com.bridera.laundry.entity.request.CalculateDryerMinutesRequest;
import com.bridera.laundry.entity.request.Cart;
import com.bridera.laundry.entity.request.CartPayByLoyalty;
import com.bridera.laundry.entity.request.CheckoutFailedCorrectionRequest;
import com.bridera.laundry.entity.request.MachineDryer;
import com.bridera.laundry.entity.request.MachineIds;
import com.bridera.laundry.entity.request.MachinePriceId;
import com.bridera.laundry.entity.request.MachineWasher;
import com.bridera.laundry.entity.request.PaymentRequest;
import com.bridera.laundry.entity.request.PaymentRequestByLoyalty;
import com.bridera.laundry.entity.request.RefundRequest;
import com.bridera.laundry.entity.request.VendingChargeRequest;
import com.bridera.laundry.entity.request.VerifyCreditCardRequest;
import com.bridera.laundry.entity.response.CalculateDryerMinutesResponse;
import com.bridera.laundry.entity.response.CheckoutFailedCorrectionResponse;
import com.bridera.laundry.entity.response.PaymentResponse;
import com.bridera.laundry.entity.response.RefundResponse;
import com.bridera.laundry.entity.response.UserWalletResponse;
import com.bridera.laundry.entity.response.VerifyCreditCardResponse;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.adapter.BasketCreditCardRecyclerAdapter;
import com.bridera.laundry.ui.adapter.BasketItemAdapter;
import com.bridera.laundry.ui.adapter.FailureMachineAdapter;
import com.bridera.laundry.utilities.StringFormatter;
import com.bridera.laundry.utilities.Util;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Discount state is split between the applied and remaining fields and the three apply button
 * labels. The is...Applied checks read the labels, so any code that changes an amount must also
 * relabel its button, as the apply and unapply methods do in pairs.
 */
public class BasketFragment extends BaseFragment {
    /**
     * Built anew each time showAlert opens the failed-machines dialog. failureMachineSuccess reads
     * its transaction list, so that dialog must have been shown before a refund reply is handled.
     */
    FailureMachineAdapter mFailureMachineAdapter;
    private View basketScreen;
    private View paymentCompleteScreen;
    private Button btnApplyLoyalty, btnApplyDryer, btnApplyWallet;
    private TextView titleText, emptyBasket, txtResponse, txtTotalAmount, subtotal, txtLoyaltyRewards, txtDryerRewards,
            appliedDryerMinutes, txtDryerMins, txtLoyaltyBalance, txtWalletBalance, walletReward, txtGrandTotal, txtCreditCardFee;
    private LinearLayout DryerBalanceLayout, CreditCardFeeLayout, GrandTotalLayout, lvDryerRewards;
    private ListView basket;
    private BasketItemAdapter basketAdapter;
    BasketCreditCardRecyclerAdapter basketCreditCardAdapter;
    List<CreditCard> creditCards;

    /**
     * Copied from the picked card when Start Payment runs with a nonzero total.
     * calculatePaymentInfo and paymentVendingCharge send them, and they stay null until then.
     */
    private String selectedCardLast4 = null;
    private String selectedCardCCId = null;

    /**
     * Compared, ignoring case, against each transaction status in paymentResult and each basket
     * item status in showAlert.
     */
    private final String STATUS_CHECKOUT_FAILED = "checkout-failed";
    /**
     * Set to true by paymentResult when any transaction failed checkout, then read by
     * showPaymentCompleteScreen and set back to false there once it has been used.
     */
    private boolean isOneFailure = false;

    /**
     * Dryer minutes left after the server's redeem calculation; 0 whenever dryer minutes are
     * unapplied.
     */
    private int remainingDryerMin;
    /**
     * Balance left after the applied amount, shown while the discount is applied. For example, a
     * 5.00 wallet against 3.00 owed leaves 2.00.
     */
    private double remainingLoyaltyAmount, remainingWalletAmount;
    private String dryerRewardAmount = "0";
    private int userDryerMinuteQuotient;
    private double userdryerMinute;

    /**
     * Counts refund replies; failureMachineSuccess uses it as the index of the next entry in the
     * failure adapter's transaction list.
     */
    int machineFailureIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_full_basket_list, container, false);
        initView(rootView, inflater);
        return rootView;

    }

    private double totalAppliedByLoyalty = 0;
    private double totalAppliedByWallet = 0;
    private double totalAppliedByDryer = 0;
    /**
     * Dollar amounts each discount takes off the basket total. onGrandTotalCalculation subtracts
     * all three, and each goes back to 0 when its discount is unapplied or the basket changes.
     */
    private double appliedLoyaltyAmount = 0;
    private double appliedDryerAmount = 0;
    private double appliedWalletAmount = 0;
    private String appliedMinutes = "0";

    /**
     * Header, footer, card grid and button listeners are wired once here. The totals and card
     * views live in the footer, which is inflated apart from rootView, so they are looked up in
     * the footer view.
     */
    private void initView(View rootView, LayoutInflater inflater) {
        basketScreen = rootView.findViewById(R.id.basket);
        basket = (ListView) rootView.findViewById(R.id.list_basket_items);
        paymentCompleteScreen = rootView.findViewById(R.id.payment_complete);

        View footer = inflater.inflate(R.layout.fragment_full_basket_footer, null);
        // The footer is added as not selectable, so taps on it never reach the item click listener
        // and every clicked position past the header maps to a basket index.
        basket.addFooterView(footer, null, false);
        // The header is added as a selectable row at list position 0, which is why the item click
        // handler skips position 0 and subtracts 1.
        View header = getHeader(inflater);
        basket.addHeaderView(header);

        // Header and footer are added before setAdapter, which older ListView versions require.
        basketAdapter = new BasketItemAdapter(getActivity(), getBasketItem());
        basket.setAdapter(basketAdapter);
        emptyBasket = (TextView) rootView.findViewById(R.id.txt_empty_basket);
        RecyclerView creditCardGrid = (RecyclerView) footer.findViewById(R.id.grid_basket_credit_cards);
        // creditCards is the list the card adapter shows, and Start Payment indexes it with the
        // adapter's selected position; updateCard replaces both together.
        creditCards = getCreditCard();
        basketCreditCardAdapter = new BasketCreditCardRecyclerAdapter(getContext(), creditCards);

        // Saved cards are laid out two per row.
        creditCardGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        creditCardGrid.setAdapter(basketCreditCardAdapter);

        txtResponse = (TextView) rootView.findViewById(R.id.txtRes);
        btnApplyLoyalty = (Button) footer.findViewById(R.id.btn_apply_loyalty);
        btnApplyWallet = (Button) footer.findViewById(R.id.btn_apply_Wallet);
        txtTotalAmount = (TextView) footer.findViewById(R.id.txt_basket_rewards_total_cost);
        subtotal = (TextView) footer.findViewById(R.id.txt_basket_subtotal);
        txtCreditCardFee = (TextView) footer.findViewById(R.id.txt_credit_card_fee);
        txtGrandTotal = (TextView) footer.findViewById(R.id.txt_grand_total);
        btnApplyDryer = (Button) footer.findViewById(R.id.btn_apply_dryer);
        txtLoyaltyBalance = (TextView) footer.findViewById(R.id.txt_basket_loyalty_balance);
        txtDryerMins = (TextView) footer.findViewById(R.id.txt_basket_dryer_balance);
        txtWalletBalance = (TextView) footer.findViewById(R.id.txt_basket_Wallet_balance);
        DryerBalanceLayout = (LinearLayout) footer.findViewById(R.id.lvDryerBalance);
        CreditCardFeeLayout = (LinearLayout) footer.findViewById(R.id.ll_credit_card_fee);
        GrandTotalLayout = (LinearLayout) footer.findViewById(R.id.ll_grand_total);
        lvDryerRewards = (LinearLayout) footer.findViewById(R.id.lvDryerRewards);

        Button btnStartPayment = (Button) footer.findViewById(R.id.btn_start_payment);
        txtLoyaltyRewards = (TextView) footer.findViewById(R.id.txt_basket_rewards_subtotal);
        txtDryerRewards = (TextView) footer.findViewById(R.id.txt_basket_dryer_rewards_subtotal);
        walletReward = (TextView) footer.findViewById(R.id.txt_basket_wallet_rewards_subtotal);
        appliedDryerMinutes = (TextView) footer.findViewById(R.id.txtvwAppliedDryerMinutes);

        // Each discount button toggles: a tap unapplies when its label shows the applied text, and
        // applies otherwise.
        btnApplyLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoyaltyApplied()) {
                    onUnApplyLoyalty();
                } else {
                    onApplyLoyalty();
                }

            }
        });
        btnApplyDryer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDryerApplied()) {
                    onUnApplyDryer();
                } else {
                    onApplyDryer();
                }
            }
        });
        btnApplyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWalletApplied()) {
                    onUnApplyWallet();
                } else {
                    onApplyWallet();
                }
            }
        });

        basket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position == 0)
                    return;

                // Subtracting 1 turns a list position into a basket index, because the header
                // takes position 0.
                deleteAlert(position - 1);
            }
        });

        // Picks one of four routes from the amount to pay, whether the basket holds a vending
        // item, and the picked card's verified flag.
        btnStartPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The displayed amount to pay is compared as text. Once discounts cover everything
                // it reads $0.00 and no card is needed: vending baskets are charged with no card
                // id, and others go as a loyalty-only cart.
                if (txtTotalAmount.getText().toString().replace("$", "").equalsIgnoreCase("0.00")) {
                    if (isVendingType()) {
                        paymentVendingCharge();
                    } else {
                        paymentByLoyalty(calculatePaymentInfoWithLoyalty(getBasketItem()));
                    }
                } else {

                    // A nonzero total needs a saved card and one picked in the grid; -1 from the
                    // adapter means none is picked.
                    if (creditCards.size() > 0)
                    {
                        if (basketCreditCardAdapter.getSelectedCardPosition() > -1)
                        {
                            CreditCard selectedCard = creditCards.get(basketCreditCardAdapter.getSelectedCardPosition());

                            // Keeps the card's id and last four digits for the request builders,
                            // which read these fields rather than the adapter.
                            if (selectedCard != null)
                            {
                                selectedCardLast4 = selectedCard.lastFourDigits;
                                selectedCardCCId = selectedCard.getCcId();
                            }

                            // A card whose verified flag is null is paid without verification, the
                            // same as a verified card.
                            if(creditCards.get(basketCreditCardAdapter.getSelectedCardPosition()).getVerified()==null)
                            {
                                if (isVendingType()) {
                                    paymentVendingCharge();
                                } else {
                                    payment(calculatePaymentInfo(getBasketItem()));
                                }
                            }
                            else if(!creditCards.get(basketCreditCardAdapter.getSelectedCardPosition()).getVerified()) {
                                if (isVendingType())
                                {
                                    paymentVendingCharge();
                                }
                                else{
                                    // The card id must be a numeric string here; Integer.parseInt
                                    // throws NumberFormatException otherwise.
                                    int ccIdToVerify=Integer.parseInt(creditCards.get(basketCreditCardAdapter.getSelectedCardPosition()).ccId);
                                    showVerifyCardDialog(ccIdToVerify);
                                }
                            }
                            else {
                                if (isVendingType()) {
                                    paymentVendingCharge();
                                } else {
                                    payment(calculatePaymentInfo(getBasketItem()));
                                }
                            }
                        } else {
                            notifyUser(R.string.txt_select_card);
                        }
                    } else {
                        notifyUser(R.string.please_add_card);
                    }
                }
            }
        });

        // Visibility goes first so the fee, grand total and dryer rows match the basket; then all
        // discounts are cleared and the totals drawn.
        showEmptyScreenOrBasketList();
        allTotalCalculation();

    }
    /**
     * Height is one measured item times the row count, so the adapter must hold at least one item.
     * For example, 5 items in 2 columns give x = 2 and 3 rows, 4 items give 2 rows; 2 or fewer
     * items keep 1 row.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {

            return;
        }
        int totalHeight = 0;
        int items = listAdapter.getCount();
        int rows = 0;

        View listItem = listAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED specs, so the first item reports its natural height,
        // which then stands for every row.
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();

        float x = 1;
        if (items > columns){
            // The integer division happens before the value is stored in the float, so x is always
            // a whole number.
            x = (items - 1) / columns;
            rows = (int) (x + 1);
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the undiscounted subtotal, then unapplies wallet, loyalty and dryer in turn. Each
     * unapply redraws the totals, so the last one leaves the screen showing the full amount.
     * getTotalBalance must return text that Double.parseDouble accepts.
     */
    private void allTotalCalculation() {
        subtotal.setText("$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getTotalBalance())));
        onUnApplyWallet();
        onUnApplyLoyalty();
        onUnApplyDryer();
        onGrandTotalCalculation();
    }

    /**
     * Keeps the title view in titleText so updateBasket can rewrite the location later.
     */
    private View getHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.fragment_full_basket_header, null);
        titleText = (TextView) header.findViewById(R.id.txt_full_basket_header);
        titleText.setText(getLocation());
        return header;
    }

    /**
     * Replacing the basket drops every discount. The applied amounts are zeroed here, and
     * allTotalCalculation then also resets the remaining balances and the button labels.
     */
    public void updateBasket(ArrayList<MachineInfo> basketItems) {
        basketAdapter.setBasketItems(basketItems);
        titleText.setText(getLocation());
        appliedLoyaltyAmount = 0D;
        appliedDryerAmount = 0D;
        appliedWalletAmount = 0D;
        appliedDryerMin = 0;
        basketAdapter.notifyDataSetChanged();
        showEmptyScreenOrBasketList();
        allTotalCalculation();
    }

    /**
     * Swaps in a fresh card list for both this fragment and the grid adapter, so the index Start
     * Payment reads points into the same list the grid shows.
     */
    public void updateCard() {
        creditCards = getCreditCard();
        basketCreditCardAdapter.setCreditCards(creditCards);
    }

    /**
     * The fee, grand total and dryer rows are set only when the basket has items; an empty basket
     * hides the whole list, footer included.
     */
    private void showEmptyScreenOrBasketList() {
        if (basketAdapter.isEmpty()) {
            emptyBasket.setVisibility(View.VISIBLE);
            basket.setVisibility(View.GONE);
        } else {
            emptyBasket.setVisibility(View.GONE);
            basket.setVisibility(View.VISIBLE);
            // The fee and grand-total rows show only when checkCreditCardFeeAvailable is true.
            // onUpdateTotalAmountToPay still computes and writes the fee either way.
            if (checkCreditCardFeeAvailable()) {

                CreditCardFeeLayout.setVisibility(View.VISIBLE);
                GrandTotalLayout.setVisibility(View.VISIBLE);
            } else {
                CreditCardFeeLayout.setVisibility(View.GONE);
                GrandTotalLayout.setVisibility(View.GONE);
            }
            // Dryer rows appear only when checkDryer finds at least one dryer in the basket.
            if (checkDryer()) {
                lvDryerRewards.setVisibility(View.VISIBLE);
                DryerBalanceLayout.setVisibility(View.VISIBLE);
            } else {
                DryerBalanceLayout.setVisibility(View.GONE);
                lvDryerRewards.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applied state is taken from the button label: true once it contains the txt_applied string.
     * The apply UI methods write R.string.txt_applied_sapce into the label, and the unapply
     * methods write the apply text.
     */
    private boolean isDryerApplied() {
        return btnApplyDryer.getText().toString().contains(getResources().getString(R.string.txt_applied));
    }

    private boolean isLoyaltyApplied() {
        return btnApplyLoyalty.getText().toString().contains(getResources().getString(R.string.txt_applied));
    }

    private boolean isWalletApplied() {
        return btnApplyWallet.getText().toString().contains(getResources().getString(R.string.txt_applied));
    }

    /**
     * Does nothing when nothing is left to pay and warns when the dryer-minute balance is 0 or
     * less. Otherwise it asks the server, and the dryer fields and label change only when
     * onCalculateDryerMinutesSuccess gets the reply.
     */
    private void onApplyDryer() {

        if (onGrandTotalCalculation() <= 0D) {
            return;
        }

        // getDryerMinutes must return a whole-number string; Integer.parseInt throws on anything
        // else.
        if (Integer.parseInt(getDryerMinutes(getLocId(), getCustId())) <= 0) {
            notifyUser(R.string.cannot_apply_dryer_minute);
            return;
        }

        calculateDryerMinutes();
    }

    /**
     * Sends one entry per dryer in the basket, holding its machine number and the minutes of its
     * first vend option; washers and other types are left out. Each dryer needs at least one vend
     * option.
     */
    private void calculateDryerMinutes()
    {
        UserManager manager = new UserManager(getContext());
        CalculateDryerMinutesRequest calculateDryerMinutesRequest = new CalculateDryerMinutesRequest();
        ArrayList<DryerVendDetail> dryerDetailList = new ArrayList<>();

            for (int i = 0; i < getBasketItem().size(); i++) {
                if (getBasketItem().get(i).machineType.equalsIgnoreCase("Dryer"))
                {
                    DryerVendDetail dryerDetail = new DryerVendDetail();
                    Vend vend = new Vend();
                    vend.minutes = getBasketItem().get(i).vendOption.get(0).minutes;
                    dryerDetail.mid = getBasketItem().get(i).machineNumber;
                    dryerDetail.vend = vend;

                    dryerDetailList.add(dryerDetail);
                }
            }
        calculateDryerMinutesRequest.CustomerCode = getCustId();
        calculateDryerMinutesRequest.LocationCode = getLocId();
        calculateDryerMinutesRequest.DryerVendDetails = dryerDetailList;

        manager.calculateDryerMinutes(getUserSessionToken(), calculateDryerMinutesRequest);
    }

    /**
     * Shows the minutes the server redeemed, their dollar value and the minutes left. The button
     * label now carries the applied text, so isDryerApplied turns true.
     */
    private void onApplyDryerUiChanges()
    {
        btnApplyDryer.setBackgroundColor(getResources().getColor(R.color.apply_loyalty));
        btnApplyDryer.setText(appliedDryerMin + " min" + getString(R.string.txt_applied_sapce));
        appliedDryerMinutes.setText(getString(R.string.dryer_basket_rewards) + " " + appliedDryerMin + " min");
        txtDryerRewards.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedDryerAmount));
        txtDryerMins.setText(getString(R.string.basket_dryer_balance) + remainingDryerMin + " min");
    }

    private int appliedDryerMin = 0;
    /**
     * Clears the dryer discount and redraws the totals; the label goes back to offering the full
     * dryer balance from getDryerMinutes.
     */
    private void onUnApplyDryer()
    {
        appliedDryerMin = 0;
        remainingDryerMin = 0;
        appliedDryerAmount = 0;
        onUnApplyDryerUiChange();
        onUpdateTotalAmountToPay();
    }

    private void onUnApplyDryerUiChange() {
        btnApplyDryer.setBackgroundColor(getResources().getColor(R.color.new_blue_text_color));
        btnApplyDryer.setText(getString(R.string.basket_loyalty_balance_apply) + getDryerMinutes(getLocId(), getCustId()) + " min");
        appliedDryerMinutes.setText(getString(R.string.dryer_basket_rewards) + " " + 0 + " min");
        txtDryerRewards.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedDryerAmount));
        txtDryerMins.setText(getString(R.string.basket_dryer_balance) + getDryerMinutes(getLocId(), getCustId()) + " min");
    }

    /**
     * The wallet covers whatever is left after the other applied discounts. For example, with
     * 12.00 still owed and a 5.00 wallet, 5.00 is applied and 0.00 remains; with 3.00 owed, 3.00
     * is applied and 2.00 remains. Nothing happens when 0 or less is owed, and a balance of 0 or
     * less gives a notice.
     */
    private void onApplyWallet() {
        if (onGrandTotalCalculation() <= 0D) {
            return;
        }
        // getUserWalletBalance must return text that Double.parseDouble accepts.
        double walletBalance = Double.parseDouble(getUserWalletBalance(getCustId()));
        if (walletBalance <= 0D) {
            notifyUser(R.string.cannot_apply_wallet);
            return;
        }
        if (onGrandTotalCalculation() >= 0D) {
            double total = onGrandTotalCalculation();
            appliedWalletAmount = Math.min(total, walletBalance);
            remainingWalletAmount = Math.max(0, walletBalance - total);

            Log.e("test", "appliedWalletAmount " + appliedWalletAmount);
            Log.e("test", "remainingWalletAmount " + remainingWalletAmount);
        }
        onApplyWalletUiChange();
        onUpdateTotalAmountToPay();
    }

    /**
     * Zeroes the wallet fields, restores the apply label with the full wallet balance and redraws
     * the totals.
     */
    private void onUnApplyWallet() {
        appliedWalletAmount = 0D;
        remainingWalletAmount = 0D;
        onUnApplyWalletUiChange();
        onUpdateTotalAmountToPay();
    }

    private void onApplyWalletUiChange() {
        btnApplyWallet.setBackgroundColor(getResources().getColor(R.color.apply_loyalty));
        btnApplyWallet.setText(getString(R.string.txt_applied_sapce) + " $" + StringFormatter.formatDoubleAsPrice(appliedWalletAmount));

        txtWalletBalance.setText(getResources().getString(R.string.basket_wallet_balance) + "$" + StringFormatter.formatDoubleAsPrice(remainingWalletAmount));
        walletReward.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedWalletAmount));
    }

    /**
     * On success the fresh wallets are stored and the wallet is unapplied, so the label shows the
     * new balance and any wallet amount applied before is dropped. A failed reply only shows its
     * error.
     */
    @Subscribe
    public void getUserWallet(UserWalletResponse response) {
        if (response.status) {
            setUserWallets(response.userWallets);
            onUnApplyWallet();
        } else {
            notifyUser(response.getError());
        }
    }

    /**
     * Stores the new loyalty data, unapplies loyalty and redraws the dryer labels from
     * getDryerMinutes; the dryer amount fields are not reset here. A null event is ignored.
     */
    @Subscribe
    public void getLoyalty(LoyaltyBalance response) {
        if (response != null) {
            setCurrentCustomerLoyalty(response.result.loyalty);
            onUnApplyLoyalty();
            onUnApplyDryerUiChange();
        }
    }

    private void onUnApplyWalletUiChange() {
        btnApplyWallet.setBackgroundColor(getResources().getColor(R.color.new_blue_text_color));
        btnApplyWallet.setText(getString(R.string.basket_loyalty_balance_apply) + " $"
                + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getUserWalletBalance(getCustId()))));
        txtWalletBalance.setText(getResources().getString(R.string.basket_wallet_balance)
                + "$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getUserWalletBalance(getCustId()))));
        walletReward.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedWalletAmount));
    }

    /**
     * Follows the same rule as onApplyWallet, using the loyalty balance for this location and
     * customer: the applied amount is the smaller of what is owed and the balance.
     */
    private void onApplyLoyalty() {
        if (onGrandTotalCalculation() <= 0D) {
            return;
        }
        double loyaltyBalance = Double.parseDouble(getLoyaltyBalance(getLocId(), getCustId()));
        if (loyaltyBalance <= 0D) {
            notifyUser(R.string.cannot_apply_loyalty);
            return;
        }
        if (onGrandTotalCalculation() >= 0D) {
            double total = onGrandTotalCalculation();
            appliedLoyaltyAmount = Math.min(total, loyaltyBalance);
            remainingLoyaltyAmount = Math.max(0, loyaltyBalance - total);

            Log.e("test", "appliedWalletAmount " + appliedLoyaltyAmount);
            Log.e("test", "remainingWalletAmount " + remainingLoyaltyAmount);
        }
        onApplyLoyaltyUiChange();
        onUpdateTotalAmountToPay();
    }

    /**
     * Shows the applied loyalty on the button, the balance left over and the discount line.
     */
    private void onApplyLoyaltyUiChange() {
        btnApplyLoyalty.setBackgroundColor(getResources().getColor(R.color.apply_loyalty));
        btnApplyLoyalty.setText(getString(R.string.txt_applied_sapce) + " $" + StringFormatter.formatDoubleAsPrice(appliedLoyaltyAmount));
        txtLoyaltyBalance.setText(getResources().getString(R.string.basket_loyalty_and_wallet_balance) + "$" + StringFormatter.formatDoubleAsPrice(remainingLoyaltyAmount));
        txtLoyaltyRewards.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedLoyaltyAmount));
    }

    /**
     * Zeroes the loyalty fields, restores the apply label with the full loyalty balance and
     * redraws the totals.
     */
    private void onUnApplyLoyalty() {
        appliedLoyaltyAmount = 0D;
        remainingLoyaltyAmount = 0D;
        onUnApplyLoyaltyUiChange();
        onUpdateTotalAmountToPay();
    }

    private void onUnApplyLoyaltyUiChange() {
        btnApplyLoyalty.setBackgroundColor(getResources().getColor(R.color.new_blue_text_color));
        btnApplyLoyalty.setText(getString(R.string.basket_loyalty_balance_apply) + " $" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getLoyaltyBalance(getLocId(), getCustId()))));
        txtLoyaltyBalance.setText(getResources().getString(R.string.basket_loyalty_and_wallet_balance) + "$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getLoyaltyBalance(getLocId(), getCustId()))));
        txtLoyaltyRewards.setText("-$" + StringFormatter.formatDoubleAsPrice(appliedLoyaltyAmount));
    }

    /**
     * The amount left after discounts, without the card fee, rounded to cents. For example, 10.00
     * subtotal minus 2.00 loyalty, 3.50 wallet and 0 dryer gives 4.50.
     */
    private double onGrandTotalCalculation() {
        return round(Double.parseDouble(getTotalBalance()) - appliedWalletAmount - appliedLoyaltyAmount - appliedDryerAmount, 2);
    }

    /**
     * The card fee is worked out on the discounted total, rounded to cents and added to give the
     * amount to pay. For example, with 4.50 owed and getCreditCardFeePercentage returning 0.1349,
     * the fee shows +$0.13 and the total $4.63. Start Payment reads this total text, so it must be
     * redrawn after every discount change.
     */
    private void onUpdateTotalAmountToPay() {

        double grandTotalCalc = onGrandTotalCalculation();
        double creditCardFee = round(getCreditCardFeePercentage(grandTotalCalc),2);

        // The fee text is written even while its row is hidden.
        txtCreditCardFee.setText("+$" + StringFormatter.formatDoubleAsPrice(creditCardFee));

        txtGrandTotal.setText("$" + StringFormatter.formatDoubleAsPrice(onGrandTotalCalculation()));

        txtTotalAmount.setText("$" + StringFormatter.formatDoubleAsPrice(grandTotalCalc+creditCardFee));
    }

    /**
     * Returns minutes, not dollars, from the string minute fields of the machine and its first
     * vend option. With machine 10 and vend 30: 25 user minutes give n = 2 and step 20, and vend
     * is above user, so 20; 45 give step 40, and vend is not above user, so 30; 5 is below 10, so
     * 0. Machine minutes of 0 divide by zero.
     */
    private int applyLoyaltyDryer(MachineInfo basketMachine, int userMinutes, boolean appliedLoyalty) {
        int machineMinutes = Integer.parseInt(basketMachine.minutes);
        ArrayList<PricingInfo> vendOption = basketMachine.vendOption;
        int vendMinutes = Integer.parseInt(vendOption.get(0).minutes);
        int dryerMinutes = 0;
        if (userMinutes >= machineMinutes) {
            int n = userMinutes / machineMinutes;
            int step = n * machineMinutes;

            if (vendMinutes > userMinutes) {
                dryerMinutes = Math.max(step, step - vendMinutes);
            } else {
                dryerMinutes = Math.max(vendMinutes, vendMinutes - step);
            }
        }
        return dryerMinutes;
    }

    /**
     * Adds the card fee, rounded to cents, only when a fee applies. For example, 10.00 with a fee
     * function returning 0.3 gives 10.30; with no fee, 10.00 comes back unchanged.
     */
    public double appliedCardFeePercentage(double totalAmount){
        if (checkCreditCardFeeAvailable()){
            return totalAmount+(round(getCreditCardFeePercentage(totalAmount),2));
        }
        return totalAmount;
    }


    /**
     * position is a basket index, not a list position. Yes removes that item, rebuilds the screen
     * through updateBasket (which clears all discounts) and refreshes the basket count in the host
     * activity; No just closes. The back key and outside taps can't dismiss the dialog.
     */
    public void deleteAlert(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.alertdialog_title);
        alertDialogBuilder
                .setMessage(R.string.alertdialog_message)
                .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeBasketItem(position);
                        // The host activity must be the pager activity cast on the next line, or
                        // the cast throws ClassCastException.
                        updateBasket(getBasketItem());
                        ((LaundryBossPagerActivity)getActivity()).updateBasketSize();
                    }
                })
                .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Formats a numeric string to two decimals with DecimalFormat, which rounds half-even by
     * default: 3.5 gives 3.50, and 7 gives 7.00. Non-numeric text throws NumberFormatException.
     */
    public String priceFormat(String value) {
        DecimalFormat df = new DecimalFormat("0.00");
        Double d = Double.parseDouble(value);
        return df.format(d);
    }

    /**
     * Stops at the first item whose type matches dryer, ignoring case; an empty basket gives
     * false.
     */
    private Boolean checkDryer() {
        Boolean isDryerAvailable = false;
        for (int i = 0; i < getBasketItem().size(); i++) {
            if (getBasketItem().get(i).machineType.equalsIgnoreCase("dryer")) {
                isDryerAvailable = true;
                return isDryerAvailable;
            }
        }
        return isDryerAvailable;
    }

    /**
     * Builds the card checkout cart. Loyalty and wallet go in as cents-rounded amounts only while
     * their labels show applied, and as 0 otherwise; dryer minutes go in only as a flag. Each item
     * carries its machine number, a dryer's parsed first-option minutes or a washer's first option
     * id, and every modifier id. Items of other types get no vend options.
     */
    public Cart calculatePaymentInfo(ArrayList<MachineInfo> basketItems) {
        Cart cart = new Cart();
        cart.custId = getCustId();
        cart.locId = getLocId();
        cart.version = "1.5";
        if (isLoyaltyApplied()) {
            cart.discounts.loyalty = Util.round(appliedLoyaltyAmount, 2);
        } else {
            cart.discounts.loyalty = 0D;
        }
        cart.discounts.dryerMinutes = isDryerApplied();
        if (isWalletApplied()) {
            cart.discounts.wallet = Util.round(appliedWalletAmount, 2);
        } else {
            cart.discounts.wallet = 0D;
        }
        // Set at Start Payment from the picked card; null if no card was captured yet.
        cart.payment.cc_id = selectedCardCCId;
        cart.payment.cc_last4 = selectedCardLast4;

        for (MachineInfo machineInfo : basketItems) {
            MachineIds machineDetails = new MachineIds();
            machineDetails.mId = machineInfo.machineNumber;
            if (machineInfo.machineType.equalsIgnoreCase("dryer")) {
                machineDetails.vendOptions = new MachineDryer(Integer.parseInt(machineInfo.vendOption.get(0).minutes));
            }
            if (machineInfo.machineType.equalsIgnoreCase("washer")) {
                machineDetails.vendOptions = new MachineWasher(machineInfo.vendOption.get(0).getId());
            }
            if (!machineInfo.modifiers.isEmpty()) {
                for (int modIndex = 0; modIndex < machineInfo.modifiers.size(); modIndex++) {
                    MachinePriceId machinePriceId = new MachinePriceId();
                    machinePriceId.id = machineInfo.modifiers.get(modIndex).id;
                    machineDetails.modifiers.add(machinePriceId);
                }
            }
            cart.items.add(machineDetails);
        }
        return cart;
    }

    /**
     * Same cart as calculatePaymentInfo but without the card fields; it is used when discounts
     * cover the whole total. Dryer minutes come from getMinutes() rather than a parsed string.
     */
    public CartPayByLoyalty calculatePaymentInfoWithLoyalty(ArrayList<MachineInfo> basketItems) {
        CartPayByLoyalty cart = new CartPayByLoyalty();
        cart.custId = getCustId();
        cart.locId = getLocId();
        cart.version = "1.5";
        if (isLoyaltyApplied()) {
            cart.discounts.loyalty = Util.round(appliedLoyaltyAmount, 2);
        } else {
            cart.discounts.loyalty = 0D;
        }
        cart.discounts.dryerMinutes = isDryerApplied();
        if (isWalletApplied()) {
            cart.discounts.wallet = Util.round(appliedWalletAmount, 2);
        } else {
            cart.discounts.wallet = 0D;
        }

        for (MachineInfo machineInfo : basketItems) {
            MachineIds machineDetails = new MachineIds();
            machineDetails.mId = machineInfo.machineNumber;
            if (machineInfo.machineType.equalsIgnoreCase("dryer")) {
                machineDetails.vendOptions = new MachineDryer(machineInfo.vendOption.get(0).getMinutes());
            }
            if (machineInfo.machineType.equalsIgnoreCase("washer")) {
                machineDetails.vendOptions = new MachineWasher(machineInfo.vendOption.get(0).getId());
            }
            if (!machineInfo.modifiers.isEmpty()) {
                for (int modIndex = 0; modIndex < machineInfo.modifiers.size(); modIndex++) {
                    MachinePriceId machinePriceId = new MachinePriceId();
                    machinePriceId.id = machineInfo.modifiers.get(modIndex).id;
                    machineDetails.modifiers.add(machinePriceId);
                }
            }
            cart.items.add(machineDetails);
        }
        return cart;
    }

    /**
     * Wraps the cart in a request and sends it with the session token.
     */
    private void payment(Cart orderRequest) {
        UserManager manager = new UserManager(getContext());
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.cart = orderRequest;
        manager.payAmount(getUserSessionToken(), paymentRequest);
    }

    private void paymentByLoyalty(CartPayByLoyalty orderRequest) {
        UserManager manager = new UserManager(getContext());
        PaymentRequestByLoyalty paymentRequest = new PaymentRequestByLoyalty();
        paymentRequest.cart = orderRequest;
        manager.payAmountByLoyalty(getUserSessionToken(), paymentRequest);
    }

    /**
     * A card id is sent only while the displayed amount to pay is not $0.00. Loyalty and wallet
     * amounts are set only while applied and are otherwise left as the request's defaults. The
     * transaction id comes from the first vending item.
     */
    private void paymentVendingCharge() {
        UserManager manager = new UserManager(getContext());
        VendingChargeRequest paymentRequest = new VendingChargeRequest();
        if (!txtTotalAmount.getText().toString().replace("$", "").equalsIgnoreCase("0.00")) {
            paymentRequest.creditCardId = selectedCardCCId;
        }
        else{
            paymentRequest.creditCardId = null;
        }
        if (isLoyaltyApplied()) {
            paymentRequest.loyaltyAmount = String.valueOf(Util.round(appliedLoyaltyAmount, 2));
        }
        if (isWalletApplied()) {
            paymentRequest.walletAmount = String.valueOf(Util.round(appliedWalletAmount, 2));
        }
        paymentRequest.transactionUID = transactionUID();
        manager.vendingPaymentCharge(getUserSessionToken(), paymentRequest);
    }

    /**
     * Returns the transaction id of the first vending item, or an empty string when the basket has
     * none.
     */
    public String transactionUID(){
        for(int i=0; i<getBasketItem().size(); i++)
        {
            if(getBasketItem().get(i).machineType.equalsIgnoreCase("vending")){
                return getBasketItem().get(i).transactionUID;
            }
        }
        return "";
    }

    /**
     * True as soon as any basket item has the type vending, ignoring case.
     */
    public Boolean isVendingType(){
        for(int i=0; i<getBasketItem().size(); i++)
        {
            if(getBasketItem().get(i).machineType.equalsIgnoreCase("vending")){
                return true;
            }
        }
            return false;
    }

    /**
     * Puts the basket view back, clearing the last result text.
     */
    public void onUnselected()
    {
        showBasketScreen();
    }

    /**
     * On success the card choice is cleared, and each transaction's id and status are written onto
     * the basket item at the same index. The reply must therefore list transactions in basket
     * order, and no more than the basket holds. Any checkout-failed status sends the user to the
     * failure dialog instead of the plain summary. A reply with status false does nothing here.
     */
    @Subscribe
    public void paymentResult(PaymentResponse response) {
        if (response.status) {
            basketCreditCardAdapter.setSelectedCardPosition(-1);
            basketCreditCardAdapter.notifyDataSetChanged();
            int i = 0;

            for (Transaction transaction: response.transactions) {

                if (transaction.status.equalsIgnoreCase(STATUS_CHECKOUT_FAILED)) {
                    isOneFailure = true;
                }
                getBasketItem().get(i).transactionId = response.transactions.get(i).transactionId;
                getBasketItem().get(i).status = response.transactions.get(i).status;

                i++;
            }
            showPaymentCompleteScreen(isOneFailure);
        }
    }

    /**
     * Both screens exist only after onCreateView, so this does nothing if the view was never
     * built.
     */
    private void showBasketScreen() {
        if (basketScreen != null && paymentCompleteScreen != null) {
            paymentCompleteScreen.setVisibility(View.GONE);
            txtResponse.setText("");
            basketScreen.setVisibility(View.VISIBLE);
            showEmptyScreenOrBasketList();
        }
    }

    /**
     * Order matters. The wallet is reduced and the summary written while appliedWalletAmount and
     * the basket still hold their values. Only then are the basket and card fee cleared, and
     * updateBasket zeroes the discounts; loyalty is then fetched again. On a failure the dialog
     * takes over, and the basket stays until one of its buttons is pressed.
     */
    private void showPaymentCompleteScreen(boolean isOneFailure) {
        if (basketScreen != null && paymentCompleteScreen != null) {
            basketScreen.setVisibility(View.GONE);
            paymentCompleteScreen.setVisibility(View.VISIBLE);
            if (isOneFailure) {
                showAlert();
            } else {
                reduceWalletBalance(getCustId(), appliedWalletAmount);
                successValueupdate();
                clearBasketItem();
                clearCardFeePercentage();
                updateBasket(getBasketItem());
                ((LaundryBossPagerActivity)getActivity()).updateBasketSize();
                UserManager manager = new UserManager(getContext());
                manager.getLoyaltyBalance(getUserSessionToken());

            }
            // Cleared after use so the next payment starts with no failure recorded.
            this.isOneFailure = false;
        }
    }

    /**
     * Lists only basket items whose status is checkout-failed. The dialog can't be cancelled, so
     * one of its two buttons must be pressed.
     */
    public void showAlert() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_machine_list);
        dialog.setCancelable(false);

        ListView lvMachineList = (ListView) dialog.findViewById(R.id.lvMachineList);
        Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        ArrayList<MachineInfo> failedMachines = new ArrayList<>();
        for (MachineInfo machineInfo : getBasketItem()) {
            if (machineInfo.status.equalsIgnoreCase(STATUS_CHECKOUT_FAILED)) {
                failedMachines.add(machineInfo);
            }
        }

        mFailureMachineAdapter = new FailureMachineAdapter(getContext(), R.layout.listview_failure_machine, failedMachines);
        lvMachineList.setAdapter(mFailureMachineAdapter);

        dialog.show();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send reads the adapter's transactions and reports them before clearBasketItem
                // runs, then writes the summary and resets the screen and basket count.
                dialog.dismiss();
                failureMachine(mFailureMachineAdapter.getTransaction());
                successValueupdate();
                clearBasketItem();
                clearCardFeePercentage();
                updateBasket(getBasketItem());
                ((LaundryBossPagerActivity)getActivity()).updateBasketSize();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel skips the report, resets the screen the same way and fetches the loyalty
                // and wallet balances again.
                dialog.dismiss();
                successValueupdate();
                clearBasketItem();
                clearCardFeePercentage();
                updateBasket(getBasketItem());
                ((LaundryBossPagerActivity)getActivity()).updateBasketSize();
                refreshBalances();
            }
        });
    }

    /**
     * The machines that started used loyalty and wallet; the replies arrive in getLoyalty and
     * getUserWallet.
     */
    private void refreshBalances() {
        new UserManager(getContext()).getLoyaltyBalance(getUserSessionToken());
        new UserManager(getContext()).getUserWallet(getUserSessionToken());
    }

    /**
     * Appends one line per basket item to the result text: red with the processing-error label
     * when machineStarted is false, and in the theme text color with the success text otherwise.
     * Vending lines show the item and price. Other lines show the first vend option's name and
     * price, then its minutes when there are no modifiers and minutes is set, or else each
     * modifier's name and price. Lines build up until showBasketScreen clears the text.
     */
    public void successValueupdate() {

        for (MachineInfo machineInfo : getBasketItem()) {
            if (machineInfo.machineStarted == false) {
                if (machineInfo.machineType.equalsIgnoreCase("vending")){
                    String vendingProfile = getString(R.string.label_machine) + machineInfo.machineNumber + " - " + machineInfo.model + "[" + machineInfo.item + "($" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(machineInfo.price)) + ")";
                    appendColoredText(txtResponse, getString(R.string.label_processing_error) + vendingProfile + "]\n", Color.RED);
                }
                else {
                    StringBuilder itemProfile = new StringBuilder(getString(R.string.label_machine) + machineInfo.machineNumber + " - "
                            + machineInfo.model + "[" + machineInfo.vendOption.get(0).name + "($"
                            + StringFormatter.formatDoubleAsPrice(Double.parseDouble(machineInfo.vendOption.get(0).price)) + ")");

                    if (machineInfo.modifiers.isEmpty()) {
                        if (machineInfo.vendOption.get(0).minutes != null) {
                            appendColoredText(txtResponse, getString(R.string.label_processing_error) + itemProfile + "]" + machineInfo.vendOption.get(0).minutes + " min\n", Color.RED);
                        } else {
                            appendColoredText(txtResponse, getString(R.string.label_processing_error) + itemProfile + "]\n", Color.RED);
                        }
                    } else {
                        for (int index = 0; index < machineInfo.modifiers.size(); index++) {
                            itemProfile.append(" , ");
                            itemProfile.append(machineInfo.modifiers.get(index).name);
                            itemProfile.append("($");
                            itemProfile.append(StringFormatter.formatDoubleAsPrice(Double.parseDouble(machineInfo.modifiers.get(index).price)));
                            itemProfile.append(")");
                        }
                        appendColoredText(txtResponse, getString(R.string.label_processing_error) + itemProfile + "]\n", Color.RED);
                    }
                }
            } else {
                if (machineInfo.machineType.equalsIgnoreCase("vending")){
                    String vendingProfile = getString(R.string.label_machine) + machineInfo.machineNumber + " - " + machineInfo.model + "[" + machineInfo.item + "($" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(machineInfo.price)) + ")";
                    appendColoredText(txtResponse, vendingProfile + "]" + getResources().getString(R.string.txt_payment_success), getResources().getColor(R.color.daynight_textColor));
                }
                else {
                    // For example, machine 12, model X and option Hot priced 3.5 with minutes 30
                    // and no modifiers give 12 - X[Hot($3.50)]30 min after the machine label,
                    // followed by the success text.
                    StringBuilder itemProfile = new StringBuilder(getString(R.string.label_machine) + machineInfo.machineNumber + " - "
                            + machineInfo.model + "[" + machineInfo.vendOption.get(0).name + "($" + priceFormat(machineInfo.vendOption.get(0).price) + ")");
                    if (machineInfo.modifiers.isEmpty()) {
                        if (machineInfo.vendOption.get(0).minutes != null) {
                            appendColoredText(txtResponse, itemProfile + "]" + machineInfo.vendOption.get(0).minutes + " min" + getResources().getString(R.string.txt_payment_success), getResources().getColor(R.color.daynight_textColor));
                        } else {
                            appendColoredText(txtResponse, itemProfile + "]" + getResources().getString(R.string.txt_payment_success), getResources().getColor(R.color.daynight_textColor));
                        }
                    } else {
                        for (int index = 0; index < machineInfo.modifiers.size(); index++) {
                            itemProfile.append(" , ");
                            itemProfile.append(machineInfo.modifiers.get(index).name);
                            itemProfile.append("($");
                            itemProfile.append(StringFormatter.formatDoubleAsPrice(Double.parseDouble(machineInfo.modifiers.get(index).price)));
                            itemProfile.append(")");
                        }
                        appendColoredText(txtResponse, itemProfile + "]" + getResources().getString(R.string.txt_payment_success), getResources().getColor(R.color.daynight_textColor));
                    }
                }
            }
        }
    }

    /**
     * TextView.append makes the buffer editable, so the cast to Spannable holds after it. The
     * color span covers only the new text: with 20 characters already shown and 15 added, it spans
     * 20 to 35, and the newline after it stays uncolored.
     */
    public void appendColoredText(TextView textView, String text, int color) {

        int start = textView.getText().length();
        textView.append(text);
        int end = textView.getText().length();
        Spannable spannableText = (Spannable) textView.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
        textView.append("\n");
    }

    /**
     * Sorts the reported transactions by machineStarted: ids of started machines go to the
     * complete list and the rest to the refund list, and both lists go in one request.
     */
    public void failureMachine(ArrayList<MachineInfo> failedMachines) {

        UserManager manager = new UserManager(getContext());
        CheckoutFailedCorrectionRequest checkoutFailedCorrectionRequest = new CheckoutFailedCorrectionRequest();
        ArrayList<String> completeTransactions = new ArrayList<>();
        ArrayList<String> refundTransactions = new ArrayList<>();
        for (int i = 0; i < failedMachines.size(); i++) {
            if (failedMachines.get(i).machineStarted) {
                completeTransactions.add(failedMachines.get(i).transactionId);
            } else {
                refundTransactions.add(failedMachines.get(i).transactionId);
            }
        }
        checkoutFailedCorrectionRequest.TransactionsToComplete = completeTransactions;
        checkoutFailedCorrectionRequest.TransactionsToRefund = refundTransactions;
        manager.checkOutFailedCorrection(getActivity(),getUserSessionToken(),checkoutFailedCorrectionRequest);
    }
    /**
     * On success a non-empty message is shown and the balances are fetched again; message must not
     * be null. On failure the error is shown, and a 401 code ends the activity, clears the basket
     * and opens login.
     */
    @Subscribe
    public void onCheckoutFailedCorrectionSuccess(CheckoutFailedCorrectionResponse checkoutFailedCorrectionResponse) {
        if (checkoutFailedCorrectionResponse.status) {
            if (!checkoutFailedCorrectionResponse.message.isEmpty()) {
                notifyUser(checkoutFailedCorrectionResponse.message);
            }
            refreshBalances();
        } else {
            notifyUser(checkoutFailedCorrectionResponse.getError());

            if (checkoutFailedCorrectionResponse.code.equalsIgnoreCase("401")) {
                getActivity().finish();
                clearBasketItem();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // CLEAR_TASK with NEW_TASK starts login as the only activity of a fresh task, so
                // the back key can't return to the basket.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Rounds to the given number of decimals by scaling, calling Math.round and scaling back:
     * 4.456 with 2 places gives 445.6, then 446, then 4.46. Math.round sends halves upward, so
     * -0.5 at 0 places gives 0. Negative places throw IllegalArgumentException.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Asks for CVV and ZIP, both required after trimming, and keeps the keyboard up. OK stores the
     * card id in verifyingCreditCardId for onVerifyCreditCardSuccess and then sends the check;
     * Cancel closes without paying. The dialog can't be dismissed any other way.
     */
    public void showVerifyCardDialog(final int creditCardID) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_credit_card_verify);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(false);

        final EditText etCVV = (EditText) dialog.findViewById(R.id.etCVV);
        final EditText etZipCode = (EditText) dialog.findViewById(R.id.etZipCode);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCVV.getText().toString().trim().isEmpty())
                {
                    notifyUser(R.string.error_enter_cvv);
                }
                else if(etZipCode.getText().toString().trim().isEmpty())
                {
                    notifyUser(R.string.error_enter_zip_code);
                }
                else
                {
                    dialog.dismiss();
                    // Hides the keyboard that SOFT_INPUT_STATE_ALWAYS_VISIBLE kept open.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    UserManager manager = new UserManager(getContext());
                    VerifyCreditCardRequest verifyCreditCardRequest = new VerifyCreditCardRequest();
                    verifyingCreditCardId=creditCardID;
                    verifyCreditCardRequest.ccID = creditCardID;
                    verifyCreditCardRequest.cvv = etCVV.getText().toString().trim();
                    verifyCreditCardRequest.zip = etZipCode.getText().toString().trim();
                    manager.verifyCreditCard(getUserSessionToken(), verifyCreditCardRequest);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Stays -1 until a verification request is sent, then holds the id of the card being checked.
     */
    private int verifyingCreditCardId=-1;
    /**
     * After a passed check the card is updated by id, and the basket is paid the same way Start
     * Payment pays for a verified card. A failed status does nothing here.
     */
    @Subscribe
    public void onVerifyCreditCardSuccess(VerifyCreditCardResponse verifyCreditCardResponse) {
        if (verifyCreditCardResponse.status) {
            updateCreditCard(verifyingCreditCardId);
            if (isVendingType()) {
                paymentVendingCharge();
            } else {
                payment(calculatePaymentInfo(getBasketItem()));
            }
        }
    }

    /**
     * Each refund reply moves the index on. While entries remain, the next one is refunded only if
     * its machine did not start; once the list is used up, the reply's error text is shown in a
     * toast.
     */
    @Subscribe
    public void failureMachineSuccess(RefundResponse failureMachineResponse) {

        machineFailureIndex = machineFailureIndex + 1;

        if (mFailureMachineAdapter.getTransaction().size() > machineFailureIndex) {
            UserManager manager = new UserManager(getContext());
            RefundRequest refundRequest = new RefundRequest();
            if (!mFailureMachineAdapter.getTransaction().get(machineFailureIndex).machineStarted) {
                refundRequest.TransactionID = mFailureMachineAdapter.getTransaction().get(machineFailureIndex).transactionId;
                manager.getFailureMachine(getUserSessionToken(), refundRequest);
            }
        } else {
            Toast.makeText(getContext(), failureMachineResponse.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the error of any failed reply; a 401 code ends the activity, clears the basket and
     * opens login in a fresh task.
     */
    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse response) {
        if (!response.status) {
            notifyUser(response.getError());

            if (response.code.equalsIgnoreCase("401")) {
                getActivity().finish();
                clearBasketItem();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * A failure is handled like onFailureResponse. On success the dryer discount becomes the sum
     * of each dryer's Discount. Wallet and loyalty are then trimmed to fit what is left, and every
     * label and total is redrawn.
     */
    @Subscribe
    public void onCalculateDryerMinutesSuccess(CalculateDryerMinutesResponse response) {
        if (!response.status)
        {
            notifyUser(response.getError());

            if (response.code.equalsIgnoreCase("401"))
            {
                getActivity().finish();
                clearBasketItem();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        else
        {
            // For example, 60 initial and 20 final minutes give 40 applied and 20 remaining, and
            // discounts of 1.25 and 0.75 add 2.00 to appliedDryerAmount.
            appliedDryerMin = response.DryerMinutesRedeemDetail.InitialDryerMinutesBalance - response.DryerMinutesRedeemDetail.FinalDryerMinutesBalance;
            remainingDryerMin = response.DryerMinutesRedeemDetail.FinalDryerMinutesBalance;

            for(int i=0; i< response.DryerMinutesRedeemDetail.DryerDetails.size(); i++) {
                appliedDryerAmount = appliedDryerAmount + response.DryerMinutesRedeemDetail.DryerDetails.get(i).Discount;
            }
            // Wallet and loyalty were capped before this discount; cap them again at what is
            // still owed, so the total never goes below 0.
            appliedWalletAmount = Math.max(0, Math.min(appliedWalletAmount, onGrandTotalCalculation() + appliedWalletAmount));
            // Worked through: with 10.00 owed, a 5.00 wallet and a 7.00 dryer discount, the total
            // is -2.00, so the wallet becomes min(5.00, 3.00) = 3.00. With no loyalty applied,
            // loyalty stays 0 and the total is 0.00.
            appliedLoyaltyAmount = Math.max(0, Math.min(appliedLoyaltyAmount, onGrandTotalCalculation() + appliedLoyaltyAmount));
            // Remaining balances are recomputed from the full stored balances, and labels are
            // redrawn only for the discounts still applied.
            if (isWalletApplied()) {
                remainingWalletAmount = Double.parseDouble(getUserWalletBalance(getCustId())) - appliedWalletAmount;
                onApplyWalletUiChange();
            }
            if (isLoyaltyApplied()) {
                remainingLoyaltyAmount = Double.parseDouble(getLoyaltyBalance(getLocId(), getCustId())) - appliedLoyaltyAmount;
                onApplyLoyaltyUiChange();
            }
            onApplyDryerUiChanges();
            onUpdateTotalAmountToPay();
        }
    }
}
