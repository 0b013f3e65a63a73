/*
 * Runs a daemon thread for each connection that reads framed packets from the connection's input
 * stream until it is shut down or hits an error. Each frame is a fixed 28-byte header, decoded
 * into a Packet, followed by a body whose length comes from the header. Bodies flagged as
 * encrypted are decrypted through EncryHelper. Complete packets are forwarded to the current
 * PacketProcessor, and any read or format failure ends the loop and may be reported to the
 * Connection through notifyConnectionError.
 */
package com.qualator.lib.connect.connection;

import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.EncryHelper;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.io.InputStream;

class PacketReader {

    private Logger logger = ConnectUtils.getDefaultLogger();

    private Connection mConnection;

    /**
     * Volatile so that shutdown from another thread is seen by the reader loop. The loop checks it
     * only before each header, so a read that is already blocked keeps waiting until data, end of
     * stream or an error arrives.
     */
    private volatile boolean mDone = false;

    private Thread mReaderThread;
    private InputStream mReader;

    /**
     * The reading thread starts during construction, so connection.mReader must already be set
     * when this object is created.
     */
    public PacketReader(Connection connection) {
        this.mConnection = connection;
        this.mReader = connection.mReader;

        mReaderThread = new Thread("\u200bcom.qualator.lib.connect.connection.PacketReader$1") {
            public void run() {
                parsePacket();
            }
        };

        mReaderThread.setName(ShadowThread.makeThreadName("ConnectPacketReader(" + connection.getConnectionCounter() + ")", "\u200bcom.qualator.lib.connect.connection.PacketReader"));
        mReaderThread.setDaemon(true);
        ShadowThread.setThreadName(mReaderThread, "\u200bcom.qualator.lib.connect.connection.PacketReader").start();
    }

    private void parsePacket() {

        int readCount = 0;
        int magicNum;

        try {
            while (!isDone()) {

                // A fresh 28-byte buffer is used for each frame, and readData blocks until all 28
                // header bytes have arrived.
                DataBuffer responseBuffer = new DataBuffer(28);
                byte[] csHeaderBytes = new byte[28];
                logger.d("ready to read cs header");
                readData(csHeaderBytes);
                responseBuffer.writeBytes(csHeaderBytes);

                Packet packet = new Packet();
                packet.decodeCSHeader(responseBuffer);
                magicNum = packet.mMagicNum;
                // Any other value ends the reader. The error is reported with host and port, and
                // the thrown exception leaves the loop.
                if (magicNum != 538247472) {
                    reportPacketError(packet);
                    throw new RuntimeException("magic number is wrong");
                }

                int responseDataLength;
                // Encrypted bodies are sized by the encrypted length and plain bodies by the
                // original length.
                if (packet.shouldEncryOrDecry()) {
                    responseDataLength = packet.mEncLength;
                } else {
                    responseDataLength = packet.mOrgLength;
                }
                logger.d("receive cs header:[" + packet.getCSheader() + "]");

                // A zero or negative length skips the body read, so such a packet is processed
                // with mContent left unset.
                if (responseDataLength > 0) {
                    // Bodies larger than 2 MiB (2,097,152 bytes) are refused before the array is
                    // allocated. The report names the command and the server, and the exception
                    // ends the reader.
                    if (responseDataLength > 2 * 1024 * 1024) {
                        AppMonitorAgaent.reportError("receive packet too large，size:" + responseDataLength
                                + ",cmd:" + (int) packet.mCmdOfCsHeader
                                + ",server:"+mConnection.getHost()+":" + mConnection.getPort(), true);
                        throw new RuntimeException("receive packet too large");
                    }

                    byte[] encrypedData = new byte[responseDataLength];
                    readCount = responseDataLength;
                    readData(encrypedData);

                    if (readCount == responseDataLength) {
                        if (packet.shouldEncryOrDecry()) {
                            try {
                                encrypedData = EncryHelper.decryptData(encrypedData);
                            } catch (ConnectException.EncryptException ex) {
                                throw ex;
                            }

                        }
                    } else {
                        throw new RuntimeException("Can't read the complete data，readCount:[" + Integer.valueOf(readCount) + "] responseDataLength:[" + responseDataLength + "]");
                    }
                    packet.mContent = encrypedData;
                }

                // Hand-off only queues the packet on PacketProcessor's worker, so this thread
                // returns to reading at once.
                processPacket(packet);

                logger.d("receive packet, info [" + packet.toString() + "]");

            }
        } catch (Exception e) {
            logger.e("packet reader error");
            // The error is passed to the connection unless shutdown was requested first. A closed
            // socket is still reported even after shutdown.
            if (!isDone() || mConnection.isSocketClosed()) {
                logger.e("receive message error", e);
                mConnection.notifyConnectionError(e);
            }
            logger.e("packet reader shutdown");
        }

    }

    /**
     * Loops because InputStream.read may return fewer bytes than requested. For example, a 28-byte
     * header arriving as 10 and then 18 bytes takes two reads. End of stream (-1) throws, which
     * ends parsePacket.
     */
    private void readData(byte[] data) throws Exception {

        long startTime = SystemClock.elapsedRealtime();

        int offset = 0;
        int totalLen = data.length;

        while (offset < totalLen) {

            int readLen = mReader.read(data, offset, totalLen - offset);
            if (readLen == -1) {
                throw new RuntimeException("socket closed by server");
            }
            offset += readLen;
        }

        long endTime = SystemClock.elapsedRealtime();

        logger.v("read data spent time:" + (endTime - startTime));

    }

    private void processPacket(Packet packet) {
        // When no PacketProcessor exists, for example after PacketProcessor.clear, the packet is
        // dropped without any log.
        if (packet != null) {
            PacketProcessor processor = PacketProcessor.getInstance();

            if (processor != null) {
                processor.onReceiveData(packet);
            }
        }
    }

    public boolean isDone() {
        return mDone;
    }

    /**
     * Only raises the flag. It neither closes the stream nor interrupts the thread.
     */
    public void shutdown() {
        mDone = true;
    }

    private void reportPacketError(Packet packet){
        //magic number异常
        if(mConnection == null){
            return;
        }
        String errorMsg = "magic number is wrong("+mConnection.getHost()+":"+mConnection.getPort()+")";
        AppMonitorAgaent.reportError(errorMsg, true);
    }


}
