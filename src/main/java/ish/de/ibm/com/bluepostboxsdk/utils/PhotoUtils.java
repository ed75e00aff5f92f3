/*
 * Creates, stores, reloads and regenerates thumbnails for message attachments. Images are scaled
 * into a 160x240 PNG here and PDFs are rendered by BitmapUtils. The result goes to a
 * per-attachment file, encrypted with the signing key and a given IV when the attachment is
 * encrypted. readThumbnailFromFile decrypts that file with the photo's IV, and
 * verifyIfThumbnailExistsAndGenerateIfNeeded rebuilds it when the path is known but the file is
 * gone.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PhotoUtils {

    /**
     * These are passed to getResizedBitmap as the height and width bounds that the fitted image
     * stays within.
     */
    protected final static int THUMBNAIL_HEIGHT = 240;
    protected final static int THUMBNAIL_WIDTH = 160;

    /**
     * Empty, null or undecodable content yields an empty array, never null; other content becomes
     * a PNG fitted into 160x240.
     */
    private static byte[] createThumbnail(final byte[] content) {
        byte[] thumbnail = new byte[0];
        if (content == null || content.length == 0) {
            return thumbnail;
        }

        Bitmap origImg = BitmapFactory.decodeByteArray(content, 0, content.length);
        if (origImg == null) {
            return thumbnail;
        }
        Bitmap imgThumbnail = getResizedBitmap(origImg, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH);

        // The 200000-byte size is only the starting buffer capacity; the stream grows if the PNG
        // is larger.
        ByteArrayOutputStream scaledOutStream = new ByteArrayOutputStream(200000);
        imgThumbnail.compress(Bitmap.CompressFormat.PNG, 100, scaledOutStream);
        thumbnail = scaledOutStream.toByteArray();

        return thumbnail;
    }

    public static void createThumbnailFromPhotoContent(final Attachment attachment, final byte[] content, final byte[] iv) {
        if (!attachment.isImage() && !attachment.isPDF()) {
            return;
        }
        byte[] thumbnail = null;
        if (attachment.isImage()) {
            thumbnail = createThumbnail(content);
        } else if (attachment.isPDF()) {
            thumbnail = BitmapUtils.INSTANCE.getThumbnailAsByteArrayFromPDF(content);
        }

        // The path is <attachments dir>/message_<messageID>/attachment_<id>_thumb, the same one
        // migrateThumbnailContent writes.
        String newFolderPath = StrUtils.getString(AttachmentUtils.getAttachmentsContentDirectoryPath(),
                File.separator, "message_",
                String.valueOf(attachment.getMessageID()), File.separator,
                "attachment_", attachment.getId(), "_thumb");
        // Encryption uses the caller's IV, so reading the file back requires that same IV.
        FileUtils.writeContentToFile(newFolderPath, (attachment.isEncrypted())
                ? CryptoManager.getInstance().encryptBytesWithSigningKey(thumbnail, iv) : thumbnail);
    }

    public static void createThumbnailFromPhotoContentUsingStaticIV(final Attachment attachment, final byte[] content) {
        // Uses CryptoManager's local IV in place of a per-attachment one.
        createThumbnailFromPhotoContent(attachment, content, CryptoManager.getInstance().getLocalIV());
    }

    public static Bitmap getResizedBitmap(final Bitmap bm, int newHeight, int newWidth) {
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio by taking the smaller of the two scale factors. A
        // 1600x1200 image scales by min(160/1600, 240/1200) = 0.1 to 160x120, and small images are
        // enlarged the same way.
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    public static void migrateThumbnailContent(final Attachment attachment, final byte[] content) {
        if (!attachment.isImage()) {
            return;
        }

        final String newFolderPath = StrUtils.getString(
                AttachmentUtils.getAttachmentsContentDirectoryPath(),
                File.separator, "message_",
                String.valueOf(attachment.getMessageID()), File.separator, "attachment_",
                attachment.getId(), "_thumb");

        // The content is written as given, with no encryption step, and only for images.
        FileUtils.writeContentToFile(newFolderPath, content);
    }

    public static void readThumbnailFromFile(Photo photo) {
        if (StrUtils.isNullOrEmpty(photo.getThumbnailPath())) {
            return;
        }

        // Decryption always uses the signing key, matching files written for encrypted
        // attachments; a null result stops before decoding.
        byte[] thumbnail = CryptoManager.getInstance().decryptBytesWithSigningKey(FileUtils.getContentFromFile(photo.getThumbnailPath()), photo.getIVForDecryption());

        if (thumbnail == null) {
            return;
        }

        photo.setThumbnail(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
    }

    public static void verifyIfThumbnailExistsAndGenerateIfNeeded(Photo photo) {
        if (!StrUtils.isNullOrEmpty(photo.getThumbnailPath())) {
            if (!new File(photo.getThumbnailPath()).exists()) {
                //Thumbnail does not exist. Generate it now from photo.
            	createThumbnailFromPhotoContent(photo.getAttachment(),
						photo.getAttachment().readContentFromPath(),
						photo.getIVForDecryption());
            }
        }
    }
}
