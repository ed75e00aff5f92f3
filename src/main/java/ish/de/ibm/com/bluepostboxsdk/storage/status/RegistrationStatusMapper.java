/*
 * Converts RegistrationStatus objects to and from rows of the ProviderRegistrationStatus table.
 * toContentValues writes plain columns directly. It stores the registration data, verification
 * data and verification-code hint encrypted with CryptoManager's local key, the first two as JSON
 * from Gson. fromCursor reverses this, decrypting and parsing those three values and reading the
 * rest column by column. The Object-typed toContentValues and read let the generic DAO use the
 * mapper without knowing the type.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.status;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RegistrationStatusMapper extends EntityMapper implements ProviderRegistrationStatusContract {

  private static final String TAG = RegistrationStatusMapper.class.getSimpleName();

  public ContentValues toContentValues (RegistrationStatus v) {

    ContentValues mValues = new ContentValues();

    mValues.put("providerID", v.getProviderId());
    mValues.put("clientId", v.getClientId());
    // A null step throws NullPointerException here, so every status needs a step before it is
    // written.
    mValues.put("registrationStep", v.getRegistrationStep().toString());
    // fromCursor reads this column as text and treats "1", or "true" in any letter case, as true.
    mValues.put("requiresTwoStepRegistration", v.isTwoStepRegistration());
    mValues.put("clientKey", v.getClientKey());
    mValues.put("registrationCorelationID", v.getCorrelationId());
    mValues.put("registrationID", v.getRegistrationId());
    mValues.put("templateID", v.getTemplateId());
    mValues.put("returnCode", v.getReturnCode());
    mValues.put("returnMessage", v.getReturnMessage());
    mValues.put("date", v.getDate());
    mValues.put("startedDate", v.getStartedDate());
    mValues.put("availableRetries", v.getNrAvailableRetries());
    mValues.put("retriesLeftCount", v.getRetriesLeftCount());
    mValues.put("verificationCodeExpiryDate", v.getVerificationCodeExpiryDate());

    // Gson writes a null RegistrationData as the text null, which fromJson in fromCursor turns
    // back into null after decryption.
    String registrationData = new Gson().toJson(v.getRegistrationData());
    registrationData = CryptoManager.getInstance().encryptWithLocalKey(registrationData);
    mValues.put("registrationData", registrationData);

    String verificationData = new Gson().toJson(v.getVerificationData());
    verificationData = CryptoManager.getInstance().encryptWithLocalKey(verificationData);
    mValues.put("verificationCode", verificationData);

    // The hint is encrypted as plain text without JSON, matching the plain decryptString call in
    // fromCursor.
    String verificationCodeHint = CryptoManager.getInstance().encryptWithLocalKey(v.getVerificationCodeHint());
    mValues.put("verificationCodeHint", verificationCodeHint);

    mValues.put("waitingForSecondStepTimestamp", v.getWaitingForSecondStepTimestamp());
    mValues.put("deregistrationCorrelationID", v.getDeregisterCorrelationId());
    mValues.put("featureStatus", v.getFeatureStatus());
    mValues.put("isStartedWithNewRegistrationFlow", v.isStartedWithNewFlow());

    return mValues;
  }

  /**
   * The cast means any object other than a RegistrationStatus throws ClassCastException.
   */
  @Override
  public ContentValues toContentValues (Object o) {

    return toContentValues((RegistrationStatus) o);
  }

  /**
   * The cursor must sit on a row holding every column named below; getColumnIndexOrThrow throws
   * IllegalArgumentException for any column that is missing.
   */
  public RegistrationStatus fromCursor (Cursor cursor) {

    RegistrationStatus data = new RegistrationStatus();

    int rowID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    String providerID = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
    String clientID = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
    // The step is kept as the enum constant's text. valueOf throws IllegalArgumentException for
    // text that matches no constant, and NullPointerException for a null column, so such a row
    // cannot be mapped.
    RegistrationStatus.REGISTRATION_STATUS_STEP registrationStep = RegistrationStatus.REGISTRATION_STATUS_STEP.valueOf(
        cursor.getString(cursor.getColumnIndexOrThrow("registrationStep")));
    String twoStepRegistrationText = cursor.getString(cursor.getColumnIndexOrThrow("requiresTwoStepRegistration"));
    // A null value or any other text, such as 0 or yes, gives false.
    boolean isTwoStepRegistration = "1".equals(twoStepRegistrationText)
        || Boolean.parseBoolean(twoStepRegistrationText);
    String communicationKey = cursor.getString(cursor.getColumnIndexOrThrow("clientKey"));
    String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("registrationCorelationID"));
    int registrationId = cursor.getInt(cursor.getColumnIndexOrThrow("registrationID"));
    int templateId = cursor.getInt(cursor.getColumnIndexOrThrow("templateID"));
    String encryptedRegistrationData = cursor.getString(cursor.getColumnIndexOrThrow("registrationData"));
    String returnMessage = cursor.getString(cursor.getColumnIndexOrThrow("returnMessage"));
    int returnCode = cursor.getInt(cursor.getColumnIndexOrThrow("returnCode"));
    long date = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("date")));
    long startedDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("startedDate")));
    int availableRetries = cursor.getInt(cursor.getColumnIndexOrThrow("availableRetries"));
    String encryptedVerificationCode = cursor.getString(cursor.getColumnIndexOrThrow("verificationCode"));
    String encryptedVerificationCodeHint = cursor.getString(cursor.getColumnIndexOrThrow("verificationCodeHint"));
    long expirationDate = NumberUtils.getLongFromString(
        cursor.getString(cursor.getColumnIndexOrThrow("verificationCodeExpiryDate")));

    // Read as text so that an empty or null column leaves the count null, keeping unset apart from
    // a stored 0. Otherwise NumberUtils parses it, so "3" becomes 3.
    String retriesLeftCountString = cursor.getString(cursor.getColumnIndexOrThrow("retriesLeftCount"));
    Integer countLeft = null;
    if (!StrUtils.isNullOrEmpty(retriesLeftCountString)) {
      countLeft = NumberUtils.getIntFromString(retriesLeftCountString);
    }
    long waitingForSecondStepTimestamp = NumberUtils
        .getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("waitingForSecondStepTimestamp")));
    String deregisterCorrelationId = cursor.getString(cursor.getColumnIndexOrThrow("deregistrationCorrelationID"));
    int featureFlags = cursor.getInt(cursor.getColumnIndexOrThrow("featureStatus"));
    // Only the integer 1 counts as true here, so 2 gives false, unlike the text parse used for
    // requiresTwoStepRegistration.
    boolean isStartedWithNewFlow =
        cursor.getInt(cursor.getColumnIndexOrThrow("isStartedWithNewRegistrationFlow")) == 1;

    data.setId(rowID);
    data.setProviderId(providerID);
    data.setClientId(clientID);
    data.setRegistrationStep(registrationStep);
    data.seIsTwoStepRegistration(isTwoStepRegistration);
    data.setCorrelationId(correlationId);
    data.setRegistrationId(registrationId);
    data.setTemplateId(templateId);
    data.setReturnMessage(returnMessage);
    data.setReturnCode(returnCode);
    data.setDate(date);
    data.setStartedDate(startedDate);
    data.setNrAvailableRetries(availableRetries);
    data.setRetriesLeftCount(countLeft);
    data.setVerificationCodeExpiryDate(expirationDate);
    data.setClientKey(communicationKey);
    data.setFeatureStatus(featureFlags);
    data.setStartedWithNewFlow(isStartedWithNewFlow);

    // The three values are decrypted in order, and the first two are set only after both JSON
    // values parse. A failure in the first two leaves all three unset, while a failure on the hint
    // leaves just the hint unset. Either way the error is logged and the status is still returned.
    try {
      String registrationDataClear = CryptoManager.getInstance().decryptString(encryptedRegistrationData);
      RegistrationData registrationData = new Gson().fromJson(registrationDataClear, RegistrationData.class);

      String verificationData = CryptoManager.getInstance().decryptString(encryptedVerificationCode);
      RegistrationData verificationCode = new Gson().fromJson(verificationData, RegistrationData.class);

      data.setRegistrationData(registrationData);
      data.setVerificationData(verificationCode);
      data.setVerificationCodeHint(CryptoManager.getInstance().decryptString(encryptedVerificationCodeHint));
    } catch (BluePostBoxError | JsonSyntaxException e) {
      LoggingUtil.error(TAG, ".mapCursorToObject() error when decrypting registration data " + e.toString());
    }


    // The override changes only the returned object; the step stored in the row stays as it was.
    if (data.isSecondStepExpired()) {

      data.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.SecondStepExpired);
    }

    data.setWaitingForSecondStepTimestamp(waitingForSecondStepTimestamp);
    data.setDeregisterCorrelationId(deregisterCorrelationId);

    return data;
  }

  /**
   * Generic entry point for the DAO; returns the same object as fromCursor.
   */
  @Override
  public Object read (Cursor cursor) {

    return this.fromCursor(cursor);
  }
}
