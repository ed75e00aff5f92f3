/*
 * Single shared DAO for the RegistrationField table. GenericDao gets a RegistrationFieldMapper and
 * the table name. getInstance returns one instance, which is built lazily and thread-safely when
 * the holder class first loads.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.field;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.GenericDao;

public class RegistrationFieldDao extends GenericDao<RegistrationField> {


  public static RegistrationFieldDao getInstance () {

    return InstanceHolder.INSTANCE;
  }

  private RegistrationFieldDao(){

    super(new RegistrationFieldMapper());
  }

  private static class InstanceHolder {

    private static final RegistrationFieldDao INSTANCE = new RegistrationFieldDao();
  }

  @Override
  protected String getTableName () {

    return "RegistrationField";
  }
}
