/*
 * Parcelable input for the terminal-info request; it carries no fields.
 */
package com.ixvilin.teller.sdk.terminalinfo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class TerminalInfoData() : Parcelable
