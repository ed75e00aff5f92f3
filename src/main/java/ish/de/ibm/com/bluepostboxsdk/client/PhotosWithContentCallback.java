package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;

import java.util.List;

/**
 * Callback interface used to handle a list of photo objects with content
 */
public interface PhotosWithContentCallback extends BaseBluePostBoxCallback<List<Photo>> {
}
