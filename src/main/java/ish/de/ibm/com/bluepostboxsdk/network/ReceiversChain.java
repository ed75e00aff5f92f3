/*
 * Builds a singly linked chain of message receivers once and hands its head to callers. The
 * private constructor wires every receiver together through setNextProcessor calls. The holder
 * class defers that construction until getInstance is first called. This class never rebuilds or
 * relinks the chain afterwards, so every caller of getReceiversChain gets the same head object and
 * the same fixed order of 25 linked receivers.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.network.receivers.MigrationResponseReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.archiveData.ArchiveDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.confirmData.ConfirmDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.AttachmentReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.ChangeAppIdentifierReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.ClientSendDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.DeleteDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.RestoreArchiveDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.SendDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.ServerDataListReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.deactivateApp.DeactivateAppReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.language.LanguagesReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.provider.ProviderInfoReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.provider.ProvidersReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.registration.DeregisterReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.registration.ProviderKeysReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.registration.RegistrationReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.registration.ResendVerificationCodeReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.registration.VerifyRegistrationReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.sync.SyncDataToServerReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.sync.SyncFromServerReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.sync.SyncStructureReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.sync.SynchronizeReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.webauthorization.WebAuthorizationReceiver;

public class ReceiversChain {

    /**
     * Head of the chain; its successors are reachable only through the next-processor links set in
     * buildReceiversChain, so this field is the single entry point handed out.
     */
    private AbstractReceiver receiversChain;


    /**
     * Holder of the singleton instance
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialised, which the JVM does once and
         * thread-safely, so concurrent first calls to getInstance still build a single chain.
         */
        private static final ReceiversChain instance = new ReceiversChain();
    }

    /**
     * Private, so the holder's instance is the only one; building here means the chain is fully
     * linked before getInstance can return it.
     */
    private ReceiversChain(){
        buildReceiversChain();
    }

    /**
     * building Chain that contains all receivers
     */
    private void buildReceiversChain(){
        // The head is its own ProvidersReceiver instance, distinct from the providersReceiver
        // local created next, so the chain starts with two ProvidersReceiver objects in a row.
        receiversChain = new ProvidersReceiver();
        // Each receiver is created unlinked; the order of these declarations does not decide chain
        // order, only the setNextProcessor calls below do.
        AbstractReceiver providersReceiver = new ProvidersReceiver();
        AbstractReceiver providerInfoReceiver = new ProviderInfoReceiver();
        AbstractReceiver languagesReceiver = new LanguagesReceiver();
        AbstractReceiver registrationReceiver = new RegistrationReceiver();
        AbstractReceiver providerKeysReceiver = new ProviderKeysReceiver();
        AbstractReceiver verifyRegistrationReceiver = new VerifyRegistrationReceiver();
        AbstractReceiver resendVerificationCodeReceiver = new ResendVerificationCodeReceiver();
        AbstractReceiver deregisterReceiver = new DeregisterReceiver();
        AbstractReceiver sendDataReceiver = new SendDataReceiver();
        AbstractReceiver restoreArchiveDataReceiver = new RestoreArchiveDataReceiver();
        AbstractReceiver syncFromServerReceiver = new SyncFromServerReceiver();
        AbstractReceiver attachmentReceiver = new AttachmentReceiver();
        AbstractReceiver serverDataListReceiver = new ServerDataListReceiver();
        AbstractReceiver webAuthorizationReceiver = new WebAuthorizationReceiver();
        AbstractReceiver synchronizeReceiver = new SynchronizeReceiver();
        AbstractReceiver clientSendDataReceiver = new ClientSendDataReceiver();

        AbstractReceiver changeAppIdentifierReceiver = new ChangeAppIdentifierReceiver();

        AbstractReceiver migrationResponseReceiver = new MigrationResponseReceiver();

        AbstractReceiver syncStructureReceiver = new SyncStructureReceiver();
        AbstractReceiver deactivateAppReceiver = new DeactivateAppReceiver();
        AbstractReceiver deleteDataReceiver = new DeleteDataReceiver();
        AbstractReceiver syncDataToServerReceiver = new SyncDataToServerReceiver();
        AbstractReceiver confirmDataReceiver = new ConfirmDataReceiver();
        AbstractReceiver archiveDataReceiver = new ArchiveDataReceiver();


        // Build receiversChain of rules.

        // provider and language receivers
        receiversChain.setNextProcessor(providersReceiver);
        providersReceiver.setNextProcessor(providerInfoReceiver);
        providerInfoReceiver.setNextProcessor(languagesReceiver);


        // registration process chained receivers
        languagesReceiver.setNextProcessor(registrationReceiver);
        registrationReceiver.setNextProcessor(providerKeysReceiver);
        providerKeysReceiver.setNextProcessor(verifyRegistrationReceiver);
        verifyRegistrationReceiver.setNextProcessor(resendVerificationCodeReceiver);
        resendVerificationCodeReceiver.setNextProcessor(deregisterReceiver);
        // The registration group ends by linking into sendDataReceiver, which joins it to the
        // communication group.
        deregisterReceiver.setNextProcessor(sendDataReceiver);

        // Communication receivers
        sendDataReceiver.setNextProcessor(restoreArchiveDataReceiver);
        restoreArchiveDataReceiver.setNextProcessor(syncFromServerReceiver);
        syncFromServerReceiver.setNextProcessor(attachmentReceiver);
        attachmentReceiver.setNextProcessor(serverDataListReceiver);
        serverDataListReceiver.setNextProcessor(webAuthorizationReceiver);
        webAuthorizationReceiver.setNextProcessor(synchronizeReceiver);
        synchronizeReceiver.setNextProcessor(clientSendDataReceiver);
        clientSendDataReceiver.setNextProcessor(changeAppIdentifierReceiver);

        // delete data message chained receivers
        changeAppIdentifierReceiver.setNextProcessor(deleteDataReceiver);

        // deleteDataReceiver is declared near the end but linked here, between
        // changeAppIdentifierReceiver and migrationResponseReceiver, so it sits well before
        // deactivateAppReceiver in the chain.
        deleteDataReceiver.setNextProcessor(migrationResponseReceiver);

        // synch structure receiver
        migrationResponseReceiver.setNextProcessor(syncStructureReceiver);
        // syncStructureReceiver is followed by deactivateAppReceiver, which the next link connects
        // to syncDataToServerReceiver.
        syncStructureReceiver.setNextProcessor(deactivateAppReceiver);

        // deactivate receiver
        deactivateAppReceiver.setNextProcessor(syncDataToServerReceiver);

        syncDataToServerReceiver.setNextProcessor(confirmDataReceiver);
        // archiveDataReceiver gets no successor and is the tail: counting from the head through
        // providersReceiver to here gives 25 objects, and a new receiver must be linked after this
        // one or spliced between two existing links, or it cannot be reached from the head.
        confirmDataReceiver.setNextProcessor(archiveDataReceiver);
    }

    /**
     * The first call loads SingletonHolder, which runs the constructor and so buildReceiversChain;
     * later calls return that same object.
     */
    public static ReceiversChain getInstance(){
        return SingletonHolder.instance;
    }

    /**
     *
     * @return receiversChain
     * @see AbstractReceiver
     */
    public AbstractReceiver getReceiversChain() {
        // Returns the shared head object itself rather than a copy, so any state held by these
        // receivers is shared by every caller.
        return receiversChain;
    }


}
