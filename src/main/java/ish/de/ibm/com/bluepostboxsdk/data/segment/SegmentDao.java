/*
 * Reads and writes message segments in the Segment table through GenericDao. Each lookup pairs a
 * query object with one of several cursor mappers (id, summary or content), and the choice decides
 * what the returned Segment objects carry. insert rejects a segment whose group id and sequence
 * already exist. Status updates, group deletes and counts go through dedicated statement classes.
 * Methods that modify rows or test completeness are synchronized on the instance they are called
 * on. One shared instance is created by the holder class; the protected constructor lets
 * SegmentUnifier extend this class.
 */
package ish.de.ibm.com.bluepostboxsdk.data.segment;

import ish.de.ibm.com.bluepostboxsdk.segment.cursor.SegmentContentCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.segment.cursor.SegmentCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.segment.cursor.SegmentIdCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.segment.cursor.SegmentSummaryCursorMapper;
import ish.de.ibm.com.bluepostboxsdk.segment.query.GroupContentQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.GroupIdsSegmentQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.GroupSegmentIdQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.GroupSegmentsOrderedQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.LatestSegmentIdQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.SegmentKeyQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.SegmentSequenceQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.SegmentStatusUpdate;
import ish.de.ibm.com.bluepostboxsdk.segment.query.TopicSegmentsOrderedQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.TopicsSegmentQuery;
import ish.de.ibm.com.bluepostboxsdk.segment.query.UnsentSegmentIdQuery;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;
import ish.de.ibm.com.bluepostboxsdk.db.selection.RowByIdSelection;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DAO for data access to segments in the database
 */

public class SegmentDao extends GenericDao<Segment> {


    /**
     * Protected rather than private so SegmentUnifier can subclass it. A SegmentUnifier is a
     * separate object with its own monitor.
     */
    protected SegmentDao() {
        super(new SegmentCursorMapper());
    }


    public static SegmentDao getInstance() {
        return SegmentDao.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final SegmentDao INSTANCE = new SegmentDao();
    }


    /**
     * Synchronized so that no other synchronized call on this instance can insert the same segment
     * between the existence check and the insert.
     */
    public synchronized long insert(Segment segment) {
        // A duplicate means the same group id and segment sequence. Inserting group "g1" sequence
        // 2 twice returns -1 the second time and leaves the table unchanged.
        if (this.existsBySequence(segment)) {
            LoggingUtil.error(tag, " segment not inserted, it already exists");

            return -1L;
        }

        return super.insert(segment);
    }


    public List<Segment> findByTopics(List<String> topics) {
        return query(new TopicsSegmentQuery(topics), new SegmentSummaryCursorMapper());
    }

    public Segment findSummaryById(int id) {
        // Selects the row by its id from this DAO's table and maps it with the summary mapper.
        RowByIdSelection statement = new RowByIdSelection(getTableName(), id);
        return queryOne(statement, new SegmentSummaryCursorMapper());
    }


    public synchronized void updateSentStatusById(int id, SentStatus state) {
        // The int overload of SegmentStatusUpdate targets one row; the String overload below
        // targets every row of a group.
        execute(new SegmentStatusUpdate(id, state));
    }

    public synchronized void updateSentStatusByGroupId(String gid, SentStatus state) {
        execute(new SegmentStatusUpdate(gid, state));
    }

    public boolean existsForSegment(String topic, String checkSum, String clientID, String providerId) {
        // True when at least one row matches all four values: topic, checksum, client id and
        // provider id.
        return countRows(new SegmentKeyQuery(topic, checkSum, clientID, providerId)) > 0;
    }


    public int deleteLatestByGroupId(String groupId) {
        // Returns the row count reported by deleteWhere for the condition LatestSegmentIdQuery
        // builds.
        return deleteWhere(new LatestSegmentIdQuery(groupId));

    }

    public Segment getById(int id) {
        return findById(id);
    }


    @Override
    protected String getTableName() {
        return "Segment";
    }

    /**
     * Package-private helper for insert. It reads only through the id mapper, since only a row's
     * presence matters.
     */
    boolean existsBySequence(Segment newSegment) {
        Segment segment = queryOne(new SegmentSequenceQuery(newSegment.getGroupID(), newSegment.getSegmentSequence()), new SegmentIdCursorMapper());
        return segment != null;
    }


    public boolean hasSegmentsForGroupIds(List<String> idList) {
        return countByGroupIds(idList) > 0;
    }

    public int deleteByGroupId(String groupId) {
        return deleteWhere(new GroupSegmentIdQuery(groupId));

    }

    public int countByGroupIds(List<String> groupIdList) {

        // Returns the scalar the GroupIdsSegmentQuery yields for the given list of group ids.
        return queryScalar(new GroupIdsSegmentQuery(groupIdList));

    }

    public List<Integer> getUnsentIdsByGroupId(String gID) {
        List<Integer> result = new ArrayList<>();
        // The id mapper is enough here, because only each segment's id is kept; the loop unboxes
        // those ids into the result list.
        List<Segment> list = query(new UnsentSegmentIdQuery(gID), new SegmentIdCursorMapper());
        for (Segment segment : list) {
            int id = segment.getId();
            result.add(id);
        }
        return result;
    }


    public List<Segment> findByGroupId(String gID) {
        return query(new GroupSegmentsOrderedQuery(gID), new SegmentSummaryCursorMapper());
    }

    /**
     * Package-private. Unlike findByGroupId, it maps rows with the content mapper; SegmentUnifier
     * uses it to reassemble a group's data.
     */
    List<Segment> findByGroupIdOrdered(String gID) {
        return query(new GroupContentQuery(gID), new SegmentContentCursorMapper());
    }


    public List<Segment> findByTopic(String topic) {
        return query(new TopicSegmentsOrderedQuery(topic), new SegmentSummaryCursorMapper());
    }

    public boolean hasSegmentsForTopic(String topic) {
        // Loads the whole summary list for the topic and reports whether it holds at least one
        // segment.
        return findByTopic(topic).size() > 0;
    }

    /**
     * A group is complete when its last segment is flagged as last and its sequence equals the segment count.
     */
    public synchronized boolean isComplete(String groupId) {
        // The final element is taken as the last segment, so the query's row order decides which
        // segment is checked.
        List<Segment> segments = query(new GroupSegmentsOrderedQuery(groupId), new SegmentSummaryCursorMapper());

        // An empty group throws IndexOutOfBoundsException here, so the group must have at least
        // one segment.
        Segment lastSegment = segments.get(segments.size() - 1);
        int lastSegmentSequence = lastSegment.getSegmentSequence();

        int size = segments.size();

        // Example: sequences 1, 2, 3 with the third flagged last give 3 == 3 and true. If sequence
        // 2 is missing, two rows remain, 3 != 2, and the result is false.
        return lastSegmentSequence == size && lastSegment.isLastSegment();

    }

    public boolean hasSegmentsForGroupId(String groupId) {
        // Wraps the single group id in a one-element list for countByGroupIds.
        return countByGroupIds(Arrays.asList(new String[]{groupId})) > 0;
    }
}
