package com.talratia.tas;

/**
 * Stand-in for the TAS library's client info, which identifies the app that initialises TAS.
 */
public class TAS_CLIENT_INFO {
  private String clientId;
  private String clientKey;
  private String comment;
  private String vendorId;

  public TAS_CLIENT_INFO(String clientId, String clientKey, String comment, String vendorId) {
    this.clientId = clientId;
    this.clientKey = clientKey;
    this.comment = comment;
    this.vendorId = vendorId;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientKey() {
    return clientKey;
  }

  public String getComment() {
    return comment;
  }

  public String getVendorId() {
    return vendorId;
  }
}
