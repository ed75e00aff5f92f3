/*
 * Holds one supporting document of the photo model as a serializable bean built on
 * BaseStructureItem. It groups a status message, a barcode, its photos, metadata entries, original
 * item IDs, a custom info object, a message count and a name. The list fields start as empty
 * ArrayLists, so getters return an empty list rather than null until a setter replaces it. Setters
 * store the caller's references as given. The restructured check reads the node type inherited
 * from the base class.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SupportingDocument extends BaseStructureItem implements Serializable {

    private Message statusMessage;
    private Barcode barcode;
    /**
     * The three list fields start empty so a new document can be iterated or appended to without a
     * null check; passing null to a setter puts null back.
     */
    private List<Photo> photos = new ArrayList<>();
    private List<AdditionalInfo> metainfosList = new ArrayList<>();
    private List<String> originalItemIDs = new ArrayList<>();

    private CustomAdditionalInfo customAdditionalInfo;
    private int messagesCount;
    private String name;

    // node type 6 marks a restructured item
    public boolean isRestructured() {
        // Compares against the node type held by BaseStructureItem, so the answer follows whatever
        // value that inherited field was given.
        return getNodeType() == 6;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void setBarcode(Barcode barcode) {
        this.barcode = barcode;
    }

    public Message getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(Message statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this document's photos
     * directly.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<AdditionalInfo> getMetainfosList() {
        return metainfosList;
    }

    public void setMetainfosList(List<AdditionalInfo> metainfosList) {
        this.metainfosList = metainfosList;
    }

    public CustomAdditionalInfo getCustomAdditionalInfo() {
        return customAdditionalInfo;
    }

    public void setCustomAdditionalInfo(CustomAdditionalInfo customAdditionalInfo) {
        this.customAdditionalInfo = customAdditionalInfo;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }


    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public List<String> getOriginalItemIDs() {
        return originalItemIDs;
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to that list show through
     * this object.
     */
    public void setOriginalItemIDs(final List<String> originalItemIDs) {
        this.originalItemIDs = originalItemIDs;
    }

}
