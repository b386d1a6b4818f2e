/*
 * Pairs an intent builder for the read-card-token action with its result parser to form the
 * activity result contract for this transaction.
 */
package com.ixvilin.teller.sdk.readcardtoken

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

const val READ_CARD_TOKEN_ACTION = "com.ixvilin.teller.sdk.READ_CARD_TOKEN_TRANSACTION"

class StartReadCardTokenTransaction : TellerActivityResultContract<ReadCardTokenData, ReadCardTokenResult>(
    ParcelableDataIntentBuilder(READ_CARD_TOKEN_ACTION),
    ReadCardTokenResultParser(),
)
