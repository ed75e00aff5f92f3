package ish.de.ibm.com.bluepostboxsdk.network.requests.accessToken

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAccessTokenRequest
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The leading slash resolves the path from the host root, dropping any base URL path. The reply
 * uses the refresh token response type.
 */
interface AccessTokenResponse {
    // Post the security HTTP values and parameters and requests the access token
    @POST("/recoverToken")
    fun postAccessTokenRequest(@Body body: BoAccessTokenRequest): Call<BoRefreshTokenResponse>
}
