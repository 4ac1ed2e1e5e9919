/*
 * Checks the basket arithmetic, the card fee, loyalty and wallet lookups and cent rounding by
 * calling the application directly, with every input written as JSON the way the server sends it.
 * The fee depends on both the basket contents and the last fee setting, so the first test's steps
 * run in a fixed order.
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.ui.fragment.BasketFragment;
import com.bridera.laundry.utilities.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Test;

public class BasketRulesTest extends LaundryTestCase {

    private static final Gson GSON = new Gson();

    @Test
    public void basketTotalsAndTheCardFee() {
        app.clearBasketItem();
        app.setBasketItem(machine("{MachineType:'Washer',Vend_Options:[{Price:'3.00'}],Modifiers:[{Price:'0.50'},{Price:'0.25'}]}"));
        app.setBasketItem(machine("{MachineType:'Dryer',Price:'0.25',Vend_Options:[{Price:'1.50',Minutes:'30'}]}"));
        // 5.25 is the washer's vend price 3.00 plus its modifiers 0.50 and 0.25, plus the dryer's
        // vend option 1.50; the dryer's own Price of 0.25 is not part of the total.
        assertEquals("5.25", app.getTotalBalance());
        assertEquals(5.25, app.getTotalForPercentage(), 0);
        assertEquals(0, app.getCreditCardFeePercentage(3.50), 0);
        assertFalse(app.checkCreditCardFeeAvailable());

        app.setCreditCardFeeTotal(GSON.fromJson("{IsCreditCardFeeCharged:false,CreditCardFeePercentage:9}", ScanResponse.class));
        app.setCreditCardFeeTotal(GSON.fromJson("{IsCreditCardFeeCharged:true,CreditCardFeePercentage:3.0}", ScanResponse.class));
        assertTrue(app.checkCreditCardFeeAvailable());
        // Only the latest setting counts: 3.50 / 100 * 3.0 = 0.105, and the earlier 9 percent,
        // sent with charging off, leaves no trace.
        assertEquals(0.105, app.getCreditCardFeePercentage(3.50), 1e-9);

        app.clearBasketItem();
        app.setBasketItem(machine("{MachineType:'Vending',Price:'1.25'}"));
        assertEquals("1.25", app.getTotalBalance());
        app.clearBasketItem();
        // Emptying the basket switches the fee off again, even though the last setting said it is
        // charged.
        assertFalse(app.checkCreditCardFeeAvailable());
        assertEquals(0, app.getCreditCardFeePercentage(3.50), 0);
    }

    @Test
    public void balancesAreLookedUpPerCustomerAndLocation() {
        app.setCurrentCustomerLoyalty(GSON.fromJson("[{custid:'WASHCO',locid:'MAIN01',balance:'5.00',balance_dryer_minutes:'30'},"
                + "{custid:'WASHCO',locid:'EAST02',balance:'1.00',balance_dryer_minutes:'5'}]", new TypeToken<ArrayList<Loyalty>>() { }.getType()));
        // Arguments are location first, then customer, matched without regard to case; swapping
        // them finds nothing and yields "0.00".
        assertEquals("5.00", app.getLoyaltyBalance("main01", "washco"));
        assertEquals("30", app.getDryerMinutes("MAIN01", "WASHCO"));
        assertEquals("1.00", app.getLoyaltyBalance("EAST02", "WASHCO"));
        assertEquals("0.00", app.getLoyaltyBalance("WASHCO", "MAIN01"));
        assertEquals("0", app.getDryerMinutes("MAIN01", "OTHER"));
        // An entry with money but no dryer minutes adds nothing to the minutes.
        app.setLoyalty(GSON.fromJson("[{balance:'5.00',balance_dryer_minutes:'30'},{balance:'1.00',balance_dryer_minutes:''},"
                + "{balance:'2.00'}]", new TypeToken<ArrayList<Loyalty>>() { }.getType()));
        // The parameterless totals sum every entry: minutes 30 + nothing + nothing = 30, money
        // 5.00 + 1.00 + 2.00 = 8.0.
        assertEquals(30, app.getDryerMinutes());
        assertEquals(8.0, app.getLoyaltyBalance(), 0);

        app.setUserWallets(GSON.fromJson("[{CustomerCode:'WASHCO',BalanceAmount:'10.00'},{CustomerCode:'DRYCO',BalanceAmount:'4.00'}]",
                new TypeToken<ArrayList<UserWallet>>() { }.getType()));
        assertEquals("10.00", app.getUserWalletBalance("washco"));
        assertEquals("0.00", app.getUserWalletBalance("OTHER"));
        // Deducting 2.5 leaves 10.00 - 2.5 = 7.5 on WASHCO, compared as a number; DRYCO keeps its
        // 4.00.
        app.reduceWalletBalance("WASHCO", 2.5);
        assertEquals(7.5, Double.parseDouble(app.getUserWalletBalance("WASHCO")), 0);
        assertEquals("4.00", app.getUserWalletBalance("DRYCO"));
    }

    @Test
    public void amountsRoundHalfUpToTheCent() {
        // 1.005 and 2.675 are stored as doubles slightly below those decimals, so these
        // expectations only hold if rounding works from the decimal value rather than from the
        // double times 100.
        assertEquals(1.01, Util.round(1.005, 2), 0);
        assertEquals(2.68, Util.round(2.675, 2), 0);
        assertEquals(0.13, Util.round(0.125, 2), 0);
        assertEquals(0.12, Util.round(0.1249, 2), 0);
        BasketFragment basket = new BasketFragment();
        assertEquals(0.13, basket.round(0.125, 2), 0);
        // The fee case from the first test: 0.105 must round up to 0.11.
        assertEquals(0.11, basket.round(3.50 / 100 * 3.0, 2), 0);
        assertEquals(1.24, basket.round(1.237, 2), 0);
        assertEquals(0.12, basket.round(0.1249, 2), 0);
        assertThrows(IllegalArgumentException.class, () -> basket.round(1, -1));
    }

    private static MachineInfo machine(String json) {
        return GSON.fromJson(json, MachineInfo.class);
    }
}
