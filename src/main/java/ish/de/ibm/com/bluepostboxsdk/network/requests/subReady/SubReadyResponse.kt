package ish.de.ibm.com.bluepostboxsdk.network.requests.subReady

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSubReadyRequest
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSubReadyResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The leading slash resolves /subReady from the host root, not from any base URL path.
 */
interface SubReadyResponse {

    // Post the security HTTP values and parameters and requests a sub Ready request
    @POST("/subReady")
    fun postSubReadyRequest(@Header("Authorization") authorization: String, @Body body: BoSubReadyRequest): Call<BoSubReadyResponse>
}
