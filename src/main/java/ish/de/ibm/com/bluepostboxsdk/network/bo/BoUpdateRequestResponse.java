/*
 * Server reply carrying registration results: access token data, client and provider IDs, a
 * registration ID, a feature list and feature status, a retry count and verification-code details.
 * Gson fills each field from the key in its annotation. The class exposes only getters, so callers
 * cannot change these values through this API, and expiry dates stay strings.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;

import java.util.List;

public class BoUpdateRequestResponse extends BoBaseResponse {

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // --------------------------------------------------
   public String getAccessTokenExpiryDate() {
      // Raw string from the reply; it is not parsed here.
      return accessTokenExpiryDate;
   }
   // -------------------------------------------------------
   public AuthenticationData getAuthenticationData() {
      // Returns the field deserialized from the accessToken key; the getter's name differs from
      // that key.
      return accessToken;
   }
   // --------------------------------------------------
   public String getClientID() {
      return clientID;
   }
   // --------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // --------------------------------------------------
    public Integer getFeatureStatus() {
        // Boxed field, so it is null when featureStatus is missing from the reply.
        return featureStatus;
    }
    // --------------------------------------------------
    public List<BoFeature> getFeatures() {
        return features;
    }
    // --------------------------------------------------
   public String getProviderID() {
      return providerID;
   }
   // --------------------------------------------------
   public int getRegistrationID() {
      // Primitive, so a missing registrationID reads as 0.
      return registrationID;
   }
   // --------------------------------------------------
   public Integer getRetriesLeftCount() {
      // The field is a primitive int boxed on return, so this never returns null; a missing count
      // reads as 0.
      return retriesLeftCount;
   }
   // --------------------------------------------------
   public String getVerificationCodeExpiryDate() {
      // Returned as the raw string from the reply, without parsing.
      return verificationCodeExpiryDate;
   }
   // --------------------------------------------------
   public String getVerificationCodeHint() {
      return verificationCodeHint;
   }
   // --------------------------------------------------

   // **************************************************
   // Private Instance Properties
   // **************************************************
   // --------------------------------------------------
   @SerializedName("accessToken")
   private AuthenticationData accessToken;
   // --------------------------------------------------
   @SerializedName("accessTokenExpiryDate")
   private String accessTokenExpiryDate;
   // --------------------------------------------------
   @SerializedName("clientID")
   private String clientID;
   // --------------------------------------------------
    @SerializedName("correlationID")
    private String correlationID;
    // --------------------------------------------------
    @SerializedName("featureStatus")
    private Integer featureStatus;
    // --------------------------------------------------
    @SerializedName("features")
    private List<BoFeature> features;
    // --------------------------------------------------
    @SerializedName("providerID")
    private String providerID;
    // --------------------------------------------------
    @SerializedName("registrationID")
    private int registrationID;
    // --------------------------------------------------
    @SerializedName("retriesLeftCount")
    private int retriesLeftCount;
    // --------------------------------------------------
    @SerializedName("verificationCodeExpiryDate")
    private String verificationCodeExpiryDate;
    // --------------------------------------------------
    @SerializedName("verificationCodeHint")
    private String verificationCodeHint;
    // --------------------------------------------------
}
