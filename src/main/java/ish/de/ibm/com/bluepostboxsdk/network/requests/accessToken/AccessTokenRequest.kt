package ish.de.ibm.com.bluepostboxsdk.network.requests.accessToken

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAccessTokenRequest
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterUtils
import ish.de.ibm.com.bluepostboxsdk.network.utils.MandatoryFieldValidator

/**
 * Turns a stored registration status into a recoverToken body. It throws instead of returning a
 * partial request when the status or any mandatory field is missing.
 */
class AccessTokenRequest(private val registrationStatus: RegistrationStatus?) {
    // Needed values are: clientID, providerID, registrationDataHash of old registration

    private fun validateRegistrationStatus() {
        // Runs before buildRequest reads registrationStatus, so a missing status raises this SDK
        // error rather than a NullPointerException from the !! reads.
        if (registrationStatus == null) throw BluePostBoxError.missingDbRegistrationStatusError()
    }

    // Validates the access token request
    private fun validateRequest(request: BoAccessTokenRequest) {
        // Validate if all needed fields are present
        MandatoryFieldValidator.validateMandatoryField(request.sdkVersion)
        // sdkVersion through language are never assigned in buildRequest, so whatever
        // BoAccessTokenRequest() starts with must already pass these checks.
        MandatoryFieldValidator.validateMandatoryField(request.appVersion)
        MandatoryFieldValidator.validateMandatoryField(request.apiKey)
        MandatoryFieldValidator.validateMandatoryField(request.appIdentifier)
        MandatoryFieldValidator.validateMandatoryField(request.language)
        MandatoryFieldValidator.validateMandatoryField(request.clientID)
        MandatoryFieldValidator.validateMandatoryField(request.providerID)
        MandatoryFieldValidator.validateMandatoryField(request.registrationDataHash)
        MandatoryFieldValidator.validateMandatoryField(request.correlationID)
    }

    // Build the security HTTP values and data and returns the access token request object
    fun buildRequest(): BoAccessTokenRequest {
        // Check if dbRegistrationStatus is available
        validateRegistrationStatus()

        // Create empty access token request
        val request = BoAccessTokenRequest()

        // Add needed fields
        request.clientID = registrationStatus!!.clientId
        request.providerID = registrationStatus!!.providerId
        // The old registration data is sent only as its hash.
        request.registrationDataHash = RegisterUtils.getRegistrationDataHash(registrationStatus!!.registrationData)
        // Each built request gets a fresh correlation ID.
        request.correlationID = NetworkUtils.getInstance().generateCorrelationId()


        // Check if all necessary fields are existing
        validateRequest(request)

        // Return the access token request
        return request
    }
}
