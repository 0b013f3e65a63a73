package com.qualator.framework.runtime;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * dex2oat 产物的校验：必须是 ELF 文件，且含有 OAT 头（"oat\n" 加三位版本号）。
 */
public final class OatFile {
    private static final byte[] ELF_MAGIC = {0x7f, 'E', 'L', 'F'};
    private static final byte[] OAT_MAGIC = {'o', 'a', 't', '\n'};

    public final File file;
    /** OAT 版本，如 "124" */
    public final String version;

    private OatFile(File file, String version) {
        this.file = file;
        this.version = version;
    }

    public static OatFile fromFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] head = new byte[ELF_MAGIC.length];
            raf.readFully(head);
            for (int i = 0; i < ELF_MAGIC.length; i++) {
                if (head[i] != ELF_MAGIC[i]) {
                    throw new IOException("not an elf file:" + file);
                }
            }
            byte[] content = new byte[(int) Math.min(raf.length(), 64 * 1024)];
            raf.seek(0);
            raf.readFully(content);
            for (int i = 0; i + OAT_MAGIC.length + 3 <= content.length; i++) {
                boolean match = true;
                for (int j = 0; j < OAT_MAGIC.length; j++) {
                    if (content[i + j] != OAT_MAGIC[j]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return new OatFile(file, new String(content, i + OAT_MAGIC.length, 3, "US-ASCII"));
                }
            }
            throw new IOException("no oat header:" + file);
        } finally {
            raf.close();
        }
    }
}
