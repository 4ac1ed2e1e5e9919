/*
 * Keeps one laundry payment session's state in memory on the app's single Application object: the
 * customer's profile, token and ids, saved cards, loyalty and wallet balances, a basket of
 * machines, and credit-card fee data. Screens write into it through setters and read totals that
 * are computed from the basket and the balances. At startup, attachBaseContext applies the saved
 * language first. onCreate then resets profile, cards, loyalties and wallets, registers the API
 * domains, starts Firebase with Crashlytics collection on, and matches the night mode to the
 * system. Card-fee methods read only the most recently added scan response.
 */
package com.bridera.laundry;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.utilities.LocaleHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Locale;

public class BaseApplication extends MultiDexApplication {

    /**
     * Loyalty records used for per-location lookups by customer and location id, kept apart from
     * loyalties, which is summed across all entries.
     */
    private ArrayList<Loyalty> currentCustomerBalance = new ArrayList<>();
    private ArrayList<MachineInfo> basketItem = new ArrayList<MachineInfo>();
    /**
     * Scan responses are appended over time and only the last one is read for the fee percentage
     * and the charged flag. clearCardFeePercentage empties it.
     */
    private ArrayList<ScanResponse> creditCardFeeTotal = new ArrayList<>();
    private Profile profile;
    private ArrayList<CreditCard> creditCard;
    private ArrayList<Loyalty> loyalties = new ArrayList<>();
    private ArrayList<CreditCard> nonAuthenticationCreditCards;
    private String sessionToken;
    private String custId;
    private String locId;
    private String location;
    private ArrayList<UserWallet> userWallets = new ArrayList<>();

    private ArrayList<String> wifiDeviceList = new ArrayList<>();

    private Locale locale = null;


    /**
     * Starts as the first entry that addDomainList registers; setBaseUrl replaces it.
     */
    private String domainUrl = "https://www.payment-host.example/api/";

    private ArrayList<String> domainList = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        profile = new Profile();
        // The card list starts empty rather than null, so checkNotExistCard and updateCreditCard
        // can iterate before setCreditCard is called.
        creditCard = new ArrayList<>();
        loyalties = new ArrayList<>();
        userWallets = new ArrayList<>();
        //load the selected language so we can set the proper context when application is created
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
        // Appends to domainList, so each call adds both URLs again.
        addDomainList();

        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);


        setDayNightTheme();

    }


    // Follow the system's current day/night setting
    void setDayNightTheme() {
        // The mask keeps only the night bits of uiMode. When the mode is undefined, the AppCompat
        // default night mode is left unchanged.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.e("setDayNightTheme", "UI_MODE_NIGHT_YES");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.e("setDayNightTheme", "UI_MODE_NIGHT_NO");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the stored language before it is attached, so resources
        // resolve in that locale. MultiDex is installed after that.
        super.attachBaseContext(LocaleHelper.onAttach(base, LocaleHelper.getLanguage(base)));
        MultiDex.install(this);
    }

    public void setUserSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getUserSessionToken() {
        return sessionToken;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setCreditCard(ArrayList<CreditCard> creditCard) {
        this.creditCard = creditCard;
    }


    public ArrayList<CreditCard> getCreditCard() {
        return creditCard;
    }

    /**
     * Appends rather than replaces, so older responses stay in the list behind the newest one.
     */
    public void setCreditCardFeeTotal(ScanResponse creditCardFeeTotal) {
        this.creditCardFeeTotal.add(creditCardFeeTotal);
    }

    /**
     * Cards are matched by the string form of the id, so 42 matches a card whose ccId is "42".
     * Every matching card is marked verified.
     */
    public void updateCreditCard(int ccId) {
        for (int j = 0; j < getCreditCard().size(); j++) {
            if (getCreditCard().get(j).ccId.equals(String.valueOf(ccId))) {
                CreditCard c = creditCard.get(j);
                c.setVerified(true);
                creditCard.set(j, c);
            }
        }
    }

    public void setBasketItem(MachineInfo machineInfo) {
        basketItem.add(machineInfo);
    }

    /**
     * The guard covers only an empty list. A position outside the list's range still throws
     * IndexOutOfBoundsException.
     */
    public void removeBasketItem(int position) {
        if (!basketItem.isEmpty()) {
            basketItem.remove(position);
        }
    }

    public void clearBasketItem() {
        basketItem.clear();
    }

    public void clearCardFeePercentage() {
        creditCardFeeTotal.clear();
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustId() {
        return custId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getLocId() {
        return locId;
    }

    public ArrayList<MachineInfo> getBasketItem() {
        return basketItem;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public String getLocation() {
        return location;
    }

    /**
     * The id comparison ignores case. Returns true when no card matches, which includes an empty
     * card list.
     */
    public boolean checkNotExistCard(String ccId) {
        for (CreditCard card : creditCard) {
            if (card.getCcId().equalsIgnoreCase(ccId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A washer adds its first vend option plus every modifier, a dryer adds its first vend option,
     * and any other type adds its own price. Example: a 3.50 washer with modifiers 0.50 and 0.25,
     * plus a 1.75 dryer, gives "6.0". The result is not rounded to two decimals.
     */
    public String getTotalBalance() {
        double totalBalance = 0.0;
        for (MachineInfo machine : basketItem) {

            if (machine.machineType.equalsIgnoreCase("washer")) {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
                for (int i = 0; i < machine.modifiers.size(); i++) {
                    totalBalance += Double.parseDouble(machine.modifiers.get(i).price);
                }
            } else if (machine.machineType.equalsIgnoreCase("dryer")) {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
            } else {
                totalBalance += Double.parseDouble(machine.price);
            }
        }
        return String.valueOf(totalBalance);
    }

    /**
     * Every machine that is not a washer counts here, each by its first vend option price.
     * Modifiers are ignored.
     */
    public double getDryerTotalBalance() {
        double totalBalance = 0.0;
        for (MachineInfo machine : basketItem) {
            if (!machine.machineType.equalsIgnoreCase("washer")) {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
            }
        }
        return totalBalance;
    }

    /**
     * Counts only washers, each by its first vend option price. Modifiers are excluded, unlike in
     * getTotalBalance.
     */
    public double getWasherTotalBalance() {
        double totalBalance = 0.0;
        for (MachineInfo machine : basketItem) {
            if (machine.machineType.equalsIgnoreCase("washer")) {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
            }
        }
        return totalBalance;
    }

    public void setLoyalty(ArrayList<Loyalty> loyalties) {
        this.loyalties = loyalties;
    }

    public ArrayList<Loyalty> getLoyalties() {
        return loyalties;
    }

    public void setCurrentCustomerLoyalty(ArrayList<Loyalty> loyalties) {
        this.currentCustomerBalance = loyalties;
    }

    /**
     * If several records match, the last one wins. Returns "0.00" when nothing matches.
     */
    public String getLoyaltyBalance(String locid, String custId) {
        String balance = "0.00";
        for (Loyalty loyalty : currentCustomerBalance) {
            if (loyalty.custid.equalsIgnoreCase(custId) && loyalty.locid.equalsIgnoreCase(locid))
                balance = loyalty.balance;
        }
        return balance;
    }


    /**
     * Returns the dryer-minute string of the last matching record, or "0" when none matches.
     */
    public String getDryerMinutes(String locid, String custId) {
        String dryerMinutes = "0";
        for (Loyalty loyalty : currentCustomerBalance) {
            if (loyalty.custid.equalsIgnoreCase(custId) && loyalty.locid.equalsIgnoreCase(locid))
                dryerMinutes = loyalty.balance_dryer_minutes;
        }
        return dryerMinutes;
    }

    /**
     * Adds up every loyalty balance and skips entries whose balance string is empty.
     */
    public Double getLoyaltyBalance() {
        double totalBalance = 0.0;
        for (Loyalty loyalty : loyalties) {
            if (!loyalty.balance.isEmpty())
                totalBalance += Double.parseDouble(loyalty.balance);
        }
        return totalBalance;
    }

    /**
     * Entries that are null or empty are skipped. The rest are parsed as whole minutes and summed.
     */
    public int getDryerMinutes() {
        int totalBalance = 0;
        for (Loyalty loyalty : loyalties) {
            if (loyalty.balance_dryer_minutes != null && !loyalty.balance_dryer_minutes.isEmpty())
                totalBalance += Integer.parseInt(loyalty.balance_dryer_minutes);
        }
        return totalBalance;
    }

    public void setUserWallets(ArrayList<UserWallet> userWallets) {
        this.userWallets = userWallets;
    }

    public ArrayList<UserWallet> getUserWallets() {
        return userWallets;
    }

    /**
     * Adds up all wallet balances and skips entries whose balance string is empty.
     */
    public Double getUserWalletBalance() {
        double totalBalance = 0.0;
        for (UserWallet userWallet : userWallets) {
            if (!userWallet.balanceAmount.isEmpty()) {
                totalBalance += Double.parseDouble(userWallet.balanceAmount);
            }
        }
        return totalBalance;
    }

    /**
     * The customer code is compared ignoring case, and the last match wins. Returns "0.00" when no
     * wallet matches.
     */
    public String getUserWalletBalance(String custCode) {
        String walletBalance = "0.00";
        for (UserWallet userWallet : userWallets) {
            if (userWallet.customerCode.equalsIgnoreCase(custCode)) {
                walletBalance = userWallet.balanceAmount;
            }
        }
        return walletBalance;
    }

    /**
     * The amount is subtracted from every matching wallet and stored as String.valueOf of a
     * double. For example, "10.00" minus 2.5 is stored as "7.5".
     */
    public void reduceWalletBalance(String custCode, double amount) {
        for (UserWallet userWallet : userWallets) {
            if (userWallet.customerCode.equalsIgnoreCase(custCode)) {
                userWallet.balanceAmount = String.valueOf(Double.parseDouble(userWallet.balanceAmount) - amount);
            }
        }
    }

    /**
     * Differs from getTotalBalance only for non-washers, which use their first vend option price
     * instead of their own price field.
     */
    public double getTotalForPercentage() {
        double totalBalance = 0.0;
        for (MachineInfo machine : basketItem) {

            if (machine.machineType.equalsIgnoreCase("washer")) {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
                for (int i = 0; i < machine.modifiers.size(); i++) {
                    totalBalance += Double.parseDouble(machine.modifiers.get(i).price);
                }
            } else {
                totalBalance += Double.parseDouble(machine.vendOption.get(0).price);
            }
        }
        return totalBalance;
    }


    /**
     * Applies the newest stored percentage to the given total. For example, 20.0 at 3.0 gives 0.6.
     * Returns 0.0 when no scan response is stored.
     */
    public double getCreditCardFeePercentage(double totalBalance) {
        if (!creditCardFeeTotal.isEmpty()) {
            return getCreditCardFeeAmount(totalBalance,
                    creditCardFeeTotal.get(creditCardFeeTotal.size() - 1).creditCardFeePercentage);
        } else return 0.0;
    }


    /**
     * An empty basket clears the stored fee data first, so the method then returns false.
     */
    public boolean checkCreditCardFeeAvailable() {
        if (basketItem.isEmpty()) {
            clearCardFeePercentage();
        }
        if (!creditCardFeeTotal.isEmpty()) {
            return creditCardFeeTotal.get(creditCardFeeTotal.size() - 1).isCreditCardFeeCharged;
        } else
            return false;
    }

    public ArrayList<String> getWifiDeviceList() {
        return wifiDeviceList;
    }

    public void setWifiDeviceList(ArrayList<String> wifiDeviceList) {
        this.wifiDeviceList = wifiDeviceList;
    }


    /**
     * Registers the selectable API base URLs. The first one equals the default domainUrl.
     */
    public void addDomainList() {
        domainList.add("https://www.payment-host.example/api/");
        domainList.add("https://ww1.payment-host.example/api/");
    }

    public ArrayList<String> getDomainList() {
        return domainList;
    }


    public void setBaseUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public String getBaseUrl() {
        return domainUrl;
    }

    /**
     * percCCFee is a whole-number percent, so (20.0 / 100) * 3.0 yields 0.6.
     */
    public double getCreditCardFeeAmount(double totalAmount, double percCCFee) {
        return (totalAmount / 100) * percCCFee;
    }
}
