/*
 * Runs one HeartBeatTask per job and keeps the work going by scheduling job 512 again whenever the
 * service is destroyed. buildJobInfo describes the job, getJobScheduler fetches the scheduler, and
 * scheduleJob cancels any pending job 512 before submitting the new one. onStartJob returns true,
 * so the job counts as running until the task's callback, success or failure, reaches finishJob.
 */
package com.privirix.qcsdk.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.privirix.qcsdk.login.HeartBeatTask;
import com.privirix.qcsdk.util.QCLog;

public class HeartJobService extends JobService {

    public static JobInfo buildJobInfo(Context context) {
        JobInfo.Builder builder;
        // From API 24, periodic intervals below fifteen minutes are raised to that minimum, so a
        // one-shot job is built that waits a minute and must run by a minute; earlier versions use
        // setPeriodic with one minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new JobInfo.Builder(512, new ComponentName(context, HeartJobService.class))
                    .setBackoffCriteria(1000 * 60L, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(1000 * 60L)
                    .setOverrideDeadline(1000 * 60L);
        } else {
            builder = new JobInfo.Builder(512, new ComponentName(context, HeartJobService.class))
                    .setBackoffCriteria(1000 * 60L, JobInfo.BACKOFF_POLICY_LINEAR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(1000 * 60L);
        }
        return builder.build();
    }

    public static void scheduleJob(JobScheduler scheduler, JobInfo info) {
        if (scheduler != null) {
            // Cancelling by the same id first leaves at most one pending heartbeat job.
            scheduler.cancel(512);
            scheduler.schedule(info);
        }
    }

    public static JobScheduler getJobScheduler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getSystemService(JobScheduler.class);
        }
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        QCLog.i("HeartJobService", "JobService onStartJob");
        try {
            QCLog.i("HeartJobService", "The game is called regularly the heart method，Run heart_beat_task");
            new HeartBeatTask(this, "HeartJobService", new HeartBeatCallback() {
                @Override
                public void onSuccess(Object data) {
                    finishJob(params);
                }

                @Override
                public void onFailure(int code, String msg, Exception exception) {
                    finishJob(params);
                }
            })
                    .run(new HeartBeatTask.Payload());
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e("HeartJobService", "The game is called regularly the heart method，Exception:  " + e.getMessage());
        }
        // Returning true tells the system the work continues in the background; jobFinished must
        // then be called, here from either callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        QCLog.i("HeartJobService", "JobService onStopJob");
        // false asks the system not to reschedule a job it stopped.
        return false;
    }

    public void finishJob(JobParameters params) {
        QCLog.i("HeartJobService", "JobService doJobFinished");

        // false for needsReschedule: no retry through the backoff policy.
        jobFinished(params, false);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QCLog.i("HeartJobService", "JobService onDestroy");

        try {
            // Rescheduling here is what chains the one-shot jobs on API 24 and up.
            scheduleJob(getJobScheduler(this), buildJobInfo(this));
        } catch (NullPointerException e) {
            e.printStackTrace();
            QCLog.e("HeartJobService", "JobService onDestroy err: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e("HeartJobService", "JobService err: " + e.getMessage());
        }
    }
}
