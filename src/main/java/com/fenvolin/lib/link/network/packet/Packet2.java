/*
 * Frames one link-protocol packet as a fixed 24-byte header followed by an optional body.
 * toByteArray measures the payload into orgLength, has buildHeader write the seven header fields,
 * and then appends the body bytes. parseFrom reads the same fields back from a header buffer in
 * the same order and leaves payload untouched. Callers must set command to something other than
 * UNDEFINE before serializing, because buildHeader rejects that value.
 */
package com.fenvolin.lib.link.network.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.ByteString;

import melrelor.link.PacketBuffer;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

/**
 *
 *
 * +---------------+---------------+---------------+---------------+
 * |               |               |               |               |
 * |  version      |  magic number                                 |
 * |               |               |               |               |
 * +------------------+---------------+---------------+------------+
 * |               |               |                 |               |
 * |  command     |  multiple flag       |  encrypt length
 * |               |               |                |               |
 * +---------------+---------------+---------------+---------------+
 * |  actual length (original length)             |  packet seq
 * |                                                 |               |
 * +---------------+---------------+---------------+---------------+
 */
public class Packet2 {

    /**
     * The header field widths add up to the 24 bytes reserved in buildHeader: 4+4+2+2+4+4+4.
     */
    private int version = 3;              //int：4Byte
    public int magicNum = 538968870;           //int：4Byte
    public PacketConstants.PacketCommand command = PacketConstants.PacketCommand.UNDEFINE;     //short：2Byte
    public short mulFlag = 0;                    //short：2Byte
    public int encryptionLength = 0;            //int：4Byte
    public int orgLength = 0;                   //int：4Byte
    public int seq = 0;         //当前包序列号 int：4Byte
    /**
     * The payload is not part of the header; it is written after the header, and its length is
     * copied into orgLength.
     */
    public ByteString payload;    //body实际数据


    public Packet2(int seq) {
        this.seq = seq;
    }

    public Packet2() {
        // A packet built without an explicit seq gets its number from LinkUtils.nextPacketId.
        this(LinkUtils.nextPacketId());
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream boutput = null;
        try {
            boutput = new ByteArrayOutputStream();

            // A null payload becomes an empty array, so orgLength is 0 and no body is appended; a
            // 10-byte payload gives orgLength 10 and adds 10 bytes after the header.
            byte[] bytesBody = getBodyBytes(payload);

            // orgLength must be set before buildHeader runs, because the header copies it.
            orgLength = bytesBody == null ? 0 : bytesBody.length;

            //公共包
            PacketBuffer header = buildHeader();

            if (header == null) {
                throw new RuntimeException("Public header can not be empty");
            }

            byte[] bheader = header.getArray();
            if (bheader == null || bheader.length == 0) {
                throw new RuntimeException("Public header data can not be empty");
            }
            boutput.write(bheader);

            if (bytesBody != null && bytesBody.length > 0) {
                boutput.write(bytesBody);
            }

            return boutput.toByteArray();

        } catch (IOException e) {
            LinkLog.error("packet structure errors", e);
        } finally {
            if (boutput != null) {
                try {
                    boutput.close();
                } catch (IOException e) {
                    LinkLog.warn("close ByteArrayInputStream error when toByteArray");
                }
            }
        }
        return boutput.toByteArray();
    }

    private byte[] getBodyBytes(ByteString payload) {
        if (payload == null) {
            return new byte[0];
        }
        return payload.toByteArray();
    }

    private PacketBuffer buildHeader() {
        // A packet whose command was never set still holds UNDEFINE and is refused here.
        if (command.getValue() == PacketConstants.PacketCommand.UNDEFINE.getValue()) {
            throw new RuntimeException("命令不能为空");
        }

        // The 24 bytes hold exactly the fields written below.
        PacketBuffer header = new PacketBuffer(24);
        header.putInt(version);
        header.putInt(magicNum);
        header.putShort(command.getValue());
        header.putShort(mulFlag);
        header.putInt(encryptionLength);
        header.putInt(orgLength);
        // encryptionLength is written as it stands; nothing in this class computes it.
        header.putInt(seq);

        return header;
    }

    public void parseFrom(PacketBuffer header) {
        if (header == null) {
            throw new RuntimeException("数据为空，无法解析");
        }
        // Fields are read in the same order and widths that buildHeader writes them, so changing
        // one method without the other shifts every later field.
        header.flip2();
        version = header.getInt();
        magicNum = header.getInt();
        // The 2-byte command value is mapped back to an enum constant through
        // PacketCommand.fromValue.
        command = PacketConstants.PacketCommand.fromValue(header.getShort());
        mulFlag = header.getShort();
        encryptionLength = header.getInt();
        orgLength = header.getInt();
        seq = header.getInt();
    }

    public String describe(){
        return "mVersion: " + version + ", mMagicNum: " + magicNum
                + ", mCmdType: " + command + ", mMulFlag: " + mulFlag
                + ", mEncryptionLength: " + encryptionLength + ", mOrgLength: " + orgLength
                + ", mSeq: " + seq;
    }

    @Override
    public String toString() {
        return describe();
    }
}
