// Part of the small working replacement for WorkManager: what a worker is created with.
package androidx.work;

public final class WorkerParameters {
  /**
   * Holds only the input; AndroidX's WorkerParameters also carries the work's id, tags and run
   * attempt count.
   */
  final e input;

  WorkerParameters(e input) {
    this.input = input;
  }
}
