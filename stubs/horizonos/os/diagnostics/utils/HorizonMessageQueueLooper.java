// Stand-in for the platform's main-looper observer registry (no registry serves it): it keeps the
// observer the app registers, where the platform (or a run) asks it for its dump.
package horizonos.os.diagnostics.utils;

public final class HorizonMessageQueueLooper {
  public static volatile HorizonMessageQueueObserver sMainThreadObserver;

  private HorizonMessageQueueLooper() {}

  public static void setMainThreadObserver(HorizonMessageQueueObserver observer) {
    sMainThreadObserver = observer;
  }
}
