// Stand-in for the platform transport framework's client callback (no registry serves it): the
// platform side implements it to hear what the transport service reports.
package horizonos.service.transport;

public interface TransportServiceCallback {
  void onTransportEvent(TransportEvent event);

  void onProgressUpdate(long sessionId, long bytesUploaded);

  void onServiceIdle();

  void onServiceInitialized();

  void onSessionInitialized(TransportSessionParams params);
}
