package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SubmissionUploadHandlerTest extends BpbRig {
    @Test
    public void uploadsALargeSubmissionInSegmentsAgainADayWithoutAnswerAndTheServerJoinsThem() throws Exception {
        register();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8x8 image gives a valid JPEG; the size comes from the bytes appended next.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        photo.write(new byte[1_500_000]); // after the image's end, as a camera's trailing data
        Submission submission = SubmissionDatabase.getInstance().addPhoto(-1, -1, photo.toByteArray(),
                Attachment.AttachmentType.COLOR_STREAM, Attachment.ContentType.JPEG);
        String id = submission.getSubmissionID();

        // With this path unanswered, the segments are delivered but the submission receives no
        // answer.
        backend.unanswered.add("/data/clientData");
        try {
            Outcome<String> sent = new Outcome<>();
            BluePostBoxSDK.getInstance().photoAPI().sendSubmission(submission.getId(), false, sent.callback(SendSubmissionCallback.class));
            sent.await("send");
            await("every segment delivered and marked sent", () -> !SegmentDao.getInstance().findByGroupId(id).isEmpty()
                    && SegmentDao.getInstance().getUnsentIdsByGroupId(id).isEmpty());
        } finally {
            // Removing the path in finally lets the retry below, and any later test, get answers
            // again.
            backend.unanswered.remove("/data/clientData");
        }
        // a day later still without an answer
        Submission sending = new SubmissionRepository().getUploadSubmission(id);
        // One day and one second back makes the submission just older than a day.
        sending.setTimestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1000);
        // The edited submission is written back as a node so the changed timestamp is stored.
        NodeDatabase.getInstance().updateNode(SubmissionSupportModel.getSubmissionNodeFromSubmission(sending));

        Printed printed = new Printed();
        try (printed) {
            SdkSetupBridge.getInstance().refreshManagers();
            await("the submission sent", () -> new SubmissionRepository().getUploadSubmission(id).isSent());
        }
        // The pattern contains the submission id as the group id, so only this submission's
        // completion line matches.
        Matcher joined = Pattern.compile("segment group " + id + " complete \\((\\d+) segments\\)").matcher(printed.toString());
        // The captured output is the assertion message, shown if the group is missing or has fewer
        // than three segments.
        assertTrue(printed.toString(), joined.find() && Integer.parseInt(joined.group(1)) >= 3);
        // photo.size() is the image plus the 1,500,000 appended bytes, so the joined attachment
        // must report that total.
        assertTrue(printed.toString().contains(photo.size() + " attachment bytes"));
    }
}
