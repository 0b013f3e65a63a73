/*
 * Supplies a FileChannel on demand; FileRequestBody keeps the first channel it returns.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.nio.channels.FileChannel;

interface FileChannelProvider {
    FileChannel getChannel() throws IOException;
}
