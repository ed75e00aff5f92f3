/*
 * Mutable holder for a medical record query, with paging from BaseQueryParameters and the
 * remaining values as optional filters set through constructors or setters. Every field starts as
 * null unless set. The class checks no combination, so a single context ID and a context ID list
 * can both be present at once.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class MedicalRecordQueryParams extends BaseQueryParameters
{

   private String contextID;
   
   private String medicalAreaID;
   
   private String personID;
   
   private ViewSelector viewSelector;
   
   private List<String> contextIDList;
   
   public MedicalRecordQueryParams()
   {
      
   }
   
   /**
    * Sets only the single context ID; contextIDList stays null.
    */
   public MedicalRecordQueryParams(String contextID)
   {
      this.contextID = contextID;
   }
   
   /**
    * Keeps the caller's list reference as given, so later changes to that list show through
    * getContextIDList.
    */
   public MedicalRecordQueryParams(List<String> contextIDList)
   {
      this.contextIDList = contextIDList;
   }
   
   
   public String getContextID()
   {
      return contextID;
   }

   public List<String> getContextIDList()
   {
      return contextIDList;
   }


   public String getMedicalAreaID()
   {
      return medicalAreaID;
   }




   public String getPersonID()
   {
      return personID;
   }




   public ViewSelector getViewSelector()
   {
      return viewSelector;
   }




   public void setContextID(String contextID)
   {
      this.contextID = contextID;
   }

   /**
    * Replaces the stored reference without copying; passing null clears the list.
    */
   public void setContextIDList(List<String> contextIDList)
   {
      this.contextIDList = contextIDList;
   }

   public void setMedicalAreaID(String medicalAreaID)
   {
      this.medicalAreaID = medicalAreaID;
   }




   public void setPersonID(String personID)
   {
      this.personID = personID;
   }




   public void setViewSelector(ViewSelector viewSelector)
   {
      this.viewSelector = viewSelector;
   }   
   
   
}
