package com.SynoRo.developers4u.UtilityFunctions;

public class CSVHandler {
	
	/**
	 * 
	 * @param csCSV - The Comma separated text string
	 * @return - The single white space version of the comma
	 * 			 separated text string that was passed in.
	 * 			 This means that its syntax is the same, but
	 * 			 its content may have become shorter.
	 */
	public static String compactCSV(String csCSV) {
		
		// To allow the algorithm to work correctly the string
		// NEEDS to have a trailing ","
		csCSV += ",";
		String csNewStr = "", csTmpStr = "";
		int i=0;
		
		// Go through the string reducing all of the additional white space, to make a single line
		do {
			i = csCSV.indexOf(",");
			
			csTmpStr = csCSV.substring(0, i);
			// Commas and whitespace runs become one space; other characters are kept.
			csTmpStr = csTmpStr.replaceAll("[\\s,]+|[\\s,]+", " ");
			
			csNewStr += csTmpStr + ",";
			
			csCSV = csCSV.substring((i + 1), csCSV.length());
			
		}while(csCSV.indexOf(",") != -1);
		
		// Whatever follows the last comma loses only its first whitespace run.
		csNewStr += csCSV.replaceFirst("\\s+", "");
		
		// Re-write new CSV string in the original version which was passed in
		// to the function (with minimal white space).
		csNewStr = csNewStr.replaceAll(",{2,}", ",");
		csNewStr = csNewStr.replaceAll("\\s{2,}", " ");
		csNewStr = csNewStr.replaceAll(", {1,1}", ",");
		
		
        return csNewStr;
    }

    /**
     * Adds comma separated values to a String holding the already comma
     * separated values.
     * Prevents multiple comma mistakes
     * @param csCSV - predefined comma separated text
     * @param csVal - The value to be appended to the predefined
     *              comma separated text
     * @return The Comma Separated Text list after csVal has been added
     */
    public static String addCSV(String csCSV, String csVal) {

        // A null list throws here; only an exactly empty list returns the value alone.
        if(csCSV.equals(""))
            return csVal;
        else if(csCSV.substring(csCSV.length() - 1, csCSV.length()).equals(","))
            return csCSV + csVal;
        else
            return csCSV + "," + csVal;
    }

    /**
     * removeDupes
     * Object is to remove any duplicate comma separated values
     * that may have accidentally gained admission into them.
     * @param csCSV - predefined comma separated text
     * @return A Comma Separated Text, with any duplicate entries removed.
     */
    public static String removeDupes(String csCSV) {

        String csBaseStr = "", csSubStr = "";
        String[] csValues = csCSV.split(",{1,1}");
        int iLen = csValues.length;

        for(int i=0; i<iLen; i++) {
            csValues[i] = csValues[i].trim();
        }

        if(iLen > 1) {
            for(int i=0; i<iLen; i++) {
                csBaseStr = csValues[i];
                for(int s=0; s<iLen; s++) {
                    csSubStr = csValues[s];
                    if(i != s) {
                        // Matching ignores case, and for each value later copies are blanked, so
                        // the first spelling seen is kept.
                        if(csBaseStr.toLowerCase().equals(csSubStr.toLowerCase())) {
                            csValues[s] = "";
                        }
                    }
                }
            }
        }else if(iLen == 1) {
            if(!csValues[0].equals("")) {
                csBaseStr = csValues[0];
            }
        }
        csCSV = joinStringFromArray(csValues, ",");
        // Blanked entries leave adjacent commas, which this merges.
        csCSV = csCSV.replaceAll(",{2,}", ",");

        // Trim possible comma from the end of the string
        if(csCSV.endsWith(",")) {
            csCSV = csCSV.substring(0, csCSV.length() - 1);
        }

        //  Trim the whole string for safe measure
        csCSV = csCSV.trim();

        return csCSV;
    }

    /**
     * orderCSV
     * Object is to order a String based/stored in Comma Separated Value Format
     * @param csCSV - The Text string to be ordered
     * @return Ordered CSV Text
     */
    public static String orderCSV(String csCSV) {

        csCSV = csCSV.replaceAll(",{2,}", ",");
        String[] csNewCSV = csCSV.split(",");
        boolean bItems;
        String csTmp;

        do {

            bItems = false;
            for(int i=0; i<csNewCSV.length-1; i++) {
                // Bubble sort by lower-cased text; it repeats passes until one pass makes no swap.
                if(csNewCSV[i].toLowerCase().compareTo(csNewCSV[i+1].toLowerCase()) > 0) {
                    csTmp = csNewCSV[i];
                    csNewCSV[i] = csNewCSV[i+1];
                    csNewCSV[i+1] = csTmp;
                    bItems = true;
                }
            }

        } while(bItems);
        // Out put the results back to a String but in comma separated format
        csCSV = joinStringFromArray(csNewCSV, ",");

        return csCSV;
    }

    public static String joinStringFromArray(String[] csArray, String csSeperator) {
        int iLen = csArray.length;
        String csNewStr = "";
        for(int i=0; i<iLen; i++) {
            csNewStr += csArray[i] + csSeperator;
        }
        // Drops exactly one character, so it only trims the separator when that separator is one
        // character long; an empty array gives "".
        if(iLen == 0)
            return csNewStr;
        return csNewStr.substring(0, csNewStr.length() - 1);
    }
}
