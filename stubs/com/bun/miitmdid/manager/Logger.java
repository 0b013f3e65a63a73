// Stand-in for the MSA device-id SDK (com.bun.miitmdid), a device service not rebuilt here: the log sink type MiitIdManager holds.
package com.bun.miitmdid.manager;

public interface Logger {
}
