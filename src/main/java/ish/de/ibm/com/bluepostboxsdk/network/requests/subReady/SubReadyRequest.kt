package ish.de.ibm.com.bluepostboxsdk.network.requests.subReady

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSubReadyRequest
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils
import ish.de.ibm.com.bluepostboxsdk.network.utils.MandatoryFieldValidator

/**
 * Both IDs are non-null parameters, so there is no null check before use. Their content is left to
 * validateRequest.
 */
class SubReadyRequest(private val providerID: String, private val clientID: String) {
    // Needed values are: sdkVersion, appVersion, apiKey, requestType, appIdentifier, language, providerID, clientID, correlationID

    // Validates the sub Ready request
    private fun validateRequest(request: BoSubReadyRequest) {
        // Validate if all needed fields present
        MandatoryFieldValidator.validateMandatoryField(request.sdkVersion)
        MandatoryFieldValidator.validateMandatoryField(request.appVersion)
        MandatoryFieldValidator.validateMandatoryField(request.apiKey)
        // requestType has its own validator instead of the plain mandatory check. buildRequest
        // never sets it, so the initial value in BoSubReadyRequest must be accepted.
        MandatoryFieldValidator.validateRequestType(request.requestType)
        MandatoryFieldValidator.validateMandatoryField(request.appIdentifier)
        MandatoryFieldValidator.validateMandatoryField(request.language)
        MandatoryFieldValidator.validateMandatoryField(request.clientID)
        MandatoryFieldValidator.validateMandatoryField(request.providerID)
        MandatoryFieldValidator.validateMandatoryField(request.correlationID)
    }

    // Build the security HTTP values and data and returns the sub Ready request object
    fun buildRequest(): BoSubReadyRequest {
        // Create empty sub ready request
        val request = BoSubReadyRequest()

        // Add needed fields
        request.correlationID = NetworkUtils.getInstance().generateCorrelationId()
        request.providerID = providerID
        request.clientID = clientID

        // Validate if all necessary fields are existing
        validateRequest(request)

        // Return the sub ready request
        return request
    }
}
