/*
 * Rebuilds one message from a group's stored segments. unifyByGroupId loads the group through the
 * inherited findByGroupIdOrdered. unify then Base64-decodes each non-empty segment in list order,
 * joins the bytes and reads the whole as UTF-8 text. The topic is taken from the first segment
 * whose data is non-empty and whose topic is non-empty. The result is returned as an
 * UnprocessedMessage.
 */
package ish.de.ibm.com.bluepostboxsdk.data.segment;

import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class SegmentUnifier extends SegmentDao {

    private SegmentUnifier() {
    }

    public static SegmentUnifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final SegmentUnifier INSTANCE = new SegmentUnifier();

    }

    private UnprocessedMessage unify(List<Segment> segments) {

        UnprocessedMessage unprocessedMessage = new UnprocessedMessage();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String messageStr = null;
        String topic = null;
        int size = 0;
        try {
            // Bytes are joined before decoding as text, so a UTF-8 character split across two
            // segments is rebuilt intact.
            for (Segment segment : segments) {
                String unprocessed = segment.getSegmentData();
                if (!StrUtils.isNullOrEmpty(unprocessed)) {
                    byte[] data = CryptoUtil.base64Decode(unprocessed);
                    outputStream.write(data);
                    // Only the first non-empty topic is kept; later segments cannot overwrite it.
                    if (StrUtils.isNullOrEmpty(topic)) {
                        topic = segment.getTopic();
                    }
                }
            }
            outputStream.flush();
            size = outputStream.size();
            // With no decoded bytes the message stays null rather than an empty string.
            if (size > 0) {
                messageStr = new String(outputStream.toByteArray(), "UTF-8");
            }
            unprocessedMessage.setMessage(messageStr);
            unprocessedMessage.setTopic(topic);
            LoggingUtil.debug(tag, " unifySegmentsByGroupID completed;size " + size);

        } catch (IOException e) {
            LoggingUtil.error(tag, e.getMessage());
        } finally {
            try {
                outputStream.close();
            } catch (IOException ex) {
                LoggingUtil.error(tag, ex.getMessage());
            }
        }
        return unprocessedMessage;
    }

    public UnprocessedMessage unifyByGroupId(String gid) {
        List<Segment> segments = findByGroupIdOrdered(gid);
        UnprocessedMessage processedMessage = unify(segments);
        return processedMessage;
    }


}
