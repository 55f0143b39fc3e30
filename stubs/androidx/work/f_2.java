// Part of the small working replacement for WorkManager: what to do with unfinished work of the
// same unique name.
package androidx.work;

/**
 * No APPEND policies, unlike WorkManager's ExistingWorkPolicy.
 */
public enum f_2 {
  KEEP,
  REPLACE
}
