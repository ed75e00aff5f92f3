/*
 * Represents one table row with a title, an optional date, a node index and text cells, ordered by
 * compareTo.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableRowItem implements Comparable<TableRowItem> {
    private String id;
    private String title;
    private Date date;
    private int index;
    /**
     * Starts empty, so addItem needs no null check; getItems returns this same list.
     */
    private List<SectionSimpleTextField> items = new ArrayList<>();

    public void addItem(SectionSimpleTextField item) {
        items.add(item);
    }

    @Override
    public int compareTo(TableRowItem another) {
        // Rows with a date sort before rows without one. Two dates compare in reverse, so the
        // later date comes first.
        int dateDiff = 0;
        if (another.getDate() == null && date != null) {
            dateDiff = -1;
        } else if (date == null && another.getDate() != null) {
            dateDiff = 1;
        }
        if (another.getDate() != null && date != null) {
            dateDiff = another.getDate().compareTo(date);
        }
        // Ties, including two undated rows, fall back to ascending index: index 3 against 5 gives
        // -1, so 3 comes first.
        return dateDiff == 0 ? Integer.valueOf(index).compareTo(another.getIndex()) : dateDiff;
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public List<SectionSimpleTextField> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
