package ish.de.ibm.com.bluepostboxsdk.network.requests.authcode

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError
import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeRequest
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoToken
import ish.de.ibm.com.bluepostboxsdk.network.utils.MandatoryFieldValidator

/**
 * Builds a getAuthCode body from the app identifier, client ID and stored token pair. It throws if
 * authentication data is absent or a field fails validation.
 */
class AuthCodeRequest(private val appIdentifier: String, private val clientID: String, private val authenticationData: AuthenticationData?) {
    // Needed values are: appIdentifier, clientID, access token, refresh token

    private fun validateAuthenticationData() {
        // Checked first so the !! reads in buildRequest cannot throw a NullPointerException.
        if (authenticationData == null) throw BluePostBoxError.authenticationDataNotFoundException()
    }

    // Validates the auth code request
    private fun validateRequest(request: BoAuthCodeRequest) {
        // Validate if all needed fields present
        MandatoryFieldValidator.validateMandatoryField(request.appIdentifier)
        MandatoryFieldValidator.validateMandatoryField(request.clientID)
        // Both tokens are read through the nested BoToken, so request.token must be assigned
        // before validation runs.
        MandatoryFieldValidator.validateMandatoryField(request.token.access_token)
        MandatoryFieldValidator.validateMandatoryField(request.token.refresh_token)
    }

    // Build the security HTTP values and data and returns the auth code request object
    fun buildRequest(): BoAuthCodeRequest {
        // Check if the authentication data are available
        validateAuthenticationData()
        // Create empty auth code request object
        val request = BoAuthCodeRequest()

        // Add needed fields
        request.appIdentifier = appIdentifier
        request.clientID = clientID
        val accessToken = authenticationData!!.accessToken
        val refreshToken = authenticationData!!.refreshToken
        val token = BoToken(accessToken, refreshToken)

        request.token = token

        // Validate if all needed fields are available
        validateRequest(request)

        // Return the auth code request
        return request
    }
}
