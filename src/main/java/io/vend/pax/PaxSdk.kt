package io.vend.pax

/**
 * Seam over the PAX SDK. [linked] reports whether a real implementation is
 * active; while unlinked every plugin call returns a structured
 * `SDK_UNAVAILABLE` error instead.
 */
internal interface PaxSdk {
  /**
   * Read on every call to handleMethodCall, not once at attach.
   */
  val linked: Boolean

  /** The PAX SDK version string, or null when it is not available. */
  val version: String?
}
