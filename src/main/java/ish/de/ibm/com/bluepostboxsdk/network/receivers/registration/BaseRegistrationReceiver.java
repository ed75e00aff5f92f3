/*
 * Shared helpers for the registration receivers. They check a client key by recomputing a
 * registration hash, sort server return codes, put a registration into the waiting-for-keys state,
 * and decide whether to reconnect before a key exchange. They also decrypt the provider RSA key
 * pair and store it. ProviderKeysReceiver and RegistrationReceiver call these helpers from their
 * background tasks while they build the RegistrationStatus that they then persist.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.registration;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public abstract class BaseRegistrationReceiver extends AbstractReceiver {

	private static final String TAG = BaseRegistrationReceiver.class.getSimpleName();

	/**
	 * Recomputes the registration hash from the registration data and the already decrypted client
	 * key, then compares it with the hash the server sent. A null or empty computed hash counts as
	 * invalid even when the message hash is also empty. On a mismatch it logs the result and
	 * throws clientKeyValidityError, so callers stop before any status is saved.
	 */
	protected void checkClientKeyValidity(final byte[] clientKey, final RegistrationData registrationData, final String registrationDataHashForAppFromMessage) throws BluePostBoxError {
		final String registrationDataHashCalculated = RegisterUtils.getRegistrationDataHashForApp(registrationData, clientKey);
		boolean isValid;
		if (StrUtils.isNullOrEmpty(registrationDataHashCalculated) || (!registrationDataHashCalculated.equals(registrationDataHashForAppFromMessage))) {
			isValid = false;
		}
		else {
			isValid = true;
		}
		LoggingUtil.debug(TAG, ".checkClientKeyValidity() - client key is valid: " + isValid);
		if (!isValid) {
			throw BluePostBoxError.clientKeyValidityError();
		}
	}

	/**
	 * Returns true only for return code 110.
	 */
	protected boolean isRegistrationBadSecondStep(int returnCode) {
		return returnCode == 110;
	}

	/**
	 * Every nonzero code counts as an error except 110 and 113. For example, 112 gives true and
	 * 113 gives false.
	 */
	protected boolean isRegistrationErrorCode(final int returnCode) {
		return (returnCode != 0) && (returnCode != 110) && (returnCode != 113);
	}

	protected boolean isRegistrationRequestFailedAndNoMoreAttemptsAvailable(int returnCode) {
		return returnCode == 112;
	}

	protected boolean isRegistrationSecondStepExpired(int returnCode) {
		return returnCode == 113;
	}

	/**
	 * Saves the pending provider-keys exchange message under the status's correlation id, then
	 * changes the step in memory. It does not persist the status; the caller's later updateEntity
	 * does that.
	 */
	protected void markRegistrationAsWaitingForKeysRequest(final RegistrationStatus registrationStatus) {
		UnprocessedMessagesManager.getInstance().saveProviderKeysExchangeMessage(registrationStatus.getCorrelationId());
		registrationStatus.markAsWaitingForKeysRequest();
	}

	protected void requestSendKeysWithConnectionCheck() {
		// When secured OAuth is configured and there is no connection state, or the connection is
		// not OAuth, it only disconnects for OAuth and starts no exchange here. Otherwise it asks
		// UnprocessedMessagesManager to run the saved provider-keys exchange.
		if (BpbConfig.useSecuredOauth() && (MqttClientManager.getInstance().getConnectionState() == null || !MqttClientManager.getInstance().getConnectionState().isOAuth())) {
			LoggingUtil.debug(TAG, ".requestSendKeysWithConnectionCheck() need to switch to secure endpoints.");
			MqttManager.getInstance().disconnectForOAuth();
		}
		else {
			UnprocessedMessagesManager.getInstance().tryToPerformProviderKeysExchange();
		}
	}

	/**
	 * Decrypts the private key with keyCandidate and rebuilds both RSA keys. Any exception,
	 * whether in the private or the public key, replaces the candidate through
	 * normalizeKeyBytes(original key, current candidate, attempt index) and retries. It makes at
	 * most 63 attempts, numbered 0 to 62.
	 */
	protected void updateProviderKeys(String providerId, String clientId, String correlationId, byte[] clientKey, String publicKeyBase64, String privateKeyBase64) {

		byte[] decryptedPrivateKeyBytes = null;
		byte[] keyCandidate = clientKey;
		boolean success = false;
		int tryCount = 0;
		RSAPublicKey publicRSAKey = null;
		RSAPrivateKey privateRsaKey = null;

		while (!success && tryCount < 63) {
			try {
				// decrypt private key
				decryptedPrivateKeyBytes = CryptoManager.getInstance().decryptBytesWithKey(keyCandidate, CryptoUtil.base64Decode(privateKeyBase64));

				// convert public key and private key to its object
				final byte[] publicPkcs8Bytes = CryptoUtil.pkcs1PublicToPkcs8(CryptoUtil.base64Decode(publicKeyBase64));
				// try to convert keys to RSA keys and its bytes
				publicRSAKey = CryptoUtil.publicRsaKeyFromBytes(publicPkcs8Bytes);
				// A failed cast to RSAPrivateKey lands in the catch block like any other failure
				// and uses up one attempt.
				privateRsaKey = (RSAPrivateKey) CryptoUtil.privateKeyFromPkcs1Bytes(decryptedPrivateKeyBytes);
				success = true;

			}
			catch (Exception ex) {
				// adjust the key candidate and try again
				keyCandidate = CryptoUtil.normalizeKeyBytes(clientKey, keyCandidate, tryCount);
				tryCount++;
			}
		}

		// If all attempts fail, nothing is stored and no error reaches the caller, so the
		// registration step the caller sets afterwards does not show the failure.
		if (success) {
			KeyManager.getInstance().storeKeyPair(providerId, clientId, correlationId, publicRSAKey, privateRsaKey);
		}

	}
}
