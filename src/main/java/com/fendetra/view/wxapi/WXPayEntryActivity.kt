/*
 * Mirrors the other entry activity: each intent goes to BidInitializer.handleIntent, then the
 * activity finishes immediately.
 */
package com.fendetra.view.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.payment.alipay.BidInitializer

class WXPayEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BidInitializer.handleIntent(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first, so later calls to getIntent return this newest intent rather than
        // the launch one.
        setIntent(intent)
        BidInitializer.handleIntent(this, intent)
        finish()
    }
}
