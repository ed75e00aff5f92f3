/*
 * Runs the SDK's medical record operations as background tasks and reports each outcome to an
 * optional caller callback. Every public operation builds a BluePostBoxTask around an anonymous
 * executor, starts it on AsyncTask.THREAD_POOL_EXECUTOR and returns it at once. The executor does
 * the database or network work off the main thread, and onReceiveResult turns an error or a body
 * into onFailure or onSuccess. Reads only check SDK initialization and then query
 * MedicalRecordRepository. Create, save and delete go on to persist nodes and additional infos,
 * hand them to upload or request handlers, and push results into BluePostBoxBridge's sync data.
 * Saves go saveMedicalRecord, then buildRecordInfos, buildRecordChanges with buildTopicChanges,
 * then uploadChanges, with RecordChanges collecting added and updated infos.
 */
package ish.de.ibm.com.bluepostboxsdk.bridge;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MedicalAreasForCustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.akte.MedicalRecordDetailsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.CustomMedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.InsurancePolicyCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalAreasCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.MedicalRecordSaveCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.PersonsCallback;
import ish.de.ibm.com.bluepostboxsdk.client.medicalRecord.RegisteredUsersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEInsurancePoliciesMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMedicalRecordDetails;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMedicalRecordMap;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMedicalRecordMedicalAreas;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEMedicalRecordSaveMedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEPersons;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBERegisteredUsers;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEString;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEStringList;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.database.caption.CaptionDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.MedicalRecordRepository;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSection;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.DiscussedTopic;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionDiscussedTopics;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionSimpleTextField;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.CustomMedicalRecordUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.UpdateMedicalRecordUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.deleteData.DeleteDataRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncDataToServer.SyncDataToServerRequestHandler;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Used as a singleton through getInstance. Several task-ID strings below also act as
 * de-duplication keys through BluePostBoxTask.getTaskByID and containsTask.
 */
public class MedicalRecordBridge extends BridgeBase {

	/**
	 * Get the locally stored medical areas.
	 */
	public BluePostBoxTask getMedicalAreas(final MedicalAreasCallback callback) {

		// This task ID is fixed and is not looked up first, so concurrent calls each start their
		// own task.
		BluePostBoxTask task = new BluePostBoxTask("action_get_medical_areas",
				new IBEMedicalRecordMedicalAreas() {

			@Override public Object executeInBackground() throws Exception {
				return loadMedicalAreas();
			}

			public Map<String, MedicalArea> loadMedicalAreas() {

				// A failed initialization check ends the work with a null body instead of querying
				// the repository; any error reporting belongs to the check itself.
				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().getAllMedicalAreas();
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<Map<String, MedicalArea>> result) {

				// The callback is optional; without one the loaded map is discarded and nothing
				// else happens.
				if (callback == null) {
					return;
				}

				// An error wins over the body; otherwise the body is wrapped as is, which may be
				// null when executeInBackground returned null.
				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<Map<String, MedicalArea>> response = new Response<Map<String, MedicalArea>>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		// THREAD_POOL_EXECUTOR lets these tasks run in parallel rather than one after another on
		// AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Get the locally stored persons.
	 */
	public BluePostBoxTask getPersons(final PersonsCallback callback) {

		// Same pattern as getMedicalAreas, with a fixed and unchecked task ID, so repeated calls
		// run side by side.
		BluePostBoxTask task = new BluePostBoxTask("action_get_persons", new IBEPersons() {

			@Override public Object executeInBackground() throws Exception {

				return loadPersons();
			}

			public Map<String, Person> loadPersons() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().getAllPersons();
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<Map<String, Person>> result) {

				if (callback == null) {
					return;
				}

				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<Map<String, Person>> response = new Response<Map<String, Person>>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Get the list of registered users.
	 */
	public BluePostBoxTask getRegisteredUsers(final RegisteredUsersCallback callback) {

		// The list delivered to the callback comes from getAllMedicalRecordIds, so its entries are
		// the repository's medical record IDs.
		BluePostBoxTask task = new BluePostBoxTask("action_get_registered_user", new IBERegisteredUsers() {

			@Override public Object executeInBackground() throws Exception {

				return loadRegisteredUsers();
			}

			public List<String> loadRegisteredUsers() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().getAllMedicalRecordIds();
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<List<String>> result) {

				if (callback == null) {
					return;
				}

				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<List<String>> response = new Response<List<String>>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Get the local medical records matching the given query parameters.
	 */
	public BluePostBoxTask getMedicalRecords(final MedicalRecordQueryParams params, final MedicalRecordCallback callback) {

		// The query parameters are passed to queryMedicalRecords unchanged; any filtering is done
		// by the repository.
		BluePostBoxTask task = new BluePostBoxTask("action_get_medical_records_for_person_and_medical_area",
				new IBEMedicalRecordMap() {

			@Override public Object executeInBackground() throws Exception {

				return loadMedicalRecords();
			}

			public Map<String, MedicalRecordLite> loadMedicalRecords() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().queryMedicalRecords(params);
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<Map<String, MedicalRecordLite>> result) {

				if (callback == null) {
					return;
				}

				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<Map<String, MedicalRecordLite>> response = new Response<Map<String, MedicalRecordLite>>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Create a custom medical record.
	 */
	public BluePostBoxTask createCustomMedicalRecord(final MedicalRecord medicalRecord, final CustomMedicalRecordCallback callback) {

		// Only one create runs at a time, whatever the record. While one is pending, the pending
		// task is returned, this record is not created and this callback is never called.
		BluePostBoxTask task = BluePostBoxTask.getTaskByID("action_create_custom_medical_record");
		if (task != null) {
			return task;
		}

		task = new BluePostBoxTask("action_create_custom_medical_record", new IBEMedicalRecordSaveMedicalRecord() {

			@Override public Object executeInBackground() throws Exception {

				return createRecord();
			}

			public Map<String, MedicalRecordLite> createRecord() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				// Internet and MQTT must be up because the new record is handed to the upload
				// handler at the end of this method.
				boolean isInternetAvailable = checkInternetAndMqttConnection();
				if (!isInternetAvailable) {
					return null;
				}

				if (throwIfUpgradeRequired()) {
					return null;
				}

				// Validation runs before the root node or any info is written, so input it rejects
				// leaves the database unchanged.
				MedicalRecordUtils.validateMedicalRecord(medicalRecord);

				// A brand-new root node is used, and the record is transformed against it starting
				// at index 0. Nodes and infos are stored before the lite record is built from the
				// same infos.
				Node node = MedicalRecordSupportModel.createNewRootNodeForCustomMedicalRecord();
				// build additional infos, nodes and persist them to database
				Pair<List<AdditionalInfo>, List<Node>> infoPair = medicalRecord.transformMRToAdditionalInfoAndNodes(node, 0);
				persistInfoPair(infoPair);

				// build medical record from additional infos
				MedicalRecordLite mrLite = MedicalRecordSupportModel.createMedicalRecordLiteFromAdditionalInfo(node.getNodeID(), infoPair.first);
				// The returned map holds at most one entry, keyed by the lite record's ID, and is
				// empty when no lite record could be built.
				Map<String, MedicalRecordLite> returnedMEdicalRecord = new HashMap<String, MedicalRecordLite>();
				if (mrLite != null) {
					returnedMEdicalRecord.put(mrLite.getMedicalRecordID(), mrLite);
				}

				// The uploader receives the root node ID together with the exact nodes and infos
				// that were just persisted.
				CustomMedicalRecordUploadHandler.newInstance(
						node.getNodeID(), infoPair.second, infoPair.first).prepareRequestForSending();

				return returnedMEdicalRecord;
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse result) {

				if (result.getError() != null) {
					if (callback != null) {
						callback.onFailure(result.getError());
					}
				} else {
					// The upload and the sync data update run whether or not the caller passed a
					// callback.
					startCustomMedicalRecordUpload();

					// The response is raw-typed, so the body is cast back to the map type that
					// createRecord returns.
					Map<String, MedicalRecordLite> body = (Map<String, MedicalRecordLite>) result.getBody();
					// An empty map, meaning no lite record was built, skips the sync update but
					// still reports success.
					if (!CollectionUtils.isNullOrEmpty(body)) {
						// save sync data
						BluePostBoxBridge.getInstance().onSyncMedicalRecordsList(body);
					}

					if (callback == null) {
						return;
					}

					// The callback gets the literal "OK" rather than the created record; the
					// record only reaches BluePostBoxBridge.
					Response<String> response = new Response<String>();
					response.setBody("OK");
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Save medical record changes to database.
	 */
	public BluePostBoxTask saveMedicalRecord(final MedicalRecord medicalRecord, final MedicalRecordSaveCallback callback) {

		// Saves are de-duplicated per record. A second save of the same record while one is
		// pending returns the pending task and drops its callback.
		final String taskID = StrUtils.getString("action_save_medical_record_",
				medicalRecord != null ? medicalRecord.getMedicalRecordID() : null);
		BluePostBoxTask task = BluePostBoxTask.getTaskByID(taskID);
		if (task != null) {
			return task;
		}

		// The ID includes the record ID, so saves of different records run in parallel, while a
		// second save of the same record returns the pending task.
		task = new BluePostBoxTask(taskID, new IBEMedicalRecordDetails() {

			@Override public Object executeInBackground() throws Exception {

				return saveRecord();
			}

			public MedicalRecord saveRecord() throws Exception {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				boolean isInternetAvailable = checkInternetAndMqttConnection();
				if (!isInternetAvailable) {
					return null;
				}

				if (throwIfUpgradeRequired()) {
					return null;
				}

				MedicalRecordUtils.validateMedicalRecord(medicalRecord);

				// The record ID is used as a document ID to find the stored root node. Without
				// that node nothing is written and a node-not-found error is thrown.
				Node node = NodeDatabase.getInstance().findNodeByDocumentId(medicalRecord.getMedicalRecordID());
				if (node == null) {
					throw BluePostBoxError.nodeNotFoundError();
				}

				// save record info
				List<AdditionalInfo> recordInfos = buildRecordInfos(medicalRecord);

				// build nodes and additional infos for each section and persist it
				// after the persist, build a new medical record and return it
				Pair<RecordChanges, List<Node>> sectionPair = buildRecordChanges(node, medicalRecord);
				// Updated section infos join the record infos and go out as a sync update. Added
				// infos and new nodes are passed separately, so uploadChanges can send them
				// through the content upload.
				recordInfos.addAll(sectionPair.first.getUpdated());
				uploadChanges(node, sectionPair.second, recordInfos, sectionPair.first.getAdded());

				// build medical record for returning it
				medicalRecord.fillTimestamp();
				// The lite record is read after the section changes are persisted and uploaded.
				// The merge therefore reflects the current database state.
				MedicalRecordLite oldLiteMR = MedicalRecordRepository.getInstance().findMedicalRecord(
						node.getNodeID(), node.getNodeType(), ViewSelector.MEDICALRECORD);
				return MedicalRecordUtils.addMedicalRecordLiteToMedicalRecord(medicalRecord, oldLiteMR);
			}

			@Override public void onReceiveResult(final BluePostBoxTaskResponse result) {

				if (result.getError() != null) {
					if (callback != null) {
						callback.onFailure(result.getError());
					}
				} else {
					MedicalRecord body = (MedicalRecord) result.getBody();
					Map<String, MedicalRecordLite> medicalRecords = new HashMap<String, MedicalRecordLite>();
					if (body != null) {
						medicalRecords.put(body.getMedicalRecordID(), body);
					}
					// With a null body the map stays empty, and the && stops before
					// isMedicalRecordIncomplete is called with null. An incomplete record is
					// returned to the caller but not synced.
					if (!CollectionUtils.isNullOrEmpty(medicalRecords) && !MedicalRecordUtils.isMedicalRecordIncomplete(body)) {
						// save sync data
						BluePostBoxBridge.getInstance().onSyncMedicalRecordsList(medicalRecords);
					}

					if (callback == null) {
						return;
					}

					Response<MedicalRecord> response = new Response<MedicalRecord>();
					response.setBody(body);
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Delete a medical record and send the deletion to the server.
	 */
	public BluePostBoxTask deleteMedicalRecord(final String medicalRecordID, final DeleteDataCallback callback) {

		// The ID carries the record ID but is never looked up, so repeated deletes of one record
		// each run. A null ID gives the key suffix "null".
		BluePostBoxTask task = new BluePostBoxTask(
				"action_delete_medical_record_" + medicalRecordID,
				new IBackgroundExecutor() {

					@Override public Object executeInBackground() {

						boolean isSDKInForeground = checkSDKInitialization();
						if (!isSDKInForeground) {
							return null;
						}

						boolean isInternetAvailable = checkInternetAndMqttConnection();
						if (!isInternetAvailable) {
							return null;
						}

						if (throwIfUpgradeRequired()) {
							return null;
						}

						// The repository removes the node and returns it. Provider and client IDs
						// are filled on it before the delete request is built from it.
						Node node = MedicalRecordRepository.getInstance().deleteNodeById(medicalRecordID);
						fillProviderInfo(Collections.singletonList(node));
						DeleteDataRequestHandler deleteHandler = new DeleteDataRequestHandler(Collections.singletonList(node));
						// The request is prepared before it is published and persisted. Publishing
						// relies on that prepared state.
						deleteHandler.prepareRequestForSending();
						deleteHandler.publishSilentlyAndPersist();
						// Success also returns null, so onReceiveResult tells success from failure
						// only by the error.
						return null;
					}

					@Override public void onReceiveResult(BluePostBoxTaskResponse result) {

						// A null result reports nothing. Otherwise sync data is updated whether or
						// not a callback is set.
						if (result == null) {
							return;
						}

						if (result.getError() != null) {
							if (callback != null) {
								callback.onFailure(result.getError());
							}
						} else {

							// save sync data
							BluePostBoxBridge.getInstance().onDeleteMedicalRecords(Collections.singletonList(medicalRecordID));

							if (callback != null) {
								Response<String> response = new Response<String>();
								response.setBody("OK");
								callback.onSuccess(response);
							}
						}
					}
				});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Get medical areas for custom medical record.
	 */
	public BluePostBoxTask getMedicalAreasForCustomMedicalRecord(final String medicalRecordID,
			final MedicalAreasForCustomMedicalRecordCallback callback) {

		// Fixed task ID with no pending-task lookup. The record ID only chooses which area IDs the
		// repository returns.
		BluePostBoxTask task = new BluePostBoxTask("action_get_medica_areas_for_custom_medical_record",
				new IBEStringList() {

					@Override public Object executeInBackground() throws Exception {

						return loadMedicalAreaIDs();
					}

					public List<String> loadMedicalAreaIDs() {

						boolean isSDKInForeground = checkSDKInitialization();
						if (!isSDKInForeground) {
							return null;
						}

						return MedicalRecordRepository.getInstance().getMedicalAreaIDs(medicalRecordID);
					}

					@Override public void onReceiveResult(BluePostBoxTaskResponse<List<String>> result) {

						if (callback == null) {
							return;
						}

						// When there is no result, or no error and a null body such as after a
						// failed initialization check, neither onSuccess nor onFailure is called.
						if (null != result && result.getError() != null) {
							callback.onFailure(result.getError());
						} else if (null != result && result.getBody() != null) {

							Response<List<String>> response = new Response<List<String>>();
							response.setBody(result.getBody());
							callback.onSuccess(response);
						}
					}
				});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Get the local medical record details.
	 */
	public BluePostBoxTask getMedicalRecordDetails(final String medicalRecordID, final MedicalRecordDetailsCallback callback) {

		// Detail loads are de-duplicated per record ID. A second call for the same record returns
		// the pending task without attaching its callback.
		final String queryName = StrUtils.getString("action_get_medical_record_details_by_parent_id_", medicalRecordID);
		BluePostBoxTask task = BluePostBoxTask.getTaskByID(queryName);
		if (task != null) {
			return task;
		}

		task = new BluePostBoxTask(queryName, new IBEMedicalRecordDetails() {

			@Override public Object executeInBackground() throws Exception {

				return loadRecordDetails();
			}

			public MedicalRecord loadRecordDetails() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().getMedicalRecord(medicalRecordID);
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<MedicalRecord> result) {

				if (callback == null) {
					return;
				}

				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<MedicalRecord> response = new Response<MedicalRecord>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Return the insurance policies which belong to a personID.
	 */
	public BluePostBoxTask getInsurancePolicies(final String personID, final InsurancePolicyCallback callback) {

		// The task ID is fixed and not looked up, so requests for different persons run side by
		// side. The person ID is handed to the repository as is.
		BluePostBoxTask task = new BluePostBoxTask("action_get_insurance_policies", new IBEInsurancePoliciesMap() {

			@Override public Object executeInBackground() throws Exception {

				return loadInsurancePolicies();
			}

			public Map<String, InsurancePolicy> loadInsurancePolicies() {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				return MedicalRecordRepository.getInstance().getInsurancePolicies(personID);
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<Map<String, InsurancePolicy>> result) {

				if (callback == null) {
					return;
				}

				if (result.getError() != null) {
					callback.onFailure(result.getError());
				} else {
					Response<Map<String, InsurancePolicy>> response = new Response<Map<String, InsurancePolicy>>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	/**
	 * Delete the discussed topics with the given IDs and send the deletion to the server.
	 */
	public BluePostBoxTask deleteDiscussedTopics(final List<String> documentIDs, final DeleteDataCallback callback) {

		// The key joins the prefix with documentIDs through StrUtils.getString. A pending task
		// found under the same key is returned instead, and this call's callback is dropped.
		String taskKey = StrUtils.getString("action_delete_discussed_topic_", documentIDs);
		BluePostBoxTask task = BluePostBoxTask.getTaskByID(taskKey);
		if (task != null) {
			return task;
		}

		task = new BluePostBoxTask(taskKey, new IBEString() {

			@Override public Object executeInBackground() throws Exception {

				return deleteTopics();
			}

			public String deleteTopics() {

				// Unlike deleteMedicalRecord, only initialization is checked here. Topics are
				// deleted locally and the request is published and persisted even without a
				// connection.
				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				List<Node> nodeList = MedicalRecordRepository.getInstance().deleteDiscussedTopics(documentIDs);
				// Nodes returned by the repository get provider and client IDs before the delete
				// request is built from them.
				fillProviderInfo(nodeList);

				DeleteDataRequestHandler deleteHandler = new DeleteDataRequestHandler(nodeList);
				deleteHandler.prepareRequestForSending();
				deleteHandler.publishSilentlyAndPersist();

				// The "OK" body is what onReceiveResult forwards to onSuccess.
				return "OK";
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse<String> result) {

				if (result == null) {
					return;
				}

				// Without a callback both branches are skipped, so the outcome is silently
				// dropped.
				if (callback != null && result.getError() != null) {
					callback.onFailure(result.getError());
				} else if (callback != null) {
					Response<String> response = new Response<String>();
					response.setBody(result.getBody());
					callback.onSuccess(response);
				}
			}
		});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return task;
	}

	// =================  R E C O R D     S A V E     H E L P E R     M E T H O D S  ======================= //

	/**
	 * Update the additional infos holding the fields of the medical record and return them.
	 */
	private List<AdditionalInfo> buildRecordInfos(final MedicalRecord medicalRecord) {

		// Each field is written through updateValue, keyed by record ID and field key. Nulls from
		// the DAO are tolerated here and removed at the end.
		List<AdditionalInfo> recordInfos = new ArrayList<AdditionalInfo>();

		// personID additional info
		if (!StrUtils.isNullOrEmpty(medicalRecord.getPersonID())) {
			// Empty fields are skipped, not written, so clearing a field to empty leaves its
			// stored value in place.
			recordInfos.add(AdditionalInfoDao.getInstance()
					.updateValue(medicalRecord.getMedicalRecordID(),
							"personID", medicalRecord.getPersonID()));
		}

		// medical area additional info
		if (!CollectionUtils.isNullOrEmpty(medicalRecord.getMedicalAreaIDs())) {
			// Every area ID goes through updateValue under the same "medicalAreaID" key, one call
			// per entry. How several values under one key are stored is up to the DAO.
			for (String medicalAreaID : medicalRecord.getMedicalAreaIDs()) {
				recordInfos.add(AdditionalInfoDao.getInstance().updateValue(medicalRecord.getMedicalRecordID(), "medicalAreaID", medicalAreaID));
			}
		}

		// medical record title additional info
		if (!StrUtils.isNullOrEmpty(medicalRecord.getTitle())) {
			recordInfos.add(AdditionalInfoDao.getInstance().updateValue(medicalRecord.getMedicalRecordID(), "nodeName", medicalRecord.getTitle()));
		}

		// medical record type additional info
		if (!StrUtils.isNullOrEmpty(medicalRecord.getIconType())) {
			recordInfos.add(AdditionalInfoDao.getInstance().updateValue(medicalRecord.getMedicalRecordID(), "iconType", medicalRecord.getIconType()));
		}

		// treatment start date additional info
		if (!StrUtils.isNullOrEmpty(medicalRecord.getTreatmentStart())) {
			// Treatment dates also get extra data. The extra data is computed on the returned info
			// and then stored with a second DAO call by info ID.
			AdditionalInfo treatmentStartInfo = AdditionalInfoDao.getInstance()
					.updateValue(medicalRecord.getMedicalRecordID(), "treatmentStart", medicalRecord.getTreatmentStart());
			// The info is added before the null check. A null entry is dropped later by the
			// removeAll below.
			recordInfos.add(treatmentStartInfo);
			if (treatmentStartInfo != null) {
				MedicalRecordUtils.addMedicalRecordsExtraData(treatmentStartInfo);
				AdditionalInfoDao.getInstance().updateExtraDataValue(treatmentStartInfo.getId(), treatmentStartInfo.getExtraData());
			}
		}

		// treatment end date additional info
		if (!StrUtils.isNullOrEmpty(medicalRecord.getTreatmentEnd())) {
			AdditionalInfo treatmentEndInfo = AdditionalInfoDao.getInstance()
					.updateValue(medicalRecord.getMedicalRecordID(), "treatmentEnd", medicalRecord.getTreatmentEnd());
			recordInfos.add(treatmentEndInfo);
			if (treatmentEndInfo != null) {
				MedicalRecordUtils.addMedicalRecordsExtraData(treatmentEndInfo);
				AdditionalInfoDao.getInstance().updateExtraDataValue(treatmentEndInfo.getId(), treatmentEndInfo.getExtraData());
			}
		}

		// removeAll with a singleton null list removes every null element, not just the first one.
		recordInfos.removeAll(Collections.singletonList(null));
		return recordInfos;
	}

	/**
	 * Build the record changes.
	 *
	 * @param rootNode the root node.
	 * @param record the medical record.
	 * @return the added and updated infos and a list of all added nodes.
	 * @throws BluePostBoxError if the discussed topic node was updated but couldn't be found.
	 */
	private Pair<RecordChanges, List<Node>> buildRecordChanges(Node rootNode,
			MedicalRecord record) {

		RecordChanges changes = new RecordChanges();
		List<Node> nodeList = new ArrayList<Node>();
		Pair<RecordChanges, List<Node>> sectionPair = new Pair<RecordChanges, List<Node>>(changes, nodeList);

		// A record without sections returns empty change lists and no nodes. The caller then only
		// sends its field infos.
		if (CollectionUtils.isNullOrEmpty(record.getDetailsSections())) {
			return sectionPair;
		}

		// The next free index is one above the current maximum info index under the root. For
		// example, a maximum of 4 gives the first new section index 5.
		int index = MedicalRecordRepository.getInstance().getMaxAdditionalInfoIndex(rootNode.getNodeID());
		// first index which is not yet used
		index++;
		for (MedicalRecordSection section : record.getDetailsSections()) {
			MedicalRecordSectionType sectionType = section.getSectionType();
			// Only text-like sections are handled inline. Discussed topics go to
			// buildTopicChanges, and every other section type is skipped.
			if (sectionType != MedicalRecordSectionType.SIMPLE_TEXT_FIELD
					&& sectionType != MedicalRecordSectionType.MULTI_ROW_TEXT_FIELD
					&& sectionType != MedicalRecordSectionType.NOTE) {
				if (sectionType == MedicalRecordSectionType.DISCUSSED_TOPICS) {
					Pair<RecordChanges, List<Node>> pair = buildTopicChanges(rootNode,
							(SectionDiscussedTopics) section, index);
					// build discussed topics sections
					changes.getAdded().addAll(pair.first.getAdded());
					changes.getUpdated().addAll(pair.first.getUpdated());
					nodeList.addAll(pair.second);
					// The index moves on for each discussed-topics section, even one that already
					// exists. With a maximum of 4 and sections [new text, existing topics, new
					// note], the text gets 5, topics use 6 and the note gets 7.
					index++;
				}
				continue;
			}

			boolean isNewSection = StrUtils.isNullOrEmpty(section.getId());
			// build simple text field sections
			if (!isNewSection) {
				// An existing section is updated in place. Custom records store a simple text
				// field's display format as well. A null DAO result is cleaned up after the loop.
				changes.addUpdated(record.isCustomMedicalRecord() && section instanceof SectionSimpleTextField
						? AdditionalInfoDao.getInstance().updateValueFormat(section.getId(), section.getKey(), section.getValue(),
								((SectionSimpleTextField) section).getDisplayFormat())
						: AdditionalInfoDao.getInstance().updateValue(section.getId(), section.getKey(), section.getValue()));
			} else {
				// A new section is transformed at the current index and persisted right away. Its
				// nodes are collected for upload, and its infos count as added.
				Pair<List<AdditionalInfo>, List<Node>> pair = section.transformMRToAdditionalInfoAndNodes(rootNode, index);
				persistInfoPair(pair);
				nodeList.addAll(pair.second);
				changes.getAdded().addAll(pair.first);
				index++;
			}
			LoggingUtil.debug(TAG, ".saveMedicalRecordSections() SECTION " + sectionType.toString() + " ADDED: " + isNewSection);
		}

		// Nulls from the DAO update calls are removed, so the upload and sync steps only see real
		// infos.
		changes.getUpdated().removeAll(Collections.singletonList(null));
		changes.getAdded().removeAll(Collections.singletonList(null));

		return sectionPair;
	}

	/**
	 * Build the record topic changes.
	 *
	 * @param rootNode the root node.
	 * @param topicSection the discussed topic section.
	 * @param index the node index.
	 * @return the added and updated infos and a list of all added nodes.
	 * @throws BluePostBoxError if the discussed topic node was updated but couldn't be found.
	 */
	private Pair<RecordChanges, List<Node>> buildTopicChanges(Node rootNode,
			SectionDiscussedTopics topicSection, int index) throws BluePostBoxError {

		// This helper declares BluePostBoxError, yet buildRecordChanges calls it without declaring
		// anything, so that error type has to be unchecked.
		RecordChanges changes = new RecordChanges();
		List<Node> nodeList = new ArrayList<Node>();
		Pair<RecordChanges, List<Node>> sectionPair = new Pair<RecordChanges, List<Node>>(changes, nodeList);

		// A null section or an empty topic list yields no changes. This holds even for an existing
		// section, so its stored topics stay untouched.
		if (topicSection == null || CollectionUtils.isNullOrEmpty(topicSection.getDiscussedTopics())) {
			return sectionPair;
		}

		boolean isNewSection = StrUtils.isNullOrEmpty(topicSection.getId());
		if (isNewSection) {
			// A new section is transformed at the caller's index, which applies only on this path.
			Pair<List<AdditionalInfo>, List<Node>> pair = topicSection.transformMRToAdditionalInfoAndNodes(rootNode, index);
			persistInfoPair(pair);
			nodeList.addAll(pair.second);
			changes.getAdded().addAll(pair.first);
			LoggingUtil.debug(TAG, ".saveMedicalRecordDisscussedTopicsSection() NEW SECTION DISSCUSSED TOPIC ADDED");
		} else {

			// first, we must find the discussed topic section, if not null
			// then we have to treat separately every discussed topic inside
			Node sectionNode = NodeDatabase.getInstance().findNodeByDocumentId(topicSection.getId());
			if (sectionNode == null) {
				throw BluePostBoxError.nodeNotFoundError();
			}

			// Topic indices continue after the highest child index, or after the section's own
			// index when it has no children. For example, a child maximum of 3 gives topics 4, 5
			// and 6.
			Integer latestIndex = NodeDatabase.getInstance().getMaxNodeIndexByParentNodeID(sectionNode.getNodeID());
			if (latestIndex == null) {
				latestIndex = sectionNode.getIndex();
			}

			for (DiscussedTopic topic : topicSection.getDiscussedTopics()) {

				boolean isNewTopic = StrUtils.isNullOrEmpty(topic.getId());
				// The index goes up for every topic, existing ones included. Only the nodes of new
				// topics are saved, though.
				latestIndex++;
				Pair<List<AdditionalInfo>, List<Node>> pair = topic.transformMRToAdditionalInfoAndNodes(sectionNode, latestIndex);
				if (isNewTopic) {
					// update the nodelist
					MedicalRecordRepository.getInstance().saveAll(pair.second);
					nodeList.addAll(pair.second);
				}

				for (AdditionalInfo info : pair.first) {

					if (isNewTopic) {
						// A null first value is replaced by an empty string before the insert.
						if (!CollectionUtils.isNullOrEmpty(info.getValues()) && info.getValues().get(0).getValue() == null) {
							info.getValues().get(0).setValue("");
						}
						AdditionalInfoDao.getInstance().insert(info);
						changes.addAdded(info);
						// A new topic's infos are inserted whole and counted as added, so the
						// value and caption comparison below is skipped for them.
						continue;
					}

					// An info with id 0 has no row yet under an existing topic. Its row is
					// inserted, the returned id is assigned, and the info counts as added rather
					// than updated.
					if (info.getId() == 0) {
						info.setId((int) AdditionalInfoDao.getInstance().insert(info));
						changes.addAdded(info);
					}

					// add or update the value of the info
					if (!CollectionUtils.isNullOrEmpty(info.getValues())) {

						AdditionalInfoValue value = info.getValues().get(0);
						// The value is tied to the info's ID, either the ID just assigned or the
						// existing one, before it is looked up or written.
						value.setAdditionalInfoID(info.getId());

						// look up the stored value in the matching database
						AdditionalInfoValue dbValue = CollectionUtils.first(
								AdditionalInfoValueDao.getInstance(info.isEncrypted(), false).findByParentId(info.getId()));
						if (dbValue == null) {
							AdditionalInfoValueDao.getInstance(info.isEncrypted(), false).insert(value);
							// isTracked keeps an info from appearing twice. An info already
							// counted as added, or updated by an earlier branch, is not listed
							// again.
							if (!changes.isTracked(info)) {
								changes.addUpdated(info);
							}
						} else if (!TextUtils.equals(value.getValue(), dbValue.getValue())) {
							value.setId(dbValue.getId());
							AdditionalInfoValueDao.getInstance(info.isEncrypted(), false).updateEntity(value);
							if (!changes.isTracked(info)) {
								changes.addUpdated(info);
							}
						}
					}

					// look if is the case to add or update the caption
					if (!CollectionUtils.isNullOrEmpty(info.getCaptions())) {
						// Only the first caption is compared. The stored caption is matched by
						// info ID, language and type.
						Caption caption = info.getCaptions().get(0);
						caption.setAdditionalInfoID(info.getId());
						Caption dbCaption = CaptionDao.getInstance().findCaption(info.getId(), caption.getLanguage(),
								caption.getType());

						if (dbCaption == null) {
							CaptionDao.getInstance().insert(caption);
							if (!changes.isTracked(info)) {
								changes.addUpdated(info);
							}
						} else if (caption.getCaption() != null && !caption.getCaption().equals(dbCaption.getCaption())) {
							caption.setId(dbCaption.getId());
							CaptionDao.getInstance().updateEntity(caption);
							if (!changes.isTracked(info)) {
								changes.addUpdated(info);
							}
						}
					}
				}
				LoggingUtil.debug(TAG, ".saveMedicalRecordDisscussedTopicsSection() NEW DISSCUSSED TOPIC ADDED: " + isNewTopic);
			}
		}

		return sectionPair;
	}

	/**
	 * Persist an info pair to database.
	 */
	private void persistInfoPair(Pair<List<AdditionalInfo>, List<Node>> pair) {

		// Nodes are saved first, then each info is inserted one at a time.
		MedicalRecordRepository.getInstance().saveAll(pair.second);
		for (AdditionalInfo info : pair.first) {
			AdditionalInfoDao.getInstance().insert(info);
		}
	}

	private void fillProviderInfo(List<Node> nodes) {
		// Nodes that already have both a provider ID and a client ID are left unchanged.
		for (Node node : nodes) {
			if (!StrUtils.isNullOrEmpty(node.getProviderID()) && !StrUtils.isNullOrEmpty(node.getClientID())) {
				continue;
			}
			String providerID = "";
			String clientID = "";
			// Only a positive received-data ID is looked up. A missing record leaves both IDs
			// empty.
			if (node.getReceivedDataID() > 0) {
				ReceivedData data = ReceivedDataStore.getInstance().findById(node.getReceivedDataID());
				if (data != null) {
					providerID = data.getProviderID();
					clientID = data.getClientID();
				}
			} if (StrUtils.isNullOrEmpty(providerID) || StrUtils.isNullOrEmpty(clientID)) {
				// use default registration data
				RegistrationStatus defRegistration = RegistrationBridge.getInstance().fetchDefaultRegistration();
				// This runs whether or not received data was found. If either ID is still empty,
				// both are taken from the default registration, so a node never mixes IDs from the
				// two sources.
				providerID = defRegistration.getProviderId();
				clientID = defRegistration.getClientId();
			}
			node.setProviderID(providerID);
			node.setClientID(clientID);
		}
	}

	/**
	 * Upload to server all the record changes.
	 */
	private void uploadChanges(
			Node rootNode, List<Node> nodeList, List<AdditionalInfo> infoList, List<AdditionalInfo> addedInfoList)
					throws MqttException, InterruptedException {

		// New nodes or added infos go through the content upload, linked to the root node's
		// received data.
		if (!CollectionUtils.isNullOrEmpty(nodeList) || !CollectionUtils.isNullOrEmpty(addedInfoList)) {
			UpdateMedicalRecordUploadHandler.newInstance(nodeList, addedInfoList, rootNode.getReceivedDataID())
					.sendContentToServer();
		}
		// Field and updated infos go out as a sync request with the default registration. A single
		// save can send both requests.
		if (!CollectionUtils.isNullOrEmpty(infoList)) {
			SyncDataToServerRequestHandler mr = new SyncDataToServerRequestHandler(
					null, infoList, RegistrationBridge.getInstance().fetchDefaultRegistration(), rootNode.getReceivedDataID());
			mr.prepareRequestForSending();
			mr.publishSilentlyAndPersist();
		}
	}

	/**
	 * Upload the segments of the custom medical records still in sending,
	 * marking them as not sent again once the reupload time has passed.
	 */
	void startCustomMedicalRecordUpload() {

		LoggingUtil.debug(TAG, ".startCustomMedicalRecordUploadProcess() entered");

		// Only one upload task runs at a time. A call made while one exists returns without doing
		// anything.
		if (BluePostBoxTask.containsTask("action_custom_medical_record_upload")) {
			return;
		}
		new BluePostBoxTask("action_custom_medical_record_upload", new IBackgroundExecutor() {

			@SuppressWarnings("unchecked") @Override public Object executeInBackground() throws Exception {

				boolean isSDKInForeground = checkSDKInitialization();
				if (!isSDKInForeground) {
					return null;
				}

				boolean isInternetAvailable = checkInternetAndMqttConnection();
				if (!isInternetAvailable) {
					return null;
				}

				if (throwIfUpgradeRequired()) {
					return null;
				}

				// Only custom records still in sending are considered. With none there is nothing
				// to do.
				List<Node> nodesToResend = MedicalRecordRepository.getInstance().getCustomMedicalRecordsInSending();
				if (CollectionUtils.isNullOrEmpty(nodesToResend)) {
					return null;
				}

				for (Node node : nodesToResend) {
					// A node without a timestamp detail is skipped entirely and not even uploaded.
					NodeDetail detail = NodeDetailDao.getInstance().getTimestamp(node.getId());
					if (detail == null) {
						continue;
					}
					// The reupload time has passed once timestamp plus SUBMISSION_REUPLOAD_TIME is
					// at or before now. The timestamp is then reset to now and the node's segments
					// go back to NotSent.
					if ((NumberUtils.getLongFromString(detail.getValue()) + Constants.SUBMISSION_REUPLOAD_TIME) <= System.currentTimeMillis()) {
						detail.setValue(String.valueOf(System.currentTimeMillis()));
						NodeDetailDao.getInstance().updateDetail(detail);
						SegmentDao.getInstance().updateSentStatusByGroupId(node.getNodeID(), SentStatus.NotSent);
						LoggingUtil.debug(TAG,
								".startCustomMedicalRecordUploadProcess() custom medical record with id" + node.getId() + " will be resend ");
					}

					// The upload runs for every node with a timestamp, reset or not. It gets empty
					// node and info lists, so only the stored segments are involved.
					CustomMedicalRecordUploadHandler.newInstance(
							node.getNodeID(), new ArrayList<Node>(), new ArrayList<AdditionalInfo>())
							.uploadSegmentsIfNeeded();
				}

				return null;
			}

			// The task reports nothing. Its result is ignored.
			@Override public void onReceiveResult(BluePostBoxTaskResponse result) {}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Mark the delivered custom medical record segment as sent.
	 */
	public void markSegmentSent(final int segmentId) {

		LoggingUtil.debug(TAG, ".onCustomMedicalRecordContentSegmentDelivered() entered. segment ID:" + segmentId);

		// The empty ID means these tasks are not de-duplicated; each delivery starts its own task.
		new BluePostBoxTask("", new IBackgroundExecutor() {

			@Override public Object executeInBackground() throws Exception {

				Segment segment = SegmentDao.getInstance().findSummaryById(segmentId);
				// A missing or already sent segment needs no write, so repeated deliveries of one
				// segment are harmless.
				if (segment == null || segment.isSent()) {
					// already updated
					return "";
				}

				SegmentDao.getInstance()
						.updateSentStatusById(segmentId, SentStatus.Sent);
				return "";
			}

			@Override public void onReceiveResult(BluePostBoxTaskResponse response) {}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// =================  S I N G L E T O N     P A T T E R N  =================== //

	private static class InstanceHolder {

		/**
		 * The holder class creates the instance lazily, on the first getInstance call.
		 */
		private static final MedicalRecordBridge INSTANCE = new MedicalRecordBridge();
	}

	/**
	 * The private constructor keeps getInstance as the only way to get an instance.
	 */
	private MedicalRecordBridge() {}

	/**
	 * Return thread-safe singleton instance.
	 */
	public synchronized static MedicalRecordBridge getInstance() {

		return InstanceHolder.INSTANCE;
	}

	/**
	 * Class necessary for building different lists while building the
	 * recordChanges.
	 */
	private static class RecordChanges {

		/**
		 * The lists are returned directly, and callers add to them through getAdded().addAll and
		 * getUpdated().addAll.
		 */
		private List<AdditionalInfo> added = new ArrayList<AdditionalInfo>();
		private List<AdditionalInfo> updated = new ArrayList<AdditionalInfo>();

		public List<AdditionalInfo> getAdded() {

			return added;
		}

		void addAdded(AdditionalInfo added) {

			this.added.add(added);
		}

		public List<AdditionalInfo> getUpdated() {

			return updated;
		}

		void addUpdated(AdditionalInfo updated) {

			this.updated.add(updated);
		}

		/**
		 * Membership uses AdditionalInfo's equals through List.contains, a linear scan of both
		 * lists.
		 */
		boolean isTracked(AdditionalInfo info) {

			return added.contains(info) || updated.contains(info);
		}

	}
}
