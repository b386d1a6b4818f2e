package io.vend.pax

/** The default: no PAX SDK on the classpath. */
internal class UnavailablePaxSdk : PaxSdk {
  /**
   * Keeping this false routes every plugin call to the SDK_UNAVAILABLE error.
   */
  override val linked: Boolean = false
  override val version: String? = null
}
