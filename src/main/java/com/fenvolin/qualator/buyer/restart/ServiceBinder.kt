package com.fenvolin.qualator.buyer.restart

import android.os.Binder

/**
 * The binder a client holds while it keeps BackgroundReStartService bound.
 */
class ServiceBinder : Binder()
