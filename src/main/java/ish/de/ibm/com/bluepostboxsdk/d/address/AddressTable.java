/*
 * Holds the single data-access object for the "AddressTable" table, built on GenericDao with an
 * AddressMapper. The private constructor and the holder class make getInstance return one lazily
 * created instance, whose creation is made thread-safe by class initialization.
 */
package ish.de.ibm.com.bluepostboxsdk.d.address;

import ish.de.ibm.com.bluepostboxsdk.model.document.Address;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;

public class AddressTable extends GenericDao<Address> {

    private AddressTable() {
        super(new AddressMapper());
    }

    public static AddressTable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String getTableName() {
        return "AddressTable";
    }

    private static class InstanceHolder {
        private static final AddressTable INSTANCE = new AddressTable();
    }

}
