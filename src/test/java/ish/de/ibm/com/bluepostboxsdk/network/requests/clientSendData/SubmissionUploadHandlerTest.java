package ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SendSubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.client.photo.SubmissionCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionManager2;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SubmissionUploadHandlerTest extends BpbRig {
    @Test
    public void uploadsALargeSubmissionInSegmentsThatTheServerJoins() throws Exception {
        register();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        photo.write(new byte[1_500_000]); // after the image's end, as a camera's trailing data
        Submission submission = SubmissionManager2.getInstance6().addPhoto(-1, -1, photo.toByteArray(),
                Attachment.AttachmentType.COLOR_STREAM, Attachment.ContentType.JPEG);

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                console.println(line);
                super.println(line);
            }
        });
        int[] delivered = new int[1];
        BluePostBoxSDK.getInstance().photoAPI().registerUploadCallback(submission.getId(), new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> response) {
                delivered[0] = Math.max(delivered[0], response.getBody().getUploadedSegmentsCount());
            }

            @Override
            public void onFailure(BluePostBoxError error) {
            }
        });
        try {
            Outcome<String> sent = new Outcome<>();
            BluePostBoxSDK.getInstance().photoAPI().sendSubmission(submission.getId(), false, sent.callback(SendSubmissionCallback.class));
            sent.await("send");
            await("the submission sent", () -> new SubmissionRepository().getUploadSubmission(submission.getSubmissionID()).isSent());
        } finally {
            System.setOut(console);
        }
        Matcher joined = Pattern.compile("segment group \\S+ complete \\((\\d+) segments\\)").matcher(printed.toString());
        assertTrue(printed.toString(), joined.find() && Integer.parseInt(joined.group(1)) >= 3);
        assertTrue(printed.toString().contains(photo.size() + " attachment bytes"));
        // each delivered segment was marked sent: the progress counts segments less those unsent, plus one
        assertEquals(Integer.parseInt(joined.group(1)) + 1, delivered[0]);
    }
}
