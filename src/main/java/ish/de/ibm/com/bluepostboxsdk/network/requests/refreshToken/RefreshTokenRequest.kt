package ish.de.ibm.com.bluepostboxsdk.network.requests.refreshToken

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenRequest
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils
import ish.de.ibm.com.bluepostboxsdk.network.utils.MandatoryFieldValidator

/**
 * Builds a refreshToken body from stored authentication data. Only the refresh token and a new
 * correlation ID are set here.
 */
class RefreshTokenRequest (
        private val authenticationData: AuthenticationData?
) {
    // Needed values are: sdkVersion, app version, apiKey, appIdentifier, language, refreshToken, correlationID

    private fun validateAuthenticationData() {
        // Runs before the !! read, so absent data raises the SDK error instead of a
        // NullPointerException.
        if (authenticationData == null) throw BluePostBoxError.authenticationDataNotFoundException()
    }

    // Validates the refresh token request
    private fun validateRequest(request: BoRefreshTokenRequest) {
        // Validate if all needed fields present
        MandatoryFieldValidator.validateMandatoryField(request.sdkVersion)
        // sdkVersion, appVersion, apiKey, appIdentifier and language are not assigned in
        // buildRequest. BoRefreshTokenRequest() must already hold values that pass.
        MandatoryFieldValidator.validateMandatoryField(request.appVersion)
        MandatoryFieldValidator.validateMandatoryField(request.apiKey)
        MandatoryFieldValidator.validateMandatoryField(request.appIdentifier)
        MandatoryFieldValidator.validateMandatoryField(request.language)
        MandatoryFieldValidator.validateMandatoryField(request.refreshToken)
        MandatoryFieldValidator.validateMandatoryField(request.correlationID)
    }

    // Build the security HTTP values and data and returns the refresh token request object
    fun buildRequest(): BoRefreshTokenRequest {
        // Check if the authentication data are available
        validateAuthenticationData()
        // Create empty refresh token request object
        val request = BoRefreshTokenRequest()

        // Add needed fields
        request.correlationID = NetworkUtils.getInstance().generateCorrelationId()
        // Only the refresh token is sent; the stored access token is left out.
        request.refreshToken = authenticationData!!.refreshToken

        // Validate if all necessary fields are existing
        validateRequest(request)

        // Return the refresh token request
        return request
    }
}
