/*
 * Fills the processing adaptees inherited from AdapteeManager once, in the constructor: checksum,
 * zip, unzip, encoder, decoder, an encryptor, decryptor and signer trio chosen by the key, and the
 * statistics and crash reporters. The eight overridden setters all throw, so none of these
 * components can be replaced after construction. The manager therefore keeps one fixed pipeline
 * for its whole life.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.Checksum;
import com.jalnelix.android.lib.adaptee.Decoder;
import com.jalnelix.android.lib.adaptee.Decryptor;
import com.jalnelix.android.lib.adaptee.Encoder;
import com.jalnelix.android.lib.adaptee.Encryptor;
import com.jalnelix.android.lib.adaptee.Signer;
import com.jalnelix.android.lib.adaptee.Unzipper;
import com.jalnelix.android.lib.adaptee.Zipper;
import com.jalnelix.android.lib.adapter.VDBase64Decoder;
import com.jalnelix.android.lib.adapter.Base64Encoder;
import com.jalnelix.android.lib.adapter.ExceptionReporter;
import com.jalnelix.android.lib.adapter.Crc32Hasher;
import com.jalnelix.android.lib.adapter.GzipCompressor;
import com.jalnelix.android.lib.adapter.GzipDecompressor;
import com.jalnelix.android.lib.adapter.StatisticsProvider;

/**
 * Fixed set of adaptees; the V2 encryptor, decryptor and signer are used when an encrypt key is given.
 */
final class ThorAdateeManager extends AdapteeManager {

    ThorAdateeManager(Context context, String encryptKey) {
        checksum = new Crc32Hasher();
        zip = new GzipCompressor();
        unzip = new GzipDecompressor();
        encoder = new Base64Encoder();
        decoder = new VDBase64Decoder();

        // A null key and an empty key both select the non-V2 trio. Only the three crypto-related
        // adaptees depend on the key, and only they receive the context.
        if (encryptKey != null && encryptKey.length() > 0) {
            encryptor = new ThorV2Encryptor(context);
            decryptor = new ThorV2Decryptor(context);
            signer = new ThorV2Signer(context);
        } else {
            encryptor = new ContextEncryptor(context);
            decryptor = new ThorDecryptor(context);
            signer = new ThorSigner(context);
        }

        statisticsProvider = new StatisticsProvider();
        crashReporter = new ExceptionReporter();
    }

    /**
     * Each overridden setter throws IllegalStateException for any argument, including null.
     * Setters that are not overridden here still reach AdapteeManager; one example is setDns,
     * which ThorClient calls on its AdapteeManager.
     */
    @Override
    public final void setChecksum(Checksum object) {
        throw new IllegalStateException("you can't change checksum");
    }

    @Override
    public final void setZip(Zipper object) {
        throw new IllegalStateException("you can't change zip");
    }

    @Override
    public final void setUnzip(Unzipper object) {
        throw new IllegalStateException("you can't change unzip");
    }

    @Override
    public final void setEncoder(Encoder object) {
        throw new IllegalStateException("you can't change encoder");
    }

    @Override
    public final void setDecoder(Decoder object) {
        throw new IllegalStateException("you can't change decoder");
    }

    @Override
    public final void setEncryptor(Encryptor object) {
        throw new IllegalStateException("you can't change encryptor");
    }

    @Override
    public final void setDecryptor(Decryptor object) {
        throw new IllegalStateException("you can't change decryptor");
    }

    @Override
    public final void setSigner(Signer object) {
        throw new IllegalStateException("you can't change signer");
    }

}
