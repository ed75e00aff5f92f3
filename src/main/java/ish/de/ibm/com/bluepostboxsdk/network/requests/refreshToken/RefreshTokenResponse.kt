package ish.de.ibm.com.bluepostboxsdk.network.requests.refreshToken

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenRequest
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The leading slash resolves /refreshToken from the host root. The reply uses the same type as
 * recoverToken.
 */
interface RefreshTokenResponse {
    // Post the security HTTP values and parameters and requests the refresh token
    @POST("/refreshToken")
    fun postRefreshTokenRequest(@Body body: BoRefreshTokenRequest): Call<BoRefreshTokenResponse>
}
