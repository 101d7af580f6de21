/*
 * Shows a blank activity that receives a push notification click, forwards the message once to
 * UmengPushDispatcher together with its intent, and then finishes.
 */
package com.fendetra.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.common.Logger
import com.umeng.message.UmengNotifyClick
import com.umeng.message.entity.UMessage
import push.UmengPushDispatcher

class MfrMessageActivity : Activity() {

    private var dispatched = false

    private fun dispatchOnUiThread(raw: String?) {
        // Both entry points go through the UI thread, so the dispatched flag is read and set on
        // one thread.
        runOnUiThread { dispatchMessage(this, raw) }
    }

    private val notifyClickListener = object : UmengNotifyClick() {
        override fun onMessage(msg: UMessage) {
            // A message without raw content is passed on as an empty string.
            dispatchOnUiThread(msg.raw?.toString() ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        notifyClickListener.onCreate(this, intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A new intent dispatches with no message body, and this is dropped if this instance has
        // already dispatched one.
        dispatchOnUiThread(null)
    }

    companion object {
        // Only the first message reaching this activity is dispatched
        private fun dispatchMessage(activity: MfrMessageActivity, raw: String?) {
            if (activity.dispatched) return
            activity.dispatched = true
            Logger.helper.info("MfrMessageActivity.dispatch: raw=$raw intent=${activity.intent}")
            UmengPushDispatcher.dispatchPush(activity, raw, activity.intent)
            activity.finish()
        }
    }
}
