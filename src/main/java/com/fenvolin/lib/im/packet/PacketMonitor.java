/*
 * Measures round-trip time per packet for logging. onPacketSent records a scope:command label and
 * a start time under the packet number. onPacketReceived looks that number up, removes the entry
 * and logs the elapsed milliseconds. A reply is matched only when its packet number equals the
 * sent one.
 */
package com.fenvolin.lib.im.packet;

import android.os.SystemClock;

import com.fenvolin.lib.im.util.ImLog;

import java.util.HashMap;
import java.util.Map;

public class PacketMonitor {

  private PacketMonitor() {
  }

  private static final class MonitorEntry {
    public int packetNum;
    public String cmdName;
    public long startTimeMs;
  }

  /**
   * The map is keyed by packet number. Sending a second packet with a number that is still pending
   * replaces the earlier entry and its start time.
   */
  private static final Map<Integer, MonitorEntry> pendingPackets = new HashMap<>();

  public static void onPacketSent(Packet packet) {
    MonitorEntry entry = new MonitorEntry();
    entry.packetNum = packet.mPacketNum;
    entry.cmdName = packet.mCmdOfPBHeader + ":" + packet.mSubCmd;
    // elapsedRealtime is a monotonic clock, so changes to the wall clock do not distort the
    // measured interval.
    entry.startTimeMs = SystemClock.elapsedRealtime();
    pendingPackets.put(packet.mPacketNum, entry);
  }

  public static void onPacketReceived(Packet packet) {
    MonitorEntry entry = pendingPackets.get(packet.mPacketNum);
    // Replies with no pending entry are ignored. Because the entry is removed below, a repeated
    // reply with the same number is logged only once.
    if (entry == null)
      return;
    pendingPackets.remove(packet.mPacketNum);
    ImLog.verbose("[time monitor]-send packet(" + entry.cmdName + "|" + entry.packetNum + ") spent time:"
            + (SystemClock.elapsedRealtime() - entry.startTimeMs));
  }
}
