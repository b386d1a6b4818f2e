/*
 * Connects a Flutter method channel to the Teller SDK's activity-result contracts and sends each
 * outcome back to Dart as a plain map. onMethodCall answers "status" at once through buildStatus.
 * It sends every other known method to a handler that builds the request data and passes it to
 * launchTransaction. That method registers a launcher on the current activity's result registry,
 * launches it and later maps the typed result with one of the extension mappers. The activity,
 * busy flag, request counter and registerPending closure are shared across calls, and they let a
 * running request outlive an activity being attached again. Only one Teller request can be in
 * flight at a time, and every failure reaches Dart as an error code.
 */
package io.vend.loomis

import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import com.ixvilin.teller.sdk.card.CardTransactionData
import com.ixvilin.teller.sdk.common.TellerActivityResultContract
import com.ixvilin.teller.sdk.refund.RefundData
import com.ixvilin.teller.sdk.refund.RefundResult
import com.ixvilin.teller.sdk.refund.StartRefundTransaction
import com.ixvilin.teller.sdk.reversal.ReversalData
import com.ixvilin.teller.sdk.reversal.ReversalResult
import com.ixvilin.teller.sdk.reversal.StartReversalTransaction
import com.ixvilin.teller.sdk.sale.PaymentMethod
import com.ixvilin.teller.sdk.sale.SaleData
import com.ixvilin.teller.sdk.sale.SaleResult
import com.ixvilin.teller.sdk.sale.StartSaleTransaction
import com.ixvilin.teller.sdk.terminalinfo.StartTerminalInfo
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoData
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoResult
import com.ixvilin.teller.sdk.transactionquery.StartTransactionQuery
import com.ixvilin.teller.sdk.transactionquery.TransactionQueryData
import com.ixvilin.teller.sdk.transactionquery.result.SaleQueryResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter bridge to the Loomis Teller app: builds the SDK request data, launches the
 * matching Teller contract through an ActivityResultLauncher and relays the result to Dart.
 */
class VendLoomisTellerPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    companion object {
        const val CHANNEL = "io.vend.loomis/teller"
        /**
         * Only buildStatus compares the installed app against MIN_TELLER_APP, and it only reports
         * the answer without blocking any launch; SDK_VERSION is only echoed back in the status
         * map.
         */
        const val MIN_TELLER_APP = "1.40.0"
        const val SDK_VERSION = "3.11.0"

        /** Package names of the Teller app builds, checked in this order. */
        val TELLER_PACKAGES = listOf(
            "com.ixvilin.teller",
            "com.ixvilin.teller.stage",
            "com.ixvilin.teller.debug",
        )

        /** Flattens a card transaction into the map sent to Dart; last4 is null unless four digits remain. */
        fun cardResultMap(
            state: String?,
            tellerTransactionId: String?,
            transactionId: String?,
            paymentMethod: PaymentMethod?,
            data: CardTransactionData?,
        ): Map<String, Any?> {
            // The digits are taken from the masked PAN and only the last four are kept: "4111 ****
            // **** 1234" gives "41111234" and then "1234", while "****12" gives "12", which fails
            // the length check and becomes null.
            val last4 = data?.card?.maskPan
                ?.filter { it.isDigit() }
                ?.takeLast(4)
                ?.takeIf { it.length == 4 }
            // Every key is present even when its value is null, so Dart sees the same shape for
            // any card result; the receipt number is sent as a string.
            return mapOf(
                "state" to state,
                "tellerTransactionId" to tellerTransactionId,
                "transactionId" to transactionId,
                "paymentMethod" to paymentMethod?.name,
                "scheme" to data?.card?.scheme,
                "last4" to last4,
                "retrievalReferenceNumber" to data?.transactionData?.retrievalReferenceNumber,
                "receiptNumber" to data?.receipt?.number?.toString(),
            )
        }

        /** Numeric parts of a version such as "1.40.0-rc1"; each part keeps only its leading digits. */
        fun parseVersionParts(version: String): ArrayList<Int> {
            val parts = ArrayList<Int>()
            for (part in version.split('.', '-')) {
                // For "1.40.0-rc1" the split gives ["1","40","0","rc1"]; "rc1" has no leading
                // digits, so toIntOrNull returns null and the part is dropped, which yields [1,
                // 40, 0]. A part like "2b" becomes 2.
                part.takeWhile { it.isDigit() }.toIntOrNull()?.let { parts.add(it) }
            }
            return parts
        }
    }

    /**
     * Set only while the plugin is attached to an engine, and cleared on detach so no more calls
     * are handled.
     */
    private var channel: MethodChannel? = null
    /**
     * Stays null when the host activity is not a ComponentActivity, because the result registry is
     * needed; launches then fail with FOREGROUND_REQUIRED.
     */
    private var activity: ComponentActivity? = null
    /**
     * Set by launchTransaction and cleared only by the result callback or by a launch that throws.
     */
    private var busy = false
    /**
     * Incremented on every launch, so each request registers under a distinct key.
     */
    private var requestCounter = 0
    /** Registers the running request's key again with a new host activity, which then hands over its result. */
    private var registerPending: ((ComponentActivity) -> Unit)? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also {
            it.setMethodCallHandler(this)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity as? ComponentActivity
        // If a request is still running, its key and callback are registered again on the new
        // activity's registry, so the pending result can still reach the original
        // MethodChannel.Result.
        activity?.let { registerPending?.invoke(it) }
    }

    override fun onDetachedFromActivity() {
        // registerPending is left in place so a request started before the detach can be
        // registered again when an activity returns.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity as? ComponentActivity
        // Same re-registration as onAttachedToActivity, for an activity recreated by a
        // configuration change.
        activity?.let { registerPending?.invoke(it) }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A required argument that is missing fails its !! inside a handler and is reported here
        // as SDK_ERROR, with the exception's class name as the message.
        try {
            when (call.method) {
                "status" -> result.success(buildStatus())
                "terminalInfo" -> launchTransaction(
                    result,
                    StartTerminalInfo(),
                    TerminalInfoData(),
                ) { r -> r.toTerminalResultMap() }
                "sale" -> handleSale(call, result)
                "query" -> handleQuery(call, result)
                "reversal" -> handleReversal(call, result)
                "refund" -> handleRefund(call, result)
                else -> result.notImplemented()
            }
        } catch (error: Exception) {
            // The missing-app exception is recognised by its class name only.
            if (error::class.java.simpleName == "TellerNotInstalledException") {
                result.error("APP_NOT_INSTALLED", "The Loomis Teller app is not installed", null)
            } else {
                // Any other exception, including one rethrown by launchTransaction, is reported by
                // its class name alone.
                result.error("SDK_ERROR", error::class.java.simpleName, null)
            }
        }
    }

    private fun handleSale(call: MethodCall, result: MethodChannel.Result) {
        // The amount string is passed on unchanged; "reference" is used as both the Teller
        // transaction id and the reference, gratuity is always "0", and printReceipt defaults to
        // false.
        launchTransaction(
            result,
            StartSaleTransaction(),
            SaleData(
                amount = call.argument<String>("amount")!!,
                tellerTransactionId = call.argument<String>("reference")!!,
                reference = call.argument<String>("reference")!!,
                gratuity = "0",
                printReceipt = call.argument<Boolean>("printReceipt") ?: false,
            ),
        ) { r -> r.toCardResultMap() }
    }

    private fun handleQuery(call: MethodCall, result: MethodChannel.Result) {
        // The sale is looked up by the same "reference" value that handleSale sent as its Teller
        // transaction id.
        launchTransaction(
            result,
            StartTransactionQuery.Sale(),
            TransactionQueryData(call.argument<String>("reference")!!),
        ) { r -> r.toCardResultMap() }
    }

    private fun handleReversal(call: MethodCall, result: MethodChannel.Result) {
        // "saleReference" is passed as the Teller transaction id to reverse, together with that
        // sale's receipt number.
        launchTransaction(
            result,
            StartReversalTransaction(),
            ReversalData(
                tellerTransactionId = call.argument<String>("saleReference")!!,
                receiptNumber = call.argument<String>("receiptNumber")!!,
                printReceipt = call.argument<Boolean>("printReceipt") ?: false,
            ),
        ) { r -> r.toReversalResultMap() }
    }

    private fun handleRefund(call: MethodCall, result: MethodChannel.Result) {
        // "reference" again fills both id fields of the refund, while "saleReference" and
        // "retrievalReferenceNumber" identify the original sale.
        launchTransaction(
            result,
            StartRefundTransaction(),
            RefundData(
                amount = call.argument<String>("amount")!!,
                tellerTransactionId = call.argument<String>("reference")!!,
                retrievalReferenceNumber = call.argument<String>("retrievalReferenceNumber")!!,
                saleTellerTransactionId = call.argument<String>("saleReference")!!,
                reference = call.argument<String>("reference")!!,
                printReceipt = call.argument<Boolean>("printReceipt") ?: false,
            ),
        ) { r -> r.toCardResultMap() }
    }

    /**
     * Registers a one-shot launcher for the contract and launches it; only one Teller
     * operation may run at a time and the app must be in the foreground.
     */
    private fun <CR : Parcelable, RR : Any> launchTransaction(
        result: MethodChannel.Result,
        contract: TellerActivityResultContract<CR, RR>,
        data: CR,
        map: (RR) -> Any?,
    ) {
        // The activity counts as foreground from STARTED onward, which covers both STARTED and
        // RESUMED.
        val current = activity?.takeIf {
            it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        if (current == null) {
            result.error("FOREGROUND_REQUIRED", "The Teller SDK needs a visible Tillpoint app", null)
            return
        }
        // The foreground check comes first, so a rejected background call never sets busy.
        if (busy) {
            result.error("BUSY", "Another Teller operation is in progress", null)
            return
        }
        busy = true
        // Holder so the result callback can unregister the launcher it belongs to.
        val launcherRef = arrayOfNulls<ActivityResultLauncher<CR>>(1)
        // The keys run "vend-teller-0", "vend-teller-1" and so on.
        val key = "vend-teller-" + requestCounter++
        val callback = ActivityResultCallback<RR> { value ->
            busy = false
            registerPending = null
            launcherRef[0]?.unregister()
            try {
                if (value != null) result.success(map(value)) else result.notImplemented()
            } catch (error: Exception) {
                // An exception thrown while mapping the result becomes RESULT_MAPPING, so the
                // Result is still answered exactly once.
                result.error("RESULT_MAPPING", "The Teller result could not be read", null)
            }
        }
        // This register overload is not tied to a lifecycle, so the launcher stays registered
        // until the callback or the catch below unregisters it.
        val launcher = current.activityResultRegistry.register(key, contract, callback)
        launcherRef[0] = launcher
        try {
            launcher.launch(data)
        } catch (error: Exception) {
            // Nothing was started: release the launcher and let onMethodCall report the error.
            busy = false
            launcherRef[0]?.unregister()
            // The rethrow reaches onMethodCall, which turns it into APP_NOT_INSTALLED or
            // SDK_ERROR; registerPending is not set, so nothing is registered again later.
            throw error
        }
        // The re-registration closure is stored only after a successful launch. It reuses the same
        // key and callback, and it updates launcherRef so the callback unregisters the right
        // launcher.
        registerPending = { host -> launcherRef[0] = host.activityResultRegistry.register(key, contract, callback) }
    }

    /** Reports SDK linkage, foreground state and the installed Teller app's version and compatibility. */
    private fun buildStatus(): Map<String, Any?> {
        // With no activity there is no package manager to ask, so this shorter map has no
        // appInstalled, appVersion or appCompatible keys.
        val context = activity ?: return mapOf(
            "sdkLinked" to true,
            "activityAvailable" to false,
            "foreground" to false,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "sdkVersion" to SDK_VERSION,
        )
        val packages = context.packageManager
        var appVersion: String? = null
        // The first listed package that is installed wins; a null versionName is reported as
        // "unknown", which still counts as installed.
        for (pkg in TELLER_PACKAGES) {
            try {
                appVersion = packages.getPackageInfo(pkg, 0).versionName ?: "unknown"
                break
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        // Compatible when the installed version is at least MIN_TELLER_APP; missing parts count as 0.
        val appCompatible = appVersion?.let {
            // For example, "1.39.9" against "1.40.0" stops at 39 vs 40 and is not compatible,
            // while "1.40" equals "1.40.0" because the missing part counts as 0. "unknown" parses
            // to [], so 0 vs 1 makes it not compatible, and appCompatible stays null when no app
            // is found.
            val installed = parseVersionParts(it)
            val required = parseVersionParts(MIN_TELLER_APP)
            var compatible = true
            for (i in 0 until maxOf(installed.size, required.size)) {
                val have = installed.getOrElse(i) { 0 }
                val need = required.getOrElse(i) { 0 }
                if (have != need) {
                    compatible = have > need
                    break
                }
            }
            compatible
        }
        // foreground here uses the same STARTED test that launchTransaction applies before
        // launching.
        return mapOf(
            "sdkLinked" to true,
            "activityAvailable" to true,
            "foreground" to (context.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)),
            "appInstalled" to (appVersion != null),
            "appVersion" to appVersion,
            "appCompatible" to appCompatible,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "sdkVersion" to SDK_VERSION,
        )
    }

    private fun SaleQueryResult.toCardResultMap(): Map<String, Any?> =
        when (val result = this) {
            is SaleQueryResult.Success -> {
                val transactionResult = result.transactionResult
                // A successful query is flattened like a successful sale, from the nested
                // transaction result.
                cardResultMap(
                    "success",
                    transactionResult.tellerTransactionId,
                    transactionResult.transactionId,
                    transactionResult.paymentMethod,
                    transactionResult.cardTransactionData,
                )
            }
            is SaleQueryResult.Failure ->
                mapOf("state" to "failure", "tellerTransactionId" to result.tellerTransactionId)
            is SaleQueryResult.Cancelled ->
                mapOf("state" to "cancelled", "tellerTransactionId" to result.tellerTransactionId)
            else -> {
                // Remaining result kinds are told apart by their class name only.
                val simpleName = result.javaClass.simpleName
                // Any other class name maps to "unknown", and these maps carry no transaction id.
                mapOf(
                    "state" to when (simpleName) {
                        "InProgress" -> "in_progress"
                        "NotFound" -> "not_found"
                        else -> "unknown"
                    }
                )
            }
        }

    /**
     * networkType is sent as its enum name, and every non-success result collapses to "failure"
     * with no details.
     */
    private fun TerminalInfoResult.toTerminalResultMap(): Map<String, Any?> =
        when (val result = this) {
            is TerminalInfoResult.Success -> mapOf(
                "state" to "success",
                "tellerVersion" to result.tellerVersion,
                "serialNumber" to result.serialNumber,
                "firmwareVersion" to result.firmwareVersion,
                "deviceModel" to result.deviceModel,
                "networkType" to result.networkType?.name,
            )
            else -> mapOf("state" to "failure")
        }

    /**
     * Any result other than success or failure is reported as "no_result".
     */
    private fun ReversalResult.toReversalResultMap(): Map<String, Any?> =
        when (val result = this) {
            is ReversalResult.Success ->
                mapOf("state" to "success", "tellerTransactionId" to result.tellerTransactionId)
            is ReversalResult.Failure ->
                mapOf("state" to "failure", "tellerTransactionId" to result.tellerTransactionId)
            else -> mapOf("state" to "no_result")
        }

    /**
     * A failed sale has its paymentMethod passed as null, so that key is null. It adds
     * failureReason, and falls back to message when the reason is null.
     */
    private fun SaleResult.toCardResultMap(): Map<String, Any?> =
        when (val result = this) {
            is SaleResult.Success -> cardResultMap(
                "success",
                result.tellerTransactionId,
                result.transactionId,
                result.paymentMethod,
                result.cardTransactionData,
            )
            is SaleResult.Failure -> cardResultMap(
                "failure",
                result.tellerTransactionId,
                result.transactionId,
                null,
                result.cardTransactionData,
            ) + ("failureReason" to (result.failureReason ?: result.message))
            is SaleResult.Cancelled ->
                mapOf("state" to "cancelled", "tellerTransactionId" to result.tellerTransactionId)
            else -> mapOf("state" to "no_result")
        }

    /**
     * The receiver type picks this overload for refunds, so a refund reports only its state and
     * Teller transaction id, not card details.
     */
    private fun RefundResult.toCardResultMap(): Map<String, Any?> =
        when (val result = this) {
            is RefundResult.Success ->
                mapOf("state" to "success", "tellerTransactionId" to result.tellerTransactionId)
            is RefundResult.Failure ->
                mapOf("state" to "failure", "tellerTransactionId" to result.tellerTransactionId)
            else -> mapOf("state" to "no_result")
        }

}
