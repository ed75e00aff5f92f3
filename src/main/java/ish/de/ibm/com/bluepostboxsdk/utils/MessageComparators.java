/*
 * Supplies comparators for sorting Message lists by sent date alone, or by message type, read
 * state or provider display name. Each of the last three falls back to sent date, so messages with
 * equal keys still come out newest first. The provider comparator is a class rather than a
 * constant because it carries a provider map given at construction; without a map it looks names
 * up through the SDK singleton.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.util.Comparator;
import java.util.Map;

public class MessageComparators {

    public static final Comparator<Message> SENT_DATE_COMPARATOR = new Comparator<Message>() {

        @Override
        public int compare(Message lhs, Message rhs) {
            // The arguments are swapped so larger sent dates sort first: a message sent at 200
            // comes before one sent at 100. Boxing and compareTo avoid the overflow that
            // subtracting two longs could cause.
            return Long.valueOf(rhs.getSentDate()).compareTo(lhs.getSentDate());
        }
    };

    public static final Comparator<Message> DOCUMENT_TYPE_COMPARATOR = new Comparator<Message>() {

        @Override
        public int compare(Message lhs, Message rhs) {
            int typeCompare = Integer.valueOf(lhs.getMessageType()).compareTo(rhs.getMessageType());

            if (typeCompare != 0) {
                return typeCompare;
            }

            return Long.valueOf(rhs.getSentDate()).compareTo(lhs.getSentDate());
        }
    };

    public static final Comparator<Message> DOCUMENT_STATUS_COMPARATOR = new Comparator<Message>() {

        @Override
        public int compare(Message lhs, Message rhs) {
            int typeCompare = lhs.getIsRead().compareTo(rhs.getIsRead());

            if (typeCompare != 0) {
                return typeCompare;
            }

            return Long.valueOf(rhs.getSentDate()).compareTo(lhs.getSentDate());
        }
    };

    public static final class ProviderComparator implements Comparator<Message> {

        private Map<String, Provider> providerMap;

        public ProviderComparator(Map<String, Provider> providerMap) {
            this.providerMap = providerMap;
        }

        @Override
        public int compare(Message lhs, Message rhs) {

            String lhsName  = null;
            String rhsName = null;

            // A null or empty map sends both lookups to the SDK; a non-empty map serves both
            // messages, so it needs an entry for every provider ID being sorted.
            if (!CollectionUtils.isNullOrEmpty(providerMap)) {
                lhsName = providerMap.get(lhs.getProviderID()).getDisplayName();
                rhsName = providerMap.get(rhs.getProviderID()).getDisplayName();
            } else {
                lhsName = BluePostBoxSDK.getInstance().getProviderById(lhs.getProviderID()).getDisplayName();
                rhsName = BluePostBoxSDK.getInstance().getProviderById(rhs.getProviderID()).getDisplayName();
            }

            // The names are compared ignoring case, so "alpha" sorts before "Beta".
            int providerCompare = lhsName.compareToIgnoreCase(rhsName);

            if (providerCompare != 0) {
                return providerCompare;
            }

            return Long.valueOf(rhs.getSentDate()).compareTo(lhs.getSentDate());
        }
    }
}
