/*
 * Event sink that queues success, error and end-of-stream events until a real EventChannel sink is
 * set, then replays them in arrival order. Each call enqueues and flushes at once, so with a sink
 * attached events pass straight through. Once endOfStream has run, nothing more is queued.
 */
package com.jalnelix.flutter.vd_video_player;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

public final class BufferedEventSink implements EventChannel.EventSink {

   /**
    * Null until setEventSink; setting null again makes events queue.
    */
   private EventChannel.EventSink eventSink;

   private static class EndOfStreamEvent {}

   private static class ErrorEvent {
      String code;
      String message;
      Object details;

      ErrorEvent(String code, String message, Object details) {
         this.code = code;
         this.message = message;
         this.details = details;
      }
   }

   private ArrayList<Object> pendingEvents = new ArrayList<>();
   private boolean closed = false;

   public void setEventSink(EventChannel.EventSink eventSink) {
      this.eventSink = eventSink;
      flushEvents();
   }

   @Override
   public void endOfStream() {
      enqueue(new EndOfStreamEvent());
      flushEvents();
      // Set after the end-of-stream marker is queued and flushed, so the marker itself is still
      // delivered.
      closed = true;
   }

   @Override
   public void error(String code, String message, Object details) {
      enqueue(new ErrorEvent(code, message, details));
      flushEvents();
   }

   @Override
   public void success(Object event) {
      enqueue(event);
      flushEvents();
   }

   private void enqueue(Object event) {
      if (closed) {
         return;
      }
      pendingEvents.add(event);
   }

   private void flushEvents() {
      if (eventSink == null) {
         return;
      }
      for (Object event : pendingEvents) {
         if (event instanceof EndOfStreamEvent) {
            eventSink.endOfStream();
         } else if (event instanceof ErrorEvent) {
            ErrorEvent errorEvent = (ErrorEvent) event;
            eventSink.error(errorEvent.code, errorEvent.message, errorEvent.details);
         } else {
            eventSink.success(event);
         }
      }
      // Cleared only after a full replay.
      pendingEvents.clear();
   }
}
