/*
 * Acts as the single entry point for data migration. Each operation wraps its work in a
 * BluePostBoxTask run on the AsyncTask thread pool: storage and network work happens in
 * executeInBackground, and results are handled in onReceiveResult. The one shared piece of state
 * is migrationCallback, which is set through setMigrationCallback. The start, failure-check,
 * segment-delivery and upload paths report to it, and most of them do so through
 * onMigrationStatusUpdate. Tasks with a fixed name are checked with BluePostBoxTask.containsTask
 * first, so a request is skipped while a task of the same name is still registered.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.MigrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MigrationHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMigration;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMigrationHistory;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEString;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.network.IMigrationStatusListener;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MigrationManager;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.MigratedSubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncStructure.SyncStructureRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.builder.MigrationStatusProvider;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

public class MigrationBridge extends BridgeBase implements IMigrationStatusListener {

	private static final String LOG_TAG = MigrationBridge.class.getSimpleName();
	/**
	 * Receives status updates and failures when migration starts. It stays null until
	 * setMigrationCallback is called, and every report that checks it is skipped while it is null.
	 */
	private MigrationCallback migrationCallback;

	/**
	 * Private, so the only instance is the one InstanceHolder creates.
	 */
	private MigrationBridge() {
	}

	/**
	 * Returns the holder's instance, which is built the first time the holder class is touched.
	 */
	public static synchronized MigrationBridge getInstance() {
		return MigrationBridge.InstanceHolder.INSTANCE;
	}

	/**
	 * Reads the stored migration history in the background and passes it to the callback wrapped
	 * in a Response, then returns the started task. If checkSDKInitialization returns false, the
	 * background result is null.
	 */
	public BluePostBoxTask fetchMigrationHistory(final MigrationHistoryCallback callback) {

		BluePostBoxTask task = new BluePostBoxTask("action_get_migration_history", new IBEMigrationHistory() {

			public List<MigrationStatus> fetchHistory() throws Exception {

				if (!checkSDKInitialization()) {
					return null;
				}

				List<MigrationStatus> histories = HistoryRepository.getInstance().getMigrationStatuses("migrationHistoryCorrelationId");

				return histories;
			}

			@Override
			public Object executeInBackground() throws Exception {
				return fetchHistory();
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse<List<MigrationStatus>> response) {

				// A null response ends the handler here, so the caller gets neither onSuccess nor
				// onFailure.
				if (response == null) {
					return;
				}
				if (callback != null) {
					if (response.getError() != null) {
						callback.onFailure(response.getError());
					} else {
						Response<List<MigrationStatus>> r = new Response<>();
						r.setBody(response.getBody());
						callback.onSuccess(r);
					}
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	/**
	 * Package-private; PasswordBridge.login calls it after the key is imported. It only proceeds
	 * while the stored step is WaitingForMigrationRequest or earlier.
	 */
	void startMigration() {

		// Relies on the declaration order of MigrationStep: any step declared after
		// WaitingForMigrationRequest counts as migration already past its start.
		if (SharedPreferencesUtil.getInstance().getCurrentMigrationStatus().ordinal() > MigrationStep.WaitingForMigrationRequest.ordinal()) {
			LoggingUtil.debug(LOG_TAG, ".startMigration() migration is not required");
			return;
		}

		// Skips while an action_migrate_data task is registered, so repeated logins do not start a
		// second migration run alongside the first.
		if (BluePostBoxTask.containsTask("action_migrate_data")) {
			LoggingUtil.debug(LOG_TAG, ".startMigration() migration already in progress");
			return;
		}

		BluePostBoxTask task = new BluePostBoxTask("action_migrate_data", new IBEString() {

			public String startMigration() throws Exception {
				checkSDKInitialization();

				// The task result is always null, so only an exception thrown here reaches
				// onReceiveResult, as an error.
				SubmissionMigrator.getInstance().startMigration();
				return null;
			}

			@Override
			public Object executeInBackground() throws Exception {
				return startMigration();
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse<String> response) {
				// Only failures are forwarded; a successful start produces no callback from this
				// handler.
				if (migrationCallback != null && response != null) {
					{
						if (response.getError() != null) {
							migrationCallback.onFailure(response.getError());
						}
					}
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Marks a structure segment as Sent in a background task. The empty task name means no
	 * duplicate check is made, and the result handler does nothing.
	 */
	public void markStructureSegmentSent(final int segmentId) {
		LoggingUtil.debug(LOG_TAG, ".onMigrationStructureSegmentDelivered() entered. segment ID:" + segmentId);

		BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {
			public String markSent() throws Exception {

				Segment segment = SegmentDao.getInstance().findById(segmentId);
				if (segment == null) {
					LoggingUtil.error(LOG_TAG, ".onMigrationStructureSegmentDelivered() SEGMENT NOT FOUND");
				}
				SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
				return "";
			}

			@Override
			public Object executeInBackground() throws Exception {
				return markSent();
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Replaces any earlier callback; passing null stops all reporting through migrationCallback.
	 */
	public void setMigrationCallback(MigrationCallback startDataMigrationCallBack) {
		migrationCallback = startDataMigrationCallBack;
	}

	/**
	 * Stores the pending upload step and then tries to start uploading at once. true selects
	 * ContentUploadOnWifiInPending and false selects ContentUploadInPending.
	 * startMigrationUploadProcess returns early unless a structure request is pending or content
	 * upload is in progress.
	 */
	public void scheduleContentUpload(boolean notWifiEnabled) {
		MigrationStep migrationStatus = notWifiEnabled ? MigrationStep.ContentUploadOnWifiInPending : MigrationStep.ContentUploadInPending;
		SubmissionMigrator.getInstance().updateMigrationStatus(migrationStatus);
		startMigrationUploadProcess();
	}

	/**
	 * Computes the current MigrationStatus in the background and returns it only to the given
	 * callback, separately from migrationCallback. The task is unnamed, so concurrent calls are
	 * not deduplicated.
	 */
	public BluePostBoxTask fetchMigrationStatus(final MigrationCallback callback) {
		final BluePostBoxTask task = new BluePostBoxTask("", new IBEMigration() {
			public MigrationStatus fetchStatus() throws Exception {
				MigrationStatus migrationStatus = MigrationStatusProvider.getMigrationStatus();
				return migrationStatus;
			}

			@Override
			public Object executeInBackground() throws Exception {
				return fetchStatus();
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse<MigrationStatus> response) {
				if (response == null) {
					return;
				}
				if (callback != null) {
					if (response.getError() != null) {
						callback.onFailure(response.getError());
					} else {
						Response<MigrationStatus> r = new Response<>();
						r.setBody(response.getBody());
						callback.onSuccess(r);
					}
				}
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}


	/**
	 * Package-private. It acts only when migrationCallback is set and content upload is in
	 * progress, and it does nothing while a check of the same name is still registered.
	 */
	void checkMigrationUploadFailure() {
		if (migrationCallback != null && SubmissionMigrator.getInstance().isContentUploadInProgress()) {                                     // only if the data migration callback is set
			if (BluePostBoxTask.containsTask("action_check_migration_upload_fail")) {
				return;
			}
			LoggingUtil.debug(LOG_TAG, ".onNetworkConnectionLost() entered ");

			BluePostBoxTask task = new BluePostBoxTask("action_check_migration_upload_fail", new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {

					// report the status if the migration upload is not complete
					MigrationStatus migrationStatus = MigrationStatusProvider.getMigrationStatus();
					// Reports only an incomplete upload; nothing is pushed once every submission
					// is sent. The report is made from executeInBackground, not from
					// onReceiveResult.
					if (!migrationStatus.getUploadState().areAllSubmissionsSent()) {
						onMigrationStatusUpdate(migrationStatus);
					}
					return null;
				}

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
				}
			});

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}


	}


	/**
	 * this method should be called after a callback "onMigratedContentSegmentDelivered" is received
	 *
	 * @param segmentId ID of the delivered segment
	 */
	public void markMigratedContentSegmentSent(final int segmentId) {
		LoggingUtil.debug(LOG_TAG, ".onMigratedContentSegmentDelivered() entered. segment ID:" + segmentId);
		// The segment ID is part of the task name; for example, segment 42 gives
		// action_migrated_data_segment_delivered_42. Deliveries for different segments can
		// therefore run at the same time, while a repeat for the same segment is skipped.
		final String taskName = "action_migrated_data_segment_delivered_" + segmentId;
		if (BluePostBoxTask.containsTask(taskName)) {
			LoggingUtil.debug(LOG_TAG, ".onMigratedContentSegmentDelivered() already in progress for" + segmentId);
			return;
		}

		BluePostBoxTask task = new BluePostBoxTask(taskName, new IBackgroundExecutor() {
			public String uploadMigratedSegment() throws Exception {

				MigratedSubmissionUploadHandler.unlockUpload();

				Segment segment = SegmentDao.getInstance().findById(segmentId);
				// A missing or already Sent segment skips the counting, so a repeated delivery for
				// one ID cannot raise the uploaded count twice.
				if (segment != null && !segment.isSent()) {
					SegmentDao.getInstance().updateSentStatusById(segmentId, SentStatus.Sent);
					// Counts only when this segment was the last unsent one in its group. For
					// example, a submission split into 3 segments adds 1 to the count on the third
					// delivery, not before.
					if (SegmentDao.getInstance().getUnsentIdsByGroupId(segment.getGroupID()).size() == 0) { // all segments from current submission was sent
						SharedPreferencesUtil.getInstance().setUploadedSubmissionsCount(SharedPreferencesUtil.getInstance().getUploadedSubmissionsCount() + 1);
						MigrationStatus migrationStatus = MigrationStatusProvider.getMigrationStatus();

						onMigrationStatusUpdate(migrationStatus);
					}
				}
				// Whatever happened to the segment, every submission that still has segments is
				// handed to a fresh upload handler so its upload can continue.
				List<Submission> submissionList = SubmissionDatabase.getInstance().getSubmissionList();
				for (Submission submission : submissionList) {
					if (!SegmentDao.getInstance().hasSegmentsForGroupId(submission.getSubmissionID())) {
						continue;
					}
					MigratedSubmissionUploadHandler handler = MigratedSubmissionUploadHandler.newInstance(submission);
					handler.uploadSegmentsIfNeeded();
				}
				return "";
			}

			@Override
			public Object executeInBackground() throws Exception {
				return uploadMigratedSegment();
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Publishes the migration request after the initialisation, connectivity and upgrade checks. A
	 * failing check returns null, and the empty result handler reports nothing to the caller.
	 */
	public void publishMigrationRequest() {
		LoggingUtil.debug(LOG_TAG, ".publishMigrationRequest()");

		BluePostBoxTask task = new BluePostBoxTask("", new IBackgroundExecutor() {

			@Override
			public Object executeInBackground() throws Exception {

				if (!checkSDKInitialization()) {
					return null;
				}
				if (!checkInternetAndMqttConnection()) {
					return null;
				}
				if (throwIfUpgradeRequired()) {
					return null;
				}

				MigrationManager.getInstance().publishMigrationRequest();

				return null;
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	public void startMigrationUploadProcess() {
		LoggingUtil.debug(LOG_TAG, ".startMigrationUploadProcess() entered");

		// Nothing to do unless a structure request is pending or content upload is running. The
		// same two conditions pick the branch below, with the structure request taking priority.
		if (!SubmissionMigrator.getInstance().hasSyncStructureRequest() && !SubmissionMigrator.getInstance().isContentUploadInProgress()) {
			return;
		}

		// Skips while an upload task of this name is still registered, so overlapping triggers do
		// not start a second run.
		if (BluePostBoxTask.containsTask("action_migration_start_upload")) {
			return;
		}

		BluePostBoxTask task = new BluePostBoxTask("action_migration_start_upload", new IBackgroundExecutor() {

			@Override
			public Object executeInBackground() throws Exception {

				if (!checkSDKInitialization()) {
					return null;
				}
				if (!checkInternetAndMqttConnection()) {
					return null;
				}
				if (throwIfUpgradeRequired()) {
					return null;
				}

				if (SubmissionMigrator.getInstance().hasSyncStructureRequest()) {
					LoggingUtil.debug(LOG_TAG, ".startMigrationUploadProcess() - migration is in STRUCTURE_SENDING");

					// structure upload failed
					long timestamp = SharedPreferencesUtil.getInstance().getCurrentMigrationStatusTime() + Constants.SUBMISSION_REUPLOAD_TIME;
					// Resend window: if the status was last set at time T, the structure request's
					// segments are reset to NotSent once the current time reaches T +
					// SUBMISSION_REUPLOAD_TIME. Before that, uploadSegmentsIfNeeded works with the
					// existing sent flags.
					if (timestamp <= System.currentTimeMillis()) { // time waiting for migration status response from server passed
						SegmentDao.getInstance().updateSentStatusByGroupId(SharedPreferencesUtil.getInstance().getSyncStructureRequestCorrelationId(), SentStatus.NotSent);   // reupload
					}

					SyncStructureRequestHandler.newInstance().uploadSegmentsIfNeeded();
				} else if (SubmissionMigrator.getInstance().isContentUploadInProgress()) {
					LoggingUtil.debug(LOG_TAG, ".startMigrationUploadProcess() - migration UPLOAD is in scope");
					List<Submission> submissionList = SubmissionDatabase.getInstance().getSubmissionList();

					for (Submission submission : submissionList) {
						if (!SegmentDao.getInstance().hasSegmentsForGroupId(submission.getSubmissionID())) {
							continue;
						}
						// If all of this submission's segments were already sent, the uploaded
						// count drops by 1. The segments are about to be reset to NotSent, and
						// markMigratedContentSegmentSent adds 1 again when the last of them is
						// delivered. For example, 5 uploaded becomes 4 and returns to 5 after the
						// reupload completes.
						if (submission.mustMigratedSubmissionBeReuploaded()) {
							if (SegmentDao.getInstance().getUnsentIdsByGroupId(submission.getSubmissionID()).size() == 0) { // all segments from current submission was sent
								SharedPreferencesUtil.getInstance().setUploadedSubmissionsCount(SharedPreferencesUtil.getInstance().getUploadedSubmissionsCount() - 1);
							}
							// The new timestamp is written back through the submission's Node, so
							// the stored submission records when this reupload began.
							submission.setMigrationUploadTimestamp(System.currentTimeMillis());
							Node submissionNode = SubmissionSupportModel.getSubmissionNodeFromSubmission(submission);
							NodeDatabase.getInstance().updateNode(submissionNode);
							SegmentDao.getInstance().updateSentStatusByGroupId(submission.getSubmissionID(), SentStatus.NotSent);  // update the submission segments before reupload
							String logMessage = ".startMigrationUploadProcess() migrated submission with id" + String.valueOf(submission.getId()) + " will be reuploaded ";
							LoggingUtil.debug(LOG_TAG, logMessage);
						}
						MigratedSubmissionUploadHandler handler = MigratedSubmissionUploadHandler.newInstance(submission);
						handler.uploadSegmentsIfNeeded();
					}
					// Reports status once, after every handler has been started, even when no
					// submission needed a reupload.
					MigrationStatus migrationStatus = MigrationStatusProvider.getMigrationStatus();
					onMigrationStatusUpdate(migrationStatus);
				}

				return null;
			}

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
				// Errors are only logged; neither migrationCallback nor any client callback is
				// told.
				if (response.getError() != null) {
					String logErrorMessage = ".startMigrationUploadProcess() error occurred " + response.getError();
					LoggingUtil.error(LOG_TAG, logErrorMessage);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Satisfies IMigrationStatusListener and always delivers the status as a success, even when
	 * the upload state carries an error; that error appears only in the log line. It runs on the
	 * calling thread, which includes this class's background tasks.
	 */
	@Override
	public void onMigrationStatusUpdate(MigrationStatus migrationStatus) {
		LoggingUtil.debug(LOG_TAG, ".onMigrationStatusUpdate entered");
		if (migrationCallback != null && migrationStatus != null) {
			Response<MigrationStatus> response = new Response<>();
			response.setBody(migrationStatus);
			migrationCallback.onSuccess(response);

			String errorMessage = migrationStatus.getUploadState().getError() != null ? migrationStatus.getUploadState().getError().toString() : "";
			String logMessage = ".onMigrationStatusUpdate update sent; current migrationStatus step: " + migrationStatus.getCurrentMigrationStep() + "; uploaded submissions:" +
					migrationStatus.getUploadState().getUploadedSubmissionsCount() + " from:" + migrationStatus.getUploadState().getSubmissionsToBeUploadedCount() + "error:" + errorMessage;
			LoggingUtil.debug(LOG_TAG, logMessage);
		}
	}

	/**
	 * Holds the single instance so it is created on the first access through getInstance.
	 */
	private static class InstanceHolder {
		private static final MigrationBridge INSTANCE = new MigrationBridge();
	}

}
