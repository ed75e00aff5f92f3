/*
 * Holds captured photo bytes in memory for the whole process, each wrapped in a ScannedDocument.
 * The in-memory scan mode adds to it and takes its count as the starting photo count.
 */
package com.galvotro.gesundheitsappsdk;

import java.util.ArrayList;
import java.util.List;

class InMemoryPhotoStore {

    private static InMemoryPhotoStore instance;
    public static InMemoryPhotoStore getInstance() {
        if (instance == null) {
            instance = new InMemoryPhotoStore();
        }
        return instance;
    }

    private List<ScannedDocument> photos;

    private InMemoryPhotoStore() {
        photos = new ArrayList<>();
    }

    public void addPhoto(byte[] photo) {
        this.photos.add(new ScannedDocument(photo));
    }

    public int countPhotos() {
        return photos.size();
    }

    /**
     * A new list replaces the old one, so a list taken earlier from getPhotos keeps its old
     * entries.
     */
    public void clearPhotos() {
        this.photos = new ArrayList<>();
    }

    public List<ScannedDocument> getPhotos() {
        return photos;
    }
}
