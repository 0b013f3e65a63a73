package com.qualator.lib.connect.connection;

import android.content.Context;

import com.qualator.lib.connect.ConnectException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets one working connection: tries the known server addresses (several at once) and hands back
 * the first that connects, or null when none does in time.
 */
class ConnectionIncubator {
    private static final long MAX_WAIT_MILLIS = 60 * 1000L;

    private final Context mContext;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile AbsConnection mConnection;

    ConnectionIncubator(Context context) {
        this.mContext = context;
    }

    AbsConnection requestConnection() throws ConnectException, InterruptedException {
        IAddressSort addressSort = ConnectionServerManager.getInstance().getAddressSort(mContext);
        if (addressSort.getSortAddressList().isEmpty()) {
            throw new ConnectException.NoServerAddressException();
        }
        new CompositeConnectionScheme(mContext, this, addressSort).requestConnect();
        mLatch.await(MAX_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        return mConnection;
    }

    void notifyConnection(AbsConnection connection) {
        mConnection = connection;
        mLatch.countDown();
    }

    void noConnection() {
        mLatch.countDown();
    }
}
