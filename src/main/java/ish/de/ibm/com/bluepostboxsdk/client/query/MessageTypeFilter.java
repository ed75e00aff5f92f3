/*
 * Wraps a list of Integer message type codes; the list reference is stored and returned as given.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import java.util.List;

public class MessageTypeFilter
{
    private List<Integer> selectedTypes;

    public MessageTypeFilter(List<Integer> selectedTypes)
    {
        this.selectedTypes = selectedTypes;
    }

    public List<Integer> getSelectedTypes()
    {
        return this.selectedTypes;
    }
}
