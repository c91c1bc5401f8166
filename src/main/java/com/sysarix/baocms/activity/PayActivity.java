/*
 * Base activity that hands payments to a single lazily created BaoCmsPay; only the listener passed
 * on the first call is kept.
 */
package com.sysarix.baocms.activity;

import android.support.v4.app.FragmentActivity;

import com.sysarix.baocms.utils.BaoCmsPay;

public class PayActivity extends FragmentActivity {

    private BaoCmsPay pay;

    public void pay(String ids, float money, String from, int type, BaoCmsPay.OnPayListener listener) {
        if (pay == null) {
            pay = new BaoCmsPay(this, listener);
        }
        pay.pay(ids, money, from, type);
    }
}
