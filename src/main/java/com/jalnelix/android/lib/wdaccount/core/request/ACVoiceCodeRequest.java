package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.api.ACThorApi;

/**
 * Asks for the code by a voice call instead of an SMS; same fields as the SMS code request.
 */
@ACThorApi(apiName = "send.voice.code")
public class ACVoiceCodeRequest extends ACSMSCodeRequest {
}
