// Stand-in for the Teller payment app (served by no registry): its bound service
// com.loomis.teller.integration.sdk.TransactionServiceImpl behind TransactionService. It reads each
// request's "data-arg", computes the answer from it and from what it recorded in memory (amounts are
// minor units; one that is not a positive number is declined), and sends it as the
// com.ixvilin.teller.sdk.RESULT broadcast. It runs in the caller's process (a test or the example binds
// it through Robolectric), so the requesting package is that of the given context.
package com.loomis.teller.integration.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixvilin.teller.sdk.SdkIntent
import com.ixvilin.teller.sdk.card.CardTransactionData
import com.ixvilin.teller.sdk.card.CardTransactionData.CardData.EmvData
import com.ixvilin.teller.sdk.communication.TransactionService
import com.ixvilin.teller.sdk.completion.CompletionData
import com.ixvilin.teller.sdk.completion.CompletionResult
import com.ixvilin.teller.sdk.giftcardbalance.GiftCardBalanceData
import com.ixvilin.teller.sdk.giftcardbalance.GiftCardBalanceResult
import com.ixvilin.teller.sdk.hardware.print.PrintData
import com.ixvilin.teller.sdk.hardware.print.PrintResult
import com.ixvilin.teller.sdk.preauth.PreauthData
import com.ixvilin.teller.sdk.preauth.PreauthResult
import com.ixvilin.teller.sdk.readcardtoken.ReadCardTokenData
import com.ixvilin.teller.sdk.readcardtoken.ReadCardTokenResult
import com.ixvilin.teller.sdk.refund.RefundData
import com.ixvilin.teller.sdk.refund.RefundResult
import com.ixvilin.teller.sdk.reports.ReportData
import com.ixvilin.teller.sdk.reports.ReportResult
import com.ixvilin.teller.sdk.reports.ReportType
import com.ixvilin.teller.sdk.reprint.ReceiptType
import com.ixvilin.teller.sdk.reprint.ReprintData
import com.ixvilin.teller.sdk.reprint.ReprintResult
import com.ixvilin.teller.sdk.reversal.ReversalData
import com.ixvilin.teller.sdk.reversal.ReversalResult
import com.ixvilin.teller.sdk.sale.PaymentMethod
import com.ixvilin.teller.sdk.sale.SaleData
import com.ixvilin.teller.sdk.sale.SaleResult
import com.ixvilin.teller.sdk.terminalinfo.NetworkType
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoData
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoResult
import com.ixvilin.teller.sdk.transactionquery.TransactionQueryData
import com.ixvilin.teller.sdk.transactionquery.result.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TransactionServiceImpl(
    private val context: Context,
    private val tellerPackage: String = "com.ixvilin.teller",
    private val maskPan: String = "**** **** **** 0119",
    private val giftCardBalance: Long = 25_000,
) : TransactionService.Stub() {
    /** The printer roll: each receipt, report and print job as text. */
    val printed = mutableListOf<String>()
    private val journal = mutableListOf<Pair<String, Parcelable>>() // tellerTransactionId to result
    private val approved = mutableMapOf<String, CardTransactionData>()
    private val reversed = mutableSetOf<String>()
    private var closed = 0 // journal entries that a Z report closed
    private var lastReceipt: CardTransactionData.ReceiptData? = null

    override fun startSale(bundle: Bundle) = bundle.data<SaleData>().let { d ->
        card(d.tellerTransactionId, "SALE", d.amount, d.printReceipt, SaleResult::Failure) { txn, c ->
            SaleResult.Success(d.tellerTransactionId, txn, PaymentMethod.Card, d.amount, d.gratuity, c)
        }
    }

    override fun startRefund(bundle: Bundle) = bundle.data<RefundData>().let { d ->
        card(d.tellerTransactionId, "REFUND", d.amount, d.printReceipt, RefundResult::Failure) { txn, c ->
            RefundResult.Success(d.tellerTransactionId, txn, d.amount, c)
        }
    }

    override fun startReversal(bundle: Bundle) = bundle.data<ReversalData>().let { d ->
        val original = approved[d.tellerTransactionId]?.takeIf { d.tellerTransactionId !in reversed }
        val refused = when {
            original == null -> "NOT_FOUND"
            d.receiptNumber != null && d.receiptNumber != original.receipt.number.toString() -> "RECEIPT_MISMATCH"
            else -> null
        }
        card(d.tellerTransactionId, "REVERSAL", original?.amount?.value, d.printReceipt, ReversalResult::Failure, refused) { txn, c ->
            reversed += d.tellerTransactionId
            ReversalResult.Success(d.tellerTransactionId, txn, c)
        }
    }

    override fun startPreauth(bundle: Bundle) = bundle.data<PreauthData>().let { d ->
        card(d.tellerTransactionId, "PREAUTH", d.amount, d.printReceipt, PreauthResult::Failure) { txn, c ->
            PreauthResult.Success(d.tellerTransactionId, txn, d.amount, c)
        }
    }

    override fun startCompletion(bundle: Bundle) = bundle.data<CompletionData>().let { d ->
        val preauth = journal.map { it.second }.filterIsInstance<PreauthResult.Success>().lastOrNull {
            it.tellerTransactionId == d.preauthTellerTransactionId ||
                it.cardTransactionData?.transactionData?.retrievalReferenceNumber == d.retrievalReferenceNumber
        }
        card(d.tellerTransactionId, "COMPLETION", d.amount, d.printReceipt, CompletionResult::Failure,
            if (preauth == null) "PREAUTH_NOT_FOUND" else null) { txn, c ->
            CompletionResult.Success(d.tellerTransactionId, txn, d.amount, c)
        }
    }

    /**
     * The balance is the constructor's fixed giftCardBalance (25000 by default) whatever the card,
     * where the real app reports the balance of the card presented.
     */
    override fun startGiftCardBalance(bundle: Bundle) = bundle.data<GiftCardBalanceData>().let { d ->
        card(d.tellerTransactionId, "BALANCE", giftCardBalance.toString(), false, GiftCardBalanceResult::Failure) { txn, c ->
            GiftCardBalanceResult.Success(d.tellerTransactionId, txn, giftCardBalance.toString(), c)
        }
    }

    override fun startReadCardToken(bundle: Bundle) = bundle.data<ReadCardTokenData>().let { d ->
        card(d.tellerTransactionId, "TOKEN", null, false, ReadCardTokenResult::Failure) { txn, c ->
            ReadCardTokenResult.Success(d.tellerTransactionId, txn, c.token.cardToken!!, c)
        }
    }

    override fun getReport(bundle: Bundle) {
        val d = bundle.data<ReportData>()
        val open = journal.drop(closed).filter { it.first !in reversed }.map { it.second }
        fun total(amounts: List<String?>) = amounts.map { it!!.toLong() }.filter { it > 0 }.let { it.size.toLong() to it.sum() }
        val sales = total(open.filterIsInstance<SaleResult.Success>().map { it.amount })
        val gratuity = total(open.filterIsInstance<SaleResult.Success>().map { it.gratuity ?: "0" })
        val refunds = total(open.filterIsInstance<RefundResult.Success>().map { it.amount })
        val completions = total(open.filterIsInstance<CompletionResult.Success>().map { it.amount })
        val cashback = total(open.filterIsInstance<SaleResult.Success>().map { it.cardTransactionData?.amount?.cashback ?: "0" })
        val receipt = "${d.reportType} REPORT\nSALES ${sales.first} ${sales.second}\nREFUNDS ${refunds.first} ${refunds.second}\n" +
            "COMPLETIONS ${completions.first} ${completions.second}\nGRATUITY ${gratuity.first} ${gratuity.second}"
        if (d.reportType == ReportType.Z) closed = journal.size
        if (d.printReport) printed += receipt
        send(ReportResult.Available(sales.first, sales.second, refunds.first, refunds.second, completions.first,
            completions.second, cashback.first, cashback.second, gratuity.first, gratuity.second, receipt))
    }

    override fun reprint(bundle: Bundle) {
        val receipt = lastReceipt?.let { if (bundle.data<ReprintData>().receiptType == ReceiptType.CARDHOLDER) it.cardHolder else it.merchant }
        receipt?.let { printed += "COPY\n$it" }
        send(if (receipt != null) ReprintResult.Accepted else ReprintResult.Failure)
    }

    /** Prints a payload only if it is the JSON the SDK's print DSL makes. */
    override fun print(bundle: Bundle) {
        val lines = runCatching {
            Json.parseToJsonElement(bundle.data<PrintData>().payload).jsonObject.getValue("lines").jsonArray.map { line(it.jsonObject) }
        }
        // Printing only appends the lines' text to printed, and no printer is driven, unlike the
        // real app, which prints on the terminal.
        lines.onSuccess { printed += it.joinToString("\n") }
        send(lines.fold({ PrintResult.Success }, { PrintResult.Failure(it.toString()) }))
    }

    private fun line(o: JsonObject): String = when (val type = o.getValue("type").jsonPrimitive.content) {
        "text" -> o.text()
        "row" -> o["items"]?.jsonArray.orEmpty().joinToString(" ") { it.jsonObject.text() }
        "image" -> "[image ${o.getValue("data").jsonPrimitive.content.length}]"
        "divider" -> "-".repeat(32).also { o.getValue("height").jsonPrimitive.int }
        "spacer" -> "".also { o.getValue("height").jsonPrimitive.int }
        else -> error("unknown line type $type")
    }

    private fun JsonObject.text() = getValue("text").jsonPrimitive.also { require(it.isString) }.content

    override fun getTerminalInfo(bundle: Bundle) {
        bundle.data<TerminalInfoData>()
        @Suppress("DEPRECATION")
        val network = when (context.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo?.type) {
            null -> NetworkType.None
            ConnectivityManager.TYPE_WIFI -> NetworkType.Wifi
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.Ethernet
            else -> null // mobile data of an unknown generation
        }
        send(TerminalInfoResult.Success(context.packageManager.getPackageInfo(tellerPackage, 0).versionName!!,
            Build.getSerial(), Build.DISPLAY, Build.MODEL, network))
    }

    override fun querySale(bundle: Bundle) = query<SaleResult>(bundle) { id, r ->
        if (r is SaleResult.Success) SaleQueryResult.Success(id, r) else SaleQueryResult.Failure(id, r as SaleResult.Failure)
    }

    override fun queryReversal(bundle: Bundle) = query<ReversalResult>(bundle) { id, r ->
        if (r is ReversalResult.Success) ReversalQueryResult.Success(id, r) else ReversalQueryResult.Failure(id, r as ReversalResult.Failure)
    }

    override fun queryRefund(bundle: Bundle) = query<RefundResult>(bundle) { id, r ->
        if (r is RefundResult.Success) RefundQueryResult.Success(id, r) else RefundQueryResult.Failure(id, r as RefundResult.Failure)
    }

    override fun queryPreauth(bundle: Bundle) = query<PreauthResult>(bundle) { id, r ->
        if (r is PreauthResult.Success) PreauthQueryResult.Success(id, r) else PreauthQueryResult.Failure(id, r as PreauthResult.Failure)
    }

    override fun queryCompletion(bundle: Bundle) = query<CompletionResult>(bundle) { id, r ->
        if (r is CompletionResult.Success) CompletionQueryResult.Success(id, r) else CompletionQueryResult.Failure(id, r as CompletionResult.Failure)
    }

    override fun queryGiftCardBalance(bundle: Bundle) = query<GiftCardBalanceResult>(bundle) { id, r ->
        if (r is GiftCardBalanceResult.Success) GiftCardBalanceQueryResult.Success(id, r)
        else GiftCardBalanceQueryResult.Failure(id, r as GiftCardBalanceResult.Failure)
    }

    override fun queryReadCardToken(bundle: Bundle) = query<ReadCardTokenResult>(bundle) { id, r ->
        if (r is ReadCardTokenResult.Success) ReadCardTokenQueryResult.Success(id, r)
        else ReadCardTokenQueryResult.Failure(id, r as ReadCardTokenResult.Failure)
    }

    private inline fun <reified R : Parcelable> query(bundle: Bundle, found: (String, R) -> Parcelable) {
        val id = bundle.data<TransactionQueryData>().tellerTransactionId
        val result = journal.lastOrNull { it.first == id && it.second is R }?.second as R?
        send(result?.let { found(id, it) } ?: TransactionQueryResult.NotFound(id))
    }

    /** Approves a card transaction unless [refused] or its amount is not a positive number, records it and answers. */
    private fun <R : Parcelable> card(
        id: String, kind: String, amount: String?, printReceipt: Boolean,
        failure: (String, String?, String, String, CardTransactionData?) -> R,
        refused: String? = null,
        success: (String, CardTransactionData) -> R,
    ) {
        // Approval rests on this test alone. A refusal, or an amount that is not a positive whole
        // number (for example "0" or "12.50"), declines. Anything else is approved, a null amount
        // included. The real app gets its outcome from the card and the acquirer, while here no
        // card is read and no host is asked.
        val reason = refused ?: if (amount != null && (amount.toLongOrNull() ?: 0) <= 0) "INVALID_AMOUNT" else null
        val result = if (reason != null) failure(id, null, "$kind declined: $reason", reason, null) else {
            val n = journal.size + 1
            val text = "$kind $amount\n$maskPan APPROVED\nRECEIPT $n"
            // The card data is made up from the journal position n, the request id and fixed
            // values. The cryptogram, for instance, is the id's hash code as 16 hex digits,
            // whereas under EMV the card's chip computes it.
            val data = CardTransactionData(
                CardTransactionData.TransactionData("T$n", System.currentTimeMillis(), null, "%06d".format(n), "%012d".format(n)),
                CardTransactionData.AmountData(amount, null, null, null, "SEK"),
                CardTransactionData.MerchantData("M1", id, null, null),
                CardTransactionData.ReceiptData(n, "CARDHOLDER\n$text", "MERCHANT\n$text"),
                CardTransactionData.CardData(maskPan, "CREDIT", null, null, "VISA", "00", null, false, true,
                    EmvData(cryptogram = "%016X".format(id.hashCode().toLong())), "07", "PIN", "ONLINE"),
                CardTransactionData.AcquirerData("A1", "00", "%06d".format(n)),
                CardTransactionData.TerminalData("TERM1", null),
                CardTransactionData.TokenData("tok-%08x".format(maskPan.hashCode())),
                CardTransactionData.Other(null),
            )
            approved[id] = data
            lastReceipt = data.receipt
            if (printReceipt) printed += data.receipt.cardHolder!!
            success(data.transactionData.id!!, data)
        }
        journal += id to result
        send(result)
    }

    private fun send(result: Parcelable) {
        val ok = result.javaClass.simpleName !in setOf("Failure", "NotFound")
        context.sendBroadcast(Intent(SdkIntent.RESULT_ACTION).setPackage(context.packageName)
            .putExtra(SdkIntent.RESULT_ARG, result)
            .putExtra(SdkIntent.RESULT_CODE_ARG, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED))
    }

    private inline fun <reified T : Parcelable> Bundle.data(): T = getParcelable(SdkIntent.DATA_ARG, T::class.java)!!
}
