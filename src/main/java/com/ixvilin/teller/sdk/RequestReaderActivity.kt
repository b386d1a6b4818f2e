/*
 * Takes an incoming SDK request intent and returns a result to its caller. onCreate first starts
 * collecting published results. It then either launches the host app's own launcher activity or
 * hands the intent to the transaction service connection. Each collected result is set as the
 * activity result and finishes the activity, and onDestroy stops the connection.
 */
package com.ixvilin.teller.sdk

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.ixvilin.teller.sdk.logger.SdkLogger
import com.ixvilin.teller.sdk.results.ResultData
import kotlinx.coroutines.launch

internal class RequestReaderActivity : ComponentActivity() {

    private val transactionServiceConnection: TransactionServiceConnection by lazy {
        TransactionServiceConnectionImpl(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collection starts before the intent is handled, because the flow replays nothing and a
        // result published with no collector is lost.
        observeResults()

        handleIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calling stop here creates the lazy connection even when start never ran.
        transactionServiceConnection.stop()
    }

    private fun handleIntent() {
        val action = intent?.action
        if (action == "com.ixvilin.teller.sdk.START_PARTNER_APPLICATION") {
            startPartnerApplication()
            return
        }

        // Any other action is ignored, and the activity stays open without a result.
        if (action !in TransactionServiceConnectionImpl.transactionServiceDependentActions)
            return

        transactionServiceConnection.start(intent)
    }

    private fun observeResults() {
        lifecycleScope.launch {
            ResultDataSource.results.collect { finishWithResults(it) }
        }
    }

    private fun finishWithResults(resultData: ResultData){
        val intent = Intent()
        intent.putExtra(SdkIntent.RESULT_ARG, resultData.data)

        SdkLogger.i("Returning result code=${resultData.result}")
        setResult(resultData.result, intent)
        finish()
    }

    private fun startPartnerApplication(){
        SdkLogger.d("Starting partner application")
        val launchIntent = packageManager.getLaunchIntentForPackage(this.packageName)

        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(launchIntent)
        } else {
            SdkLogger.w("Cannot start partner application no launch intent found!!!")
        }
        // The activity finishes whether or not a launch intent was found.
        finish()
    }
}
