package com.bridelin.app.shareExtension

import android.os.Bundle
import com.facebook.react.ReactActivity

class ShareActivity : ReactActivity() {


    /**
     * The intent goes to ShareExtension before React starts, and saved state is discarded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //store details in object when external intent is triggered such intent will be handedover to Share Extension
        ShareExtension(intent, this).sendIntentEventToJS()
// Pass null instead of the saved instance state
        super.onCreate(null)
    }

}
