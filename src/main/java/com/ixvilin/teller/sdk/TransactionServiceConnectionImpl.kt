/*
 * Binds to the Teller app's transaction service and forwards one pending request intent to it once
 * the connection arrives. start stores the intent and binds with an explicit intent naming the
 * provided package and the service class. onServiceConnected wraps the binder and sends the stored
 * intent's extras to the service method matching its action, then drops the intent. The pending
 * intent and the bound flag are shared by start, the connection callbacks and stop, and start must
 * come first for anything to be sent.
 */
package com.ixvilin.teller.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.ixvilin.teller.sdk.communication.TransactionService
import com.ixvilin.teller.sdk.communication.TransactionServiceData
import com.ixvilin.teller.sdk.logger.SdkLogger
import com.ixvilin.teller.sdk.utils.TellerPackageNameProvider

internal class TransactionServiceConnectionImpl private constructor(
    private val context: Context,
    private val tellerPackageNameProvider: TellerPackageNameProvider
) : TransactionServiceConnection, ServiceConnection {

    /**
     * Non-null only between a connection with a usable binder and the next disconnect.
     */
    private var transactionService: TransactionService? = null
    /**
     * Set by start and cleared after dispatch, on disconnect and in stop, so a later reconnection
     * finds null and sends nothing again.
     */
    private var intent: Intent? = null
    /**
     * Holds the last bindService result; stop relies on it to skip unbinding when no bind
     * succeeded.
     */
    private var bound = false

    /**
     * Public entry point; builds the package-name provider from the same context the binding uses.
     */
    constructor(context: Context) : this(context, TellerPackageNameProvider(context))

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A null binder gives a null interface, which takes the warning branch below.
        transactionService = TransactionService.Stub.asInterface(service)

        if (transactionService != null) {
            handleAction(transactionService!!, intent)
        } else {
            SdkLogger.w("Transaction service is null, no action will be performed")
        }

        // Cleared even when the service was null, so a failed connection drops the request instead
        // of keeping it.
        intent = null
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        this.transactionService = null
        this.intent = null
    }

    override fun start(incomingIntent: Intent) {
        // A second start before the connection arrives overwrites the first intent, so only the
        // latest one is dispatched.
        this.intent = incomingIntent
        bindTransactionService()
    }

    /**
     * Does nothing unless a bind succeeded, whether or not the service has connected yet. After
     * unbinding, the pending intent is dropped.
     */
    override fun stop() {
        if (!bound) return
        context.unbindService(this)
        intent = null
    }

    private fun bindTransactionService() {
        val packageName = tellerPackageNameProvider.provide()
        val intent = Intent(TransactionServiceData.ACTION_NAME)
        // The explicit package and class pin the binding to the Teller app rather than any service
        // answering the action.
        intent.setClassName(packageName, TransactionServiceData.CLASS_NAME)
        intent.putExtra(TransactionServiceData.VERSION_NAME_ARG, "3.11.0")
        // False means the bind failed and no callback will come, so the stored intent just waits
        // until stop or the next start.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    private fun handleAction(service: TransactionService, intent: Intent?) {
        // A null or unlisted action does nothing, and so does a listed action without extras. For
        // example, SALE_TRANSACTION with a Bundle of extras calls startSale with that Bundle.
        when (intent?.action) {
            "com.ixvilin.teller.sdk.SALE_TRANSACTION" -> intent.extras?.let { service.startSale(it) }
            "com.ixvilin.teller.sdk.REFUND_TRANSACTION" -> intent.extras?.let { service.startRefund(it) }
            "com.ixvilin.teller.sdk.REVERSAL_TRANSACTION" -> intent.extras?.let { service.startReversal(it) }
            "com.ixvilin.teller.sdk.PREAUTH_TRANSACTION" -> intent.extras?.let { service.startPreauth(it) }
            "com.ixvilin.teller.sdk.COMPLETION_TRANSACTION" -> intent.extras?.let { service.startCompletion(it) }
            "com.ixvilin.teller.sdk.GIFT_CARD_BALANCE_TRANSACTION" -> intent.extras?.let { service.startGiftCardBalance(it) }
            "com.ixvilin.teller.sdk.READ_CARD_TOKEN_TRANSACTION" -> intent.extras?.let { service.startReadCardToken(it) }
            "com.ixvilin.teller.sdk.GET_REPORT" -> intent.extras?.let { service.getReport(it) }
            "com.ixvilin.teller.sdk.REPRINT" -> intent.extras?.let { service.reprint(it) }
            "com.ixvilin.teller.sdk.PRINT" -> intent.extras?.let { service.print(it) }
            "com.ixvilin.teller.sdk.TERMINAL_INFO" -> intent.extras?.let { service.getTerminalInfo(it) }
            "com.ixvilin.teller.sdk.QUERY_SALE" -> intent.extras?.let { service.querySale(it) }
            "com.ixvilin.teller.sdk.QUERY_REVERSAL" -> intent.extras?.let { service.queryReversal(it) }
            "com.ixvilin.teller.sdk.QUERY_REFUND" -> intent.extras?.let { service.queryRefund(it) }
            "com.ixvilin.teller.sdk.QUERY_PREAUTH" -> intent.extras?.let { service.queryPreauth(it) }
            "com.ixvilin.teller.sdk.QUERY_COMPLETION" -> intent.extras?.let { service.queryCompletion(it) }
            "com.ixvilin.teller.sdk.QUERY_GIFT_CARD_BALANCE" -> intent.extras?.let { service.queryGiftCardBalance(it) }
            "com.ixvilin.teller.sdk.QUERY_READ_CARD_TOKEN" -> intent.extras?.let { service.queryReadCardToken(it) }
        }
    }

    /**
     * Holds the same 18 actions that handleAction dispatches, in a different order; adding an
     * action needs both places changed.
     */
    companion object {
        // Actions that have to go through the bound transaction service
        val transactionServiceDependentActions = listOf(
            "com.ixvilin.teller.sdk.SALE_TRANSACTION",
            "com.ixvilin.teller.sdk.REVERSAL_TRANSACTION",
            "com.ixvilin.teller.sdk.REFUND_TRANSACTION",
            "com.ixvilin.teller.sdk.PREAUTH_TRANSACTION",
            "com.ixvilin.teller.sdk.COMPLETION_TRANSACTION",
            "com.ixvilin.teller.sdk.GIFT_CARD_BALANCE_TRANSACTION",
            "com.ixvilin.teller.sdk.READ_CARD_TOKEN_TRANSACTION",
            "com.ixvilin.teller.sdk.GET_REPORT",
            "com.ixvilin.teller.sdk.REPRINT",
            "com.ixvilin.teller.sdk.PRINT",
            "com.ixvilin.teller.sdk.TERMINAL_INFO",
            "com.ixvilin.teller.sdk.QUERY_SALE",
            "com.ixvilin.teller.sdk.QUERY_REVERSAL",
            "com.ixvilin.teller.sdk.QUERY_REFUND",
            "com.ixvilin.teller.sdk.QUERY_PREAUTH",
            "com.ixvilin.teller.sdk.QUERY_COMPLETION",
            "com.ixvilin.teller.sdk.QUERY_GIFT_CARD_BALANCE",
            "com.ixvilin.teller.sdk.QUERY_READ_CARD_TOKEN"
        )
    }
}
