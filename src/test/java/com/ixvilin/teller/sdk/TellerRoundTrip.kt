package com.ixvilin.teller.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import com.ixvilin.teller.sdk.communication.TransactionServiceData
import com.loomis.teller.integration.sdk.TransactionServiceImpl
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A host ComponentActivity and, unless [tellerVersion] is null, the Teller app installed with its
 * service stand-in bound. Robolectric starts no activity itself: [finishRequest] plays the system's part.
 */
class TellerRoundTrip(tellerVersion: String? = "1.40.0", tellerPackage: String = "com.ixvilin.teller") {
    val app = RuntimeEnvironment.getApplication()!!
    val teller = TransactionServiceImpl(app, tellerPackage)
    val hostController = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    val host: ComponentActivity = hostController.get()
    private var keys = 0

    init {
        tellerVersion?.let { install(tellerPackage, it) }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(tellerPackage, TransactionServiceData.CLASS_NAME), teller)
    }

    fun install(pkg: String, version: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        versionName = version
        applicationInfo = ApplicationInfo().also { it.packageName = pkg }
    })

    /** Launches [contract] from the host as an app would and returns what its callback got. */
    fun <I, O> run(contract: ActivityResultContract<I, O>, input: I): O {
        val results = mutableListOf<O>()
        val launcher = host.activityResultRegistry.register("k${keys++}", contract) { results += it }
        launcher.launch(input)
        finishRequest()
        launcher.unregister()
        return results.single()
    }

    /** Runs [intent] in the activity the manifest resolves it to, until it finishes; then destroys it. */
    fun runActivity(intent: Intent): Activity {
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, Intent(intent)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        check(controller.get().isFinishing) { "$name did not finish" }
        controller.pause().stop().destroy()
        return controller.get()
    }

    /** Takes the request the host launched last through the SDK and hands its result back to the host. */
    fun finishRequest() {
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val reader = shadowOf(runActivity(request))
        shadowOf(host).receiveResult(request, reader.resultCode, reader.resultIntent)
    }
}
