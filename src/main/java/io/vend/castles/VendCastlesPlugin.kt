/*
 * Registers two method channels and two event channels on binary messenger when attached to the
 * Flutter engine, and removes their handlers when detached. Both method channels dispatch the MDB
 * calls (open, close, config, firmware, response send) to one shared CastlesSdk, so an MDB session
 * opened through either channel is the one the other channel uses. The device channel adds
 * contactless and system-info calls; the mdb channel adds mdb_linked. SDK outcomes become result
 * maps through toResultMap, and both stream handlers are given the plugin itself.
 */
package io.vend.castles

import android.content.Context
import android.os.Handler
import android.os.Looper

import handlers.NfcStreamHandler

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter plugin exposing [CastlesSdk] over method channels and event
 * channels.
 */
class VendCastlesPlugin : FlutterPlugin {
  /**
   * Set from the binding on attach and reset to null on detach, so it is null outside an
   * attachment.
   */
  internal var applicationContext: Context? = null
  /**
   * Single SDK instance behind every channel and stream handler, so its MDB and contactless
   * handles are shared among them.
   */
  internal val sdk = CastlesSdk()
  internal val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Every channel created on attach is recorded here so detach can unregister its handler.
   */
  private val methodChannels = mutableListOf<MethodChannel>()
  private val eventChannels = mutableListOf<EventChannel>()

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    applicationContext = binding.applicationContext

    val deviceChannel = MethodChannel(
      binding.binaryMessenger,
      "io.vend.castles/device",
    )
    // Only the contactless and system_facts branches catch throwables; an exception in any other
    // branch leaves this handler without a reply.
    val deviceMethodCallHandler = MethodChannel.MethodCallHandler { call, result ->
      when (call.method) {
        "mdb_open" -> result.success(sdk.mdbOpen().toResultMap())

        "mdb_close" -> result.success(
          (sdk.mdbClose()
            ?: CastlesSdk.Outcome(-1, "NOT_OPEN")).toResultMap(),
        )

        "mdb_config_set" -> {
          // Every key must be present with the expected type: a missing or mistyped value makes
          // these casts throw.
          val args = call.arguments as Map<String, Any?>
          result.success(
            sdk.mdbConfigSet(
              level = (args["level"] as Number).toInt(),
              countryCode = (args["country_code"] as Number).toInt(),
              scaleFactor = (args["scale_factor"] as Number).toInt(),
              decimalPlaces = (args["decimal_places"] as Number).toInt(),
              manufacturerCode = (args["manufacturer_code"] as Number).toInt(),
              softwareVersion = (args["software_version"] as Number).toInt(),
              responseTimeSeconds = (args["response_time_seconds"] as Number).toInt(),
              restoreFunds = args["restore_funds"] as Boolean,
              multivend = args["multivend"] as Boolean,
              cashSale = args["cash_sale"] as Boolean,
            ).toResultMap(),
          )
        }

        "mdb_firmware" -> result.success(sdk.mdbFirmware())

        "mdb_response_send" -> {
          val args = call.arguments as Map<String, Any?>
          // Each element may be any Number and is truncated to Int; for example [5, 2.7] becomes
          // intArrayOf(5, 2).
          val data = (args["data"] as List<*>).map { (it as Number).toInt() }.toIntArray()
          val outcome = sdk.mdbResponseSend(
            type = args["type"] as String,
            level = (args["level"] as Number).toInt(),
            data = data,
          )
          result.success(outcome.toResultMap())
        }

        "system_linked" -> result.success(sdk.systemLinked)

        "contactless_linked" -> result.success(sdk.contactlessLinked)

        "contactless_power_on" -> {
          // A missing CtCL class makes contactlessPowerOn throw ClassNotFoundException, which is
          // reported as the castles_unavailable error.
          try { result.success(sdk.contactlessPowerOn()) } catch (t: Throwable) {
            result.error("castles_unavailable", t.toString(), null)
          }
        }

        "contactless_power_off" -> {
          // contactlessPowerOff swallows its own call errors, so this catch only sees failures
          // from the reply itself.
          try { sdk.contactlessPowerOff(); result.success(null) } catch (t: Throwable) {
            result.error("castles_unavailable", t.toString(), null)
          }
        }

        "contactless_remove_status" -> {
          // Any failure while checking removal is answered as false, meaning no removal was
          // confirmed.
          try { result.success(sdk.contactlessRemoved()) } catch (t: Throwable) {
            result.success(false)
          }
        }

        "system_facts" -> {
          try {
            // Null when CtSystem is not linked or cannot be created; the result is then a plain
            // null.
            val facts = sdk.systemFacts()
            if (facts == null) result.success(null)
            else
              result.success(
                mapOf(
                  "modelName" to facts.modelName,
                  "serialNumber" to facts.serialNumber,
                  "powerSource" to facts.powerSource,
                  "firmware" to facts.firmware,
                )
              )
          } catch (t: Throwable) {
            result.error("castles_unavailable", t.toString(), null)
          }
        }

        else -> result.notImplemented()
      }
    }
    deviceChannel.setMethodCallHandler(deviceMethodCallHandler)
    methodChannels.add(deviceChannel)

    // Duplicates the device channel's MDB branches so either channel name drives the same SDK
    // state.
    val mdbChannel = MethodChannel(
      binding.binaryMessenger,
      "io.vend.castles/mdb",
    )
    val mdbMethodCallHandler = MethodChannel.MethodCallHandler { call, result ->
      when (call.method) {
        "mdb_open" -> result.success(sdk.mdbOpen().toResultMap())

        "mdb_close" -> result.success(
          (sdk.mdbClose()
            ?: CastlesSdk.Outcome(-1, "NOT_OPEN")).toResultMap(),
        )

        "mdb_config_set" -> {
          val args = call.arguments as Map<String, Any?>
          result.success(
            sdk.mdbConfigSet(
              level = (args["level"] as Number).toInt(),
              countryCode = (args["country_code"] as Number).toInt(),
              scaleFactor = (args["scale_factor"] as Number).toInt(),
              decimalPlaces = (args["decimal_places"] as Number).toInt(),
              manufacturerCode = (args["manufacturer_code"] as Number).toInt(),
              softwareVersion = (args["software_version"] as Number).toInt(),
              responseTimeSeconds = (args["response_time_seconds"] as Number).toInt(),
              restoreFunds = args["restore_funds"] as Boolean,
              multivend = args["multivend"] as Boolean,
              cashSale = args["cash_sale"] as Boolean,
            ).toResultMap(),
          )
        }

        "mdb_firmware" -> result.success(sdk.mdbFirmware())

        "mdb_response_send" -> {
          val args = call.arguments as Map<String, Any?>
          val data = (args["data"] as List<*>).map { (it as Number).toInt() }.toIntArray()
          val outcome = sdk.mdbResponseSend(
            type = args["type"] as String,
            level = (args["level"] as Number).toInt(),
            data = data,
          )
          result.success(outcome.toResultMap())
        }

        "system_linked" -> result.success(sdk.systemLinked)

        "mdb_linked" -> result.success(sdk.mdbLinked)

        else -> result.notImplemented()
      }
    }
    mdbChannel.setMethodCallHandler(mdbMethodCallHandler)
    methodChannels.add(mdbChannel)

    // The stream handler gets the whole plugin, so it can reach sdk and mainHandler through the
    // internal fields.
    val mdbCommandsHandler = MdbCommandsStreamHandler(this)
    val mdbCommandsChannel = EventChannel(
      binding.binaryMessenger,
      "io.vend.castles/mdb_commands",
    )
    mdbCommandsChannel.setStreamHandler(mdbCommandsHandler)
    eventChannels.add(mdbCommandsChannel)

    val nfcHandler = NfcStreamHandler(this)
    val nfcChannel = EventChannel(
      binding.binaryMessenger,
      "io.vend.castles/nfc",
    )
    nfcChannel.setStreamHandler(nfcHandler)
    eventChannels.add(nfcChannel)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Detaching clears every handler before the lists are emptied, so no channel keeps calling
    // into this plugin afterwards.
    for (channel in methodChannels) {
      channel.setMethodCallHandler(null)
    }
    for (channel in eventChannels) {
      channel.setStreamHandler(null)
    }
    methodChannels.clear()
    eventChannels.clear()
    applicationContext = null
  }

  companion object {
    /**
     * Successful outcomes carry only ok; a failure with no constant name falls back to hex, e.g.
     * Outcome(-1, null) gives error "0xffffffff" and Outcome(0x3501, null) gives "0x3501".
     */
    fun CastlesSdk.Outcome.toResultMap(): Map<String, Any?> = if (ok) {
      mapOf("ok" to true)
    } else {
      mapOf("ok" to false, "code" to code, "error" to (name ?: "0x${Integer.toHexString(code)}"))
    }
  }
}
