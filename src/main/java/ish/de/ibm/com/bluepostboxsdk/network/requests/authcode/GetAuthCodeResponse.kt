package ish.de.ibm.com.bluepostboxsdk.network.requests.authcode

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeRequest
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The leading slash resolves /getAuthCode from the host root, not from any base URL path.
 */
interface GetAuthCodeResponse {
    // Post the auth code request - to get an auth code
    @POST("/getAuthCode")
    fun postAuthCodeRequest(@Body body: BoAuthCodeRequest): Call<BoAuthCodeResponse>
}
