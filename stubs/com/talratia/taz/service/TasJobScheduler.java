package com.talratia.taz.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for the TAS library's job scheduling: one periodic job for the library's service.
 */
public final class TasJobScheduler {
  private static final int JOB_ID = 1;

  public static void schedule(Context context, Class<?> service, long intervalMs) {
    JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, service))
        .setPeriodic(intervalMs).build();
    context.getSystemService(JobScheduler.class).schedule(job);
  }

  public static void cancel(Context context) {
    context.getSystemService(JobScheduler.class).cancel(JOB_ID);
  }
}
