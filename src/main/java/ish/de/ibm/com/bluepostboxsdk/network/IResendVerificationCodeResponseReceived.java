package ish.de.ibm.com.bluepostboxsdk.network;

/**
 * Receives the server's answer to a resend-verification-code request.
 */
public interface IResendVerificationCodeResponseReceived<T> {
    void onResendVerificationCodeResponseReceived(Object response);
}
