/*
 * Runs each SDK contract the way an app would. TellerRoundTrip launches it from a host
 * ComponentActivity, runs the activity the manifest resolves the request to until it finishes, and
 * hands that activity's result back to the host, where the contract parses it. The bound
 * TransactionServiceImpl answers the requests and keeps what it handled. Later requests on the
 * same TellerRoundTrip (refunds, reversals, completions, queries, reports, reprints) therefore see
 * the transactions run before them, and its printed list collects what was printed. Each test
 * builds its own TellerRoundTrip, and the SDK's logger choice is restored after each test.
 */
package com.ixvilin.teller.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import com.ixvilin.teller.sdk.common.TellerActivityResultContract
import com.ixvilin.teller.sdk.communication.START_APPLICATION_ACTION
import com.ixvilin.teller.sdk.communication.TransactionServiceData
import com.ixvilin.teller.sdk.completion.CompletionData
import com.ixvilin.teller.sdk.completion.CompletionResult
import com.ixvilin.teller.sdk.completion.StartCompletionTransaction
import com.ixvilin.teller.sdk.giftcardbalance.GiftCardBalanceData
import com.ixvilin.teller.sdk.giftcardbalance.GiftCardBalanceResult
import com.ixvilin.teller.sdk.giftcardbalance.StartGiftCardBalanceTransaction
import com.ixvilin.teller.sdk.hardware.print.PrintData
import com.ixvilin.teller.sdk.hardware.print.PrintResult
import com.ixvilin.teller.sdk.hardware.print.StartPrint
import com.ixvilin.teller.sdk.hardware.print.dsl.Alignment
import com.ixvilin.teller.sdk.hardware.print.dsl.printPayload
import com.ixvilin.teller.sdk.logger.SdkLogger
import com.ixvilin.teller.sdk.preauth.PreauthData
import com.ixvilin.teller.sdk.preauth.PreauthResult
import com.ixvilin.teller.sdk.preauth.StartPreauthTransaction
import com.ixvilin.teller.sdk.readcardtoken.ReadCardTokenData
import com.ixvilin.teller.sdk.readcardtoken.ReadCardTokenResult
import com.ixvilin.teller.sdk.readcardtoken.StartReadCardTokenTransaction
import com.ixvilin.teller.sdk.refund.RefundData
import com.ixvilin.teller.sdk.refund.RefundResult
import com.ixvilin.teller.sdk.refund.StartRefundTransaction
import com.ixvilin.teller.sdk.reports.ReportData
import com.ixvilin.teller.sdk.reports.ReportResult
import com.ixvilin.teller.sdk.reports.ReportType
import com.ixvilin.teller.sdk.reports.StartGetReport
import com.ixvilin.teller.sdk.reprint.ReceiptType
import com.ixvilin.teller.sdk.reprint.ReprintData
import com.ixvilin.teller.sdk.reprint.ReprintResult
import com.ixvilin.teller.sdk.reprint.StartReprint
import com.ixvilin.teller.sdk.reversal.ReversalData
import com.ixvilin.teller.sdk.reversal.ReversalResult
import com.ixvilin.teller.sdk.reversal.StartReversalTransaction
import com.ixvilin.teller.sdk.sale.SaleData
import com.ixvilin.teller.sdk.sale.SaleResult
import com.ixvilin.teller.sdk.sale.StartSaleTransaction
import com.ixvilin.teller.sdk.terminalinfo.StartTerminalInfo
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoData
import com.ixvilin.teller.sdk.terminalinfo.TerminalInfoResult
import com.ixvilin.teller.sdk.transactionquery.StartTransactionQuery
import com.ixvilin.teller.sdk.transactionquery.TransactionQueryData
import com.ixvilin.teller.sdk.transactionquery.result.*
import com.ixvilin.teller.sdk.transactionquery.result.TransactionQueryResult.NoTransactionQueryResult
import com.ixvilin.teller.sdk.utils.TellerNotInstalledException
import com.ixvilin.teller.sdk.utils.TellerPackageNameProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class TellerSdkTest {
    /**
     * The validation test swaps the logger and then disables it. Robolectric resets the
     * application between tests but not state held at JVM level, so the default logger is put back
     * after every test, whether it passed or failed.
     */
    @After
    fun defaultLogger() = LoomisTellerSdk.enableLogger()

    @Test
    fun cardTransactionsAreApprovedWithTheRequestedAmounts() {
        // Installs the Teller package at the default version and binds the service to its
        // component name, so the SDK finds the app and each request can connect.
        val trip = TellerRoundTrip()
        // The gratuity is reported back on its own: with amount 1500 and gratuity 100, both the
        // result amount and the card data amount stay 1500.
        val sale = trip.run(StartSaleTransaction(), SaleData("1500", "s1", gratuity = "100")) as SaleResult.Success
        assertEquals(listOf("s1", "1500", "100", "1500"), listOf(sale.tellerTransactionId, sale.amount, sale.gratuity, sale.cardTransactionData!!.amount.value))
        // saleTellerTransactionId links the refund of 500 to the sale s1 run just before on the
        // same trip.
        val refund = trip.run(StartRefundTransaction(), RefundData("500", "r1", saleTellerTransactionId = "s1")) as RefundResult.Success
        assertEquals("r1 500", "${refund.tellerTransactionId} ${refund.amount}")
        // ReversalData carries only the id, so the 1500 on the card data must come from the sale
        // recorded as s1.
        val reversal = trip.run(StartReversalTransaction(), ReversalData("s1")) as ReversalResult.Success
        assertEquals("1500", reversal.cardTransactionData!!.amount.value)
        val preauth = trip.run(StartPreauthTransaction(), PreauthData("900", "p1")) as PreauthResult.Success
        // Completes the preauth p1 for 700, less than the 900 authorised, and still expects a
        // success.
        val completion = trip.run(StartCompletionTransaction(), CompletionData.withPreauthTellerTransaction("700", "c1", "p1"))
        assertEquals("p1 900 c1 700", "${preauth.tellerTransactionId} ${preauth.amount} ${completion.tellerTransactionId} ${(completion as CompletionResult.Success).amount}")
        val balance = trip.run(StartGiftCardBalanceTransaction(), GiftCardBalanceData("g1")) as GiftCardBalanceResult.Success
        val token = trip.run(StartReadCardTokenTransaction(), ReadCardTokenData("t1")) as ReadCardTokenResult.Success
        assertEquals("g1 t1", "${balance.tellerTransactionId} ${token.tellerTransactionId}")
        // The token is exposed twice, at top level and inside the card data, and both must hold
        // the same value.
        assertEquals(token.cardTransactionData!!.token.cardToken, token.cardToken)
        // A request screen closed before the Teller service connects still unbinds it.
        Robolectric.buildActivity(RequestReaderActivity::class.java, StartSaleTransaction().createIntent(trip.host, SaleData("100", "s9"))).create().destroy()
        // boundServiceConnections lists every connection still bound on the application, so an
        // empty list also shows that each earlier round trip unbound its connection when its
        // activity was destroyed.
        assertEquals(emptyList<Any>(), shadowOf(trip.app).boundServiceConnections)
    }

    @Test
    fun queriesOfEachKindFindTheRecordedTransactionOrNotFound() {
        // Every transaction kind is run once on one trip before any query, since a query only sees
        // what the service has already recorded.
        val trip = TellerRoundTrip()
        val sale = trip.run(StartSaleTransaction(), SaleData("1500", "s1")) as SaleResult.Success
        // A negative amount is declined, and the declined sale is still recorded so it can be
        // queried below.
        val declined = trip.run(StartSaleTransaction(), SaleData("-5", "s2")) as SaleResult.Failure
        // A refund needs no sale reference to succeed.
        val refund = trip.run(StartRefundTransaction(), RefundData("500", "r1")) as RefundResult.Success
        // Reverses the refund r1 rather than a sale, which gives the id r1 both a refund record
        // and a reversal record.
        val reversal = trip.run(StartReversalTransaction(), ReversalData("r1")) as ReversalResult.Success
        val preauth = trip.run(StartPreauthTransaction(), PreauthData("900", "p1")) as PreauthResult.Success
        val completion = trip.run(StartCompletionTransaction(), CompletionData.withPreauthTellerTransaction("700", "c1", "p1")) as CompletionResult.Success
        val balance = trip.run(StartGiftCardBalanceTransaction(), GiftCardBalanceData("g1")) as GiftCardBalanceResult.Success
        val token = trip.run(StartReadCardTokenTransaction(), ReadCardTokenData("t1")) as ReadCardTokenResult.Success
        // Keeps the contract's result type R, so each assertion compares against the query result
        // class of that kind.
        fun <R : TransactionQueryResult> query(contract: StartTransactionQuery<R>, id: String) = trip.run(contract, TransactionQueryData(id))
        // A found transaction comes back as its id plus a result equal to the one the original
        // request returned.
        assertEquals(SaleQueryResult.Success("s1", sale), query(StartTransactionQuery.Sale(), "s1"))
        assertEquals(SaleQueryResult.Failure("s2", declined), query(StartTransactionQuery.Sale(), "s2"))
        assertEquals(RefundQueryResult.Success("r1", refund), query(StartTransactionQuery.Refund(), "r1"))
        // Uses the same id r1 as the refund above; the query kind decides which of the two records
        // is returned.
        assertEquals(ReversalQueryResult.Success("r1", reversal), query(StartTransactionQuery.Reversal(), "r1"))
        assertEquals(PreauthQueryResult.Success("p1", preauth), query(StartTransactionQuery.Preauth(), "p1"))
        assertEquals(CompletionQueryResult.Success("c1", completion), query(StartTransactionQuery.Completion(), "c1"))
        assertEquals(GiftCardBalanceQueryResult.Success("g1", balance), query(StartTransactionQuery.GiftCardBalance(), "g1"))
        assertEquals(ReadCardTokenQueryResult.Success("t1", token), query(StartTransactionQuery.ReadCardToken(), "t1"))
        // s1 exists but as a sale, so a refund query for it is NotFound: lookups match on kind as
        // well as id.
        assertEquals(TransactionQueryResult.NotFound("s1"), query(StartTransactionQuery.Refund(), "s1"))
        // An id never used comes back NotFound, carrying the id that was asked for.
        assertEquals(TransactionQueryResult.NotFound("nope"), query(StartTransactionQuery.Sale(), "nope"))
    }

    @Test
    fun xReportSumsTheOpenTotalsAndZClosesThem() {
        val trip = TellerRoundTrip()
        trip.run(StartSaleTransaction(), SaleData("1500", "s1", gratuity = "100"))
        trip.run(StartSaleTransaction(), SaleData("2500", "s2"))
        trip.run(StartRefundTransaction(), RefundData("500", "r1"))
        trip.run(StartPreauthTransaction(), PreauthData("900", "p1"))
        trip.run(StartCompletionTransaction(), CompletionData.withPreauthTellerTransaction("700", "c1", "p1"))
        // Read as count and sum pairs in order: two sales, 1500 + 2500 = 4000 without the 100
        // gratuity; one refund of 500; one completion of 700; an empty pair; one gratuity of 100;
        // and a null receipt. The 900 preauth adds to none of them.
        val totals = ReportResult.Available(2, 4000, 1, 500, 1, 700, 0, 0, 1, 100, null)
        // Even with printReport = false a receipt is returned; clearing it with copy(receipt =
        // null) lets the totals be compared on their own.
        val x = trip.run(StartGetReport(), ReportData(ReportType.X, printReport = false)) as ReportResult.Available
        assertEquals(totals, x.copy(receipt = null))
        // A Z report answers the same totals as the X before it, so reading an X report does not
        // reset them.
        val z = trip.run(StartGetReport(), ReportData(ReportType.Z)) as ReportResult.Available
        assertEquals(totals, z.copy(receipt = null))
        // Only the Z receipt was printed. The X report with printReport = false printed nothing,
        // and Z prints by default.
        assertEquals(listOf(z.receipt), trip.teller.printed)
        val next = trip.run(StartGetReport(), ReportData(ReportType.X)) as ReportResult.Available
        // After Z every count and sum is zero, so Z closes the period whose totals it reported.
        assertEquals(ReportResult.Available(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null), next.copy(receipt = null))
    }

    @Test
    fun reprintPrintsTheLastReceiptAgain() {
        val trip = TellerRoundTrip()
        // With no transaction yet there is nothing to reprint, so the request fails.
        assertEquals(ReprintResult.Failure, trip.run(StartReprint(), ReprintData(ReceiptType.CARDHOLDER)))
        val sale = trip.run(StartSaleTransaction(), SaleData("1500", "s1", printReceipt = true)) as SaleResult.Success
        // The sale printed only the cardholder copy; reprinting the merchant copy adds it with a
        // COPY line in front.
        assertEquals(ReprintResult.Accepted, trip.run(StartReprint(), ReprintData(ReceiptType.MERCHANT)))
        assertEquals(listOf(sale.cardTransactionData!!.receipt.cardHolder, "COPY\n" + sale.cardTransactionData!!.receipt.merchant), trip.teller.printed)
    }

    @Test
    fun printSendsTheDslReceiptAsJson() {
        val trip = TellerRoundTrip()
        // printPayload turns the DSL into the JSON string that PrintData carries, which is checked
        // below before anything is sent.
        val data = PrintData(printPayload {
            lines {
                text("Vend Cafe") { alignment = Alignment.Center; size = 24; style { bold() } }
                row { item("Coffee"); item("25.00") { style { italic(); underline() } } }
                divider(2)
                spacer(8)
            }
        })
        // Options left unset are omitted, so the first row item holds only its text. Alignment is
        // written in lower case, size and style sit under font, and divider and spacer keep only
        // their height.
        assertEquals("""{"lines":[{"type":"text","text":"Vend Cafe","alignment":"center","font":{"size":24,"style":["bold"]}},""" +
            """{"type":"row","items":[{"text":"Coffee"},{"text":"25.00","font":{"style":["italic","underline"]}}]},""" +
            """{"type":"divider","height":2},{"type":"spacer","height":8}]}""", data.payload)
        assertEquals(PrintResult.Success, trip.run(StartPrint(), data))
        // The service prints text lines. A row joins its items with one space, a divider becomes
        // 32 dashes whatever its height, and the spacer adds no line.
        assertEquals(listOf("Vend Cafe\nCoffee 25.00\n${"-".repeat(32)}\n"), trip.teller.printed)
    }

    @Test
    fun terminalInfoIsTheTellerAppsOwn() {
        // The version comes from the installed package's versionName, so installing 1.41.2 instead
        // of the default changes it; the model is the device's Build.MODEL.
        val info = TellerRoundTrip("1.41.2").run(StartTerminalInfo(), TerminalInfoData()) as TerminalInfoResult.Success
        assertEquals(listOf("1.41.2", Build.MODEL), listOf(info.tellerVersion, info.deviceModel))
    }

    @Test
    fun startPartnerApplicationBringsTheHostsLaunchActivityUp() {
        val trip = TellerRoundTrip()
        // The host app gets a launcher activity in its own package, so the partner start has
        // something to bring up.
        val main = ComponentName(trip.app.packageName, "io.vend.example.MainActivity")
        shadowOf(trip.app.packageManager).addActivityIfNotPresent(main)
        shadowOf(trip.app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The action is aimed at the host package, and runActivity fails unless the resolved
        // activity finishes on its own.
        trip.runActivity(Intent(START_APPLICATION_ACTION).setPackage(trip.app.packageName))
        val started = shadowOf(trip.app).nextStartedActivity
        // The launch activity is started on a new task with CLEAR_TOP, so it comes to the front
        // with any activities above it cleared.
        assertEquals(main to (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP), started.component to started.flags)
    }

    @Test
    fun validationResultIsLoggedThroughTheLoggerTheSdkHolds() {
        val app = RuntimeEnvironment.getApplication()
        val logs = mutableListOf<String>()
        // A dynamic proxy implements SdkLogger without naming its methods. Each call is recorded
        // as its method name followed by its last argument, the message.
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SdkLogger::class.java)) { _, method, args ->
            logs += "${method.name}: ${args.last()}"
        } as SdkLogger
        // Sends the validation result as a broadcast aimed at this package, then idles the main
        // looper so the receiver handles it before the next step.
        fun validation(value: String) {
            app.sendBroadcast(Intent(SdkIntent.SDK_VALIDATION_RESULT_ACTION).setPackage(app.packageName)
                .putExtra(TransactionServiceData.TELLER_VERSION_VALIDATION_RESULT_ARG, value))
            shadowOf(Looper.getMainLooper()).idle()
        }
        validation("Valid")
        // The default logger writes to the Android log under DEFAULT_TAG, and the compatible case
        // is logged too.
        assertEquals("SDK and Teller versions are compatible", ShadowLog.getLogsForTag(SdkLogger.DEFAULT_TAG).last().msg)
        LoomisTellerSdk.enableLogger(recorder)
        // NotValid and CannotRead each give one warning, while Unknown gives none, as the
        // two-entry list below shows.
        listOf("NotValid", "CannotRead", "Unknown").forEach(::validation)
        LoomisTellerSdk.disableLogger()
        // With the logger disabled, this NotValid reaches neither the recorder nor the default
        // tag.
        validation("NotValid")
        assertEquals(listOf("w: SDK is not compatible with Teller.Check the compatibility matrix in the SDK documentation for supported versions.",
            "w: SDK and/or Teller version are not readable"), logs)
        // The single entry is the one from Valid, so nothing went to the default tag while another
        // logger was set or while logging was off.
        assertEquals(1, ShadowLog.getLogsForTag(SdkLogger.DEFAULT_TAG).size)
    }

    @Test
    fun completionDataNeedsOneOfItsTwoReferences() {
        val trip = TellerRoundTrip()
        val preauth = trip.run(StartPreauthTransaction(), PreauthData("900", "p1")) as PreauthResult.Success
        // The preauth's retrieval reference number is the second way to point a completion at it.
        val rrn = preauth.cardTransactionData!!.transactionData.retrievalReferenceNumber!!
        val byRrn = CompletionData.withRetrievalReference("900", "c1", rrn)
        val byPreauth = CompletionData.withPreauthTellerTransaction("900", "c2", "p1")
        // Each factory fills only its own reference and leaves the other null.
        assertEquals(listOf(rrn, null, null, "p1"), listOf(byRrn.retrievalReferenceNumber, byRrn.preauthTellerTransactionId,
            byPreauth.retrievalReferenceNumber, byPreauth.preauthTellerTransactionId))
        // A completion that finds its preauth by retrieval reference alone also succeeds.
        assert(trip.run(StartCompletionTransaction(), byRrn) is CompletionResult.Success)
        // With neither reference given, the constructor throws.
        assertThrows(IllegalArgumentException::class.java) { CompletionData("900", "c3") }
    }

    @Test
    fun aMissingResultParsesToEachNoResult() {
        // Maps each contract to the value it must parse a missing result into; all transaction
        // queries share NoTransactionQueryResult.
        val contracts: Map<TellerActivityResultContract<*, *>, Any> = mapOf(
            StartSaleTransaction() to SaleResult.NoSaleResult, StartRefundTransaction() to RefundResult.NoRefundResult,
            StartReversalTransaction() to ReversalResult.NoReversalResult, StartPreauthTransaction() to PreauthResult.NoPreauthResult,
            StartCompletionTransaction() to CompletionResult.NoCompletionResult,
            StartGiftCardBalanceTransaction() to GiftCardBalanceResult.NoGiftCardBalanceResult,
            StartReadCardTokenTransaction() to ReadCardTokenResult.NoReadCardTokenResult, StartGetReport() to ReportResult.NoReportResult,
            StartReprint() to ReprintResult.NoReprintResult, StartPrint() to PrintResult.NoPrintResult,
            StartTerminalInfo() to TerminalInfoResult.NoTerminalInfoResult,
            StartTransactionQuery.Sale() to NoTransactionQueryResult, StartTransactionQuery.Refund() to NoTransactionQueryResult,
            StartTransactionQuery.Reversal() to NoTransactionQueryResult, StartTransactionQuery.Preauth() to NoTransactionQueryResult,
            StartTransactionQuery.Completion() to NoTransactionQueryResult, StartTransactionQuery.GiftCardBalance() to NoTransactionQueryResult,
            StartTransactionQuery.ReadCardToken() to NoTransactionQueryResult,
        )
        // Both a null intent and an Intent with no extras count as missing, and each is tried with
        // RESULT_CANCELED for every contract.
        for ((contract, none) in contracts) for (intent in listOf(null, Intent())) {
            // The contract's class name is the assertion message, so a failure says which contract
            // parsed wrongly.
            assertEquals(contract.javaClass.simpleName, none, contract.parseResult(Activity.RESULT_CANCELED, intent))
        }
    }

    @Test
    fun tellerPackagePriorityIsReleaseStageDebug() {
        // tellerVersion = null installs no package, though the service is still registered for
        // binding.
        val trip = TellerRoundTrip(tellerVersion = null)
        val provider = TellerPackageNameProvider(trip.app)
        assertThrows(TellerNotInstalledException::class.java) { provider.provide() }
        assertThrows(TellerNotInstalledException::class.java) {
            // Launching a contract with no app installed throws inside launch itself.
            trip.host.activityResultRegistry.register("no-app", StartTerminalInfo()) {}.launch(TerminalInfoData())
        }
        val builds = listOf("com.ixvilin.teller.debug", "com.ixvilin.teller.stage", "com.ixvilin.teller")
        // Packages are added from lowest to highest priority and stay installed, so each provide
        // returns the one just added. Debug alone gives debug, adding stage gives stage, and
        // adding the release package gives the release package.
        assertEquals(builds, builds.map { trip.install(it, "1.40.0"); provider.provide() })
    }
}
