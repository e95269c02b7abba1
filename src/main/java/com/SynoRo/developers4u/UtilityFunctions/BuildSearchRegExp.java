package com.SynoRo.developers4u.UtilityFunctions;

public class BuildSearchRegExp {

    /**
     * Builds the user selected skills regular expression string
     * used as the search Regular Expression
     * @param csSkills - The String Array of user selected skills
     * @return String - The built up Regular Expression String
     */
    public static String buildSkillsRegExp(String[] csSkills) {
        int iLen = csSkills.length;
        String csRe = "";
        for(int i=0; i<iLen; i++) {
            // Skill text is inserted unescaped, so regex metacharacters in a skill change the
            // pattern.
            csRe += "(" + csSkills[i] + "){1}" + ".+";
        }
        // Each pass appends ".+", so dropping the last two characters removes the trailing one;
        // e.g. {"java","sql"} gives "(java){1}.+(sql){1}". An empty array gives "".
        if(!csRe.equals(""))
            csRe = csRe.substring(0, csRe.length() - 2);
        return csRe;
    }

    /**
     * Builds the user selected category regular expression string
     * used as the search Regular Expression
     * @param csCategories - The string representation of the categories
     *                     that have been enabled, in the form {"name":1,...}
     * @return String - The built up Regular Expression String
     */
    public static String buildCategoryRegExp(String csCategories) {

        // Clean up String ready for parsing
        String[] csCats = csCategories.replace("{", "").replace("}", "").split(",");


        String csRe = "";

        // Loop through the categories and build the regular expression
        for(String csCat : csCats) {

            // Every entry must hold a ':' or index 1 is out of bounds; an empty input yields one
            // empty entry and fails here.
            String[] csSubCat = csCat.split(":");

            csSubCat[1] = csSubCat[1].replace("\"", "");
            csSubCat[0] = csSubCat[0].replace("\"", "");

            // Only categories whose value is exactly 1 are added; e.g. {"web":1,"db":0} gives
            // "("web":1){1}".
            if(csSubCat[1].equals("1")) {
                csRe +=  "(\"" + csSubCat[0] + "\":1){1}.+";
            }
        }

        csRe = csRe.trim();

        // Check that there is something in the regular expression to trim...
        if(!csRe.equals(""))
            csRe = csRe.substring(0, csRe.length() - 2);


        return csRe;
    }

}
