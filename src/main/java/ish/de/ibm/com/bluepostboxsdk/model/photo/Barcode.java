/*
 * Holds the two codes scanned for one submission, EA and EP, and derives invoice data from them
 * through BarCodeUtils. Each derived getter returns an empty string rather than null when the
 * needed code is missing or yields nothing. setBarCode sorts an incoming code into the right slot,
 * and isComplete needs both slots filled.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.utils.BarCodeUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class Barcode
{
	private String eaCode;
	private String epCode;
	private int id;
	private int invoiceAmount;
	private long invoiceTime;
	private boolean isRestructured;
	private String itemID;
	private String returnCode;
	private String returnMessage;
	private long scannedTime;
	private int submissionID;

	// -----------------------------------------------------------------------------

	public String getClearingCenterID()
	{
		// The parser runs twice, once to test for an empty result and once to return it.
		if (!StrUtils.isNullOrEmpty(getEpCode()) && !BarCodeUtils.readClearingCenterIDFromBarcode(getEpCode()).equals(""))
		{
			return BarCodeUtils.readClearingCenterIDFromBarcode(getEpCode());
		}
		else
		{
			return "";
		}
	}

	public String getEaCode()
	{
		return eaCode;
	}

	public String getEpCode()
	{
		return epCode;
	}

	public int getId()
	{
		return id;
	}

	public int getInvoiceAmount()
	{
		return invoiceAmount;
	}

	public String getInvoiceID()
	{
		// Returns the invoice ID read from the EP code, but only when that EP code is non-empty
		// and also yields a non-empty clearing center ID; otherwise the result is an empty string.
		if (!StrUtils.isNullOrEmpty(getEpCode()) && !BarCodeUtils.readClearingCenterIDFromBarcode(getEpCode()).equals(""))
		{
			return BarCodeUtils.readInvoiceIDFromBarcode(getEpCode());
		}
		else
		{
			return "";
		}
	}

	public String getInvoiceNumber()
	{
		// Prefers the number read from the EP code and falls back to the EA code, so an EP code
		// that yields nothing still gives an EA-derived number. With neither code usable the
		// result is "".
		if (!StrUtils.isNullOrEmpty(getEpCode()) && !BarCodeUtils.readInvoiceNumberFromBarcode(getEpCode()).equals(""))
		{
			return BarCodeUtils.readInvoiceNumberFromBarcode(getEpCode());
		}
		else
		{
			if (!StrUtils.isNullOrEmpty(getEaCode()) && !BarCodeUtils.readInvoiceNumberFromBarcode(getEaCode()).equals(""))
			{
				return BarCodeUtils.readInvoiceNumberFromBarcode(getEaCode());
			}
			else
			{
				return "";
			}
		}
	}

	public long getInvoiceTime()
	{
		return invoiceTime;
	}

	public boolean getIsRestructured()
	{
		return isRestructured;
	}

	public String getItemID()
	{
		return itemID;
	}

	public String getReturnCode()
	{
		return returnCode;
	}

	public String getReturnMessage()
	{
		return returnMessage;
	}

	public long getScannedTime()
	{
		return scannedTime;
	}

	public int getSubmissionID()
	{
		return submissionID;
	}

	// -----------------------------------------------------------------------------

	public boolean isComplete()
	{
		// Both codes must be present; isEaMissing and isEpMissing report which one is absent.
		return !StrUtils.isNullOrEmpty(eaCode) && !StrUtils.isNullOrEmpty(epCode);
	}

	public boolean isEaMissing()
	{
		return StrUtils.isNullOrEmpty(eaCode);
	}

	public boolean isEpMissing()
	{
		return StrUtils.isNullOrEmpty(epCode);
	}

	// -----------------------------------------------------------------------------

	public void setBarCode(String barCode)
	{
		BarcodeType barcodeType = BarCodeUtils.getBarcodeType(barCode);

		// Anything that BarCodeUtils does not classify as EA, including UNKNOWN, is stored as the
		// EP code and replaces any earlier EP value.
		if (barcodeType == BarcodeType.EA)
		{
			setEaCode(barCode);
		}
		else
		{
			setEpCode(barCode);
		}
	}

	public void setEaCode(String eaCode)
	{
		this.eaCode = eaCode;
	}

	public void setEpCode(String epCode)
	{
		this.epCode = epCode;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setInvoiceAmount(int invoiceAmount)
	{
		this.invoiceAmount = invoiceAmount;
	}

	public void setInvoiceTime(long invoiceTime)
	{
		this.invoiceTime = invoiceTime;
	}

	public void setIsRestructured(boolean isRestructured)
	{
		this.isRestructured = isRestructured;
	}

	public void setItemID(String itemID)
	{
		this.itemID = itemID;
	}

	public void setReturnCode(String returnCode)
	{
		this.returnCode = returnCode;
	}

	public void setReturnMessage(String returnMessage)
	{
		this.returnMessage = returnMessage;
	}

	public void setScannedTime(long scannedTime)
	{
		this.scannedTime = scannedTime;
	}

	public void setSubmissionID(int submissionID)
	{
		this.submissionID = submissionID;
	}

	// -----------------------------------------------------------------------------
}
