/*
 * Names the reply topics that TopicFactory.getTopic can return. ChangeAppIdentifierResponse has no
 * case there and reaches it through the default branch.
 */
package ish.de.ibm.com.bluepostboxsdk.network.topics;

public enum TopicType {
    DeactivateAppResponse,
    ProvidersResponse, ProviderInfo, ProviderKeysResponse, RegisterResponse, VerifyRegistrationResponse,
    ResendVerificationCodeResponse, DeregisterResponse, GetLanguagesResponse, SynchronizeResponse,
    ChangeAppIdentifierResponse,
    MigrationResponse, SyncStructureResponse, DeleteDataResponse, ConfirmDataResponse,ArchiveDataResponse, SyncDataToServerResponse
}
